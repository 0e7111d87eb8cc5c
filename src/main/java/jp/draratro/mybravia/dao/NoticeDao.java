/*
 * Persists notification data in three tables through the db handle inherited from BaseDao:
 * t_notice_history, t_notice_information and t_notice_optout. t_notice_history is written with _id
 * 0. t_notice_information holds one row per notification_id with display content, times and a
 * status column. t_notice_optout holds per-category flags. Each update method first runs an UPDATE
 * and inserts only when no row matched, returning 99 for an update or the insert's row ID. Readers
 * close their cursor in finally and return null, an empty string or an empty collection when
 * nothing matches.
 */
package jp.draratro.mybravia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.draratro.mybravia.data.NoticeHistoryData;
import jp.draratro.mybravia.data.NoticeInfoData;
import jp.draratro.mybravia.data.NoticeOptoutData;
import jp.draratro.mybravia.notice.NoticeInformation;

public class NoticeDao extends BaseDao {
	public NoticeDao(Context context) {
		super(context);
	}

	public long insertNoticeHistoryData(String appId, String adid, String apkVersion, String apiLevel, String isAdOptedOut) {
		ContentValues params =  new ContentValues();
		// _id is fixed at 0, so the update below with "_id = 0" targets the same row this insert
		// creates.
		params.put("_id", 0);
		params.put("app_id", appId);
		params.put("adid", adid);
		params.put("apk_version", apkVersion);
		params.put("api_level", apiLevel);
		params.put("ad_optout_flg", isAdOptedOut);

		// insert
		return db.insert("t_notice_history", null, params);
	}

	public long updateNoticeHistoryData(String appId, String adid, String apkVersion, String apiLevel, String isAdOptedOut) {
		ContentValues params =  new ContentValues();
		params.put("_id", 0);
		params.put("app_id", appId);
		params.put("adid", adid);
		params.put("apk_version", apkVersion);
		params.put("api_level", apiLevel);
		params.put("ad_optout_flg", isAdOptedOut);

		// update
		long insertResult = 0L;
		// The condition is a literal, so no selection arguments are passed.
		int result = db.update("t_notice_history", params, "_id = 0", null);
		if (result == 0) {
			insertResult = insertNoticeHistoryData(appId, adid, apkVersion, apiLevel, isAdOptedOut);
		} else {
			// 1レコード以上更新された場合
			insertResult = 99L;
		}

		return insertResult;
	}

	public NoticeHistoryData getNoticeHistoryData() {
		// LIMIT 1 means the loop runs at most once. The result stays null when the table is empty.
		String sql = "SELECT * FROM t_notice_history ORDER BY _id DESC LIMIT 1";
		Cursor cursor = null;
		NoticeHistoryData historyData = null;

		try {
			cursor = db.rawQuery(sql, null);

			if(cursor != null) {
				while(cursor.moveToNext()) {
					historyData = new NoticeHistoryData();

					historyData.setAllDataFromCursor(cursor);
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return historyData;
	}

	public String getAppId() {
		String sql = "SELECT app_id FROM t_notice_history ORDER BY _id DESC LIMIT 1";
		Cursor cursor = null;
		// The empty string is returned when there is no history row.
		String appId = "";

		try {
			cursor = db.rawQuery(sql, null);

			if(cursor != null) {
				while(cursor.moveToNext()) {
					appId = cursor.getString(cursor.getColumnIndex("app_id"));
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return appId;
	}

	/**
	 * status is not written here. updateNoticeInfoData does not write it either, so an updated
	 * notice keeps its existing status.
	 */
	public long insertNoticeInfoData(NoticeInformation info) {
		ContentValues params =  new ContentValues();
		params.put("notification_id", info.getNoticeId());
		params.put("notice_category", info.getNoticeCategory());
		params.put("notice_priority", info.getNoticePriority());
		params.put("disp_time", info.getNoticePopUpTime());
		params.put("category", info.getCategory());
		params.put("notice_time", info.getNoticeTime());
		params.put("limit_time", info.getLimitTime());
		params.put("icon_type", info.getIconType());
		params.put("title", info.getTitle());
		params.put("message", info.getMessage());
		params.put("button1_caption", info.getButton1Caption());
		params.put("button1_intent_package", info.getButton1IntentPackage());
		params.put("button2_caption", info.getButton2Caption());
		params.put("button2_intent_package", info.getButton2IntentPackage());
		params.put("button3_caption", info.getButton3Caption());
		params.put("button3_intent_package", info.getButton3IntentPackage());

		// insert
		return db.insert("t_notice_information", null, params);
	}

	public long updateNoticeInfoData(NoticeInformation info) {
		ContentValues params =  new ContentValues();
		params.put("notification_id", info.getNoticeId());
		params.put("notice_category", info.getNoticeCategory());
		params.put("notice_priority", info.getNoticePriority());
		params.put("disp_time", info.getNoticePopUpTime());
		params.put("category", info.getCategory());
		params.put("notice_time", info.getNoticeTime());
		params.put("limit_time", info.getLimitTime());
		params.put("icon_type", info.getIconType());
		params.put("title", info.getTitle());
		params.put("message", info.getMessage());
		params.put("button1_caption", info.getButton1Caption());
		params.put("button1_intent_package", info.getButton1IntentPackage());
		params.put("button2_caption", info.getButton2Caption());
		params.put("button2_intent_package", info.getButton2IntentPackage());
		params.put("button3_caption", info.getButton3Caption());
		params.put("button3_intent_package", info.getButton3IntentPackage());

		// update
		long insertResult = 0L;
		// Rows are matched on notification_id, so saving the same notice again overwrites its
		// content instead of adding a row.
		int result = db.update("t_notice_information", params, "notification_id = ?", new String[]{ info.getNoticeId() });
		if (result == 0) {
			insertResult = insertNoticeInfoData(info);
		} else {
			// 1レコード以上更新された場合
			insertResult = 99L;
		}

		return insertResult;
	}

	public List<String> getExpiredNoticeInfo(String refreshTime) {
		// refreshTime is bound as text. The comparison acts as a time cutoff only if limit_time
		// and refreshTime use a format that sorts in time order.
		String sql = "SELECT notification_id FROM t_notice_information WHERE limit_time < ?";
		Cursor cursor = null;
		List<String> requestIdsList = new ArrayList<String>();

		try {
			cursor = db.rawQuery(sql, new String[]{ refreshTime });

			if(cursor != null) {
				while(cursor.moveToNext()) {
					requestIdsList.add(cursor.getString(cursor.getColumnIndex("notification_id")));
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return requestIdsList;
	}

	public long deleteExpiredNoticeInfo(String refreshTime) {
		// This uses the same condition as getExpiredNoticeInfo. Called with the same refreshTime
		// and no writes in between, it deletes exactly the IDs that method listed. It returns the
		// number of rows deleted.
		int disableNum = db.delete("t_notice_information", "limit_time < ?", new String[] { refreshTime });

		return disableNum;
	}

	public long deleteNoticeInfoFromUtcId(String utcId) {
		// LIKE makes % and _ in utcId act as wildcards. For example, "abc%" deletes every notice
		// whose ID starts with abc.
		long disableNum = db.delete("t_notice_information", "notification_id like ?", new String[]{ utcId });

		return disableNum;
	}

	public boolean existNoticeInfo(String noticeId) {
		String sql = "SELECT * FROM t_notice_information WHERE notification_id = ?";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[]{ noticeId });

			if(cursor == null) {
				return false;
			}

			// The finally block still closes the cursor after moveToFirst has produced the return
			// value.
			return cursor.moveToFirst();
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}
	}

	public NoticeOptoutData getNoticeOptoutData() {
		// The row with the highest _id is returned, or null when the table is empty.
		String sql = "SELECT * FROM t_notice_optout ORDER BY _id DESC LIMIT 1";
		Cursor cursor = null;
		NoticeOptoutData optoutData = null;

		try {
			cursor = db.rawQuery(sql, null);

			if(cursor != null) {
				while(cursor.moveToNext()) {
					optoutData = new NoticeOptoutData();

					optoutData.setAllDataFromCursor(cursor);
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return optoutData;
	}

	public long updateNoticeOptoutData(NoticeOptoutData optoutData) {
		ContentValues params =  new ContentValues();
		params.put("_id", optoutData.getId());
		params.put("category00", optoutData.getCategory00());
		params.put("category10", optoutData.getCategory10());
		params.put("category20", optoutData.getCategory20());
		params.put("category30", optoutData.getCategory30());
		params.put("category40", optoutData.getCategory40());
		params.put("category50", optoutData.getCategory50());
		params.put("category60", optoutData.getCategory60());
		params.put("category70", optoutData.getCategory70());
		params.put("category80", optoutData.getCategory80());
		params.put("category90", optoutData.getCategory90());
		params.put("category99", optoutData.getCategory99());

		// update
		long insertResult = 0L;
		// The _id is bound as a string because rawQuery and update selection arguments are String
		// arrays.
		int result = db.update("t_notice_optout", params, "_id = ?", new String[]{ String.valueOf( optoutData.getId() )});
		if (result == 0) {
			insertResult = insertNoticeOptoutData(optoutData);
		} else {
			// 1レコード以上更新された場合
			insertResult = 99L;
		}

		return insertResult;
	}

	public long insertNoticeOptoutData(NoticeOptoutData optoutData) {
		ContentValues params =  new ContentValues();
		params.put("_id", optoutData.getId());
		params.put("category00", optoutData.getCategory00());
		params.put("category10", optoutData.getCategory10());
		params.put("category20", optoutData.getCategory20());
		params.put("category30", optoutData.getCategory30());
		params.put("category40", optoutData.getCategory40());
		params.put("category50", optoutData.getCategory50());
		params.put("category60", optoutData.getCategory60());
		params.put("category70", optoutData.getCategory70());
		params.put("category80", optoutData.getCategory80());
		params.put("category90", optoutData.getCategory90());
		params.put("category99", optoutData.getCategory99());

		// insert
		return db.insert("t_notice_optout", null, params);
	}

	public Map<String,String> getNoticeTimeFromInfo(String[] optedInCat) {
		Map<String,String> refreshData = new HashMap<String,String>();
		StringBuilder querySql = new StringBuilder();
		// Only rows with status "0" are selected, which excludes notices marked by
		// updateNoticeInfoNotified. With optedInCat {"10","20"}, the query ends in "AND category
		// IN (?,?) ORDER BY notice_time" and the array is bound to those placeholders. With null,
		// there is no category filter and rawQuery gets no arguments.
		querySql.append("SELECT ")
				.append("notification_id")
				.append(", ")
				.append("notice_time")
				.append(" FROM ")
				.append("t_notice_information")
				.append(" WHERE ")
				.append("status")
				.append(" LIKE '")
				.append("0")
				.append("'");
		if (optedInCat != null) {
			querySql.append(" AND ")
					.append("category")
					.append(" IN (");
			for (int i = 0; i < optedInCat.length; i++) {
				querySql.append("?");
				if (i != optedInCat.length - 1) {
					querySql.append(",");
				}
			}
			querySql.append(")");
		}
		querySql.append(" ORDER BY ")
				 .append("notice_time");
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(querySql.toString(), optedInCat);

			if(cursor != null) {
				while(cursor.moveToNext()) {
					// The result is a HashMap, so its iteration order does not follow the ORDER BY
					// on notice_time. If a notification_id repeats, the later row's time wins.
					refreshData.put(
							cursor.getString(cursor.getColumnIndex("notification_id")),
							cursor.getString(cursor.getColumnIndex("notice_time")));
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return refreshData;
	}

	public NoticeInfoData getNoticeInfo(String noticeId) {
		// LIKE lets wildcards in noticeId match several rows, but only the first one is returned.
		// Null is returned when nothing matches.
		String sql = "SELECT * FROM t_notice_information WHERE notification_id LIKE ?";
		Cursor cursor = null;
		NoticeInfoData infoData = null;

		try {
			cursor = db.rawQuery(sql, new String[]{ noticeId });

			if(cursor != null) {
				if(cursor.moveToNext()) {
					infoData = new NoticeInfoData();

					infoData.setAllDataFromCursor(cursor);
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return infoData;
	}

	/**
	 * 通知情報項目のステータスを更新
	 *
	 * @param noticeId
	 * @return　更新結果
	 */
	public long updateNoticeInfoNotified(String noticeId) {
		// Setting status to "1" removes the notice from getNoticeTimeFromInfo results. The return
		// value is the number of rows changed, which is 0 for an unknown ID.
		ContentValues params =  new ContentValues();
		params.put("status", "1");

		// update
		return db.update("t_notice_information", params, "notification_id = ?", new String[]{ noticeId });

	}
}
