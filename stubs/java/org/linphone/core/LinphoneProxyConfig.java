// Stand-in for org.linphone.core.LinphoneProxyConfig (Linphone liblinphone Java API). Changes
// made between edit() and done() are applied by the core on done().
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneProxyConfig {

    private final LinphoneAddress identity;
    private final String proxy;
    private final Map<String, String> customHeaders = new HashMap<String, String>();
    private boolean registerEnabled;
    private int expires = 3600;
    private LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    LinphoneCoreImpl core;

    LinphoneProxyConfig(LinphoneAddress identity, String proxy, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    LinphoneAddress getIdentityAddress() {
        return identity;
    }

    boolean isRegisterEnabled() {
        return registerEnabled;
    }

    void setState(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    public void edit() {
    }

    public void done() {
        if (core != null) {
            core.applyRegistration(this);
        }
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    /** Registration lifetime in seconds. */
    public void setExpires(int expires) {
        // Stored only; unlike the real core, no registration here uses it.
        this.expires = expires;
    }

    public void setCustomHeader(String name, String value) {
        // Stored only; the real core adds it to REGISTER requests.
        customHeaders.put(name, value);
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }
}
