/*
 * Runs queued background work that turns a serialized WatchNextData from the intent extra into a
 * Watch Next program through WatchNextBuilder. When the build succeeds, it appends the new program
 * ID to the comma-joined ID list kept by ActivityUtil. WatchNextDeleteService later removes IDs
 * from that same list.
 */
package jp.draratro.mybravia.watchnext;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import org.apache.commons.lang3.SerializationUtils;

import java.util.ArrayList;

import jp.draratro.mybravia.data.WatchNextData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

/**
 * Watch Nextの番組を書き込むサービスクラス
 */
public class WatchNextBuildService extends JobIntentService {

    private static final String TAG = "WatchNext";
    public static final String BUILD_WATCH_NEXT = "buildWatchNext";
    public static final int WATCH_NEXT_BUILD_SERVICE_JOB_ID = 231402;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WatchNextBuildService.class, WATCH_NEXT_BUILD_SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Without the extra there is nothing to build, so the job ends quietly.
        byte[] bytes = intent.getByteArrayExtra(BUILD_WATCH_NEXT);
        if (bytes == null) {
            return;
        }
        // The extra must hold a serialized WatchNextData, because any other object makes this cast
        // throw.
        WatchNextData data = (WatchNextData) SerializationUtils.deserialize(bytes);
        long id = new WatchNextBuilder(getApplicationContext()).buildWatchNext(data);
        // 書き込みに成功した場合は、IDを保持する
        if (id != 0L) {
            ArrayList<String> idList = ActivityUtil.getWatchNextIdList(getApplicationContext());
            // The ID is stored as its decimal string, so the delete service can drop it by
            // String.valueOf(id) equality.
            idList.add(String.valueOf(id));
            ActivityUtil.setWatchNextIdList(getApplicationContext(), TextUtils.join(",", idList));
        }
        Logger.d(TAG, "buildWatchNext=" + data.getTitle());
    }
}
