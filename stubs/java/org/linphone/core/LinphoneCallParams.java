// Stand-in for org.linphone.core.LinphoneCallParams (Linphone liblinphone Java API).
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneCallParams {

    private final Map<String, String> customHeaders = new HashMap<String, String>();
    private boolean lowBandwidth;

    LinphoneCallParams() {
    }

    LinphoneCallParams copy() {
        LinphoneCallParams params = new LinphoneCallParams();
        params.customHeaders.putAll(customHeaders);
        params.lowBandwidth = lowBandwidth;
        return params;
    }

    public void addCustomHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    public String getCustomHeader(String name) {
        return customHeaders.get(name);
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    /** The codec of the running audio stream; null while no audio stream runs (none does here). */
    public PayloadType getUsedAudioCodec() {
        return null;
    }
}
