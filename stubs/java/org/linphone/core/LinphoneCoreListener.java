// Stand-in for org.linphone.core.LinphoneCoreListener (Linphone liblinphone Java API).
package org.linphone.core;

/**
 * Declares just two callbacks; the real interface has many more.
 */
public interface LinphoneCoreListener {

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
                           String message);
}
