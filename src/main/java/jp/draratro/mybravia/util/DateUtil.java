/*
 * Date and time checks. Each public method has a package-private twin that takes the Calendar to
 * test, and the public one passes the current time.
 */
package jp.draratro.mybravia.util;

import android.content.Context;

import java.util.Calendar;

/**
 * 日時のユーティリティ。
 */
public class DateUtil {

	public static int getThisYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 現在時刻が開始「HHmm」から終了「HHmm」（両端を含む）の期間内か。終了が開始より前なら日をまたぐ。
	 * どちらかが空の場合は期間外。
	 */
	public static boolean isTargetPeriod(String startHHmm, String endHHmm) {
		return isTargetPeriod(startHHmm, endHHmm, Calendar.getInstance());
	}

	static boolean isTargetPeriod(String startHHmm, String endHHmm, Calendar now) {
		if (startHHmm == null || endHHmm == null || startHHmm.length() != 4 || endHHmm.length() != 4) {
			return false;
		}
		// Only the length is checked above, so "12ab" makes parseInt throw NumberFormatException.
		int start = Integer.parseInt(startHHmm);
		int end = Integer.parseInt(endHHmm);
		// Clock time as an HHmm number, so 23:30 becomes 2330 and compares directly with the
		// parsed bounds.
		int current = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
		if (start <= end) {
			return start <= current && current <= end;
		}
		// The window crosses midnight: start 2200 and end 0600 accept 2330 and 0500 but reject
		// 1200.
		return start <= current || current <= end;
	}

	/**
	 * 木曜日で、追加WatchNextをまだ今日削除していない場合true。
	 */
	public static boolean isThursdaysFirstUpdate(Context context) {
		return isThursdaysFirstUpdate(context, Calendar.getInstance());
	}

	static boolean isThursdaysFirstUpdate(Context context, Calendar today) {
		if (today.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
			return false;
		}
		Calendar removed = ActivityUtil.getRemoveAddWatchNextDate(context);
		// The same day means the same year and day of year; a Thursday with no stored date counts
		// as the first update.
		return removed == null
				|| removed.get(Calendar.YEAR) != today.get(Calendar.YEAR)
				|| removed.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR);
	}
}
