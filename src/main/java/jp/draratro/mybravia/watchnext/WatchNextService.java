/*
 * Refreshes this app's watch-next programs from the data returned by WatchNextInfoFactory, run as
 * queued work through enqueueWork. On a run that DateUtil marks as Thursday's first update, it
 * first deletes each program whose ID WatchNextProgramAdded recorded. It then deletes the programs
 * saved by the previous run, builds entries whose start has arrived, and schedules alarms for
 * entries that start or end within the saved interval. Finally it rearms the engagement alarm and
 * saves the new ID list, which WatchNextUpdateEngagementTimeService and WatchNextProgramRemoved
 * read.
 */
package jp.draratro.mybravia.watchnext;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.media.tv.TvContractCompat;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.data.WatchNextData;
import jp.draratro.mybravia.data.WatchNextInfo;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.recommendation.ImageCache;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.AlarmUtil;
import jp.draratro.mybravia.util.DateUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

import org.apache.commons.lang3.SerializationUtils;

public class WatchNextService extends JobIntentService {

    private static final String TAG = "WatchNextService";
    public static final int WATCH_NEXT_SERVICE_JOB_ID = 231419;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WatchNextService.class, WATCH_NEXT_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Logger.d(TAG, "WatchNextService:onHandleIntent()");

        // 木曜日１回目更新の場合追加WatchnextID削除
        if (DateUtil.isThursdaysFirstUpdate(getApplicationContext())) {
            // 追加WatchNextIDを削除
            ArrayList<String> addWatchNextIdList = ActivityUtil.getAddWatchNextIdList(getApplicationContext());

            // Read separately from the list being iterated. An ID is removed only when its delete
            // returns without throwing, so unparsable IDs and failed deletes stay stored.
            ArrayList<String> remainingIdList = ActivityUtil.getAddWatchNextIdList(getApplicationContext());
            for (String id : addWatchNextIdList) {
                try {
                    getApplicationContext().getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(Long.parseLong(id)), null, null);
                    remainingIdList.remove(id);
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "不明なID" + id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityUtil.setAddWatchNextIdList(getApplicationContext(), TextUtils.join(",", remainingIdList));
            ActivityUtil.setRemoveAddWatchNextDate(getApplicationContext(), Calendar.getInstance());
        }

        // A stored interval of 0 means none is saved, so Config.DEFAULT_ENGAGEMENT_INTERVAL
        // applies; a nonzero interval in watchNextInfo replaces it and is persisted below.
        int engagementInterval = SaveData.from(getApplicationContext()).getEngagementInterval();
        if (engagementInterval == 0) {
            engagementInterval = Config.DEFAULT_ENGAGEMENT_INTERVAL;
        }

        WatchNextInfoFactory factory = new WatchNextInfoFactory();
        WatchNextInfo watchNextInfo = factory.getWatchNextInfo(getApplicationContext());
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        ImageCache imageCache = new ImageCache(getApplicationContext());
        Date date = new Date();
        long nowTime = date.getTime();
        // Converted to seconds, the unit of the start and end times compared below, as the end *
        // 1000L conversion in the log shows.
        nowTime = nowTime / 1000;

        // With no info the engagement alarm is still rearmed, but old programs and the stored ID
        // list are left untouched.
        if (watchNextInfo == null) {
            AlarmUtil.resetExactAlarm(alarmManager, MBIntentWrapper.getWatchNextUpdateEngagementTimeServiceCallPendingIntent(getApplicationContext()), engagementInterval);
            return;
        }

        if (watchNextInfo.getEngagementInterval() != 0) {
            SaveData.from(getApplicationContext()).setEngagementInterval(watchNextInfo.getEngagementInterval());
            engagementInterval = watchNextInfo.getEngagementInterval();
        }

        // 前回追加したIDを全削除
        ArrayList<String> idList = ActivityUtil.getWatchNextIdList(getApplicationContext());
        // Every program from the previous run is deleted before rebuilding. The saved list is
        // later overwritten with saveIdList, so an ID whose delete failed here is no longer
        // tracked.
        if (idList != null && idList.size() != 0) {
            for (String id : idList) {
                try {
                    getApplicationContext().getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(Long.parseLong(id)), null, null);
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "不明なID" + id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayList<String> saveIdList = new ArrayList<String>();
        WatchNextBuilder watchNextBuilder = new WatchNextBuilder(getApplicationContext());
        for (WatchNextData data : watchNextInfo.getWatchNextDataList()) {
            if (data.getMode().equals(WatchNextData.MODE_DELETE))
                continue;

            // 画像事前取得
            imageCache.downloadToCache(data.getBgImageUrl());

            // 最大更新間隔以内のデータを取得
            if (data.getStart() < SaveData.from(getApplicationContext()).getInterval() + nowTime) {
                if (data.getStart() > nowTime) {
                    // 開始1回目がまだ来ていない場合、Serviceを呼び出す用意
                    byte[] contentsData = SerializationUtils.serialize(data);
                    PendingIntent pendingIntent = MBIntentWrapper.getWatchNextBuildServiceCallPendingIntent
                            (getApplicationContext(), data.getCategory(), contentsData);
                    AlarmUtil.setAlarm(alarmManager, pendingIntent, data.getStart());
                    Logger.d(TAG, "set AlarmManager buildWatchNextId=" + data.getId());
                } else {
                    // 開始1回目が来ている場合、WatchNext作成
                    long id = 0L;
                    try {
                        id = watchNextBuilder.buildWatchNext(data);
                        // An ID of 0 is neither saved nor given a delete alarm.
                        if (id != 0L)
                            saveIdList.add(String.valueOf(id));
                    } catch (Exception e) {
                        Logger.d(TAG, "build WatchNext error. id="+data.getId());
                        e.printStackTrace();
                        // A failed build also skips the end-time check for this entry.
                        continue;
                    }
                    Logger.d(TAG, "buildWatchNext=" + data.getTitle());

                    // An entry ending within the interval gets a delete alarm at its end time; a
                    // later-ending one stays until a later run's deletion loop removes it.
                    if (data.getEnd() < SaveData.from(getApplicationContext()).getInterval() + nowTime) {
                        if (id != 0L) {
                            // 最大更新間隔以内に終了する場合、削除Serviceを呼び出す用意
                            PendingIntent pendingIntent = MBIntentWrapper.getWatchNextDeleteServiceCallPendingIntent
                                    (getApplicationContext(), data.getCategory(), id);
                            AlarmUtil.setAlarm(alarmManager, pendingIntent, data.getEnd());
                            Logger.d(TAG, "set AlarmManager deleteWatchNextId=" + data.getId() + " end=" + new Date(data.getEnd() * 1000L).toString());
                        }
                    }
                }
            }
        }
        AlarmUtil.resetExactAlarm(alarmManager, MBIntentWrapper.getWatchNextUpdateEngagementTimeServiceCallPendingIntent(getApplicationContext()), engagementInterval);

        // 追加したWatchNextIDをシェアプリに保存
        ActivityUtil.setWatchNextIdList(getApplicationContext(), TextUtils.join(",", saveIdList));
    }
}
