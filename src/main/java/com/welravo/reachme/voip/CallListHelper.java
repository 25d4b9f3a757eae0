package com.welravo.reachme.voip;

import android.content.Context;

import com.welravo.instavoice.utility.AppUtils;
import com.welravo.reachme.service.VoipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Helpers over the calls of the Linphone core.
 */
public class CallListHelper {

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return new ArrayList<LinphoneCall>(Arrays.asList(lc.getCalls()));
    }

    public static boolean isHeadsetConnected(Context context) {
        return AppUtils.isHeadsetConnected(context);
    }

    /**
     * Marks the call as on hold when any call of the core is in one of the given states.
     */
    public static void markCallsByState(LinphoneCore lc, List<LinphoneCall.State> states) {
        boolean found = false;
        for (LinphoneCall call : lc.getCalls()) {
            if (states.contains(call.getState())) {
                found = true;
                break;
            }
        }
        VoipService.onHold = found;
    }
}
