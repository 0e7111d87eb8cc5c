/*
 * Fetches and schedules notices in the background each time the job runs. It first stores the
 * advertising ID, the opt-out flag and the app version in preferences. It then re-arms its own
 * exact alarm with the stored notice interval. If the current time falls in a blocked window from
 * the stored list, it only schedules display alarms and stops. Otherwise it asks for an app ID
 * when device details have changed and, unless the user opted out of ad tracking, downloads
 * notices into the database and sets a display alarm for each opted-in notice; database access
 * goes through short-lived NoticeDao instances, each closed in a finally block.
 */
package jp.draratro.mybravia.notice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draratro.mybravia.dao.NoticeDao;
import jp.draratro.mybravia.data.NoticeHistoryData;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.AlarmUtil;
import jp.draratro.mybravia.util.DateUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

import org.apache.commons.lang3.StringUtils;

public class NoticeService extends JobIntentService {
    /**
     * JobIntentService needs one fixed ID per service class.
     */
    public static final int NOTICE_SERVICE_JOB_ID = 30001;

    /** ログキー */
    private static final String TAG = NoticeService.class.getSimpleName();

    /**
     * Static entry point that queues this service under its fixed job ID, which JobIntentService
     * requires to stay the same for every enqueue of one class.
     */
    public static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
        enqueueWork(context, NoticeService.class, NOTICE_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Delegates so that all the work runs in onHandleIntent on JobIntentService's background
        // thread.
        onHandleIntent(intent);
    }

    /**
     * サービス開始時処理
     *
     * @param intent
     *            Intent
     */
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();

        // advertisingIdを取得できていなければ、取得を試みる
        if (TextUtils.isEmpty(ActivityUtil.getPreferenceADID(context))) {
            // Runs only while no ID is stored, so a failed lookup is tried again on later runs.
            // Any exception is printed and the rest of the job still runs.
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // True means the user limited ad tracking; in that case only the flag 1 is saved
                // and the ID itself is not.
                boolean adOptFlg = adInfo.isLimitAdTrackingEnabled();
                // 広告トラッキング制限が無効の場合のみ広告IDを保存
                if (!adOptFlg) {
                    ActivityUtil.setPreferenceADID(context, adInfo.getId());
                }
                // 広告トラッキング制限が有効なら「1:Optout」、無効なら「0」を保存
                ActivityUtil.setPreferenceAdOptoutFlg(context, adOptFlg ? 1 : 0);
            } catch (IOException e) {
                // Unrecoverable error
                e.printStackTrace();
            } catch (Exception e) {
                // Unrecoverable error
                e.printStackTrace();
            }
        }

        // バージョンの取得と比較、置き換え
        int spApkVersion = ActivityUtil.getPreferenceAppVersion(context);
        int statApkVersion = ActivityUtil.getVersionCode(context);
        // The stored version only moves upward, so a lower installed code never overwrites it.
        if (spApkVersion < statApkVersion) {
            ActivityUtil.setPreferenceAppVersion(context, statApkVersion);
        }
        // お知らせ取得間隔を取得して起動アラーム設定
        long noticeIntInfo = ActivityUtil.getNoticeInterval(context);
        // Re-armed before any early return, so the next run is scheduled even when communication
        // is skipped or the user opted out.
        AlarmUtil.resetExactAlarm(
                (AlarmManager) getSystemService(ALARM_SERVICE),
                MBIntentWrapper.getNoticeGetServiceCallPendingIntent(getApplicationContext()),
                noticeIntInfo);

        // Read after the ad-ID step, so it reflects a flag saved in this same run.
        int adOptFlg = ActivityUtil.getPreferenceAdOptoutFlg(context);
        if (isCancelCommunication(ActivityUtil.getNoticeObsCoopList(getApplicationContext()))) {
            // 通信可否チェック の結果、通信しない設定の時間帯の場合は、AppID発番や通知情報の取得を行わない
            if (adOptFlg == 0) {
                // During a blocked window, expired notices are still cleaned up and stored notices
                // still scheduled, but only for users who have not opted out.
                setDispAlarm(context);
            }
            return;
        }

        // AppID発番要求
        getAppIDIssue(context);

        // Opted-out users still make the app ID request above, with an empty ad ID, but no notices
        // are fetched or scheduled.
        if (adOptFlg == 1) {
            return;// Optoutのユーザーの場合は、お知らせ情報を取得せずに終了する
        }
        // お知らせ情報取得要求
        getNoticeInfo(context, noticeIntInfo);
        // Runs after getNoticeInfo, so newly inserted or updated notices get their alarms in the
        // same run.
        setDispAlarm(context);
    }

    /**
     * 前回の端末情報との差分チェック
     *
     * @param data
     *            NoticeHistoryData
     * @param adid
     *            String
     * @param apkVersion
     *            int
     * @param apiLevel
     *            int
     * @param adOptoutFlg
     *            int
     * @return boolean いずれかが異なる場合はtrue
     */
    public boolean isDiffNoticeHistory(NoticeHistoryData data, String adid, int apkVersion, int apiLevel, int adOptoutFlg) {
        // A missing history row counts as changed, so the first run always asks for an app ID.
        if (data == null) {
            return true;
        }
        if (!data.getAdid().equals(adid)) {
            return true;
        }
        // Numbers are compared as decimal strings. For example, a stored "12" against version 13
        // gives "13", a difference, so the method returns true.
        if (!data.getApkVersion().equals(String.valueOf(apkVersion))) {
            return true;
        }
        if (!data.getApiLevel().equals(String.valueOf(apiLevel))) {
            return true;
        }
        // Returns false only when all four values match the stored row.
        return !data.getAdOptoutFlg().equals(String.valueOf(adOptoutFlg));
    }

    /**
     * AppID発番要求
     *
     * @return boolean
     */
    private boolean getAppIDIssue(Context context) {
        // Empty when the user opted out, so a change in opt-out also changes this value.
        String adid = NoticeUtil.getAdId(context);
        int apkVersion = ActivityUtil.getPreferenceAppVersion(context);
        int apiLevel = Build.VERSION.SDK_INT;
        int adOptoutFlg = ActivityUtil.getPreferenceAdOptoutFlg(context);

        String fromID = "";
        String toID = "";
        NoticeDao noticeDao = new NoticeDao(context);
        try {
            NoticeHistoryData noticeHistData = noticeDao.getNoticeHistoryData();
            // Skipping here limits the server request to runs where a tracked value changed.
            if (!isDiffNoticeHistory(noticeHistData, adid, apkVersion, apiLevel, adOptoutFlg)) {
                // 前回より、adid, apkVersion, apiLevel, adOptoutFlgのいずれも変わらない時は信号応答は行わない
                return true;
            }
            // The previous app ID, or an empty string when no history row exists, is what the
            // issue request receives.
            fromID = (noticeHistData == null) ? "" : noticeHistData.getAppId();
        } finally {
            // The DAO is closed before the network call and reopened afterwards, so no database
            // handle is held during the request.
            noticeDao.close();
        }

        AppidIssueFactory factory = new AppidIssueFactory();
        // AppIDの要求信号送信処理
        toID = factory.appidIssue(getApplicationContext(), fromID);
        // On failure the history row stays unchanged, so the difference check fires again on the
        // next run and the request is repeated.
        if (TextUtils.isEmpty(toID)) {
            // AppIDの要求信号の経験が正しく完了しなかった場合
            return false;
        }

        // The new ID and the current values are saved together, so the next check compares against
        // what was just sent.
        noticeDao = new NoticeDao(context);
        try {
            // 端末情報が前回と変わっている場合、その情報をDB更新する。
            noticeDao.updateNoticeHistoryData(
                    toID,
                    adid,
                    String.valueOf(apkVersion),
                    String.valueOf(apiLevel),
                    String.valueOf(adOptoutFlg));
        } finally {
            noticeDao.close();
        }
        return true;
    }

    /**
     * お知らせ情報取得要求
     *
     * @param context
     *            Context
     * @param currentNoticeInterval
     *            long
     * @return boolean
     */
    private boolean getNoticeInfo(Context context, long currentNoticeInterval) {
        String appId = "";
        NoticeDao noticeDao = new NoticeDao(context);
        try {
            appId = noticeDao.getAppId();
        } finally {
            noticeDao.close();
        }
        // Without a stored app ID, no notice request is made and the method returns false.
        if (StringUtils.isEmpty(appId)) {
            return false;
        }
        NoticeInfoFactory nif = new NoticeInfoFactory();
        NoticeInfoRes noticeInfo = nif.getNoticeInfo(appId);
        // A null response, or any result other than "00", leaves the interval, the blocked-time
        // list and the notice rows unchanged.
        if (noticeInfo == null || !noticeInfo.getResult().equals("00")) {
            return false;
        }
        long iInterval = noticeInfo.getInterval();
        // A zero interval from the server is ignored. For example, with a current value of 3600, a
        // response of 7200 saves 7200 and re-arms the alarm with it, while a response of 3600 or 0
        // changes nothing.
        if (iInterval != currentNoticeInterval && iInterval != 0) {
            ActivityUtil.setNoticeInterval(context, iInterval);
            AlarmUtil.resetExactAlarm(
                    (AlarmManager) getSystemService(ALARM_SERVICE),
                    MBIntentWrapper.getNoticeGetServiceCallPendingIntent(context),
                    iInterval);
        }
        // An empty list string keeps the blocked windows stored before.
        if (!TextUtils.isEmpty(noticeInfo.getObsCoopListStr())) {
            ActivityUtil.setNoticeObsCoopList(getApplicationContext(), noticeInfo.getObsCoopListStr());
        }

        noticeDao = new NoticeDao(context);
        try {
            // All inserts, updates and deletes form one transaction, and setTransactionSuccessful
            // is reached only after every notice has been handled.
            noticeDao.beginTransaction();
            // 情報の取得に成功した場合、情報のお知らせステータスに従って、DBを更新
            for (NoticeInformation info : noticeInfo.getNoticeInformation()) {
                // Status "0" registers a notice, "1" updates it, and any other value deletes it.
                if (info.getNoticeStatus().equals("0")) {
                    // 0:登録
                    if (!noticeDao.existNoticeInfo(info.getNoticeId())) {
                        // Insertion is skipped when the notice ID already exists, so a repeated
                        // status "0" never creates a duplicate row.
                        noticeDao.insertNoticeInfoData(info);
                    }
                } else if (info.getNoticeStatus().equals("1")) {
                    // 1:更新
                    noticeDao.updateNoticeInfoData(info);
                } else {
                    // それ以外:削除
                    cancelAlarm(context, info.getNoticeId());
                    // The display alarm for the same notice ID is cancelled first, so no alarm
                    // stays pending for a deleted notice.
                    noticeDao.deleteNoticeInfoFromUtcId(info.getNoticeId());
                }
            }
            noticeDao.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, before close, whether or not the loop threw.
            noticeDao.endTransaction();
            noticeDao.close();
        }

        return true;
    }

    /**
     * アラームキャンセル
     * @param context Context
     * @param id String
     */
    private void cancelAlarm(Context context, String id) {
        // NoticeDispServicePendingIntent
        PendingIntent pIntent = MBIntentWrapper.getNoticeDispServiceCallPendingIntent(context, id);
        // The PendingIntent is built by the same MBIntentWrapper method and notice ID that
        // setDispAlarm uses, so it matches the alarm that was set.
        AlarmUtil.cancelAlarm((AlarmManager) getSystemService(ALARM_SERVICE), pIntent);
    }

    /**
     * 通信可否チェック
     *
     * @param listString
     *            通信しない時間帯のリスト
     * @return boolean
     */
    public static boolean isCancelCommunication(final List<String> listString) {
        boolean bCancelComm = false;

        try {
            // 1つ以上の時間範囲が設定されている場合がありうるのでループ
            for (String cObsTime : listString) {
                // Each entry holds a time range as four-digit groups: the first group is the
                // start, the second is the end, and any further groups are ignored. For example,
                // "0100-0500" gives start "0100" and end "0500".
                Pattern p = Pattern.compile("\\d{4}");
                Matcher m = p.matcher(cObsTime);

                String startTime = "";
                String endTime = "";
                int i = 0;
                // With only one group the end stays an empty string, and with no group both stay
                // empty; DateUtil.isTargetPeriod decides what that means.
                while (m.find() && i <= 1) {
                    if (i == 0) {
                        startTime = m.group();
                    } else if (i == 1) {
                        endTime = m.group();
                    }
                    i++;
                }
                if (DateUtil.isTargetPeriod(startTime, endTime)) {
                    bCancelComm = true;
                    // The first range that covers the current time ends the check.
                    return bCancelComm;
                }
            }
        } catch (Exception e) {
            // Any exception, including a null list, makes the result false, so communication goes
            // ahead.
            bCancelComm = false;
        }
        return bCancelComm;
    }

    /**
     * お知らせ通知 アラーム設定
     */
    private void setDispAlarm(Context context) {
        NoticeDao noticeDao = new NoticeDao(context);
        Map<String, String> noticeTimeRowData = new HashMap<String, String>();
        try {
            // The same pattern is used for the expiry queries here and for parsing start times
            // below.
            String currentTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            // 有効期限切れの通知IDを取得
            List<String> expiredNoticeIdList = noticeDao.getExpiredNoticeInfo(currentTime);

            // 有効期限切れのレコードを削除すると通知IDが取得できなくなるので
            // その前にChannelを削除
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android O, so older versions skip this
                // step.
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                for (String channelId : expiredNoticeIdList) {
                    notificationManager.deleteNotificationChannel(channelId);
                }
            }

            // 有効期限を過ぎたDBレコードを削除
            noticeDao.deleteExpiredNoticeInfo(currentTime);
            // DBからお知らせ通知IDごとのお知らせ通知開始日時を取得

            String[] sCats = NoticeUtil.convertCategory(noticeDao.getNoticeOptoutData(), NoticeUtil.NOTICE_OPTIN);
            // Only categories whose value equals NOTICE_OPTIN are passed in, so start times come
            // only from opted-in categories.
            noticeTimeRowData = noticeDao.getNoticeTimeFromInfo(sCats);

        } finally {
            noticeDao.close();
        }

        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        long currentTmMillis = System.currentTimeMillis();
        // Seconds added for each overdue notice.
        long addTmMillis = 0;// アラーム時間の足し込み時間（秒）
        // The map is a HashMap, so the order in which overdue notices get their slots is not
        // fixed.
        for (Map.Entry<String, String> entry : noticeTimeRowData.entrySet()) {
            PendingIntent pIntent = MBIntentWrapper.getNoticeDispServiceCallPendingIntent(getApplicationContext(), entry.getKey());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date targetDt = null;
            try {
                targetDt = sdf.parse(entry.getValue());
            } catch (Exception e) {
                // A notice whose start time cannot be parsed is skipped; the others are still
                // scheduled.
                continue;
            }
            long targetTmMillis = targetDt.getTime();
            // A future start time gets the remaining milliseconds divided by 1000 as its delay in
            // seconds. For example, 90,500 ms ahead gives an alarm in 90 seconds.
            if (currentTmMillis > targetTmMillis) {
                // 指定時刻が過ぎている場合、すぐにアラームする。
                // ２つ以上同じような事象の場合、１分おきにする
                AlarmUtil.resetExactAlarm(alarmMgr, pIntent, addTmMillis);
                // Overdue notices fire at 0, 60, 120 seconds and so on, one per minute, instead of
                // all at once.
                addTmMillis = addTmMillis + 60;//アラーム時間を１分後にする（秒単位）
            } else {
                // それ以外の場合、指定時刻にアラームする
                AlarmUtil.resetExactAlarm(alarmMgr, pIntent, (targetTmMillis - currentTmMillis) / 1000);
            }
        }
    }
}
