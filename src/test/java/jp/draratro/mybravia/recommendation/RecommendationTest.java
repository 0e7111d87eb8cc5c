/*
 * Tests the recommendation flow under Robolectric. A refresh is queued as work and drained with
 * SystemStandIn.runJobs; it fetches a JSON answer from the TestHost server, writes a preview
 * channel and its program rows into host.tv, and arms build and delete alarms at card start and
 * end times. Other tests fire those alarms, open card intent URIs through
 * RecommendationIntentActivity, read card images through RecommendationContentProvider, and replay
 * boot broadcasts. Card times are epoch seconds, so each test takes now as currentTimeMillis
 * divided by 1000 and checks alarms at now plus an offset.
 */
package jp.draratro.mybravia.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.TestHost;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;
import standin.SystemStandIn;
import standin.TvProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {
    /**
     * The default-channel refresh fetches from this address. Tests serve answers here and read
     * back the requests made to it through exchanges.
     */
    static final String CHANNEL_URL = "https://tvhome.example/apps/defaultChannel/";

    /**
     * JUnit builds a new test instance for every test, so each test gets its own TestHost with its
     * context, server, TV rows and alarms.
     */
    @Rule
    public TestHost host = new TestHost();

    /**
     * Builds one card as JSON. The id is also the title and names the image and target URL, and
     * start and end are epoch seconds. The extra text is pasted raw before the closing brace, so
     * it must begin with a comma, as the intent object in the pre-O test does.
     */
    static String item(int category, String id, long start, long end, String extra) {
        return "{\"category\":" + category + ",\"mode\":\"create\",\"id\":\"" + id + "\",\"info\":\"\",\"title\":\"" + id
                + "\",\"body\":\"b\",\"start\":" + start + ",\"end\":" + end + ",\"cardImage\":\"https://tvhome.example/" + id
                + ".png\",\"bgImage\":\"\",\"url\":\"https://tvhome.example/" + id + "?from=card&lang=ja\",\"priority\":0,\"color\":\"#000000\","
                + "\"previewVideo\":\"\",\"aspectRatio\":\"0\"" + extra + "}";
    }

    /**
     * Wraps cards in a refresh answer. The obsCoop text is pasted raw inside the array brackets,
     * and clearAll is always 0.
     */
    static String answer(int interval, String obsCoop, String... items) {
        return "{\"interval\":" + interval + ",\"clearAll\":0,\"obsCoop\":[" + obsCoop + "],\"recommendations\":["
                + String.join(",", items) + "]}";
    }

    /**
     * Because item uses the id as the title, this lists the card ids of the preview_program rows,
     * in the order host.tv returns them.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ContentValues card : host.tv.rows("preview_program")) {
            titles.add(card.getAsString("title"));
        }
        return titles;
    }

    /**
     * Queues the refresh and drains the queue. The returned names include jobs that the refresh
     * itself queues, such as the global search and watch next services. A true isLaunchApp marks a
     * refresh at app launch.
     */
    private List<String> refresh(boolean isLaunchApp) throws Exception {
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getRecommendationsServiceIntent(host.context, isLaunchApp));
        return SystemStandIn.runJobs();
    }

    @Test
    public void refreshBuildsTheChannelCardsAndAlarms() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // After a reset interval, the server's 0 is kept as the 4-hour default.
        host.server.serve(CHANNEL_URL, answer(0, "",
                item(1, "current", now - 60, now + 600, ""),
                item(2, "later", now + 1200, now + 100000, ""),
                item(3, "next-week", now + 600000, now + 700000, "")));

        // A launch refresh also runs the global search and watch next jobs it queues, and an
        // interval of 0 is saved as 14400 s, which is 4 × 3600.
        List<String> ran = refresh(true);
        assertTrue(ran.contains(".globalsearch.GlobalSearchService"));
        assertTrue(ran.contains(".watchnext.WatchNextService"));
        assertEquals(14400, SaveData.from(host.context).getInterval());

        ContentValues channel = host.tv.rows("channel").get(0);
        assertEquals("TYPE_PREVIEW", channel.getAsString("type"));
        assertEquals("mbapp://top?", channel.getAsString("app_link_intent_uri"));
        // The channel's _id is saved, so the second refresh below reuses this channel; the single
        // channel row checked there depends on this.
        assertEquals(channel.getAsLong("_id").longValue(), ActivityUtil.getChannelId(host.context));
        assertTrue(host.tv.logo(channel.getAsLong("_id")).length() > 0);

        // Of the three cards, only current (started 60 s ago, ending in 600 s) is live, so exactly
        // one row is written.
        assertEquals(1, titles().size());
        ContentValues card = host.tv.rows("preview_program").get(0);
        assertEquals("current", card.getAsString("title"));
        assertEquals(channel.getAsLong("_id"), card.getAsLong("channel_id"));
        assertTrue(card.getAsString("intent_uri").startsWith("mbapp://recommend_intent?recommend_id=current&"));
        // Opening the card's intent URI leads to the card's url unchanged, query included.
        assertEquals("https://tvhome.example/current?from=card&lang=ja", open(card.getAsString("intent_uri")).getDataString());
        assertEquals(card.getAsString("_id"), ActivityUtil.getChannelProgramIdList(host.context));
        // The delete alarm sits at current's end and the build alarm at later's start. No alarm is
        // armed for next-week, which starts 600000 s ahead.
        assertNotNull("delete alarm at the card's end", host.alarmAt(now + 600));
        assertNotNull("build alarm at the later card's start", host.alarmAt(now + 1200));
        assertNull(host.alarmAt(now + 600000));

        // The next refresh replaces the cards and tells the server whether the channel is shown.
        host.server.serve(CHANNEL_URL, answer(7200, "", item(4, "fresh", now - 60, now + 100000, "")));
        // This non-launch refresh is the second request to CHANNEL_URL, hence get(1) below.
        refresh(false);
        assertEquals(1, host.tv.rows("channel").size());
        assertEquals("[fresh]", titles().toString());
        assertTrue(host.server.exchanges(CHANNEL_URL).get(1).url.contains("channelbrowsable=1"));
    }

    @Test
    public void withoutAnAnswerTheFourDefaultCardsAreShown() throws Exception {
        // Nothing is served, so the refresh falls back to four built-in cards, the first of which
        // opens the home URL in MainActivity.
        refresh(true);
        assertEquals(4, titles().size());
        assertEquals("おすすめ", titles().get(0));
        assertTrue(host.tv.rows("preview_program").get(3).getAsString("poster_art_uri").startsWith("android.resource://"));
        Intent home = open(host.tv.rows("preview_program").get(0).getAsString("intent_uri"));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Config.PROJECT_STAGE.getUrlHome(), home.getDataString());
    }

    @Test
    public void beforeOTheCardIsANotificationWithItsImage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Before O, the answer is read from Config.PROJECT_STAGE.getUrlRecommendation() instead of
        // CHANNEL_URL, and the card's extra carries an intent object for its target.
        host.server.serve(Config.PROJECT_STAGE.getUrlRecommendation(), answer(0, "", item(1, "current", now - 60, now + 600,
                ",\"intent\":{\"action\":\"android.intent.action.VIEW\",\"data\":\"films://weekend\"}")));
        // Real PNG bytes from the app's drawables let the image decode, so the notification gets a
        // large icon.
        host.server.serve("https://tvhome.example/current.png", Files.readAllBytes(Paths.get("src/main/res/drawable/default_image_1.png")));
        // The service is built and called directly, not through the work queue, so onHandleWork
        // runs under the SDK level set below.
        RecommendationsService service = Robolectric.buildService(RecommendationsService.class).create().get();
        // Setting N_MR1 sends the refresh down the notification path. The finally block restores
        // the level whatever the worker does.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // The system runs the refresh off the main thread, where the card image is loaded.
            Thread worker = new Thread(() -> service.onHandleWork(MBIntentWrapper.getRecommendationsServiceIntent(host.context, true)));
            worker.start();
            worker.join();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        Notification card = Shadows.shadowOf((NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("current", card.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(card.getLargeIcon());
        // The intent saved in the content intent takes its action and data from the item's intent
        // object.
        Intent target = Shadows.shadowOf(card.contentIntent).getSavedIntents()[0];
        assertEquals("the card opens its target with the target's action", Intent.ACTION_VIEW, target.getAction());
        assertEquals("films://weekend", target.getDataString());
        assertNotNull("delete alarm at the card's end", host.alarmAt(now + 600));
    }

    @Test
    public void insideAnObsCoopWindowOnlyTheAppLaunchFetches() throws Exception {
        // A window from 0000 to 2359 spans the whole day, so any refresh falls inside it.
        ActivityUtil.setObsCoopList(host.context, "0000-2359");
        refresh(false);
        // Inside the window, a non-launch refresh makes no request but keeps its one refresh
        // alarm; the launch refresh below still fetches once.
        assertEquals(host.server.exchanges().toString(), 0, host.server.exchanges().size());
        assertEquals("the refresh alarm stays armed", 1, host.alarms().getScheduledAlarms().size());
        refresh(true);
        assertEquals(1, host.server.exchanges(CHANNEL_URL).size());
    }

    @Test
    public void buildAndDeleteAlarmsRunTheirJobs() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The only card starts in 1200 s and ends in 1800 s, so the refresh writes no row and arms
        // its build alarm.
        host.server.serve(CHANNEL_URL, answer(7200, "", item(2, "later", now + 1200, now + 1800, "")));
        refresh(true);
        // Firing the build alarm queues only the build service, which writes the card and records
        // its id.
        host.alarms().fireAlarm(host.alarmAt(now + 1200));
        assertEquals("[.recommendation.RecommendationBuildService]", SystemStandIn.runJobs().toString());
        assertEquals("[later]", titles().toString());
        String id = host.tv.rows("preview_program").get(0).getAsString("_id");
        assertEquals(id, ActivityUtil.getChannelProgramIdList(host.context));

        // Deleting by the card's id removes its row and leaves the id list empty.
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getRecommendationDeleteServiceIntentV26(host.context, Long.parseLong(id)));
        assertEquals("[.recommendation.RecommendationDeleteService]", SystemStandIn.runJobs().toString());
        assertEquals("[]", titles().toString());
        assertEquals("", ActivityUtil.getChannelProgramIdList(host.context));
    }

    /** A TV provider that keeps channels but refuses programs, as a failing one does. */
    public static class RefusingTvProvider extends TvProviderStandIn {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only preview-program inserts are refused, with null as the returned URI; channel
            // inserts still reach the parent provider.
            return uri.equals(TvContract.PreviewPrograms.CONTENT_URI) ? null : super.insert(uri, values);
        }
    }

    @Test
    public void aCardTheProviderRefusesIsNotKept() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        host.server.serve(CHANNEL_URL, answer(7200, "", item(2, "later", now + 1200, now + 1800, "")));
        refresh(true);
        // The provider is registered after the first refresh, so the channel already exists and
        // only the program insert fails when the build alarm fires.
        Robolectric.setupContentProvider(RefusingTvProvider.class, TvContract.AUTHORITY);
        host.alarms().fireAlarm(host.alarmAt(now + 1200));
        assertEquals("[.recommendation.RecommendationBuildService]", SystemStandIn.runJobs().toString());
        assertEquals("", ActivityUtil.getChannelProgramIdList(host.context));
    }

    /**
     * Starts RecommendationIntentActivity on a VIEW intent for the URI and returns the next
     * started activity, which is null when nothing was started.
     */
    private Intent open(String intentUri) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(RecommendationIntentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri))).create();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private Intent click(String query) {
        return open("mbapp://recommend_intent?recommend_id=r1" + query);
    }

    @Test
    public void aCardClickOpensItsTarget() throws Exception {
        // The package is not installed yet, so the click opens its store details page.
        Intent store = click("&intent_package=com.example.films&intent_action=android.intent.action.VIEW");
        assertEquals("market://details?id=com.example.films", store.getDataString());

        SystemStandIn.installPackage(host.context, "com.example.films");
        // Once the package is installed, the same target opens it with intent_data as its data and
        // intent_url_when_close as the urlWhenClosed extra.
        Intent app = click("&intent_package=com.example.films&intent_action=android.intent.action.VIEW"
                + "&intent_data=films://weekend&intent_url_when_close=https://tvhome.example/back");
        assertEquals("com.example.films", app.getComponent().getPackageName());
        assertEquals("films://weekend", app.getDataString());
        assertEquals("https://tvhome.example/back", app.getStringExtra("urlWhenClosed"));

        Intent home = click("&url=https://tvhome.example/news/");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://tvhome.example/news/", home.getDataString());

        assertNull("the app's own non-exported screens are refused", click("&intent_package=jp.draratro.mybravia"
                + "&intent_class=jp.draratro.mybravia.SubWebViewActivity&intent_action=android.intent.action.VIEW"));
    }

    @Test
    public void theNotificationTapIsCountedAndClosed() {
        Intent tap = new Intent(host.context, RecommendationAnalytics.class).putExtra("id", "r1");
        // The activity is already finishing when onCreate returns.
        assertTrue(Robolectric.buildActivity(RecommendationAnalytics.class, tap).create().get().isFinishing());
    }

    @Test
    public void cardImagesComeFromTheCacheElseTheNetwork() throws Exception {
        String image = "https://tvhome.example/bg.png";
        host.server.serve(image, "cached image");
        ImageCache cache = new ImageCache(host.context);
        // The image is downloaded into the cache. Closing the cache and then deleting the served
        // file leaves the cache as the only source.
        cache.downloadToCache(new URL(image));
        cache.close();
        new java.io.File(host.server.dataDir(), "tvhome.example/bg.png").delete();
        assertEquals("cached image", read(image));

        // An image never cached is fetched from the server through the same provider.
        host.server.serve("https://tvhome.example/other.png", "network image");
        assertEquals("network image", read("https://tvhome.example/other.png"));

        try {
            read("https://tvhome.example/missing.png");
            fail("an image that cannot be read is not found");
        } catch (FileNotFoundException expected) {
        }

        // A failed download leaves the key free for the next one.
        ImageCache again = new ImageCache(host.context);
        // Nothing is served yet, so this first download fails. The second one, after serving,
        // fills the same key.
        again.downloadToCache(new URL("https://tvhome.example/late.png"));
        host.server.serve("https://tvhome.example/late.png", "late image");
        again.downloadToCache(new URL("https://tvhome.example/late.png"));
        try (InputStream in = again.getCacheStream(new URL("https://tvhome.example/late.png"))) {
            assertNotNull(in);
        }
        again.close();
    }

    private String read(String imageUrl) throws Exception {
        // The image URL is URL-encoded before being appended to CONTENT_URI, so ':' and '/' become
        // %3A and %2F.
        Uri uri = Uri.parse(RecommendationContentProvider.CONTENT_URI + URLEncoder.encode(imageUrl, "utf-8"));
        try (InputStream in = host.context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Robolectric's pipe is a file: read again until the provider's thread has written.
            host.await(() -> InfoFactory.copyStream(in, out) >= 0 && out.size() > 0);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void bootResetsTheIntervalAndQueuesTheRefreshAndNoticeJobs() throws Exception {
        SaveData.from(host.context).setInterval(7200);
        new BootupReceiver().onReceive(host.context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, SaveData.from(host.context).getInterval());
        // The boot queues one piece of work, which stays pending because no jobs are run.
        assertEquals(1, SystemStandIn.pendingWork().size());

        SystemStandIn.installPackage(host.context, ActivityUtil.NOTICE_PACKAGE_NAME);
        // With the notice package installed, a package-replaced broadcast queues two more, 3 in
        // all, and registers receivers on the application.
        new BootupReceiver().onReceive(host.context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(3, SystemStandIn.pendingWork().size());
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
