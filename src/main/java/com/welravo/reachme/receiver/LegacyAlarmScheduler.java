/*
 * Sets an alarm with AlarmManager.set, which the system may deliver inexactly on API 19 and later.
 */
package com.welravo.reachme.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;

@TargetApi(11)
public class LegacyAlarmScheduler {

  public static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
      alarmManager.set(type, triggerAtMillis, operation);
  }

}
