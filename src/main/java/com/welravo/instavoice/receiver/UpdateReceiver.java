/*
 * Runs one-off upgrade work when this app's own package is replaced. It resets cloud-key
 * preferences, records SIM operators and billing state, schedules a pull service one minute later,
 * clears cached contact images and starts SyncOnUpgrade. The two static helpers do the image
 * cleanup and can also be called on their own.
 */
package com.welravo.instavoice.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.ContactSyncManager;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.service.SyncOnUpgrade;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ProfileUtil;

import java.io.File;
import java.util.Calendar;

public class UpdateReceiver extends BroadcastReceiver {

	public UpdateReceiver() {
	}

	/**
	 * Returns without deleting anything when there is no audio directory or when the contact sync
	 * lock file exists there.
	 */
	public static void clearContactImages(Context mContext) {
		try {
			File dir = AppUtils.getAudioDirectory(mContext);
			if (dir == null)
				return;

			File f = new File(dir, AppConfig.LOCK_FILE_PREFIX
					+ ContactSyncManager.LOCK_FILE_NAME);

			if (f.exists()) {
				return;
			}

			File imageFolder = new File(dir, "contactimages");
			if (imageFolder != null)
				deleteFilesOnly(imageFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only plain files directly inside the directory, keeping subdirectories and their
	 * contents. A non-directory argument deletes nothing but still prints the timing.
	 */
	public static void deleteFilesOnly(File directory) {
		long st = System.currentTimeMillis();
		if (directory.isDirectory()) {
			String[] children = directory.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(directory, children[i]);
				if (file.isDirectory())
					continue;
				else
					file.delete();
			}
		}
		System.out.println("deleteDirFilesOnly() ended time taken "
				+ (System.currentTimeMillis() - st));

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				// Replacement broadcasts for other packages are ignored.
				if (packageName.equals(context.getPackageName())) {
					Context appContext = context.getApplicationContext();
					SharedPreferences prefs = appContext.getSharedPreferences(
							"welravo.db", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

					// Sets refresh_cloud_key and zeroes retry_count in the welravo.db preferences,
					// committed synchronously before the alarm is set.
					editor.putBoolean("refresh_cloud_key", true);
					editor.putInt("retry_count", 0);
					editor.commit();

					// Schedule pull cloud contacts
					final Calendar currentTime = Calendar.getInstance();
					final PendingIntent pullSericePendingIntent = ProfileUtil
							.createPullServiceIntent(
									context.getApplicationContext(), 3);
					AppUtils.saveSimOperators(context);
					Engine.getInstance().getFrontEnd()
							.setAppsFirstLaunch(AppUtils.FALSE_VALUE);
					AppUtils.recordBillingUnsupported();
					final AlarmManager alarmManager = (AlarmManager) context
							.getApplicationContext().getSystemService(
									Context.ALARM_SERVICE);
					// RTC fires at wall-clock time now plus 60 * 1000 = 60000 ms and does not wake
					// a sleeping device.
					alarmManager.set(AlarmManager.RTC, 60 * 1000l
							+ currentTime.getTimeInMillis(),
							pullSericePendingIntent);

					clearContactImages(context);
					context.startService(new Intent(context, SyncOnUpgrade.class));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
