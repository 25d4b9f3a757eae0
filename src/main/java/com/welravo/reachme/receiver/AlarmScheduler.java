/*
 * Schedules an alarm through AlarmManager, using ExactAlarmScheduler's exact setting on API 19 and
 * later and LegacyAlarmScheduler's plain set on earlier versions.
 */
package com.welravo.reachme.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;

import org.linphone.mediastream.Version;

public class AlarmScheduler {


  public static void setAlarmCompat(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
    if (Version.sdkAboveOrEqual(19)) {
      ExactAlarmScheduler.setExactAlarm(alarmManager, type, triggerAtMillis, operation);
    } else {
      LegacyAlarmScheduler.setAlarm(alarmManager, type, triggerAtMillis, operation);
    }

  }

}
