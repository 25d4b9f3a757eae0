/*
 * Carries a picture upload's file name and file type as a request bean; both start null and the
 * accessors only store and return them.
 */
package com.welravo.instavoice.reqbean;

public class UploadPic extends RequestBean {

	private String file_name = null;
	private String file_type = null;

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
}
