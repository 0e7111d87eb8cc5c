/*
 * Schedules exact wake-up alarms on the wall clock through AlarmManager; callers pass seconds, and
 * the methods multiply by 1000. For example, resetExactAlarm with 90 cancels the old alarm for
 * that PendingIntent, then sets it for now plus 90,000 ms.
 */
package jp.draratro.mybravia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * アラームのユーティリティ。時間は秒単位。
 */
public class AlarmUtil {

	/**
	 * 既存のアラームを取り消し、現在から指定秒後に設定する。
	 */
	public static void resetExactAlarm(AlarmManager alarmManager, PendingIntent pendingIntent, long secondsFromNow) {
		cancelAlarm(alarmManager, pendingIntent);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L, pendingIntent);
	}

	/**
	 * 指定日時（エポック秒）にアラームを設定する。
	 */
	public static void setAlarm(AlarmManager alarmManager, PendingIntent pendingIntent, long epochSeconds) {
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, epochSeconds * 1000L, pendingIntent);
	}

	public static void cancelAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
		alarmManager.cancel(pendingIntent);
	}
}
