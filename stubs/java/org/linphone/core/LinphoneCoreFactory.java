// Stand-in for org.linphone.core.LinphoneCoreFactory (Linphone liblinphone Java API).
package org.linphone.core;

public class LinphoneCoreFactory {

    private static LinphoneCoreFactory instance;

    protected LinphoneCoreFactory() {
    }

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactory();
        }
        return instance;
    }

    /** Starts a core; listener (may be null) is added as its first listener. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context) throws LinphoneCoreException {
        return new LinphoneCoreImpl(listener);
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, realm, domain);
    }
}
