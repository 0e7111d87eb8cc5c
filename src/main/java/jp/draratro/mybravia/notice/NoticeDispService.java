/*
 * Shows a stored notice as a system notification from background work queued through enqueueWork.
 * The notice ID arrives in the intent's type field. onHandleIntent checks the ad opt-out flag and
 * whether the screen is interactive, loads the record through NoticeDao, displays it, marks it
 * notified, and sends an operation log when an app ID is stored. dispNotice builds the
 * notification only on Android P or later. Each button opens NoticeIntentActivity with that
 * button's target and the notice ID.
 */
package jp.draratro.mybravia.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;

import com.draratro.dtv.notification.SonyNotificationExtender;

import jp.draratro.mybravia.R;
import jp.draratro.mybravia.dao.NoticeDao;
import jp.draratro.mybravia.data.NoticeInfoData;
import jp.draratro.mybravia.util.ActivityUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * お知らせ表示サービスクラスです。<br>
 * DBに保存されているお知らせを表示します。
 */
public class NoticeDispService extends JobIntentService {

    /**
     * JobIntentService requires every enqueueWork call for this class to use this same job ID.
     */
    public static final int NOTICE_DISP_SERVICE_JOB_ID = 30002;

    private static final String TAG = "NoticeDispService";

    /**
     * Extra key for a button's target string; NoticeIntentActivity reads it back.
     */
    public static final String NOTICE_DISP_INTENT_PACKAGE = "NOTICE_DISP_INTENT_PACKAGE";

    /**
     * Extra key for the notice ID, read back by NoticeIntentActivity.
     */
    public static final String NOTICE_DISP_NTCID = "NOTICE_DISP_NTCID";

    /**
     * ワーク キューの受信を開始します
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NoticeDispService.class, NOTICE_DISP_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();

        // When the stored opt-out flag is 1, nothing is shown, marked or logged.
        if (ActivityUtil.getPreferenceAdOptoutFlg(context) == 1) {//オプトアウトflg状態監視
            return;
        }

        // If the device is not interactive, the notice is neither shown nor marked notified.
        if (!isPanelOn()) {
            return;
        }

        // The notice ID is carried in the intent's MIME type field, not in an extra, so whoever
        // queues the work must put it there with setType.
        String noticeId = intent.getType();
        if (noticeId == null) {
            return;
        }
        final NoticeDao dao = new NoticeDao(context);
        // The finally block closes the DAO on every path, including the early returns below.
        try {
            NoticeInfoData data = dao.getNoticeInfo(noticeId);
            if (data == null) {
                return;
            }

            dispNotice(context, data);
            // The record is marked notified even when dispNotice showed nothing, for example below
            // Android P or with a notice ID that is zero or not a number.
            dao.updateNoticeInfoNotified(noticeId);

            String result = dao.getAppId();
            if (StringUtils.isEmpty(result)) {
                return;
            }

            // The operation log is sent only when the DAO returns a non-empty app ID; its boolean
            // result is not used.
            saveOperationLog(context, result, noticeId);

        } finally {

            dao.close();
        }
    }

    public boolean isPanelOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // isInteractive is true when the screen is on and the device accepts input.
        return pm.isInteractive();
    }

    /**
     * The numeric notice ID is the notification ID. A notice whose ID does not parse, or parses to
     * 0, is not shown.
     */
    private void dispNotice(Context con, NoticeInfoData info) {
        int code = 0;

        if (info == null) {
            return;
        }

        try {
            // For example "123" gives 123, while "abc" throws, leaving code at 0 so the method
            // returns below.
            code = Integer.valueOf(info.getNoticeId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 0) {
            return;
        }

        // Below API 28 nothing is posted at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Each notice gets its own channel, whose ID is the notice ID and whose importance is
            // high.
            NotificationChannel channel = new NotificationChannel(
                    info.getNoticeId(),
                    "channel", NotificationManager.IMPORTANCE_HIGH);

            // The channel is deleted and then created again under the same ID before the
            // notification is posted.
            notificationManager.deleteNotificationChannel(info.getNoticeId());
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                    info.getNoticeId());
            builder.setContentTitle(info.getTitle());
            builder.setContentText(info.getMessage());
            builder.setSmallIcon(-1);
            // If iconType does not parse, smallIcon stays 0, so "notice_ic_00" is looked up.
            int smallIcon = 0;
            try {
                smallIcon = Integer.valueOf(info.getIconType());
            } catch (NumberFormatException e) {
            }
            // A negative iconType leaves no large icon set.
            if (smallIcon > -1) {
                // Zero-pads to two digits: 3 becomes "notice_ic_03" and 12 becomes "notice_ic_12".
                String resName = String.format("notice_ic_%02d", smallIcon);
                int id = getResources().getIdentifier(resName,
                        "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable has that name; the default logo is used
                // instead.
                if (id != 0) {
                    builder.setLargeIcon(Icon.createWithResource(con, id));
                } else {
                    builder.setLargeIcon(Icon.createWithResource(con,
                            R.drawable.default_channel_logo));
                }
            }

            // The first button is always added, whatever its caption or target.
            Intent intent = getActivityIntent(con, info.getButton1IntentPackage(), info.getNoticeId());
            // The request code differs for each notice and button. FLAG_UPDATE_CURRENT puts the
            // new extras into any matching PendingIntent that already exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                    makeActionRequestCode(code, 1),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(new Notification.Action(-1, info.getButton1Caption(),
                    pendingIntent));
            // The second button is added only when both its caption and its target are non-empty.
            if (!(StringUtils.isEmpty(info.getButton2Caption())
                    || StringUtils.isEmpty(info.getButton2IntentPackage()))) {
                intent = getActivityIntent(con, info.getButton2IntentPackage(), info.getNoticeId());
                pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        makeActionRequestCode(code, 2),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(new Notification.Action(-1, info.getButton2Caption(),
                        pendingIntent));
            }

            final SonyNotificationExtender notificationExtender = new SonyNotificationExtender();
            final String category = info.getNoticeCategory();
            // Categories "1", "2" and "3" map to introduce, tips and promotion; any other value is
            // treated as important.
            if (category.equals("1")) {
                // 新規サービス紹介
                notificationExtender.setCategory(SonyNotificationExtender.EXTENDER_CATEGORY_INTRODUCE);
            } else if (category.equals("2")) {
                // TIPS
                notificationExtender.setCategory(SonyNotificationExtender.EXTENDER_CATEGORY_TIPS);
            } else if (category.equals("3")) {
                // プロモーション
                notificationExtender.setCategory(SonyNotificationExtender.EXTENDER_CATEGORY_PROMOTION);
            } else {
                // 至急
                notificationExtender.setCategory(SonyNotificationExtender.EXTENDER_CATEGORY_IMPORTANT);
            }

            // A display time that cannot be parsed leaves the pop-up time unset.
            try {
                notificationExtender.setPopUpTime(Integer.valueOf(info.getDispTime()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Priority defaults to high when the value cannot be parsed.
            int priority = SonyNotificationExtender.EXTENDER_PRIORITY_HIGH;
            try {
                // A parsed number is passed to setPriority unchecked; it is not limited to the
                // extender's constants.
                priority = Integer.valueOf(info.getNoticePriority());
            } catch (Exception e) {
                e.printStackTrace();
            }
            notificationExtender.setPriority(priority);

            builder.extend(notificationExtender);
            // Reusing the notice ID as the notification ID means showing the same notice again
            // replaces the earlier notification.
            notificationManager.notify(code, builder.build());
        }

    }

    /**
     * 通知タップ時の遷移先インテントを作成
     *
     * @param con    Context
     * @param pkgStr String
     * @return intent
     */
    public static Intent getActivityIntent(Context con, String pkgStr, String ntcid) {
        // 遷移先の決定はNoticeIntentActivityで行う
        Intent intent = new Intent(con, NoticeIntentActivity.class);
        // Both extras are read back in NoticeIntentActivity.handleIntent.
        intent.putExtra(NOTICE_DISP_INTENT_PACKAGE, pkgStr);//遷移先ページの情報
        intent.putExtra(NOTICE_DISP_NTCID, ntcid);//NTCIDの情報

        return intent;
    }

    /**
     * 操作ログを送信する処理
     *
     * @param ctx      コンテキスト
     * @param appid    appID
     * @param noticeid NTCID
     * @return 送信処理の結果
     */
    private boolean saveOperationLog(Context ctx, String appid, String noticeid) {
        // Uses the application context rather than ctx.
        return new OperationLogFactory().logSave(getApplicationContext(), appid,
                noticeid);
    }

    /**
     * 通知アクション毎のコードを算出
     *
     * @param ntcid  通知ID
     * @param action 1..アクション1
     *               2..アクション2
     * @return コード
     */
    private int makeActionRequestCode(int ntcid, int action) {
        // Multiplying by 10 leaves the last digit for the button number. For example, notice 123
        // with button 2 gives 1232, and notice 123456789 with button 1 gives 23456789*10+1 =
        // 234567891. The modulo keeps the result at or below 999999992, inside int range, but
        // notice IDs that differ by a multiple of 100000000 get the same codes.
        return (ntcid % 100000000 * 10) + action;
    }

}
