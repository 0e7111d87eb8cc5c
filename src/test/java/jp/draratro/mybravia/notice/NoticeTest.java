/*
 * Covers notices end to end. NoticeService, run through the queued-work helpers, registers the
 * device at APP_INFO, fetches notices from NOTICES, stores them in NoticeDao and sets alarms.
 * NoticeDispService posts a notification for a stored notice once the screen is on, and
 * NoticeIntentActivity opens a button's target. PanelOnReceiver queues a fetch on screen-on. Every
 * test starts with the notice package installed and the server serving an app ID and notice 1001,
 * and fetch() runs the queued job at once.
 */
package jp.draratro.mybravia.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.draratro.dtv.notification.SonyNotificationExtender;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.TestHost;
import jp.draratro.mybravia.dao.NoticeDao;
import jp.draratro.mybravia.data.NoticeInfoData;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;
import standin.SystemStandIn;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private static final String APP_INFO = "https://tvhome.example/Notice/saveAppInfo/";
    private static final String NOTICES = "https://tvhome.example/NoticeInfo/getNCInfo/";
    /**
     * Displays and button taps are logged here off the main thread, so the count is awaited.
     */
    private static final String LOG = "https://notice.tvhome.example/NoticeLog/saveLog/";

    @Rule
    public TestHost host = new TestHost();

    private void serveNotice(String popUpTime) throws Exception {
        host.server.serve(NOTICES, "{\"result\":\"00\",\"interval\":3600,\"obsCoop\":[],\"noticeInformations\":["
                + "{\"noticeId\":\"1001\",\"noticeStatus\":\"0\",\"noticeCategory\":\"10\",\"noticePriority\":\"2\","
                + "\"noticePopUpTime\":\"" + popUpTime + "\",\"category\":\"10\",\"noticeTime\":\"2020/01/01 00:00:00\","
                + "\"limitTime\":\"2099/12/31 23:59:59\",\"iconType\":\"01\",\"title\":\"Update\",\"message\":\"Ready\","
                + "\"button1\":{\"caption\":\"Open\",\"package\":\"https://tvhome.example/n/1001\"},"
                + "\"button2\":{\"caption\":\"App\",\"package\":\"mbapp://other?package=com.example.app\"}}]}");
    }

    @Before
    public void noticeCenter() throws Exception {
        // Without this package the app queues no notice work, as the last test shows.
        SystemStandIn.installPackage(host.context, ActivityUtil.NOTICE_PACKAGE_NAME);
        host.server.serve(APP_INFO, "{\"appId\":\"APP-1\"}");
        serveNotice("0");
    }

    /**
     * Returns the names of the jobs that runJobs ran, written relative to the app package.
     */
    private List<String> fetch() throws Exception {
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getNoticeServiceIntent(host.context));
        return SystemStandIn.runJobs();
    }

    private NoticeInfoData stored() {
        NoticeDao dao = new NoticeDao(host.context);
        try {
            return dao.getNoticeInfo("1001");
        } finally {
            dao.close();
        }
    }

    private int alarmCount() {
        return host.alarms().getScheduledAlarms().size();
    }

    @Test
    public void theFetchKeepsTheIdIssuesAnAppIdOnceAndSchedulesTheNotices() throws Exception {
        AdvertisingIdClient.setDeviceAdvertisingId("ad-1", false);
        // The job reads the advertising ID, stores it and sends it at registration, then asks for
        // notices with the app ID from that answer.
        assertEquals("[.notice.NoticeService]", fetch().toString());
        assertEquals("ad-1", ActivityUtil.getPreferenceADID(host.context));
        assertTrue(host.server.exchanges(APP_INFO).get(0).body.contains("\"adid\":\"ad-1\""));
        assertEquals(NOTICES + "?appId=APP-1", host.server.exchanges(NOTICES).get(0).url);
        assertEquals("Update", stored().getTitle());
        assertEquals(3600L, ActivityUtil.getNoticeInterval(host.context));
        assertEquals("the fetch alarm and the display alarm", 2, alarmCount());

        // The app ID is kept, so the second fetch does not send the registration again but does
        // fetch the notice list.
        fetch();
        assertEquals("the device facts did not change", 1, host.server.exchanges(APP_INFO).size());
        assertEquals(2, host.server.exchanges(NOTICES).size());
    }

    @Test
    public void anOptedOutDeviceGetsAnAppIdButNoNotices() throws Exception {
        // With the opt-out flag set, the flag is stored as 1 and registration still happens, but
        // no notice list is requested.
        AdvertisingIdClient.setDeviceAdvertisingId("ad-1", true);
        fetch();
        assertEquals(1, ActivityUtil.getPreferenceAdOptoutFlg(host.context));
        assertEquals(1, host.server.exchanges(APP_INFO).size());
        assertEquals(0, host.server.exchanges(NOTICES).size());
    }

    @Test
    public void insideAQuietWindowOnlyTheDisplaysAreScheduled() throws Exception {
        fetch();
        host.server.exchanges().clear();
        // With this window stored, the second fetch sends no request at all, yet two alarms remain
        // scheduled.
        ActivityUtil.setNoticeObsCoopList(host.context, "0000-2359");
        fetch();
        assertEquals(0, host.server.exchanges().size());
        assertEquals(2, alarmCount());
    }

    @Test
    public void theDisplayPostsTheNotificationOnceTheScreenIsOn() throws Exception {
        fetch();
        // With the screen off the display job posts nothing, but something stays due, because
        // fireDueAlarms posts the notification once the screen is back on.
        Shadows.shadowOf((PowerManager) host.context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getNoticeDispServiceIntent(host.context, "1001"));
        SystemStandIn.runJobs();
        NotificationManager manager = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(manager).size());

        Shadows.shadowOf((PowerManager) host.context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
        SystemStandIn.fireDueAlarms(host.context);
        // The notification id is the notice id 1001; its title, text and two button actions come
        // from the notice.
        Notification notification = Shadows.shadowOf(manager).getNotification(1001);
        assertEquals("Update", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, notification.actions.length);
        assertEquals("category_important", notification.extras.getBundle(SonyNotificationExtender.EXTRA_SONY_EXTENDER).getString("sony_category"));
        // Posting sets the stored status to "1" and sends a log naming the notice.
        assertEquals("1", stored().getStatus());
        host.await(() -> host.server.exchanges(LOG).size() == 1);
        assertTrue(host.server.exchanges(LOG).get(0).body.contains("\"ntcid\":\"1001\""));
    }

    @Test
    public void aNoticeWithoutAPopUpTimeIsStillShown() throws Exception {
        // Re-serving before the fetch swaps in an empty pop-up time; the notice is still posted,
        // and its extender bundle has no pop-up time key.
        serveNotice("");
        fetch();
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getNoticeDispServiceIntent(host.context, "1001"));
        SystemStandIn.runJobs();
        NotificationManager manager = (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getNotification(1001);
        assertFalse(notification.extras.getBundle(SonyNotificationExtender.EXTRA_SONY_EXTENDER).containsKey("sony_popuptime"));
    }

    /**
     * Builds NoticeIntentActivity with the intent a notification button would carry for notice
     * 1001, and returns the intent it started, read from the application.
     */
    private Intent tap(String target) {
        Robolectric.buildActivity(NoticeIntentActivity.class, NoticeDispService.getActivityIntent(host.context, target, "1001")).create();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aButtonTapOpensItsTarget() throws Exception {
        Intent page = tap("https://tvhome.example/n/1001");
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://tvhome.example/n/1001", page.getDataString());

        assertEquals("market://details?id=com.example.app", tap("mbapp://other?package=com.example.app").getDataString());

        SystemStandIn.installPackage(host.context, "com.example.app");
        // Once the package is installed, the started intent carries the link in its recommend
        // extra, and the tap is logged.
        Intent app = tap("mbapp://other?package=com.example.app");
        assertEquals("mbapp://other?package=com.example.app", app.getStringExtra("recommend"));
        host.await(() -> host.server.exchanges(LOG).size() == 1);
        assertTrue(host.server.exchanges(LOG).get(0).body.contains("\"actid\":\"10000004\""));
    }

    @Test
    public void screenOnFetchesOnlyWithTheNoticeCenter() throws Exception {
        // With the notice package installed, a screen-on broadcast queues one fetch.
        new PanelOnReceiver().onReceive(host.context, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, SystemStandIn.pendingWork().size());

        SystemStandIn.reset();
        Shadows.shadowOf(host.context.getPackageManager()).removePackage(ActivityUtil.NOTICE_PACKAGE_NAME);
        new PanelOnReceiver().onReceive(host.context, new Intent(Intent.ACTION_SCREEN_ON));
        // After the package is removed, neither the receiver nor a direct enqueue of the notice
        // intent queues anything.
        MBIntentWrapper.enqueueWork(host.context, MBIntentWrapper.getNoticeServiceIntent(host.context));
        assertEquals(0, SystemStandIn.pendingWork().size());
    }
}
