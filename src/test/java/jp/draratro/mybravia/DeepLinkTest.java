package jp.draratro.mybravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.draratro.mybravia.prophoto.ProPhotoActivity;
import jp.draratro.mybravia.sonytab.SonyTabIntentActivity;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;
import standin.SystemStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public TestHost host = new TestHost();

    /**
     * Routes the link, then returns the activity Intent the application started; the result is
     * null if nothing was started.
     */
    private Intent open(String link) {
        MBIntentWrapper.deepLinkIntent(host.context, link);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheirScreensAppsOrTheStore() throws Exception {
        // A plain https link opens the main screen with the link as its data.
        Intent web = open("https://tvhome.example/page");
        assertEquals(MainActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tvhome.example/page", web.getDataString());

        assertEquals(SubWebViewActivity.class.getName(), open("mbapp://sub?url=https://tvhome.example/s").getComponent().getClassName());
        Intent top = open("mbapp://top");
        assertEquals("without a url the screen opens its home page", MainActivity.class.getName(), top.getComponent().getClassName());
        assertNull(top.getData());
        assertEquals(MBPlayerActivity.class.getName(), open("mbapp://player?video_url=https://v.example/a.mp4").getComponent().getClassName());
        // The file name after '#' becomes the PRO_PHOTO_FILE_NAME extra.
        Intent photo = open("mbapp://prophoto?#b.jpg");
        assertEquals("b.jpg", photo.getStringExtra("PRO_PHOTO_FILE_NAME"));
        // The settings-dialog link is passed to the main screen unchanged, as its 'param' extra.
        assertEquals("mbapp://setting_app_dialog", open("mbapp://setting_app_dialog").getStringExtra("param"));

        // comp links carry the package, class and action as s.-prefixed values separated by
        // semicolons.
        String comp = "mbapp://comp?s.package=com.example.app;s.class=com.example.app.Detail;s.action=android.intent.action.VIEW";
        assertEquals("market://details?id=com.example.app", open(comp).getDataString());
        assertEquals("market://details?id=com.example.app", open("mbapp://other?package=com.example.app").getDataString());
        // Once the package is installed, the same links open the app: the other link by package,
        // and the comp link by its named class.
        SystemStandIn.installPackage(host.context, "com.example.app");
        Intent app = open("mbapp://other?package=com.example.app");
        assertEquals("com.example.app", app.getComponent().getPackageName());
        assertEquals("com.example.app.Detail", open(comp).getComponent().getClassName());

        assertEquals("market://details?id=com.google.android.youtube.tv",
                open("mbapp://youtube?package=com.google.android.youtube.tv&youtube_id=abc").getDataString());
        SystemStandIn.installPackage(host.context, "com.google.android.youtube.tv");
        assertEquals("vnd.youtube://abc", open("mbapp://youtube?package=com.google.android.youtube.tv&youtube_id=abc").getDataString());

        // program_guide opens its package once that package is installed.
        SystemStandIn.installPackage(host.context, "com.draratro.dtv.tvx");
        assertEquals("com.draratro.dtv.tvx", open("mbapp://program_guide").getComponent().getPackageName());
    }

    @Test
    public void thePlayerPlaysTheVideoAndBackEndsIt() {
        Intent link = new Intent(host.context, MBPlayerActivity.class).setData(Uri.parse("https://video.example/a.mp4"));
        // setup() runs create, start and resume, which start playback of the intent's data URI.
        ActivityController<MBPlayerActivity> controller = Robolectric.buildActivity(MBPlayerActivity.class, link).setup();
        SimpleExoPlayer player = ((PlayerView) controller.get().findViewById(R.id.playerView)).getPlayer();
        assertEquals("https://video.example/a.mp4", ((ExtractorMediaSource) player.getMediaSource()).getUri().toString());
        assertTrue(player.getPlayWhenReady());

        // Back finishes the screen, and destroying the screen leaves the player no longer set to
        // play.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(!player.getPlayWhenReady());
    }

    /**
     * Builds one photo_infomations entry. The file gets a leading '/', and the background and
     * title-background colours are fixed.
     */
    private static String photo(String file, String title, String color) {
        return "{\"file\":\"/" + file + "\",\"background_color\":\"#000000\",\"title\":\"" + title
                + "\",\"title_color\":\"" + color + "\",\"title_background_color\":\"#80000000\"}";
    }

    @Test
    public void proPhotoShowsTheNamedPhotoAndMovesBetweenPhotos() throws Exception {
        // The same bundled PNG is served for every photo that exists.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_image_1.png"));
        // A list with result "00" and two photos, A then B; both images are served.
        host.server.serve(Config.PROJECT_STAGE.getProPhotoList(), "{\"result\":\"00\",\"photo_infomations\":["
                + photo("a.png", "A", "#FFFFFF") + "," + photo("b.png", "B", "#FF0000") + "]}");
        host.server.serve(Config.PROJECT_STAGE.getProPhotoUrl() + "a.png", png);
        host.server.serve(Config.PROJECT_STAGE.getProPhotoUrl() + "b.png", png);

        ProPhotoActivity viewer = Robolectric.buildActivity(ProPhotoActivity.class,
                new Intent().putExtra("PRO_PHOTO_FILE_NAME", "b.png")).setup().get();
        TextView title = viewer.findViewById(R.id.title_text);
        // Loading is asynchronous, so the test waits for B's title. Its title_color #FF0000
        // becomes the ARGB int 0xFFFF0000, opaque red.
        host.await(() -> "B".contentEquals(title.getText()));
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        // The list is requested with the starting file as the file query parameter.
        assertEquals(Config.PROJECT_STAGE.getProPhotoList() + "?file=b.png", host.server.exchanges("getProPhotoData").get(0).url);

        // Keys act on ACTION_UP. Right from B, the last photo, wraps round to A.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        host.await(() -> "A".contentEquals(title.getText()));

        // Back from the viewer starts the main screen with NONE_LOAD set.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(Shadows.shadowOf(viewer).getNextStartedActivity().getBooleanExtra(MainActivity.NONE_LOAD, false));
    }

    @Test
    public void aPreloadThatFailsNeitherStandsInForAnotherPhotoNorStopsTheKeys() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_image_1.png"));
        // Three photos are listed but c.png is not served, so loading it fails.
        host.server.serve(Config.PROJECT_STAGE.getProPhotoList(), "{\"result\":\"00\",\"photo_infomations\":["
                + photo("a.png", "A", "#FFFFFF") + "," + photo("b.png", "B", "#FFFFFF") + "," + photo("c.png", "C", "#FFFFFF") + "]}");
        host.server.serve(Config.PROJECT_STAGE.getProPhotoUrl() + "a.png", png);
        host.server.serve(Config.PROJECT_STAGE.getProPhotoUrl() + "b.png", png);
        ProPhotoActivity viewer = Robolectric.buildActivity(ProPhotoActivity.class,
                new Intent().putExtra("PRO_PHOTO_FILE_NAME", "a.png")).setup().get();
        TextView title = viewer.findViewById(R.id.title_text);
        host.await(() -> "A".contentEquals(title.getText()));
        // Waits until the second image view holds a drawable, meaning the preload has finished,
        // before any key is pressed.
        host.await(() -> ((ImageView) viewer.findViewById(R.id.photo_image2)).getDrawable() != null);

        // Quick presses, each 50 ms after a photo is shown, while the preload of the missing C is on its way.
        press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        // Right, left, right from A ends on B. Although C's preload is failing meanwhile, no error
        // dialog replaces B.
        press(viewer, KeyEvent.KEYCODE_DPAD_LEFT, 550);
        press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT, 1100);
        host.await(() -> "B".contentEquals(title.getText()));
        assertNull("B is shown, not the failed C", viewer.getSupportFragmentManager().findFragmentByTag("errorGetPhoto"));

        // From B, left goes to A, and a second left wraps back to the missing C, whose failure
        // shows errorGetPhoto. A further left still moves on to B, so the keys keep working after
        // the error.
        press(viewer, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        press(viewer, KeyEvent.KEYCODE_DPAD_LEFT, 550);
        host.await(() -> viewer.getSupportFragmentManager().findFragmentByTag("errorGetPhoto") != null);
        press(viewer, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        host.await(() -> "B".contentEquals(title.getText()));
    }

    private static void press(ProPhotoActivity viewer, int keyCode, long delayMillis) {
        // All presses in a group are posted at once, so the delays of 0, 550 and 1100 ms count
        // from the same moment, not from the previous press.
        new Handler(Looper.getMainLooper()).postDelayed(() -> viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)), delayMillis);
    }

    @Test
    public void aListErrorReturnsToTheHomeScreen() throws Exception {
        // Result "01" is a list error, which the viewer shows as the errorGetList dialog.
        host.server.serve(Config.PROJECT_STAGE.getProPhotoList(), "{\"result\":\"01\"}");
        ActivityController<ProPhotoActivity> controller = Robolectric.buildActivity(ProPhotoActivity.class,
                new Intent().putExtra("PRO_PHOTO_FILE_NAME", "a.png")).setup();
        host.await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("errorGetList") != null);
        DialogFragment shown = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("errorGetList");
        CharSequence text = ((TextView) shown.getView().findViewById(R.id.title_text)).getText();
        // A dialog the framework recreates keeps its text and its way home (the new screen's own
        // fetch adds its dialog after it).
        controller.recreate();
        // get(0) relies on the restored dialog coming first in the fragment list.
        DialogFragment error = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(text, ((TextView) error.getView().findViewById(R.id.title_text)).getText().toString());
        // Closing the error dialog starts the main screen with NONE_LOAD set.
        error.getView().findViewById(R.id.error_close).performClick();
        Intent home = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(MainActivity.NONE_LOAD, false));

        // An empty photo list with result "00" also produces the list error dialog.
        host.server.serve(Config.PROJECT_STAGE.getProPhotoList(), "{\"result\":\"00\",\"photo_infomations\":[]}");
        ProPhotoActivity empty = Robolectric.buildActivity(ProPhotoActivity.class,
                new Intent().putExtra("PRO_PHOTO_FILE_NAME", "a.png")).setup().get();
        host.await(() -> empty.getSupportFragmentManager().findFragmentByTag("errorGetList") != null);
    }

    @Test
    public void theAppLinkOpensTheHomeScreenWithItsBanner() {
        SonyTabIntentActivity link = Robolectric.buildActivity(SonyTabIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvhome.example/app?bannerid=b7"))).create().get();
        assertTrue(link.isFinishing());
        Intent home = Shadows.shadowOf(link).getNextStartedActivity();
        assertEquals(Config.PROJECT_STAGE.getUrlHome() + "?bannerid=b7", home.getDataString());

        SonyTabIntentActivity plain = Robolectric.buildActivity(SonyTabIntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvhome.example/app"))).create().get();
        assertTrue(plain.isFinishing());
        // Without a bannerid nothing is started, and with no data at all the activity still
        // finishes.
        assertNull(Shadows.shadowOf(plain).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(SonyTabIntentActivity.class, new Intent()).create().get().isFinishing());
    }
}
