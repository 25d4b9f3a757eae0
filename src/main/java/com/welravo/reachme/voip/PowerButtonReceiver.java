package com.welravo.reachme.voip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravo.reachme.service.VoipService;

import org.linphone.core.LinphoneCore;

/**
 * Registered by VoipService for screen-off: the power button silences a ringing incoming call
 * without declining it.
 */
public class PowerButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && VoipService.incomingShown && !VoipService.callAccepted) {
            LinphoneCore lc = VoipManager.getCoreOrNull();
            if (lc != null)
                lc.stopRinging();
        }
    }
}
