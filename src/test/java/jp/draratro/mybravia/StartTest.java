/*
 * Drives the app's start-up and web screens under Robolectric against canned answers from
 * host.server. The launcher activity runs the security and announcement checks before it opens
 * MainActivity. MainActivity builds its page URL, queues background work and exposes a JavaScript
 * object named B, and its WebViewClient routes mbapp links and load errors. SubWebViewActivity
 * returns to the home screen when closed. Each test starts from the fresh context, server and
 * queued-work list that the TestHost rule sets up, and work on other threads is awaited with
 * host.await, which polls while idling the main looper.
 */
package jp.draratro.mybravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.draratro.mybravia.eula.EulaActivity;
import jp.draratro.mybravia.util.ActivityUtil;
import standin.SystemStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The launch asks SECURITY first and ANNOUNCEMENT after it, so the announcement dialog only
     * appears once the security dialog is dismissed.
     */
    private static final String SECURITY = "https://tvhome.example/apps/securityConcern/";
    private static final String ANNOUNCEMENT = "https://tvhome.example/apps/userAnnouncement/";
    private static final String HOME = "https://tvhome.example/";

    /**
     * Before each test the rule creates a temporary folder, starts host.server, clears the
     * advertising ID and resets the queued work; after each test it closes the server and deletes
     * the folder.
     */
    @Rule
    public TestHost host = new TestHost();

    /**
     * Builds a check answer without escaping, so the values must not hold quotes or backslashes;
     * check("00", "0", "") gives {"result":"00","type":"0","url":""}. In these tests, result "00"
     * with type "0" lets start-up go on, types "1" and "2" show dialogs, and result "01" shows the
     * connection error.
     */
    private static String check(String result, String type, String url) {
        return "{\"result\":\"" + result + "\",\"type\":\"" + type + "\",\"url\":\"" + url + "\"}";
    }

    private EulaActivity launch() {
        // Uses the package's launcher intent, so the test follows the entry point the manifest
        // declares; setup() carries the activity through create, start and resume, which begins
        // the checks.
        Intent launcher = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
        return Robolectric.buildActivity(EulaActivity.class, launcher).setup().get();
    }

    /**
     * Returns null until a fragment with the tag is shown, which the await conditions poll for; a
     * fragment with the tag that is not a DialogFragment would throw on the cast.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static WebView realWebView(FragmentActivity activity) {
        // MainActivity and SubWebViewActivity both hold a CustomWebViewFragment at
        // R.id.webViewFragment; an activity without one fails here with a NullPointerException.
        return ((CustomWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.webViewFragment)).getWebView();
    }

    static ShadowWebView webView(FragmentActivity activity) {
        return Shadows.shadowOf(realWebView(activity));
    }

    @Test
    public void theLauncherRunsTheChecksThenOpensTheHomeScreen() throws Exception {
        host.server.serve(SECURITY, check("00", "0", "")).serve(ANNOUNCEMENT, check("00", "0", ""));
        EulaActivity eula = launch();
        // peek leaves the started intent in place so the next line can take it; await keeps idling
        // the main looper until the checks, answered off the main thread, have started something.
        host.await(() -> Shadows.shadowOf(eula).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ActivityUtil.isSecurityConcernChecked(host.context));

        // The second launch shares stored preferences with the first, so the passed security check
        // is found and only the announcement is asked again.
        EulaActivity again = launch();
        host.await(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("a passed security check is kept", 1, host.server.exchanges(SECURITY).size());
        assertEquals(2, host.server.exchanges(ANNOUNCEMENT).size());
    }

    @Test
    public void theChecksAnswersShowTheirDialogs() throws Exception {
        host.server.serve(SECURITY, check("00", "1", "https://tvhome.example/concern.html"))
                .serve(ANNOUNCEMENT, check("00", "2", "https://tvhome.example/announcement.html"));
        EulaActivity eula = launch();
        host.await(() -> dialog(eula, "SecurityConcernDialogFragment") != null);
        // Dismissing the security dialog both marks the check as passed and moves on to the
        // announcement, as the next two steps show.
        dialog(eula, "SecurityConcernDialogFragment").getView().findViewById(R.id.dialogButton).performClick();
        host.await(() -> dialog(eula, "UserAnnouncementDialogFragment") != null);
        assertTrue(ActivityUtil.isSecurityConcernChecked(host.context));
        dialog(eula, "UserAnnouncementDialogFragment").getView().findViewById(R.id.dialogButton).performClick();
        assertTrue("type 2 ends the app", eula.isFinishing());
        assertNull(Shadows.shadowOf(eula).getNextStartedActivity());
    }

    @Test
    public void aBadOrFailedAnswerShowsTheConnectionError() throws Exception {
        // A result other than "00" counts as a failed check and shows the dialog tagged
        // messageDialog.
        host.server.serve(SECURITY, check("01", "0", ""));
        EulaActivity bad = launch();
        host.await(() -> dialog(bad, "messageDialog") != null);

        // serve replaces the answer for the same URL; an answer that is not JSON also ends in the
        // connection error and leaves the check unmarked.
        host.server.serve(SECURITY, "not json");
        EulaActivity broken = launch();
        host.await(() -> dialog(broken, "messageDialog") != null);
        assertFalse(ActivityUtil.isSecurityConcernChecked(host.context));

        host.server.serve(SECURITY, check("00", "0", "")).serve(ANNOUNCEMENT, check("00", "0", ""));
        // retry on the same activity runs both checks again with the new answers and then opens
        // the home screen.
        broken.retry();
        host.await(() -> Shadows.shadowOf(broken).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(broken).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnswerAfterTheChecksScreenStoppedShowsNoDialog() throws Exception {
        host.server.serve(SECURITY, check("00", "0", "")).serve(ANNOUNCEMENT, check("00", "0", ""));
        ActivityController<EulaActivity> controller = Robolectric.buildActivity(EulaActivity.class).setup();
        // Saving the instance state before stop puts the fragment manager past the point where
        // committing a dialog would throw, so showConnectionError has to skip the dialog.
        controller.pause().saveInstanceState(new Bundle()).stop();
        controller.get().showConnectionError();
        assertNull(dialog(controller.get(), "messageDialog"));
    }

    private MainActivity home(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void theHomeScreenLoadsItsUrlWithTheDeviceParameters() throws Exception {
        // The device parameters replace the URL's own query.
        MainActivity page = home(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvhome.example/page?x=1")));
        assertTrue(webView(page).getLastLoadedUrl().startsWith("https://tvhome.example/page?version=1.0&uuid="));

        // A "url" extra on an intent without data is loaded the same way, with the parameters
        // appended.
        MainActivity extra = home(new Intent().putExtra("url", "https://tvhome.example/extra"));
        assertTrue(webView(extra).getLastLoadedUrl().startsWith("https://tvhome.example/extra?version="));

        // A javascript: URL, given either as data or as the "url" extra, is not loaded; the page
        // falls back to HOME with the parameters.
        MainActivity script = home(new Intent(Intent.ACTION_VIEW, Uri.parse("javascript:alert(1)")));
        assertTrue(webView(script).getLastLoadedUrl().startsWith(HOME + "?version="));
        MainActivity scriptExtra = home(new Intent().putExtra("url", "javascript:alert(1)"));
        assertTrue(webView(scriptExtra).getLastLoadedUrl().startsWith(HOME + "?version="));

        // With NONE_LOAD set, pausing and resuming must not load another URL, so the last loaded
        // URL stays the one recorded after setup.
        ActivityController<MainActivity> kept = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.NONE_LOAD, true)).setup();
        String loaded = webView(kept.get()).getLastLoadedUrl();
        kept.pause().resume();
        assertEquals(loaded, webView(kept.get()).getLastLoadedUrl());
    }

    @Test
    public void theAdvertisingIdAnswerStartsTheJobsAndReloadsThePage() throws Exception {
        // With the notice package installed and an advertising ID available, start-up queues the
        // notice job as well as the recommendations job.
        SystemStandIn.installPackage(host.context, ActivityUtil.NOTICE_PACKAGE_NAME);
        AdvertisingIdClient.setDeviceAdvertisingId("ad-1", false);
        MainActivity page = home(new Intent());
        // The advertising ID is read off the main thread, so the queue is polled until both jobs
        // are there; recommendations come first, then notices.
        host.await(() -> pendingServices().size() == 2);
        assertEquals("[jp.draratro.mybravia.recommendation.RecommendationsService, jp.draratro.mybravia.notice.NoticeService]",
                pendingServices().toString());
        assertEquals("ad-1", ActivityUtil.getPreferenceADID(host.context));
        // Once the ID is known it is stored, and the page is loaded again with adid=ad-1 among its
        // parameters.
        host.await(() -> webView(page).getLastLoadedUrl().contains("adid=ad-1"));
    }

    /**
     * Class names of the queued work in queue order, so a toString() comparison checks both which
     * services were queued and in what order.
     */
    private static List<String> pendingServices() {
        List<String> services = new ArrayList<>();
        for (Intent work : SystemStandIn.pendingWork()) {
            services.add(work.getComponent().getClassName());
        }
        return services;
    }

    @Test
    public void theRecoveryJobIsQueuedWhenDue() throws Exception {
        ActivityUtil.setInitialActiveState(host.context, 1);
        home(new Intent());
        assertTrue(pendingServices().contains("jp.draratro.mybravia.RecoveryJsonEmptyService"));

        // reset clears the work queued by the first launch, so the second check sees only what the
        // next launch adds; once the recovery-JSON-empty flag is set, that launch no longer queues
        // the service.
        SystemStandIn.reset();
        ActivityUtil.setRecoveryJsonEmpty(host.context, true);
        home(new Intent());
        assertFalse(pendingServices().contains("jp.draratro.mybravia.RecoveryJsonEmptyService"));
    }

    @Test
    public void receivedIntentsOpenDialogsDeepLinksAndPages() {
        MainActivity settings = home(new Intent().putExtra("param", "mbapp://setting_app_dialog"));
        assertNotNull(dialog(settings, "menuDialog"));

        MainActivity recommend = home(new Intent().putExtra("recommend", "mbapp://sub?url=https://tvhome.example/sub"));
        assertTrue(recommend.isFinishing());
        Intent sub = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubWebViewActivity.class.getName(), sub.getComponent().getClassName());

        MainActivity top = home(new Intent(Intent.ACTION_VIEW, Uri.parse("mbapp://top?url=https://tvhome.example/top")));
        assertTrue(webView(top).getLastLoadedUrl().startsWith("https://tvhome.example/top?version="));
    }

    @Test
    public void thePagesJavaScriptObjectReachesTheApp() throws Exception {
        MainActivity page = home(new Intent());
        // The page's JavaScript object is registered under the name B; each method is looked up by
        // reflection and made accessible, so the call works whatever the class's visibility.
        Object b = webView(page).getJavascriptInterface("B");
        Method openWithHeader = b.getClass().getDeclaredMethod("openWithHeader", String.class);
        openWithHeader.setAccessible(true);
        openWithHeader.invoke(b, "https://tvhome.example/sub");
        Intent sub = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SubWebViewActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("https://tvhome.example/sub", sub.getDataString());

        Method openBrowser = b.getClass().getDeclaredMethod("openBrowser", String.class);
        openBrowser.setAccessible(true);
        openBrowser.invoke(b, "https://example.org/");
        // openBrowser hands the URL to the browser named by Config.BROWSER_PACKAGE_NAME instead of
        // loading it in the app.
        assertEquals(Config.BROWSER_PACKAGE_NAME, Shadows.shadowOf(page).getNextStartedActivity().getPackage());

        Method getAppVersion = b.getClass().getDeclaredMethod("getAppVersion");
        getAppVersion.setAccessible(true);
        assertEquals("1.0", getAppVersion.invoke(b));

        // The interval is first set to 7200 so that reloadRecommendations resetting it to 0 is
        // visible, and the queue is cleared so only the job it queues is counted.
        SaveData.from(host.context).setInterval(7200);
        SystemStandIn.reset();
        Method reload = b.getClass().getDeclaredMethod("reloadRecommendations");
        reload.setAccessible(true);
        reload.invoke(b);
        assertEquals(0, SaveData.from(host.context).getInterval());
        assertEquals("[jp.draratro.mybravia.recommendation.RecommendationsService]", pendingServices().toString());
    }

    /**
     * A dynamic proxy plays the platform request: getUrl returns the parsed URL and every other
     * method returns mainFrame, so the client may ask it only for getUrl and boolean getters such
     * as isForMainFrame.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(StartTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
    }

    @Test
    public void thePageHandsItsLinksToTheAppAndShowsTheErrorPageWhenItFails() {
        MainActivity page = home(new Intent());
        WebView view = realWebView(page);
        WebViewClient client = webView(page).getWebViewClient();
        // API 21 to 23 call the URL forms; newer levels hand the request forms on to them.
        assertTrue(client.shouldOverrideUrlLoading(view, "mbapp://sub?url=https://tvhome.example/sub"));
        assertTrue(client.shouldOverrideUrlLoading(view, request("mbapp://sub?url=https://tvhome.example/sub", true)));
        // Each of the two calls above started one SubWebViewActivity, and the loop takes both
        // intents in order; an ordinary https link below returns false, leaving the WebView to
        // load it.
        for (int i = 0; i < 2; i++) {
            Intent sub = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SubWebViewActivity.class.getName(), sub.getComponent().getClassName());
        }
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://tvhome.example/next", true)));

        WebResourceError offline = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        };
        // Kept for comparison, because an error on a sub-resource rather than the main frame must
        // leave this URL in place.
        String loaded = webView(page).getLastLoadedUrl();
        client.onReceivedError(view, request("https://tvhome.example/banner.png", false), offline);
        assertEquals("a failed part keeps the page", loaded, webView(page).getLastLoadedUrl());
        client.onReceivedError(view, request(loaded, true), offline);
        assertEquals(Config.PROJECT_STAGE.getUrlErrorPage(), webView(page).getLastLoadedUrl());
        // Reloading the original URL first means the older four-argument error callback must
        // switch to the error page on its own for the last assertion to pass.
        view.loadUrl(loaded);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", loaded);
        assertEquals(Config.PROJECT_STAGE.getUrlErrorPage(), webView(page).getLastLoadedUrl());
    }

    @Test
    public void keysGoBackAndForwardInThePage() {
        MainActivity page = home(new Intent());
        // canGoBack is forced true so that each handled key turns into a goBack call; KEYCODE_3
        // acts like KEYCODE_BACK, giving two calls, while KEYCODE_4 is reported as not handled.
        webView(page).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3)));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, webView(page).getGoBackInvocations());
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4)));
    }

    @Test
    public void theSubScreenClosesBackToTheHomeScreen() {
        // The data URI is the page to show, and urlWhenClosed is where the home screen goes after
        // close.
        ActivityController<SubWebViewActivity> controller = Robolectric.buildActivity(SubWebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvhome.example/sub"))
                        .putExtra("urlWhenClosed", "https://tvhome.example/after")).setup();
        SubWebViewActivity sub = controller.get();
        assertTrue(webView(sub).getLastLoadedUrl().startsWith("https://tvhome.example/sub?version="));
        realWebView(sub).loadUrl("https://tvhome.example/sub/next");
        // Pause and resume must not reload the data URI, so the page navigated to afterwards stays
        // the last one.
        controller.pause().resume();
        assertEquals("coming back keeps the page", "https://tvhome.example/sub/next", webView(sub).getLastLoadedUrl());
        // The client callbacks are called directly with a null view; they switch the loadingText
        // overlay to visible on start and to gone on finish.
        webView(sub).getWebViewClient().onPageStarted(null, "https://tvhome.example/sub", null);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.loadingText).getVisibility());
        webView(sub).getWebViewClient().onPageFinished(null, "https://tvhome.example/sub");
        assertEquals(View.GONE, sub.findViewById(R.id.loadingText).getVisibility());

        sub.findViewById(R.id.close).performClick();
        Intent home = Shadows.shadowOf(sub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("https://tvhome.example/after", home.getDataString());
        assertTrue(sub.isFinishing());

        // Without urlWhenClosed, close starts MainActivity with NONE_LOAD instead of a URL.
        SubWebViewActivity plain = Robolectric.buildActivity(SubWebViewActivity.class, new Intent()).setup().get();
        plain.findViewById(R.id.close).performClick();
        assertTrue(Shadows.shadowOf(plain).getNextStartedActivity().getBooleanExtra(MainActivity.NONE_LOAD, false));
    }
}
