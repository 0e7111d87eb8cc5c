/*
 * Turns a broadcast into queued work. The CALL_JOB extra names a job id, and each known id
 * rebuilds that service's intent through MBIntentWrapper from the broadcast's extras and enqueues
 * it. Build and delete work for recommendations uses a different intent on O and later than on
 * earlier versions. A missing extra reads as 0, and ids without a case are ignored.
 */
package jp.draratro.mybravia.recommendation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jp.draratro.mybravia.notice.NoticeDispService;
import jp.draratro.mybravia.notice.NoticeService;
import jp.draratro.mybravia.watchnext.WatchNextBuildService;
import jp.draratro.mybravia.watchnext.WatchNextDeleteService;
import jp.draratro.mybravia.watchnext.WatchNextUpdateEngagementTimeService;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

public class JobServiceCalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra(MBIntentWrapper.CALL_JOB, 0)) {
            case NoticeService.NOTICE_SERVICE_JOB_ID:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getNoticeServiceIntent(context));
                break;

            case NoticeDispService.NOTICE_DISP_SERVICE_JOB_ID:
                // The broadcast intent's type is passed on unchanged to build the display service
                // intent.
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getNoticeDispServiceIntent(context, intent.getType()));
                break;

            case RecommendationsService.RECOMMENDATION_SERVICE_JOB_ID:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationsServiceIntent(context, false));
                break;

            // Both branches need extras and a category of 0 or more; a missing category reads as
            // -1, and then nothing is queued.
            case RecommendationBuildService.RECOMMENDATION_BUILD_SERVICE_JOB_ID:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Bundle bundle = intent.getExtras();
                    int category = intent.getIntExtra("category", -1);
                    // The channel id defaults to -1 when absent and is passed on as is.
                    long channelId = intent.getLongExtra(RecommendationBuildService.CHANNEL_ID, -1);
                    if (bundle != null && -1 < category) {
                        // 端末がバージョンO、O以上の場合にはこちらを使用
                        byte[] recommendation = bundle.getByteArray(RecommendationBuildService.BUILD_RECOMMENDATION);
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationBuildServiceIntentV26(context, category, recommendation, channelId));
                    }
                } else {
                    Bundle bundle = intent.getExtras();
                    int category = intent.getIntExtra("category", -1);
                    if (bundle != null && -1 < category) {
                        // 端末がバージョンO未満の場合にはこちらを使用
                        byte[] recommendation = bundle.getByteArray(RecommendationBuildService.BUILD_RECOMMENDATION);
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationBuildServiceIntent(context, category, recommendation));
                    }
                }
                break;

            case RecommendationDeleteService.RECOMMENDATION_DELETE_SERVICE_JOB_ID:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O the delete is by program id, defaulting to 0; below O it is by
                    // category and needs a category of 0 or more.
                    long programId = intent.getLongExtra(RecommendationDeleteService.DELETE_PROGRAM_ID, 0);
                    MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationDeleteServiceIntentV26(context, programId));
                } else {
                    int category = intent.getIntExtra("category", -1);
                    if (-1 < category) {
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationDeleteServiceIntent(context, category));
                    }
                }
                break;

            case WatchNextBuildService.WATCH_NEXT_BUILD_SERVICE_JOB_ID:
                {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        byte[] watchNext = bundle.getByteArray(WatchNextBuildService.BUILD_WATCH_NEXT);
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getWatchNextBuildServiceIntent(context, watchNext));
                    }
                }
                break;

            case WatchNextDeleteService.WATCH_NEXT_DELETE_SERVICE_JOB_ID:
                // The watch-next id defaults to 0 when absent.
                long watchNextId = intent.getLongExtra(WatchNextDeleteService.DELETE_WATCH_NEXT_ID, 0);
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getWatchNextDeleteServiceIntent(context, watchNextId));
                break;

            case WatchNextUpdateEngagementTimeService.WATCH_NEXT_UPDATE_ENGAGEMENT_TIME_SERVICE_JOB_ID:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getWatchNextUpdateEngagementTimeServiceIntent(context));
                break;
        }
    }
}
