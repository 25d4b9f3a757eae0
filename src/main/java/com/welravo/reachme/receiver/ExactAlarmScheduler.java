/*
 * Sets an alarm with AlarmManager.setExact, and falls back to set when running below API 19.
 */
package com.welravo.reachme.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(19)
public class ExactAlarmScheduler {

  public static void setExactAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
    // The runtime check guards setExact, an API 19 call, even though AlarmScheduler already checks
    // the version.
    if (Build.VERSION.SDK_INT >= 19) {
      alarmManager.setExact(type, triggerAtMillis, operation);
    } else {
      alarmManager.set(type, triggerAtMillis, operation);
    }
  }

}
