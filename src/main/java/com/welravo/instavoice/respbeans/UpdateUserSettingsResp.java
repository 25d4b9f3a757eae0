package com.welravo.instavoice.respbeans;

/**
 * Adds no fields; the sample keys below all map to base class fields.
 */
public class UpdateUserSettingsResp extends ResponseBean {
	
	/*"status":  "ok",
	 "error_code": -1,
	 "error_reason": "", */

}
