package jp.draratro.mybravia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.draratro.mybravia.db.MyBraviaSQLiteOpenHelper;

/**
 * Base of the DAOs. Every DAO shares one open database; it is closed when the last DAO using it
 * is closed, and opened again by the next DAO.
 */
public class BaseDao {
	private static MyBraviaSQLiteOpenHelper helper;
	/**
	 * The number of open DAOs sharing helper. It is guarded by the class lock.
	 */
	private static int openCount = 0;

	public SQLiteDatabase db;
	private boolean closed = false;

	public BaseDao(Context context) {
		synchronized (BaseDao.class) {
			if (helper == null) {
				helper = new MyBraviaSQLiteOpenHelper(context.getApplicationContext());
			}
			db = helper.getWritableDatabase();
			openCount++;
		}
	}

	public void close() {
		synchronized (BaseDao.class) {
			// A second close on the same DAO returns here, so the shared count drops only once per
			// DAO.
			if (closed) {
				return;
			}
			closed = true;
			if (--openCount == 0) {
				// db must not be used after this point, because the last close shuts it for every
				// DAO.
				helper.close();
				helper = null;
			}
		}
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}
}
