/*
 * Removes one recommendation when its display time ends. On Android O and later it deletes the
 * preview program with the given ID from the TV provider and drops that ID from the stored
 * comma-separated program ID list. On older versions it cancels the notification whose ID is the
 * given category.
 */
package jp.draratro.mybravia.recommendation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.media.tv.TvContractCompat;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

public class RecommendationDeleteService extends JobIntentService {

    private static final String TAG = "Recommendation";

    /**
     * Intent extra holding the preview program ID to delete, read on Android O and later.
     */
    public static final String DELETE_PROGRAM_ID = "deleteProgramId";
    /**
     * Intent extra holding the notification ID to cancel, read below Android O.
     */
    public static final String DELETE_CATEGORY = "deleteCategory";
    /**
     * JobIntentService job ID under which every enqueue of this class is scheduled.
     */
    public static final int RECOMMENDATION_DELETE_SERVICE_JOB_ID = 1704;

    /**
     * Created on first use below Android O and reused for later work on this instance.
     */
    private NotificationManager notificationManager;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, RecommendationDeleteService.class, RECOMMENDATION_DELETE_SERVICE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {

        Logger.d(TAG, "RecommendationDeleteService:onHandleIntent");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A missing extra yields 0, which skips the whole deletion.
            long id = intent.getLongExtra(DELETE_PROGRAM_ID, 0L);
            if(id != 0L) {
                try {
                    Uri progUri = TvContractCompat.buildPreviewProgramUri(id);
                    getApplicationContext().getContentResolver().delete(progUri, null, null);
                    // The stored list is rewritten without this ID, so a later refresh does not
                    // try to delete it again; for example "11,12,13" with ID 12 becomes "11,13".
                    String programIdStr = ActivityUtil.getChannelProgramIdList(getApplicationContext());
                    List<String> list = new ArrayList<String>(); // 要素を動的に削除させるためのString型のリストを用意
                    list.addAll(Arrays.asList(programIdStr.split(","))); // 要素が","で保存されているのでsplitする
                    list.remove(String.valueOf(id)); // 削除したプログラムIDを除く
                    programIdStr = TextUtils.join(",", list); // 削除要素を除いた値の出力
                    ActivityUtil.setChannelProgramIdList(getApplicationContext(), programIdStr);
                } catch(Exception e) {
                    // Any failure is only printed, so the ID list may stay unchanged if the
                    // provider delete threw first.
                    e.printStackTrace();
                }
            }
        } else {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // A missing extra yields -1, and any negative value is ignored.
            int deleteRecommedation = intent.getIntExtra(DELETE_CATEGORY, -1);
            if (deleteRecommedation >= 0) {
                notificationManager.cancel(deleteRecommedation);
                Logger.d(TAG, "deleteRecommedation=" + deleteRecommedation);
            }
        }
    }
}
