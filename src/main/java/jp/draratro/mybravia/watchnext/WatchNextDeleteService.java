/*
 * Runs queued background work that deletes one Watch Next program by its row ID from the TV
 * provider. It then removes that ID from the comma-joined list that WatchNextBuildService appends
 * to.
 */
package jp.draratro.mybravia.watchnext;

import android.content.Context;
import android.content.Intent;
import android.support.media.tv.TvContractCompat;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

/**
 * Watch Nextの番組を削除するサービスクラス
 */
public class WatchNextDeleteService extends JobIntentService {

    private static final String TAG = "WatchNext";
    public static final String DELETE_WATCH_NEXT_ID = "deleteWatchNextId";
    public static final int WATCH_NEXT_DELETE_SERVICE_JOB_ID = 231404;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WatchNextDeleteService.class, WATCH_NEXT_DELETE_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        long id = intent.getLongExtra(DELETE_WATCH_NEXT_ID, 0L);
        // 0 marks a missing extra and is also the builder's failure value, so nothing is deleted
        // for it.
        if (id == 0L) {
            return;
        }
        // The delete's row count is not checked, so the ID below is removed from the list whether
        // or not the provider had that row.
        getApplicationContext().getContentResolver().delete(TvContractCompat.buildWatchNextProgramUri(id), null, null);
        // 削除したIDを除く
        ArrayList<String> idList = ActivityUtil.getWatchNextIdList(getApplicationContext());
        // remove(Object) drops only the first string equal to the ID; any duplicates stay in the
        // list.
        idList.remove(String.valueOf(id));
        ActivityUtil.setWatchNextIdList(getApplicationContext(), TextUtils.join(",", idList));
        Logger.d(TAG, "deleteWatchNextId=" + id);
    }
}
