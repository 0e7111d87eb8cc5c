/*
 * Robolectric tests of the main screen's first-run dialogs, the consent and survey flows, the
 * settings menu and the recovery job, using the TestHost rule's server to capture what is sent.
 * Dialogs are looked up by fragment tag after the main looper is drained. State is checked through
 * ActivityUtil preferences, the BraviaDao and NoticeDao tables, and the bodies posted to the
 * transfer and notice-setting endpoints.
 */
package jp.draratro.mybravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.draratro.mybravia.dao.BraviaDao;
import jp.draratro.mybravia.dao.NoticeDao;
import jp.draratro.mybravia.data.InputData;
import jp.draratro.mybravia.define.ApiParam;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.SendDataUtil;
import standin.SystemStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Rule
    public TestHost host = new TestHost();

    private MainActivity home() {
        // Each call builds a fresh main screen through setup(), which is how the tests simulate
        // opening the app again.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling the main looper first lets posted fragment transactions commit, so the tag lookup
        // can see them.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Idles after the click so any dialog the click opens or dismisses is committed.
        ShadowLooper.idleMainLooper();
    }

    private void monthPassed() {
        // Backdates the last display by 40 days. 40 × 24 × 3600 × 1000 is 3,456,000,000 ms, which
        // overflows int, so the arithmetic is done in long via 40L.
        PreferenceManager.getDefaultSharedPreferences(host.context).edit()
                .putLong("PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY", System.currentTimeMillis() - 40L * 24 * 3600 * 1000).commit();
    }

    @Test
    public void theFirstOpenDialogFollowsTheAvailStateAtMostTwiceInDifferentMonths() {
        // The first opening shows the intro dialog and counts one showing.
        assertNotNull(dialog(home(), "introDialog"));
        assertEquals(1, ActivityUtil.getFirstOpenDialogCount(host.context));
        assertNull("not again in the same month", dialog(home(), "introDialog"));

        monthPassed();
        // After a month, with avail state "1", the avail dialog shows and the count reaches 2.
        ActivityUtil.setAvailState(host.context, "1");
        assertNotNull(dialog(home(), "availDialog"));
        assertEquals(2, ActivityUtil.getFirstOpenDialogCount(host.context));

        monthPassed();
        // A count of 2 stops a third showing even after another month has passed.
        assertNull("two showings at most", dialog(home(), "availDialog"));
    }

    @Test
    public void theSurveyShowsWhileAgreedAndUnansweredAndAFailedPageRollsBack() {
        // Avail state "0" with no stored answer makes the survey dialog appear when the screen
        // opens.
        ActivityUtil.setAvailState(host.context, "0");
        MainActivity page = home();
        DialogFragment question = dialog(page, "questionDialog");
        assertNotNull(question);

        WebView banner = question.getView().findViewById(R.id.infoWebViewFragment);
        // A load error in the survey's web view resets both the showing count and the last-display
        // date to 0, and opens the error dialog.
        Shadows.shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "offline", "x");
        assertEquals(0, ActivityUtil.getFirstOpenDialogCount(host.context));
        assertEquals(0L, ActivityUtil.getDateDialogLastDisplay(host.context));
        assertNotNull(dialog(page, "errorDialog"));

        // Writing "0" under AvailInitState is enough to stop the survey from showing on the next
        // opening.
        PreferenceManager.getDefaultSharedPreferences(host.context).edit().putString("AvailInitState", "0").commit();
        assertNull("answered", dialog(home(), "questionDialog"));
    }

    @Test
    public void theIntroLeadsToTheTermsWhoseAnswerIsSentAndKept() throws Exception {
        // With an ad ID and tracking allowed, the consent is sent with onoff_flg "0".
        AdvertisingIdClient.setDeviceAdvertisingId("4c3a1d5e-2b7f-4f0a-9c11-1234567890ab", false);
        MainActivity page = home();
        WebView intro = dialog(page, "introDialog").getView().findViewById(R.id.dialogWebView);
        // The intro loads the stage's intro URL, and its button leads to the avail dialog.
        assertEquals(Config.PROJECT_STAGE.getIntroDialogUrl(), Shadows.shadowOf(intro).getLastLoadedUrl());
        click(dialog(page, "introDialog"), R.id.dialogButton);
        DialogFragment avail = dialog(page, "availDialog");
        assertNotNull(avail);

        // Agreeing stores avail state "0", opens the survey at once and posts exactly one transfer
        // request.
        click(avail, R.id.avail_yesBtn);
        assertEquals("0", ActivityUtil.getAvailState(host.context));
        assertNotNull("the survey follows on the first opening", dialog(page, "questionDialog"));
        host.await(() -> host.server.exchanges(ApiParam.getApiTransfer()).size() == 1);
        String body = host.server.exchanges(ApiParam.getApiTransfer()).get(0).body;
        assertTrue(body, body.contains("\"onoff_flg\":\"0\""));
    }

    @Test
    public void withoutAnAdvertisingIdTheConsentIsSentAsNotForAds() throws Exception {
        // With no ad ID set, sending consent "0" posts onoff_flg "2" instead.
        new SendData().sendData(host.context, "0");
        host.await(() -> host.server.exchanges(ApiParam.getApiTransfer()).size() == 1);
        assertTrue(host.server.exchanges(ApiParam.getApiTransfer()).get(0).body.contains("\"onoff_flg\":\"2\""));
    }

    /**
     * Checks each radio button by ID, which is how the survey's single-choice answers are picked.
     */
    private void choose(View view, int... ids) {
        for (int id : ids) {
            ((RadioButton) view.findViewById(id)).setChecked(true);
        }
    }

    @Test
    public void theSurveyRefusesGapsThenSendsKeepsAndThanks() throws Exception {
        ActivityUtil.setAvailState(host.context, "0");
        MainActivity page = home();
        DialogFragment question = dialog(page, "questionDialog");
        View form = question.getView();
        // Sending with nothing chosen only shows the toast asking for every item.
        click(question, R.id.sendBtn);
        assertEquals("各項目を選択してください", ShadowToast.getTextOfLatestToast());

        choose(form, R.id.sex_Female, R.id.family_married_child, R.id.other_people_ans1);
        ((Spinner) form.findViewById(R.id.birth_spinner)).setSelection(90);
        ((Spinner) form.findViewById(R.id.prefecture_spinner)).setSelection(13);
        LinearLayout genres = form.findViewById(R.id.genreList);
        ((CheckBox) genres.getChildAt(1).findViewById(R.id.check_boxCenter)).performClick();
        click(question, R.id.sendBtn);

        assertNotNull(dialog(page, "thanksDialog"));
        // The send is asynchronous, and isAnswered turning true marks that it has finished.
        host.await(() -> SendDataUtil.isAnswered(host.context));
        String body = host.server.exchanges(ApiParam.getApiTransfer()).get(0).body;
        assertTrue(body, body.contains("\"sex\":\"2\"") && body.contains("\"prefcd\":\"13\"") && body.contains("\"genre\":[\"5\"]"));
        JSONObject sent = new JSONObject(body);
        assertEquals("no model name is sent empty", "", sent.getString("model_name"));
        assertEquals("2", sent.getJSONObject("attribute_value").getString("sex"));
        // The answers are also kept locally, and the DAO is closed in finally.
        BraviaDao dao = new BraviaDao(host.context);
        try {
            InputData stored = dao.getInputData();
            assertEquals("1989年", stored.getBirth());
            assertEquals("5", stored.getGenreList().get(0));
        } finally {
            dao.close();
        }
    }

    @Test
    public void theSettingsMenuOpensItsDialogs() {
        // The 'param' extra opens the settings menu dialog directly.
        MainActivity page = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("param", "mbapp://setting_app_dialog")).setup().get();
        // Before consent, the survey button only shows a toast; once avail state is "0", the same
        // button opens the survey.
        click(dialog(page, "menuDialog"), R.id.questionBtn);
        assertEquals("利用規約の同意が必要です。", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(page, "questionDialog"));

        click(dialog(page, "menuDialog"), R.id.noticeSettingBtn);
        assertNotNull(dialog(page, "noticeSettingDialog"));

        ActivityUtil.setAvailState(host.context, "0");
        click(dialog(page, "menuDialog"), R.id.questionBtn);
        assertNotNull(dialog(page, "questionDialog"));
    }

    @Test
    public void noticeSettingsAreKeptAndSent() throws Exception {
        MainActivity page = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("param", "mbapp://setting_app_dialog")).setup().get();
        click(dialog(page, "menuDialog"), R.id.noticeSettingBtn);
        DialogFragment settings = dialog(page, "noticeSettingDialog");
        // All three switches start checked on the first opening.
        for (int id : new int[] {R.id.noticeAllSwitch, R.id.noticeCampaignSwitch, R.id.noticeSupportSwitch}) {
            assertTrue("on at the first opening", ((Switch) settings.getView().findViewById(id)).isChecked());
        }
        // Turning the support switch off and confirming stores category 10 as "0" while category
        // 30 stays "1". It also posts matching status10 and status30 values and closes the dialog.
        click(settings, R.id.noticeSupportSwitch);
        click(settings, R.id.positiveBtn);

        NoticeDao dao = new NoticeDao(host.context);
        try {
            assertEquals("0", dao.getNoticeOptoutData().getCategory10());
            assertEquals("1", dao.getNoticeOptoutData().getCategory30());
        } finally {
            dao.close();
        }
        String saveSetting = Config.PROJECT_STAGE.getSaveNoticeSetting();
        host.await(() -> host.server.exchanges(saveSetting).size() == 1);
        String body = host.server.exchanges(saveSetting).get(0).body;
        assertTrue(body, body.contains("\"status10\":\"0\"") && body.contains("\"status30\":\"1\""));
        assertNull(dialog(page, "noticeSettingDialog"));
    }

    @Test
    public void theRecoveryJobResendsTheStoredAnswers() throws Exception {
        BraviaDao dao = new BraviaDao(host.context);
        try {
            // The stored answers include the genres "1,4", which are later sent as a JSON array.
            dao.updateSendData("1.0", "1", "1980年", 13, "2", "1", "1,4");
        } finally {
            dao.close();
        }
        ActivityUtil.setAvailState(host.context, "1");
        // The transfer endpoint answers "{}" to every request.
        host.server.serve(ApiParam.getApiTransfer(), "{}");
        RecoveryJsonEmptyService.enqueueWork(host.context, new Intent());
        // runJobs executes the JobIntentService work enqueued just above.
        SystemStandIn.runJobs();
        host.await(() -> ActivityUtil.getRecoveryJsonEmpty(host.context));
        // The job makes three transfer requests, and the second one carries the stored genres as
        // ["1","4"].
        assertEquals(3, host.server.exchanges(ApiParam.getApiTransfer()).size());
        assertTrue(host.server.exchanges(ApiParam.getApiTransfer()).get(1).body.contains("\"genre\":[\"1\",\"4\"]"));
    }
}
