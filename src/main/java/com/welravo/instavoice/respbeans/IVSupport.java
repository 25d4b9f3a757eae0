package com.welravo.instavoice.respbeans;

/**
 * Pairs a support category with its contact ids. contact_ids stays null until setContact_ids is
 * called.
 */
public class IVSupport {
	private IVSupportContactIds contact_ids;
	private String support_catg;
	/**
	 * @return the contact_ids
	 */
	public IVSupportContactIds getContact_ids() {
		return contact_ids;
	}
	/**
	 * @param contactIds the contact_ids to set
	 */
	public void setContact_ids(IVSupportContactIds contactIds) {
		contact_ids = contactIds;
	}
	/**
	 * @return the support_catg
	 */
	public String getSupport_catg() {
		return support_catg;
	}
	/**
	 * @param supportCatg the support_catg to set
	 */
	public void setSupport_catg(String supportCatg) {
		support_catg = supportCatg;
	}
	
	

}
