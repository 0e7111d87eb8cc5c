/*
 * Checks that TvProgramDbReplacementService copies programs from the TV provider into the app's
 * t_tv_program table, throttled by the last-update time kept in ActivityUtil. Each test enqueues
 * the service, drains the queue with SystemStandIn.runJobs, and then reads the table back directly
 * through MyBraviaSQLiteOpenHelper.
 */
package jp.draratro.mybravia.tvprograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draratro.mybravia.db.MyBraviaSQLiteOpenHelper;
import jp.draratro.mybravia.util.ActivityUtil;
import standin.SystemStandIn;
import standin.TvProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class TvProgramDbReplacementServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noWorkLeft() {
        // Runs before each test, so every run below starts from SystemStandIn's reset state.
        SystemStandIn.reset();
    }

    private void addProgram(String title) {
        ContentValues values = new ContentValues();
        // Every row goes to channel 7 with the same times; only the title differs, and the title
        // is what storedTitles reads back.
        values.put(TvContract.Programs.COLUMN_CHANNEL_ID, 7L);
        values.put(TvContract.Programs.COLUMN_TITLE, title);
        values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, 1000L);
        values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, 2000L);
        context.getContentResolver().insert(TvContract.Programs.CONTENT_URI, values);
    }

    private String storedTitles() {
        SQLiteDatabase db = new MyBraviaSQLiteOpenHelper(context).getReadableDatabase();
        StringBuilder titles = new StringBuilder();
        // Ordering by _id fixes the row order, and each title is followed by ';', so two copied
        // rows read as News;Film;.
        try (Cursor cursor = db.rawQuery("select title from t_tv_program order by _id", null)) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(0)).append(';');
            }
        }
        db.close();
        return titles.toString();
    }

    @Test
    public void copiesTheProgrammesAtMostOnceInFiveMinutes() throws Exception {
        TvProviderStandIn.install();
        addProgram("News");
        TvProgramDbReplacementService.enqueueWork(context, new Intent());
        SystemStandIn.runJobs();
        assertEquals("News;", storedTitles());
        long updated = ActivityUtil.getLastDbUpdateTime(context);
        assertTrue(updated > 0);

        addProgram("Film");
        // This second run comes right after the first, inside the five-minute limit, so Film is in
        // the provider but not copied.
        TvProgramDbReplacementService.enqueueWork(context, new Intent());
        SystemStandIn.runJobs();
        assertEquals("News;", storedTitles());

        // Moving the saved time back 300001 ms, one millisecond past five minutes, lets the next
        // run copy again, now with both programs.
        ActivityUtil.setLastDbUpdateTime(context, updated - 300001L);
        TvProgramDbReplacementService.enqueueWork(context, new Intent());
        SystemStandIn.runJobs();
        assertEquals("News;Film;", storedTitles());
    }

    @Test
    public void aFailedLoadKeepsTheOldTime() throws Exception {
        // No TV provider on this device: the query gives no cursor and the load fails.
        ActivityUtil.setLastDbUpdateTime(context, 1000L);
        TvProgramDbReplacementService.enqueueWork(context, new Intent());
        SystemStandIn.runJobs();
        // The failed load is not recorded as an update, so the saved time stays 1000.
        assertEquals(1000L, ActivityUtil.getLastDbUpdateTime(context));
    }
}
