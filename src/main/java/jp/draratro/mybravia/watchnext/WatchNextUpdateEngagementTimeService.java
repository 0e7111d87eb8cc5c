/*
 * Runs on the engagement alarm. It rearms the same alarm for the next period, then stamps the
 * current time as the last engagement time on each watch-next program whose ID WatchNextService
 * last saved. Rearming comes first, so the periodic chain continues even if every update below
 * fails.
 */
package jp.draratro.mybravia.watchnext;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.media.tv.TvContractCompat;
import android.support.media.tv.WatchNextProgram;
import android.support.v4.app.JobIntentService;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.AlarmUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

public class WatchNextUpdateEngagementTimeService extends JobIntentService {
    private static final String TAG = "WatchNext";
    public static final int WATCH_NEXT_UPDATE_ENGAGEMENT_TIME_SERVICE_JOB_ID = 210520;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WatchNextUpdateEngagementTimeService.class, WATCH_NEXT_UPDATE_ENGAGEMENT_TIME_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Logger.d(TAG, "WatchNextUpdateEngagementTimeService:onHandleIntent");

        // Falls back to Config.DEFAULT_ENGAGEMENT_INTERVAL when no interval is stored, the same
        // rule WatchNextService applies.
        int engagementInterval = SaveData.from(getApplicationContext()).getEngagementInterval();
        if (engagementInterval == 0) {
            engagementInterval = Config.DEFAULT_ENGAGEMENT_INTERVAL;
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        AlarmUtil.resetExactAlarm(alarmManager, MBIntentWrapper.getWatchNextUpdateEngagementTimeServiceCallPendingIntent(getApplicationContext()), engagementInterval);

        // One builder holding a single timestamp is reused for every ID, so all programs updated
        // in this run receive the same engagement time.
        WatchNextProgram.Builder watchNextProgramBuilder = new WatchNextProgram.Builder();
        watchNextProgramBuilder.setLastEngagementTimeUtcMillis(System.currentTimeMillis());

        for (String id : ActivityUtil.getWatchNextIdList(getApplicationContext())) {
            try {
                getApplicationContext().getContentResolver().update(TvContractCompat.buildWatchNextProgramUri(Long.parseLong(id)), watchNextProgramBuilder.build().toContentValues(), null, null);
                Logger.d(TAG, "update Engagement Watch Next Id=" + id);
            } catch (NumberFormatException e) {
                Logger.d(TAG, "不明なウォッチネクストID" + id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
