// Stand-in for org.linphone.core.LinphoneCallStats (Linphone liblinphone Java API).
package org.linphone.core;

public interface LinphoneCallStats {

    /** Download bandwidth in kbit/s. */
    float getDownloadBandwidth();

    /** Upload bandwidth in kbit/s. */
    float getUploadBandwidth();

    /** Jitter buffer size in ms. */
    float getJitterBufferSize();
}
