/*
 * Starts a notice fetch each time the screen turns on, provided the notice package is installed,
 * by queuing NoticeService as background work.
 */
package jp.draratro.mybravia.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

/**
 * パネルオン時にお知らせ情報を取得するためのReceiverクラス.<br>
 *
 */
public class PanelOnReceiver extends BroadcastReceiver {

    /** ログキー */
    private static final String TAG = PanelOnReceiver.class.getSimpleName();

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent){
        Logger.d(TAG, "onReceive");

        if (!ActivityUtil.isPackageInstalled(context, ActivityUtil.NOTICE_PACKAGE_NAME)) {
            // Notification Centerがインストールされてなければreturn
            return;
        }

        // Any other broadcast action delivered here is ignored.
        if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            return;
        }
        // Uses NoticeService's own job ID, since JobIntentService needs one fixed ID per service
        // class.
        MBIntentWrapper.enqueueWork(
                context,
                new Intent(context, NoticeService.class),
                NoticeService.NOTICE_SERVICE_JOB_ID);
    }
}
