// Stand-in for org.linphone.core.LinphoneCallLog (Linphone liblinphone Java API).
package org.linphone.core;

import java.util.UUID;

public class LinphoneCallLog {

    public enum CallStatus {
        Success,
        Aborted,
        Missed,
        Declined
    }

    private final LinphoneAddress from;
    private final LinphoneAddress to;
    /**
     * This stub uses a random UUID, whereas liblinphone reports the call's SIP Call-ID.
     */
    private final String callId = UUID.randomUUID().toString();
    private final long timestamp = System.currentTimeMillis();
    private CallStatus status = CallStatus.Aborted;

    LinphoneCallLog(LinphoneAddress from, LinphoneAddress to) {
        this.from = from;
        this.to = to;
    }

    void setStatus(CallStatus status) {
        this.status = status;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    public String getCallId() {
        return callId;
    }

    /** Start of the call, in milliseconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public CallStatus getStatus() {
        return status;
    }
}
