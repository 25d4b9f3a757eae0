/*
 * Callback that hands a listener the ProfileBean once a profile is loaded.
 */
package com.welravo.instavoice.receiver;

import com.welravo.instavoice.beans.ProfileBean;

public interface ProfileListener {
	public void onProfileLoaded(ProfileBean bean);
}
