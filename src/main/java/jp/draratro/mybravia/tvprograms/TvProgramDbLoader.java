package jp.draratro.mybravia.tvprograms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.draratro.mybravia.dao.BaseDao;

/**
 * Replaces the programme records in the app's database with the rows of a
 * {@link TvProgramsContract#PROJECTION} cursor, in one transaction.
 */
public class TvProgramDbLoader {

    /**
     * @return true when the records were replaced; false when there is no cursor
     */
    public boolean load(Context context, Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        BaseDao dao = new BaseDao(context);
        try {
            dao.beginTransaction();
            try {
                // The delete runs inside the transaction, so a failed insert rolls back to the old
                // records. An empty cursor still clears the table and returns true.
                dao.db.delete("t_tv_program", null, null);
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Column indexes follow the order of TvProgramsContract.PROJECTION, so a
                    // change to one needs the same change in the other.
                    values.put("program_id", cursor.getLong(0));
                    values.put("channel_id", cursor.getLong(1));
                    values.put("title", cursor.getString(2));
                    values.put("start_time", cursor.getLong(3));
                    values.put("end_time", cursor.getLong(4));
                    // A failed insert throws: the transaction ends without success, the DAO is
                    // closed and the exception propagates. The cursor is read to the end but not
                    // closed here.
                    dao.db.insertOrThrow("t_tv_program", null, values);
                }
                dao.setTransactionSuccessful();
            } finally {
                dao.endTransaction();
            }
        } finally {
            dao.close();
        }
        return true;
    }
}
