package jp.draratro.mybravia.tvprograms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import android.support.v4.app.JobIntentService;

import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

/**
 * Refreshes the TV program database records, at most once every five minutes.
 * <p>
 * Usage : call {@link TvProgramDbReplacementService#enqueueWork(Context, Intent)}
 * <p>
 * The intent passed to that call will be further passed on to
 * {@link #onHandleWork(Intent)} method.
 */
public class TvProgramDbReplacementService extends JobIntentService {

    /**
     * Every call uses the fixed job id 322001, so all work for this service goes through one job.
     */
    public static void enqueueWork(Context callingContext, Intent intent) {
        JobIntentService.enqueueWork(callingContext, TvProgramDbReplacementService.class, 322001, intent);
    }

    /**
     * The intent is not read. Only the stored last update time decides whether to refresh.
     */
    public void updateIfDue(Intent intent) {
        Logger.d("TvProgramDbReplacementService", "TvProgramDbReplacementService:onHandleIntent");
        long lastUpTime = ActivityUtil.getLastDbUpdateTime(getApplicationContext());
        long timeNow = System.currentTimeMillis();
        //check if it is a time to refresh - do not do it more often than 5 min
        if (timeNow > lastUpTime + 300000L) {
            updateDatabase(getApplicationContext());
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        updateIfDue(intent);
    }

    public final boolean updateDatabase(Context context) {
        // The query may return null. The loader receives it as is, and the finally block checks
        // for null before closing.
        Cursor cursor = context.getContentResolver().query(TvProgramsContract.CONTENT_URI, TvProgramsContract.PROJECTION, null, null, null);
        TvProgramDbLoader dbLoader = new TvProgramDbLoader();
        boolean updated = false;
        try {
            updated = dbLoader.load(context, cursor);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The timestamp is stored only on success, so a failed or thrown load is tried again on
        // the next run instead of waiting 5 minutes.
        if (updated) {
            ActivityUtil.setLastDbUpdateTime(context, System.currentTimeMillis());
        }
        return updated;
    }
}
