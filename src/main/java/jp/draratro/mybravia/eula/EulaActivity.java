/*
 * Gates entry to MainActivity behind two server checks that run in order: a security-concern
 * check, then a user-announcement check. Each check sends a GET request with the app version name,
 * parses the JSON reply into a ServerResult through parseResult, and then either stores a passed
 * flag through ActivityUtil and moves on, shows a non-cancelable dialog, or falls back to
 * showConnectionError. The stored flags are the state shared across launches: onCreate and retry
 * both read the security flag to skip a check that already passed. The answer handlers resume the
 * chain at the matching stage.
 */
package jp.draratro.mybravia.eula;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.R;
import jp.draratro.mybravia.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks the security concern and user announcement status before opening MainActivity.
 */
public class EulaActivity extends BaseActivity {

    /**
     * Returns at once, because enqueue runs the request asynchronously and OkHttp delivers both
     * callbacks on a background thread rather than the main thread.
     */
    public final void checkSecurityConcern(final Context context) {
        // Uri.Builder encodes the version name and adds it as the version query parameter, using ?
        // or & depending on whether the configured URL already has a query.
        String apiUrl = Uri.parse(Config.PROJECT_STAGE.getSecurityConcernUrl()).buildUpon().
                appendQueryParameter("version", ActivityUtil.getVersionName(context)).build().toString();
        Request request = new Request.Builder().url(apiUrl).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached when the request never gets a response, such as when there is no
                // connectivity or the request times out.
                EulaActivity.this.showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 is parsed; any other status is closed and skips to the error
                // dialog at the end of this method.
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            EulaActivity.this.showConnectionError();
                            return;
                        }
                        // string() reads the whole body and closes it, and the body can be read
                        // only once, so the text is kept in a local variable.
                        String jsonData = response.body().string();

                        if (TextUtils.isEmpty(jsonData)) {
                            EulaActivity.this.showConnectionError();
                            return;
                        }
                        // Malformed JSON throws here and is caught below, so it ends in the
                        // connection error dialog.
                        JSONObject object = new JSONObject(jsonData);

                        ServerResult result = parseResult(object);

                        //only non-null and normal (00) result is good for continuing potentially further processing.
                        if (result != null && result.getResult().equals("00")) {
                            // result type 0: no security concern exists -> continue to check the user announcement
                            if (result.getType().equals("0")) {
                                // Storing the flag before chaining means a later launch, or a
                                // retry, starts straight at the user-announcement check.
                                ActivityUtil.setSecurityConcernChecked(context, true);

                                checkUserAnnouncement(context);
                            } else if (result.getType().equals("1")) {// type 1 - show the "Security concern" popup
                                // Type 1 has no use without a URL for the dialog, so an empty URL
                                // is treated like a failed request.
                                if (TextUtils.isEmpty(result.getUrl())) {
                                    showConnectionError();
                                    return;
                                }
                                Bundle args = new Bundle();
                                args.putString("SecurityConcernUrl", result.getUrl());
                                SecurityConcernDialogFragment dialog = SecurityConcernDialogFragment.newInstance();
                                dialog.setArguments(args);
                                dialog.setCancelable(false);
                                // Showing a fragment after the state is saved throws
                                // IllegalStateException, so in that case the dialog is simply not
                                // shown.
                                if (!getSupportFragmentManager().isStateSaved()) {
                                    dialog.show(EulaActivity.this.getSupportFragmentManager(), "SecurityConcernDialogFragment");
                                }
                            } else {
                                showConnectionError();
                            }
                        } else {
                            showConnectionError();
                        }
                        // Every path inside the 200 branch ends here, which skips the close and
                        // the error dialog after the if; the body was already closed by string().
                        return;
                    } catch (Exception e) {
                        // A body read or JSON error is logged here and then falls through to close
                        // the response and show the error dialog.
                        e.printStackTrace();
                    }
                }
                response.close();
                EulaActivity.this.showConnectionError();
            }
        });
    }

    /**
     * All three keys are required: getString throws JSONException when any one is missing, and it
     * converts non-string values, so a numeric "type" of 0 becomes "0". An empty URL still parses.
     * This method never returns null.
     */
    public final ServerResult parseResult(JSONObject jsondata) throws JSONException {
        ServerResult result = new ServerResult();
        result.setResult(jsondata.getString("result"));
        result.setType(jsondata.getString("type"));
        result.setUrl(jsondata.getString("url"));
        return result;
    }

    /**
     * Follows the same request, parse and dispatch pattern as checkSecurityConcern, but it is the
     * final stage, and success leads to MainActivity.
     */
    public final void checkUserAnnouncement(final Context context) {
        String apiUrl = Uri.parse(Config.PROJECT_STAGE.getUserAnnouncementUrl()).buildUpon().
                appendQueryParameter("version", ActivityUtil.getVersionName(context)).build().toString();
        Request request = new Request.Builder().url(apiUrl).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EulaActivity.this.showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            showConnectionError();
                            return;
                        }
                        String jsonData = response.body().string();
                        if (TextUtils.isEmpty(jsonData)) {
                            showConnectionError();
                            return;
                        }
                        JSONObject object = new JSONObject(jsonData);

                        ServerResult result = parseResult(object);

                        //only non-null and normal (00) result is good for continuing potentially further processing.
                        if (result != null && result.getResult().equals("00")) {
                            // result type 0: no announcement -> user is ok to proceed to MainActivity
                            if (result.getType().equals("0")) {
                                ActivityUtil.setUserAnnouncementChecked(context, true);
                                // Finishing after the start keeps this activity out of the back
                                // stack behind MainActivity.
                                startActivity(new Intent(context, MainActivity.class));
                                finish();
                            } else if (result.getType().equals("1") || result.getType().equals("2")) {//type 1 or 2 - show the user announcement
                                if (TextUtils.isEmpty(result.getUrl())) {
                                    showConnectionError();
                                    return;
                                }
                                Bundle args = new Bundle();
                                args.putString("UserAnnouncementType", result.getType());
                                args.putString("UserAnnouncementUrl", result.getUrl());

                                UserAnnouncementDialogFragment dialog = UserAnnouncementDialogFragment.newInstance();
                                dialog.setArguments(args);
                                dialog.setCancelable(false);
                                if (!getSupportFragmentManager().isStateSaved()) {
                                    dialog.show(EulaActivity.this.getSupportFragmentManager(), "UserAnnouncementDialogFragment");
                                }

                            } else {

                                showConnectionError();
                            }
                        } else {
                            showConnectionError();
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Non-200 responses and caught exceptions end here; closing releases the unread
                // body's connection.
                response.close();
                EulaActivity.this.showConnectionError();
            }
        });
    }

    /**
     * Runs the checks again, as a launch does.
     */
    public void retry() {
        // Checks the same flag that onCreate reads, so a security check that already passed is not
        // sent again.
        if (ActivityUtil.isSecurityConcernChecked(getApplicationContext())) {
            checkUserAnnouncement(getApplicationContext());
        } else {
            checkSecurityConcern(getApplicationContext());
        }
    }

    /**
     * Handles the user's reply to a dialog.
     *
     * @param answerIndex - "0": proceed to the user announcement check, anything else: exit.
     */
    public void handleSecurityConcernAnswer(String answerIndex) {
        // The security dialog's continue answer is "0", unlike the announcement dialog, where
        // continuing is "1".
        if (answerIndex.equals("0")) {
            // Storing the flag before the next request means a failure in the announcement check
            // retries only that stage.
            ActivityUtil.setSecurityConcernChecked(getApplicationContext(), true);

            checkUserAnnouncement(getApplicationContext());
        } else {
            finish();
        }
    }

    /**
     * Handles the user's reply to a dialog.
     *
     * @param answerIndex - "1": proceed to MainActivity, anything else: exit.
     */
    public void handleUserAnnouncementAnswer(String answerIndex) {
        // This branch does not call finish(); onStop finishes the activity once MainActivity
        // covers it.
        if (answerIndex.equals("1")) {
            final Context context = getApplicationContext();
            ActivityUtil.setUserAnnouncementChecked(context, true);
            startActivity(new Intent(context, MainActivity.class));
        } else {
            finish();
        }
    }

    /**
     * Every failure path calls this, so it can be called from the HTTP callback thread as well as
     * the main thread. Once onStop has finished this activity its state is saved, and no dialog
     * is shown.
     */
    public final void showConnectionError() {
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Uses application-context strings, so the dialog text does not depend on this activity's
        // resources.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance();
        dialog.setTitleAndMessage(
                getApplicationContext().getString(R.string.connection_error_title),
                getApplicationContext().getString(R.string.connection_error_message));
        dialog.show(getSupportFragmentManager(), "messageDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the main layout only as a backdrop for the dialogs; the checks themselves need no
        // views.
        setContentView(R.layout.activity_main);

        final Context context = getApplicationContext();

        // Check Security concern
        if (ActivityUtil.isSecurityConcernChecked(context)) {
            checkUserAnnouncement(context);
        } else {
            checkSecurityConcern(context);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing whenever the activity leaves the screen means any return to the app starts the
        // checks over from onCreate, and any callback that arrives later finds the state saved, so
        // it shows no dialog.
        finish();
    }

}
