/*
 * Forwards the action and speaker flag of each VoIP call-info broadcast to a StatusListener given
 * at construction.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.StatusListener;

public class VoipCallInfoReceiver extends BroadcastReceiver {
  private static final String tag = VoipCallInfoReceiver.class.getSimpleName();

  /**
   * Package-visible, and set only by the constructor.
   */
  StatusListener callInfoListener;

  public VoipCallInfoReceiver(StatusListener callInfoListener) {
    this.callInfoListener = callInfoListener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // A missing isSpeakerEnabled extra reads as false.
    boolean isSpeakerEnabled = intent.getBooleanExtra("isSpeakerEnabled", false);
    if (Engine.debugLog)
      Log.e(tag, "Action ----- " + action + "  " + isSpeakerEnabled);
    // The broadcast is logged first, then dropped when there is no listener or no action.
    if (callInfoListener == null || action == null) {
      return;
    }

    callInfoListener.onStatusChanged(action, isSpeakerEnabled);
  }
}
