package jp.draratro.mybravia.sonytab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.debug.Logger;

/**
 * Receives the app link intent and forwards its banner id to MainActivity
 * as an explicit intent.
 */
public class SonyTabIntentActivity extends BaseActivity {
    private static final String TAG = "SonyTabIntentActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLaunchIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    /**
     * Finishes in every case, so this activity never stays in the back stack. An intent without
     * data has no banner id, so nothing is launched.
     */
    public final void handleLaunchIntent(Intent intent) {
        Uri data = intent.getData();
        String bannerId = data == null ? null : data.getQueryParameter("bannerid");

        Intent mainIntent = buildMainIntent(bannerId);  //intent to be send to MainActivity

        if (mainIntent != null) {
            try {
                startActivity(mainIntent);
            } catch (Exception e) {
                // A failed launch is only logged, and the activity still finishes below.
                Logger.d(TAG, "watchNext intent error" + mainIntent);
            }
        }
        finish();   //no other actions needed here.
    }

    /**
     * Returns null when there is no "bannerid" query parameter, so nothing is launched.
     */
    public final Intent buildMainIntent(String contentId) {

        if (contentId == null) {
            return null;    //we have nothing to launch anyways then
        }

        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);

        // The id is appended without encoding. For example, "abc" gives the main page URL followed
        // by "?bannerid=abc".
        String mainURL = Config.PROJECT_STAGE.getUrlHome() + "?bannerid=" + contentId;
        mainIntent.setData(Uri.parse(mainURL));

        // Clears the existing task so that MainActivity starts fresh with the banner URL.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return mainIntent;
    }
}
