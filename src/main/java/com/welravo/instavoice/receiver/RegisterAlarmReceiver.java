/*
 * On an alarm broadcast, starts the VoIP service through PushCallHandler and then starts
 * BackGroundTaskService with mode 1.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.service.BackGroundTaskService;
import com.welravo.reachme.core.PushCallHandler;

public class RegisterAlarmReceiver extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is stored in a field only for the startService call below.
		this.context = context;
		PushCallHandler.startVoipService();

		Intent bgService = new Intent(context, BackGroundTaskService.class);
		bgService.putExtra("mode", 1);
		this.context.startService(bgService);
	}
}
