// Stand-in for org.linphone.core.LinphoneAuthInfo (Linphone liblinphone Java API).
package org.linphone.core;

/**
 * Only holds its four values; liblinphone's LinphoneAuthInfo also has getters for them.
 */
public class LinphoneAuthInfo {

    private final String username;
    private final String password;
    private final String realm;
    private final String domain;

    LinphoneAuthInfo(String username, String password, String realm, String domain) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }

}
