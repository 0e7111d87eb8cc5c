/*
 * Covers the Watch Next flow. A refresh job fetches a JSON answer from the TestHost server,
 * replaces the rows listed in ActivityUtil's watch-next id list with the items already running,
 * and arms build and delete alarms at item start and end times. Other tests run the engagement
 * update job, open row intent URIs through WatchNextIntentActivity, and feed the TV's added and
 * removed broadcasts to their receivers, checking the id lists those receivers keep.
 */
package jp.draratro.mybravia.watchnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.support.media.tv.TvContractCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.TestHost;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;
import standin.SystemStandIn;

@RunWith(RobolectricTestRunner.class)
public class WatchNextTest {
    /**
     * The refresh fetches from this address, so answers must be served here before the job is
     * queued.
     */
    private static final String WATCH_NEXT_URL = "https://tvhome.example/apps/watchNext/";

    @Rule
    public TestHost host = new TestHost();

    /**
     * Same card shape as RecommendationTest.item, without the extra field. The id is also the
     * title, and start and end are seconds.
     */
    private static String item(int category, String id, long start, long end) {
        return "{\"category\":" + category + ",\"mode\":\"create\",\"id\":\"" + id + "\",\"info\":\"\",\"title\":\"" + id
                + "\",\"body\":\"b\",\"start\":" + start + ",\"end\":" + end + ",\"cardImage\":\"https://tvhome.example/" + id
                + ".png\",\"bgImage\":\"\",\"url\":\"https://tvhome.example/" + id + "?from=card&lang=ja\",\"priority\":0,\"color\":\"#000000\","
                + "\"previewVideo\":\"\",\"aspectRatio\":\"0\"}";
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ContentValues row : host.tv.rows("watch_next_program")) {
            titles.add(row.getAsString("title"));
        }
        return titles;
    }

    /**
     * Inserts a bare row straight into the provider and returns its _id, taken from the last
     * segment of the returned URI.
     */
    private long insertRow(String title) {
        ContentValues values = new ContentValues();
        values.put(TvContract.WatchNextPrograms.COLUMN_TITLE, title);
        Uri uri = host.context.getContentResolver().insert(TvContract.WatchNextPrograms.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void refreshReplacesTheAppsRowsAndSchedulesTheRest() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SaveData.from(host.context).setInterval(7200);
        // The previous row is listed as one of the app's rows, so the refresh replaces it. Setting
        // the removal date to today makes isThursdaysFirstUpdate false for the rest of the day, as
        // DateUtilTest shows.
        long previous = insertRow("previous");
        ActivityUtil.setWatchNextIdList(host.context, String.valueOf(previous));
        ActivityUtil.setRemoveAddWatchNextDate(host.context, Calendar.getInstance());
        host.server.serve(WATCH_NEXT_URL, "{\"interval\":7200,\"clearAll\":0,\"engagementInterval\":1800,\"recommendations\":["
                + item(1, "now", now - 60, now + 600) + "," + item(2, "later", now + 1200, now + 100000) + "]}");

        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getWatchNextServiceIntent(host.context));
        SystemStandIn.runJobs();

        // Only now, which started 60 s ago, gets a row. Previous is gone, and later, starting in
        // 1200 s, waits for its build alarm.
        assertEquals("[now]", titles().toString());
        ContentValues row = host.tv.rows("watch_next_program").get(0);
        // The new row's _id heads the id list; the delete job below shrinks this list.
        assertEquals(row.getAsString("_id"), ActivityUtil.getWatchNextIdList(host.context).get(0));
        assertTrue(row.getAsString("intent_uri").startsWith("mbapp://watchnext_intent?recommend_id=now&"));
        // The card's url travels in the intent URI as its url query parameter.
        assertEquals("https://tvhome.example/now?from=card&lang=ja", Uri.parse(row.getAsString("intent_uri")).getQueryParameter("url"));
        assertEquals(1800, SaveData.from(host.context).getEngagementInterval());
        assertNotNull("delete alarm", host.alarmAt(now + 600));
        assertNotNull("build alarm", host.alarmAt(now + 1200));

        // The build alarm and the delete alarm run their jobs through the receiver.
        host.alarms().fireAlarm(host.alarmAt(now + 1200));
        // Firing the alarm at now + 1200 runs only the build job, which adds later beside now.
        assertEquals("[.watchnext.WatchNextBuildService]", SystemStandIn.runJobs().toString());
        assertEquals("[now, later]", titles().toString());
        host.alarms().fireAlarm(host.alarmAt(now + 600));
        // The alarm at now's end, now + 600, runs the delete job: now's row goes and the id list
        // drops to one entry.
        assertEquals("[.watchnext.WatchNextDeleteService]", SystemStandIn.runJobs().toString());
        assertEquals("[later]", titles().toString());
        assertEquals(1, ActivityUtil.getWatchNextIdList(host.context).size());
    }

    @Test
    public void engagementSetsEveryRowOfTheAppToNow() throws Exception {
        long id = insertRow("row");
        ActivityUtil.setWatchNextIdList(host.context, String.valueOf(id));
        // Taken before the job runs, so any engagement time the job writes must be at least this
        // value.
        long before = System.currentTimeMillis();
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getWatchNextUpdateEngagementTimeServiceIntent(host.context));
        SystemStandIn.runJobs();
        ContentValues row = host.tv.rows("watch_next_program").get(0);
        assertTrue(row.getAsLong(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS) >= before);
        assertEquals("[row]", titles().toString());
        // The job leaves exactly one alarm armed.
        assertEquals(1, host.alarms().getScheduledAlarms().size());
    }

    @Test
    public void aClickOpensTheRowsTarget() {
        Robolectric.buildActivity(WatchNextIntentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mbapp://watchnext_intent?recommend_id=w1&url=https://tvhome.example/drama/3"))).create();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://tvhome.example/drama/3", started.getDataString());

        // With only a package that is not installed, the click goes to that package's store
        // details page.
        Robolectric.buildActivity(WatchNextIntentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mbapp://watchnext_intent?recommend_id=w1&intent_package=com.example.films"))).create();
        assertEquals("market://details?id=com.example.films",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTvsBroadcastsKeepTheAddedAndRemovedLists() {
        // Rows 5 and 6 are the app's own rows; row 9 plays one that the TV added from a preview
        // program.
        ActivityUtil.setWatchNextIdList(host.context, "5,6");
        new WatchNextProgramAdded().onReceive(host.context,
                new Intent(TvContract.ACTION_PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT).putExtra(TvContractCompat.EXTRA_WATCH_NEXT_PROGRAM_ID, 9L));
        assertEquals("[9]", ActivityUtil.getAddWatchNextIdList(host.context).toString());

        Intent removed = new Intent(TvContract.ACTION_WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED);
        new WatchNextProgramRemoved().onReceive(host.context, new Intent(removed).putExtra(TvContractCompat.EXTRA_WATCH_NEXT_PROGRAM_ID, 9L));
        // Removing 9 drops it from the added list, and removing 5 drops it from the app's list,
        // leaving 6.
        new WatchNextProgramRemoved().onReceive(host.context, new Intent(removed).putExtra(TvContractCompat.EXTRA_WATCH_NEXT_PROGRAM_ID, 5L));
        assertEquals("[]", ActivityUtil.getAddWatchNextIdList(host.context).toString());
        assertEquals("[6]", ActivityUtil.getWatchNextIdList(host.context).toString());
    }
}
