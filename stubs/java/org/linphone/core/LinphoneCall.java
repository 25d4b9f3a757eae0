// Stand-in for org.linphone.core.LinphoneCall (Linphone liblinphone Java API). Calls come only
// from LinphoneCore.simulateIncomingCall; there is no media stream.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived,
        Connected,
        StreamsRunning,
        Pausing,
        Paused,
        Resuming,
        CallUpdating,
        CallUpdatedByRemote,
        PausedByRemote,
        CallEnd,
        CallReleased
    }

    private final LinphoneCallLog callLog;
    private final LinphoneCallParams remoteParams;
    private LinphoneCallParams currentParams;
    private State state = State.IncomingReceived;
    private Reason reason = Reason.None;
    private long connectedAt;
    private long endedAt;
    private boolean echoCancellation;

    LinphoneCall(LinphoneAddress from, LinphoneAddress to, LinphoneCallParams remoteParams) {
        this.callLog = new LinphoneCallLog(from, to);
        this.remoteParams = remoteParams;
        this.currentParams = remoteParams.copy();
    }

    void setState(State state) {
        this.state = state;
        if (state == State.Connected && connectedAt == 0) {
            connectedAt = System.currentTimeMillis();
        } else if (state == State.CallEnd) {
            endedAt = System.currentTimeMillis();
        }
    }

    void setReason(Reason reason) {
        this.reason = reason;
    }

    void setCurrentParams(LinphoneCallParams params) {
        currentParams = params.copy();
    }

    public State getState() {
        return state;
    }

    public LinphoneCallLog getCallLog() {
        return callLog;
    }

    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return currentParams.copy();
    }

    public Reason getReason() {
        return reason;
    }

    public String getRemoteContact() {
        return callLog.getFrom().toString();
    }

    /** Seconds since the call was answered; 0 for a call never answered. */
    public int getDuration() {
        if (connectedAt == 0) {
            return 0;
        }
        long end = endedAt != 0 ? endedAt : System.currentTimeMillis();
        return (int) ((end - connectedAt) / 1000);
    }

    /**
     * This stub always returns false, whereas liblinphone reports whether the call is part of a
     * conference.
     */
    public boolean isInConference() {
        return false;
    }

    /**
     * This stub only stores the flag, whereas in liblinphone it turns the call's echo canceller on
     * or off.
     */
    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    /** Statistics of the audio stream, kept after the call ends; nominal values as no media flows here. */
    public LinphoneCallStats getAudioStats() {
        return new LinphoneCallStats() {
            public float getDownloadBandwidth() {
                return 40f;
            }

            public float getUploadBandwidth() {
                return 40f;
            }

            public float getJitterBufferSize() {
                return 60f;
            }
        };
    }
}
