/*
 * Turns one queued work intent into a delivered recommendation. enqueueWork queues the intent
 * under a fixed job id; onHandleWork runs on JobIntentService's background thread and hands it to
 * onHandleIntent, which deserializes the Recommendation from the BUILD_RECOMMENDATION bytes. On
 * Android O and later it inserts a preview program into the channel given by CHANNEL_ID and
 * records the new program id; below O it posts a notification.
 */
package jp.draratro.mybravia.recommendation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.io.IOException;

import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

import org.apache.commons.lang3.SerializationUtils;

/**
 * おすすめの配信をするサービスクラス
 *
 */
public class RecommendationBuildService extends JobIntentService {

    private static final String TAG = "Recommendation";
    public static final String BUILD_RECOMMENDATION = "buildRecommendation";
    public static final String CHANNEL_ID = "channelId";

    private NotificationManager notificationManager;

    /**
     * Every enqueueWork call uses this same id, which JobIntentService requires for all work sent
     * to one service class.
     */
    public static final int RECOMMENDATION_BUILD_SERVICE_JOB_ID = 170219;

    // for oreo job service
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RecommendationBuildService.class, RECOMMENDATION_BUILD_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    /*
     * Recommendationの配信をbgで行う。
     *
     * @param intent : シリアライズされたrecommendationとチャンネルIDを持つIntent
     */
    protected void onHandleIntent(Intent intent) {

        Logger.d(TAG,"RecommendationBuildService:onHandleIntent");

        Bundle data = intent.getExtras();

        if (data == null) {
            return;
        }

        // A missing payload ends the work quietly; nothing is built.
        if (data.getByteArray(BUILD_RECOMMENDATION) == null) {
            return;
        }

        // Recommendationをbyte[ ]形式からobjectに変換
        Recommendation recommendation = (Recommendation)SerializationUtils.deserialize(data.getByteArray(BUILD_RECOMMENDATION));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // getLong returns 0 when the extra is absent, and buildRecommendationChannel then
                // inserts nothing and returns 0.
                long channelId = data.getLong(CHANNEL_ID);
                // バージョン8以上の場合、チャンネルを作成してコンテンツを取り込む
                RecommendationBuilder recommendationBuilder = new RecommendationBuilder(getApplicationContext());
                long insertProgramId = recommendationBuilder.buildRecommendationChannel(channelId, recommendation);
                // 取り込みに成功した場合は、配信したプログラムIDを保持する。
                if (insertProgramId != 0L) {
                    // Program ids are kept as one comma-separated string; with "12,15" stored and
                    // a new id 20, the saved value becomes "12,15,20".
                    String programIdList = ActivityUtil.getChannelProgramIdList(getApplicationContext());
                    if (!TextUtils.isEmpty(programIdList)) {
                        programIdList = programIdList + ',' + insertProgramId;
                    } else {
                        programIdList = String.valueOf(insertProgramId);
                    }
                    ActivityUtil.setChannelProgramIdList(getApplicationContext(), programIdList);
                }
                Logger.d(TAG, "buildDefaultChannel=" + recommendation.getTitle());
            } else {
                // バージョン7以下の場合、Notificationを使用してコンテンツを配信する
                if (notificationManager == null) {
                    // Fetched once and reused for later work while this service instance lives.
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                RecommendationBuilder recommendationBuilder = new RecommendationBuilder(getApplicationContext(), notificationManager);
                recommendationBuilder.buildRecommendation(recommendation);
                Logger.d(TAG, "buildRecommendation=" + recommendation.getTitle());
            }
        } catch (IOException e) {
            // Only buildRecommendation declares IOException, for example when the card image
            // download fails, so on this path the notification is never posted.
            Logger.d(TAG, "build recommendation error. id=" + recommendation.getId());
            e.printStackTrace();
        }

    }
}
