/*
 * Reacts to boot completion or a package update by resetting the saved interval to 0 and queueing
 * the recommendations job. When the notice package is installed, it also queues the notice job and
 * registers a runtime receiver for screen-on broadcasts.
 */
package jp.draratro.mybravia.recommendation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.notice.NoticeService;
import jp.draratro.mybravia.notice.PanelOnReceiver;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

public class BootupReceiver extends BroadcastReceiver {

    private static final String TAG = "Recommendation";

    /**
     * One filter is shared by every registration below; screen-on broadcasts reach only receivers
     * registered at run time, not ones declared in the manifest.
     */
    private static final IntentFilter mIntentFilterForScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("BootupReceiver:onReceive() action=" + intent.getAction());
        // The boot check matches any action that ends with the boot-completed action string, while
        // the package-replaced check needs an exact match; any other action does nothing.
        if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            scheduleRecommendationUpdate(context);
        }
    }

    /**
     * おすすめのスケジューリング
     * @param context
     */
    private void scheduleRecommendationUpdate(Context context) {
        Logger.d(TAG, "BootupReceiver:scheduleRecommendationUpdate()");
        SaveData.from(context).setInterval(0);

        // ----- おすすめ -----
        int jobId = RecommendationsService.RECOMMENDATION_SERVICE_JOB_ID;
        // おすすめの構築 intentService
        Intent i = new Intent(context, RecommendationsService.class);
        MBIntentWrapper.enqueueWork(context, i, jobId);

        // ----- お知らせ -----
        if (ActivityUtil.isPackageInstalled(context, ActivityUtil.NOTICE_PACKAGE_NAME)) {
            jobId = NoticeService.NOTICE_SERVICE_JOB_ID;
            // お知らせの構築 intentService
            i = new Intent(context, NoticeService.class);
            MBIntentWrapper.enqueueWork(context, i, jobId);

            // ----- お知らせ表示用 -----
            // 画面ONを監視するReceiver
            PanelOnReceiver broadcastReceiver = new PanelOnReceiver();

            // ブロードキャストレシーバーの登録
            // Manifestではなく、アプリケーションコンテキストに実行時に登録する
            context.getApplicationContext().registerReceiver(broadcastReceiver, mIntentFilterForScreenOn);
        }
    }
}
