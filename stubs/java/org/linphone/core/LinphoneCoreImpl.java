// Stand-in for org.linphone.core.LinphoneCoreImpl (Linphone liblinphone Java API): the core,
// holding accounts, calls and call logs in memory (see LinphoneCore).
package org.linphone.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps accounts, calls and call logs in memory and runs every state change synchronously inside
 * the calling method, so listener callbacks have already run when it returns; the real core talks
 * SIP over the network and reports results later through callbacks fired from iterate().
 */
class LinphoneCoreImpl implements LinphoneCore {

    private final List<LinphoneCoreListener> listeners = new ArrayList<LinphoneCoreListener>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
    private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private final List<LinphoneCallLog> callLogs = new ArrayList<LinphoneCallLog>();
    private final ArrayDeque<Runnable> pendingEvents = new ArrayDeque<Runnable>();
    private boolean dispatching;
    private LinphoneProxyConfig defaultProxyConfig;
    private LinphoneCall currentCall;
    private LinphoneNatPolicy natPolicy = new LinphoneNatPolicy();
    private Transports transports = new Transports();
    private boolean networkReachable = true;
    private boolean micMuted;
    private boolean speakerEnabled;
    private int downloadBandwidth;
    private int uploadBandwidth;
    private final File logFile;

    LinphoneCoreImpl(LinphoneCoreListener listener, String logCollectionPath) {
        logFile = logCollectionPath != null ? new File(logCollectionPath, "linphone1.log") : null;
        transports.udp = 5060;
        transports.tcp = 5060;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // ---- listener dispatch ----

    private void log(String line) {
        if (logFile == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
        } catch (IOException e) {
            // the log is best effort
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Events raised while a listener is running are queued and run after it returns, on the same
     * thread, rather than waiting for a later iterate() as in the real core.
     */
    private void fire(Runnable event) {
        pendingEvents.add(event);
        if (dispatching) {
            return;
        }
        dispatching = true;
        try {
            Runnable next;
            while ((next = pendingEvents.poll()) != null) {
                next.run();
            }
        } finally {
            dispatching = false;
        }
    }

    private void setCallState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.setState(state);
        log("Call " + call.getCallLog().getCallId() + " from " + call.getCallLog().getFrom() + ": " + state + " (" + message + ")");
        final LinphoneCore lc = this;
        fire(new Runnable() {
            public void run() {
                for (LinphoneCoreListener l : new ArrayList<LinphoneCoreListener>(listeners)) {
                    l.callState(lc, call, state, message);
                }
            }
        });
    }

    private void setRegistrationState(final LinphoneProxyConfig cfg, final RegistrationState state,
                                      final String message) {
        if (cfg.getState() == state) {
            return;
        }
        cfg.setState(state);
        log("Registration of " + cfg.getIdentityAddress() + ": " + state + " (" + message + ")");
        final LinphoneCore lc = this;
        fire(new Runnable() {
            public void run() {
                for (LinphoneCoreListener l : new ArrayList<LinphoneCoreListener>(listeners)) {
                    l.registrationState(lc, cfg, state, message);
                }
            }
        });
    }

    // ---- registration ----

    synchronized void applyRegistration(LinphoneProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg)) {
            return;
        }
        if (cfg.isRegisterEnabled() && networkReachable) {
            register(cfg);
        } else if (cfg.getState() == RegistrationState.RegistrationOk) {
            setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    /**
     * Goes straight through RegistrationProgress to RegistrationOk with no request sent, so
     * registration never fails here, unlike the real core, whose REGISTER can be rejected or time
     * out.
     */
    private void register(LinphoneProxyConfig cfg) {
        cfg.setState(RegistrationState.RegistrationNone);
        setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
    }

    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            if (cfg.isRegisterEnabled() && networkReachable) {
                register(cfg);
            }
        }
    }

    public synchronized void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) {
            return;
        }
        networkReachable = reachable;
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            if (!reachable) {
                setRegistrationState(cfg, RegistrationState.RegistrationNone, "Network unreachable");
            } else if (cfg.isRegisterEnabled()) {
                register(cfg);
            }
        }
    }

    public synchronized LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route,
                                                              boolean enableRegister) throws LinphoneCoreException {
        // The route argument is ignored here, while the real core sets it as the config's route.
        return new LinphoneProxyConfig(LinphoneAddress.parse(identity), proxy, enableRegister);
    }

    public synchronized void addProxyConfig(LinphoneProxyConfig proxyCfg) throws LinphoneCoreException {
        if (proxyCfg.core != null && proxyCfg.core != this) {
            throw new LinphoneCoreException("Proxy config belongs to another core");
        }
        if (proxyConfigs.contains(proxyCfg)) {
            return;
        }
        proxyCfg.core = this;
        proxyConfigs.add(proxyCfg);
        if (defaultProxyConfig == null) {
            defaultProxyConfig = proxyCfg;
        }
        applyRegistration(proxyCfg);
    }

    public synchronized void removeProxyConfig(LinphoneProxyConfig proxyCfg) {
        if (!proxyConfigs.remove(proxyCfg)) {
            return;
        }
        if (proxyCfg.getState() == RegistrationState.RegistrationOk) {
            setRegistrationState(proxyCfg, RegistrationState.RegistrationCleared, "Unregistration done");
        }
        proxyCfg.core = null;
        if (defaultProxyConfig == proxyCfg) {
            defaultProxyConfig = null;
        }
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig proxyCfg) {
        defaultProxyConfig = proxyCfg;
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public synchronized LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    public synchronized void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
    }

    // ---- calls ----

    public synchronized LinphoneCall simulateIncomingCall(String from, Map<String, String> headers)
            throws LinphoneCoreException {
        LinphoneProxyConfig cfg = defaultProxyConfig;
        if (cfg == null) {
            throw new LinphoneCoreException("No account to receive the call");
        }
        String fromUri = from;
        if (from != null && !from.contains(":")) {
            fromUri = "sip:" + from + "@" + cfg.getIdentityAddress().getDomain();
        }
        LinphoneAddress fromAddress = LinphoneAddress.parse(fromUri);
        LinphoneAddress toAddress = cfg.getIdentityAddress();
        LinphoneCallParams remoteParams = new LinphoneCallParams();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                remoteParams.addCustomHeader(header.getKey(), header.getValue());
            }
        }
        LinphoneCall call = new LinphoneCall(fromAddress, toAddress, remoteParams);
        calls.add(call);
        if (currentCall == null) {
            currentCall = call;
        }
        setCallState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /**
     * The call reaches StreamsRunning at once with no media negotiated or started, unlike the real
     * core, where these states follow the media exchange.
     */
    public synchronized void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params)
            throws LinphoneCoreException {
        if (call == null || !calls.contains(call) || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("Cannot accept this call");
        }
        if (params != null) {
            call.setCurrentParams(params);
        }
        currentCall = call;
        call.getCallLog().setStatus(LinphoneCallLog.CallStatus.Success);
        setCallState(call, LinphoneCall.State.Connected, "Connected");
        setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public synchronized void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || !calls.contains(call) || call.getState() != LinphoneCall.State.StreamsRunning) {
            return;
        }
        if (params != null) {
            call.setCurrentParams(params);
        }
        setCallState(call, LinphoneCall.State.CallUpdating, "Updating call");
        setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public synchronized void acceptCallUpdate(LinphoneCall call, LinphoneCallParams params)
            throws LinphoneCoreException {
        if (call == null || call.getState() != LinphoneCall.State.CallUpdatedByRemote) {
            throw new LinphoneCoreException("Call is not being updated by the remote party");
        }
        if (params != null) {
            call.setCurrentParams(params);
        }
        setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public synchronized void pauseCall(LinphoneCall call) {
        if (call == null || call.getState() != LinphoneCall.State.StreamsRunning) {
            return;
        }
        setCallState(call, LinphoneCall.State.Pausing, "Pausing");
        setCallState(call, LinphoneCall.State.Paused, "Call paused");
    }

    public synchronized void resumeCall(LinphoneCall call) {
        if (call == null || call.getState() != LinphoneCall.State.Paused) {
            return;
        }
        currentCall = call;
        setCallState(call, LinphoneCall.State.Resuming, "Resuming");
        setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public synchronized void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (call.getState() == LinphoneCall.State.IncomingReceived) {
            call.getCallLog().setStatus(LinphoneCallLog.CallStatus.Declined);
            call.setReason(Reason.Declined);
        }
        endCall(call, "Call terminated");
    }

    public synchronized void simulateRemoteHangup(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (call.getState() == LinphoneCall.State.IncomingReceived) {
            call.getCallLog().setStatus(LinphoneCallLog.CallStatus.Missed);
        }
        endCall(call, "Call ended by the remote party");
    }

    private void endCall(LinphoneCall call, String message) {
        calls.remove(call);
        callLogs.add(call.getCallLog());
        if (currentCall == call) {
            currentCall = null;
        }
        setCallState(call, LinphoneCall.State.CallEnd, message);
        setCallState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<LinphoneCall>(calls)) {
            terminateCall(call);
        }
    }

    public synchronized LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public synchronized LinphoneCallLog[] getCallLogs() {
        return callLogs.toArray(new LinphoneCallLog[0]);
    }

    public synchronized LinphoneCallParams createCallParams(LinphoneCall call) {
        return call != null ? call.getCurrentParamsCopy() : new LinphoneCallParams();
    }

    // ---- settings ----

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized void muteMic(boolean muted) {
        micMuted = muted;
    }

    public synchronized boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public synchronized void enableSpeaker(boolean enabled) {
        speakerEnabled = enabled;
    }

    /**
     * Empty here; the real core stops the ringtone being played.
     */
    public void stopRinging() {
    }

    /**
     * Does nothing here because all events fire synchronously; with the real core it must be
     * called regularly, or no callbacks arrive.
     */
    public void iterate() {
    }

    public synchronized int getDownloadBandwidth() {
        return downloadBandwidth;
    }

    public synchronized int getUploadBandwidth() {
        return uploadBandwidth;
    }

    public synchronized void addListener(LinphoneCoreListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public synchronized LinphoneNatPolicy getNatPolicy() {
        return natPolicy;
    }

    public synchronized LinphoneNatPolicy createNatPolicy() {
        return new LinphoneNatPolicy();
    }

    public synchronized void setNatPolicy(LinphoneNatPolicy policy) {
        natPolicy = policy;
    }

    public synchronized String getStunServer() {
        return natPolicy != null ? natPolicy.getStunServer() : null;
    }

    public synchronized Transports getSignalingTransportPorts() {
        Transports copy = new Transports();
        copy.udp = transports.udp;
        copy.tcp = transports.tcp;
        copy.tls = transports.tls;
        return copy;
    }

    public synchronized void setSignalingTransportPorts(Transports t) {
        transports = new Transports();
        transports.udp = t.udp;
        transports.tcp = t.tcp;
        transports.tls = t.tls;
    }

    public synchronized void resetLogCollection() {
        if (logFile != null) {
            logFile.delete();
        }
    }

    public synchronized void destroy() {
        terminateAllCalls();
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            removeProxyConfig(cfg);
        }
        listeners.clear();
    }
}
