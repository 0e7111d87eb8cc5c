/*
 * The start command (see README): starts the launcher intent under Robolectric with the stand-ins
 * (TV provider, server answering from -Dstart.data, notice center installed, an advertising ID),
 * plays the system's part (enqueued jobs, due alarms) and prints what a user would see.
 */
package standin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.UUID;

import jp.draratro.mybravia.eula.EulaActivity;
import jp.draratro.mybravia.util.ActivityUtil;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TvProviderStandIn tv = TvProviderStandIn.install();
        SystemStandIn.installPackage(context, ActivityUtil.NOTICE_PACKAGE_NAME);
        AdvertisingIdClient.setDeviceAdvertisingId(UUID.randomUUID().toString(), false);
        // The server answers each request from this folder's HOST/PATH files, or with 404.
        File data = new File(System.getProperty("start.data", "stubs/test/start-data"));
        // Closing the server at the end of this block clears the proxy properties and shuts both
        // proxies down, so everything that reads the server stays inside the block.
        try (ServerStandIn server = new ServerStandIn(data).start()) {
            Activity screen = Robolectric.buildActivity(EulaActivity.class,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
            // The checks answer on the HTTP client's threads; each screen they open is started here.
            for (int i = 0; i < 100; i++) {
                // Each pass waits 100 ms for replies on other threads, then drains the main looper
                // so their posted work runs; 100 passes give about ten seconds.
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    // The new activity replaces screen, so only the last one opened is checked
                    // below.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                } else if (!(screen instanceof EulaActivity) && i > 20) {
                    // Stops early once off the EULA screen with nothing newly started and i past
                    // 20 (about two seconds); while the EULA screen stays, all 100 passes run.
                    break;
                }
            }
            // Runs the JobIntentService work recorded so far, and any work it enqueues, up to 100
            // items.
            SystemStandIn.runJobs();
            // Notices due now are shown a moment after the fetch.
            Thread.sleep(1000);
            // Fires alarms whose trigger time is at or before now, then runs the jobs they
            // enqueue.
            SystemStandIn.fireDueAlarms(context);

            System.out.println("== Screen: " + screen.getClass().getSimpleName());
            // A fragment from a layout gives its view (here the WebView) the fragment's id.
            WebView webView = screen.findViewById(jp.draratro.mybravia.R.id.webViewFragment);
            System.out.println("   Loaded URL: " + (webView == null ? "-" : Shadows.shadowOf(webView).getLastLoadedUrl()));
            // Only a FragmentActivity has the support fragment manager that holds the dialogs.
            if (screen instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof android.support.v4.app.DialogFragment) {
                        System.out.println("   Dialog: " + fragment.getClass().getSimpleName());
                    }
                }
            }
            // Rows are read by table name, and columns by the platform's column names.
            for (ContentValues channel : tv.rows("channel")) {
                System.out.println("== Home-screen channel: " + channel.getAsString("display_name")
                        + " (browsable " + channel.getAsString("browsable") + ")");
            }
            for (ContentValues card : tv.rows("preview_program")) {
                System.out.println("   Card: " + card.getAsString("title") + " -> " + card.getAsString("intent_uri"));
            }
            for (ContentValues row : tv.rows("watch_next_program")) {
                System.out.println("== Watch Next: " + row.getAsString("title") + " -> " + row.getAsString("intent_uri"));
            }
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : Shadows.shadowOf(notifications).getAllNotifications()) {
                System.out.println("== Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
            // Every recorded request in arrival order, including those answered 404.
            for (ServerStandIn.Exchange exchange : server.exchanges()) {
                System.out.println("   server: " + exchange);
            }
        }
    }
}
