package jp.draratro.mybravia.recommendation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jp.draratro.mybravia.wrapper.MBIntentWrapper;

/**
 * Dispatches scheduled jobs by the "call_job" id to the matching work service; an unknown or
 * missing id does nothing.
 */
public class JobServiceCalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("call_job", 0)) {
            case 30001:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getNoticeServiceIntent(context));
                break;

            case 30002:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getNoticeDispServiceIntent(context, intent.getType()));
                break;

            // Same id as the recommendation job queued at boot.
            case 1719:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationsServiceIntent(context, false));
                break;

            case 170219:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Bundle bundle = intent.getExtras();
                    int category = intent.getIntExtra("category", -1);
                    long channelId = intent.getLongExtra("channelId", -1);
                    // Needs extras and a category of 0 or more; otherwise nothing is queued.
                    // channelId defaults to -1.
                    if (bundle != null && -1 < category) {
                        // 端末がバージョンO、O以上の場合にはこちらを使用
                        byte[] builder = bundle.getByteArray("buildRecommendation");
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationBuildServiceIntentV26(context, category, builder, channelId));
                    }
                } else {
                    Bundle bundle = intent.getExtras();
                    int category = intent.getIntExtra("category", -1);
                    if (bundle != null && -1 < category) {
                        // 端末がバージョンO未満の場合にはこちらを使用
                        byte[] builder = bundle.getByteArray("buildRecommendation");
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationBuildServiceIntent(context, category, builder));
                    }
                }
                break;

            case 1704:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O the program id is used, defaulting to 0 when missing; before O a
                    // category of 0 or more is required.
                    long programId = intent.getLongExtra("deleteProgramId", 0);
                    MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationDeleteServiceIntentV26(context, programId));
                } else {
                    int category = intent.getIntExtra("category", -1);
                    if (-1 < category) {
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getRecommendationDeleteServiceIntent(context, category));
                    }
                }
                break;

            case 231402:
                {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        byte[] builder = bundle.getByteArray("buildWatchNext");
                        MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getWatchNextBuildServiceIntent(context, builder));
                    }
                }
                break;

            case 231404:
                long watchNextId = intent.getLongExtra("deleteWatchNextId", 0);
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getWatchNextDeleteServiceIntent(context, watchNextId));
                break;

            case 210520:
                MBIntentWrapper.enqueueWork(context, MBIntentWrapper.getWatchNextUpdateEngagementTimeServiceIntent(context));
                break;
        }
    }
}
