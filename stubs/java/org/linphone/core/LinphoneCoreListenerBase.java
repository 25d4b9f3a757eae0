// Stand-in for org.linphone.core.LinphoneCoreListenerBase (Linphone liblinphone Java API):
// a listener whose callbacks do nothing, to be overridden as needed.
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
                                  String message) {
    }
}
