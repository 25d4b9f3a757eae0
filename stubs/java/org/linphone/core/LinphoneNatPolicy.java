// Stand-in for org.linphone.core.LinphoneNatPolicy (Linphone liblinphone Java API).
package org.linphone.core;

public class LinphoneNatPolicy {

    private String stunServer;
    private boolean stunEnabled;

    LinphoneNatPolicy() {
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServer() {
        return stunServer;
    }

    /**
     * Stored only; nothing here reads it.
     */
    public void enableStun(boolean enable) {
        stunEnabled = enable;
    }
}
