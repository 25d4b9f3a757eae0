/*
 * Reacts to a broadcast by reading the device's idle (Doze) state on API 23 and later and passing
 * it to VoipManager, which then applies it. Nothing happens when no VoIP core is available.
 */
package com.welravo.reachme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.welravo.reachme.voip.VoipManager;

import org.linphone.mediastream.Log;

public class DozeReceiver extends BroadcastReceiver {

    private static final String logTag = DozeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != VoipManager.getCoreIfAvailable()) {

            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // isDeviceIdleMode exists only from API 23, so on older versions the broadcast is
            // ignored.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean isLolipop = manager.isDeviceIdleMode();
                Log.e(logTag, "[DozeReceiver] Idle Mode: " + isLolipop);
                VoipManager.getInstance().setDozeMode(isLolipop);
                VoipManager.getInstance().applyDozeMode();
            }
        }
    }
}
