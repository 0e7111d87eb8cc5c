/*
 * Stores and reads the questionnaire answers in braviaTable, using the db handle inherited from
 * BaseDao. updateSendData updates the row with _id INPUT_DATA_ID and inserts a new row when none
 * matched. Both getters read that same row and return null when it is absent. getRecoveryInputData
 * also splits a comma-joined genre value into separate list entries. Callers close the DAO when
 * done, as TrackingWrapper does in a finally block.
 */
package jp.draratro.mybravia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import jp.draratro.mybravia.data.InputData;

public class BraviaDao extends BaseDao {
	public BraviaDao(Context context) {
		super(context);
	}

	/**
	 * Every update and read targets the row with this _id.
	 */
	public static final String INPUT_DATA_ID = "1";

	/**
	 * No _id is supplied. SQLiteDatabase.insert returns the new row ID, or -1 on error.
	 */
	public long insertSendData(String question_version, 
							   String sex, 
							   String born, 
							   int prefecturesCode,
							   String family, 
							   String other_people,
							   String genre) {
		ContentValues params =  new ContentValues();
		params.put("question_version", question_version);
		params.put("sex", sex);
		params.put("born", born);
		params.put("prefecturesCode", prefecturesCode);
		params.put("family", family);
		params.put("other_people", other_people);
		params.put("genre", genre);
		
		// insert
		return db.insert("braviaTable", null, params);
	}

	public long updateSendData(String question_version, 
							    String sex, 
							    String born, 
							    int prefecturesCode, 
							    String family, 
							    String other_people,
							    String genre) {
		ContentValues params =  new ContentValues();
		params.put("question_version", question_version);
		params.put("sex", sex);
		params.put("born", born);
		params.put("prefecturesCode", prefecturesCode);
		params.put("family", family);
		params.put("other_people", other_people);
		params.put("genre", genre);
		
		// update
		long insertResult = 0L;
		// Returns 99 when at least one row was updated. Otherwise it returns insertSendData's
		// result, so the first save falls through to an insert.
		int result = db.update("braviaTable", params, "_id = ?", new String[]{ INPUT_DATA_ID });
		if (result == 0) {
			insertResult = insertSendData(question_version, sex, born, prefecturesCode, family, other_people, genre);
		} else {
			// 1レコード以上更新された場合
			insertResult = 99L;
		}

		return insertResult;
	}

	public InputData getInputData() {
		String sql = "select * from braviaTable where _id = ? ";
		Cursor cursor = null;
		InputData inputData = null;

		try {
			cursor = db.rawQuery(sql, new String[]{ INPUT_DATA_ID });
			
			if(cursor != null) {
				// Only the first matching row is converted.
				if(cursor.moveToNext()) {
					inputData = new InputData();
		
					inputData.setAllDataFromCursor(cursor);
				}
			}
		} finally {
			// The cursor is closed in finally, so it is released even when setAllDataFromCursor
			// throws.
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return inputData;
	}

	public InputData getRecoveryInputData() {
		String sql = "select * from braviaTable where _id = ? ";
		Cursor cursor = null;
		InputData inputData = null;

		try {
			cursor = db.rawQuery(sql, new String[]{ INPUT_DATA_ID });
			
			if(cursor != null) {
				if(cursor.moveToNext()) {
					inputData = new InputData();
					
					inputData.setAllDataFromCursor(cursor);
					List<String> genres = inputData.getGenreList();
					// カンマ区切りで1件にまとめられたジャンルを分解する
					if (genres != null && genres.size() == 1) {
						String[] genreArray = genres.get(0).split(",");
						inputData.clearGenreList();
						for(String genre : genreArray) {
							inputData.setGenreList(genre);
						}
					}
				}
			}
		} finally {
			if(cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		}

		return inputData;
	}
}
