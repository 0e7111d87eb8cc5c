/*
 * Listens for the broadcast that reports a removed watch-next program and drops its ID from two
 * stored lists. One is the list WatchNextService rewrites on each run; the other is the list
 * filled by WatchNextProgramAdded. Each is saved back as a comma-joined string.
 */
package jp.draratro.mybravia.watchnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.media.tv.TvContractCompat;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

public class WatchNextProgramRemoved extends BroadcastReceiver {
    private static final String TAG = "WatchNext";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        if(null != extras) {
            final long id = extras.getLong(TvContractCompat.EXTRA_WATCH_NEXT_PROGRAM_ID);
            // An ID of 0 means the extra was absent, and nothing is changed.
            // ArrayList.remove(Object) drops only the first equal entry, so an ID stored twice
            // keeps one copy.
            if (id != 0L) {
                // Any failure reading or writing the lists is logged and ignored. A failure on the
                // first list also skips the second.
                try {
                    ArrayList<String> watchNextIdList = ActivityUtil.getWatchNextIdList(context);
                    watchNextIdList.remove(String.valueOf(id));
                    ActivityUtil.setWatchNextIdList(context, TextUtils.join(",", watchNextIdList));

                    ArrayList<String> addWatchNextIdList = ActivityUtil.getAddWatchNextIdList(context);
                    addWatchNextIdList.remove(String.valueOf(id));
                    ActivityUtil.setAddWatchNextIdList(context, TextUtils.join(",", addWatchNextIdList));

                    Logger.d(TAG, "WatchNext program deleted id=" + id);
                } catch (Exception e) {
                    Logger.d(TAG, "error WatchNext program deleted id=" + id);
                }
            }
        }
    }
}
