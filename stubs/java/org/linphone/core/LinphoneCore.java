// Stand-in for org.linphone.core.LinphoneCore (Linphone liblinphone Java API). The core made by
// LinphoneCoreFactory keeps accounts and calls in memory: a proxy config with registration
// enabled registers at once, and an incoming call is handed in with simulateIncomingCall.
// Listener callbacks run on the thread that caused them; a callback caused from inside another
// callback runs after that one returns. With log collection enabled in the factory, the core's
// events are appended to linphone1.log in the collection path.
package org.linphone.core;

import java.util.Map;

public interface LinphoneCore {

    class Transports {
        public int udp;
        public int tcp;
        public int tls;
    }

    enum RegistrationState {
        RegistrationNone,
        RegistrationProgress,
        RegistrationOk,
        RegistrationCleared,
        RegistrationFailed
    }

    LinphoneCall getCurrentCall();

    LinphoneCall[] getCalls();

    /** Logs of the ended calls, oldest first. */
    LinphoneCallLog[] getCallLogs();

    LinphoneCallParams createCallParams(LinphoneCall call);

    /** Answers an incoming call: Connected, then StreamsRunning. */
    void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException;

    void updateCall(LinphoneCall call, LinphoneCallParams params);

    void acceptCallUpdate(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException;

    /** Ends a call; an incoming call not yet answered ends as declined. */
    void terminateCall(LinphoneCall call);

    void terminateAllCalls();

    /** Puts a running call on hold (Pausing, then Paused). */
    void pauseCall(LinphoneCall call);

    void resumeCall(LinphoneCall call);

    boolean isMicMuted();

    void muteMic(boolean muted);

    boolean isSpeakerEnabled();

    void enableSpeaker(boolean enabled);

    /** There is no ring tone here, so nothing to stop. */
    void stopRinging();

    /** Callbacks are delivered as their events happen, so there is nothing left to process here. */
    void iterate();

    int getDownloadBandwidth();

    int getUploadBandwidth();

    void refreshRegisters();

    /** Unreachable network: registrations drop to RegistrationNone; reachable again: they register anew. */
    void setNetworkReachable(boolean reachable);

    void addListener(LinphoneCoreListener listener);

    void removeListener(LinphoneCoreListener listener);

    LinphoneProxyConfig getDefaultProxyConfig();

    void setDefaultProxyConfig(LinphoneProxyConfig proxyCfg);

    LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException;

    void addProxyConfig(LinphoneProxyConfig proxyCfg) throws LinphoneCoreException;

    LinphoneProxyConfig[] getProxyConfigList();

    void removeProxyConfig(LinphoneProxyConfig proxyCfg);

    void addAuthInfo(LinphoneAuthInfo info);

    LinphoneAuthInfo[] getAuthInfosList();

    void removeAuthInfo(LinphoneAuthInfo info);

    LinphoneNatPolicy getNatPolicy();

    LinphoneNatPolicy createNatPolicy();

    void setNatPolicy(LinphoneNatPolicy policy);

    String getStunServer();

    Transports getSignalingTransportPorts();

    void setSignalingTransportPorts(Transports transports);

    void resetLogCollection();

    /** Stops the core: ends every call and unregisters every account. */
    void destroy();

    /**
     * Hands in a call as if an INVITE had arrived for the default proxy config's identity (throws
     * when there is none). from is a SIP address ("sip:user@host") or a bare user part (the host
     * of the default proxy config is added); headers are the INVITE's custom headers (may be
     * null), e.g. "div" and "divr".
     */
    LinphoneCall simulateIncomingCall(String from, Map<String, String> headers) throws LinphoneCoreException;

    /** Ends a call from the remote side (BYE, or CANCEL before it was answered: a missed call). */
    void simulateRemoteHangup(LinphoneCall call);
}
