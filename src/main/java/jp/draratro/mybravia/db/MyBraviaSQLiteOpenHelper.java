/*
 * Builds and versions the app's SQLite database "bravia.db". The constructor passes the name and
 * version to SQLiteOpenHelper, which calls onCreate on first open to create all five tables. On a
 * database stored at an older version it calls onUpgrade, which adds only the tables that version
 * lacks. The CREATE_* strings are shared by both paths, so each table's schema is written once.
 */
package jp.draratro.mybravia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * @class SQLite Open Helper
 */

public class MyBraviaSQLiteOpenHelper extends SQLiteOpenHelper {

	static final String DB = "bravia.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, so a new
	 * table must go into onCreate and also behind a new oldVersion guard in onUpgrade.
	 */
	static final int DB_VERSION = 3;

	static final String CREATE_BRAVIA_TABLE
			= "create table braviaTable ( " +
			"_id integer primary key autoincrement, " +
			"question_version text, " +
			"sex text, " +
			"born text, " +
			"prefecturesCode integer, " +
			"family text," +
			"other_people text," +
			"genre text);";

	/**
	 * Every category column defaults to the text '0', so a row inserted without values holds '0'
	 * in all eleven category columns.
	 */
	static final String CREATE_OPTOUT_TABLE
			= "create table t_notice_optout ( " +
			"_id integer primary key autoincrement, " +
			"category00 text default '0', " +
			"category10 text default '0', " +
			"category20 text default '0', " +
			"category30 text default '0', " +
			"category40 text default '0', " +
			"category50 text default '0', " +
			"category60 text default '0', " +
			"category70 text default '0', " +
			"category80 text default '0', " +
			"category90 text default '0', " +
			"category99 text default '0');";

	static final String CREATE_NOTICE_TABLE
			= "create table t_notice_information ( " +
			"_id integer primary key autoincrement, " +
			"notification_id text, " +
			"status text default '0', " +
			"notice_category text  default '0', " +
			"notice_priority text  default '2', " +
			"disp_time text default '0', " +
			"category text, " +
			"notice_time text, " +
			"limit_time text, " +
			"icon_type text, " +
			"title text, " +
			"message text, " +
			"button1_caption text, " +
			"button1_intent_package text, " +
			"button2_caption text, " +
			"button2_intent_package text, " +
			"button3_caption text, " +
			"button3_intent_package text);";

	static final String CREATE_HISTORY_TABLE
			= "create table t_notice_history ( " +
			"_id integer primary key autoincrement, " +
			"app_id text, " +
			"adid text, " +
			"apk_version text, " +
			"api_level text, " +
			"ad_optout_flg text);";

	static final String CREATE_TV_PROGRAM_TABLE
			= "create table t_tv_program ( " +
			"_id integer primary key autoincrement, " +
			"program_id integer, " +
			"channel_id integer, " +
			"title text, " +
			"start_time integer, " +
			"end_time integer);";

	public MyBraviaSQLiteOpenHelper(Context context) {
		super(context, DB, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BRAVIA_TABLE);
		db.execSQL(CREATE_OPTOUT_TABLE);
		db.execSQL(CREATE_NOTICE_TABLE);
		db.execSQL(CREATE_HISTORY_TABLE);
		db.execSQL(CREATE_TV_PROGRAM_TABLE);
	}
	/**
	 * The guards add up rather than exclude each other. A version-1 database passes both checks
	 * and gets the three notice tables and then the program table, while a version-2 database gets
	 * only the program table. Existing tables are never altered, so column changes to these CREATE
	 * strings reach fresh installs only.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion<2){
			db.execSQL(CREATE_OPTOUT_TABLE);
			db.execSQL(CREATE_NOTICE_TABLE);
			db.execSQL(CREATE_HISTORY_TABLE);
		}
		if(oldVersion<3){
			db.execSQL(CREATE_TV_PROGRAM_TABLE);
		}
	}
}
