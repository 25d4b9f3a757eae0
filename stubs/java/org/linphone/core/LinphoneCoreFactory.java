// Stand-in for org.linphone.core.LinphoneCoreFactory (Linphone liblinphone Java API).
package org.linphone.core;

public class LinphoneCoreFactory {

    private static LinphoneCoreFactory instance;

    private String logCollectionPath;
    private boolean logCollectionEnabled;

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
        // The context argument is ignored here; the real Android core needs an Android Context.
        return new LinphoneCoreImpl(listener, logCollectionEnabled ? logCollectionPath : null);
    }

    public void setLogCollectionPath(String path) {
        logCollectionPath = path;
    }

    public void enableLogCollection(boolean enable) {
        logCollectionEnabled = enable;
    }

    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return LinphoneAddress.parse(address);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, realm, domain);
    }
}
