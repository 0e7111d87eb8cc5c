/*
 * Refreshes the saved search data in the background. enqueueWork schedules the job, and
 * onHandleWork forwards to onHandleIntent. That method downloads from the configured URL after
 * ActivityUtil adds its information, parses the body as a JSON object and stores it with
 * ActivityUtil.setGlobalSearchData, where the suggestion provider and the click activity read it.
 * A 404, a network error or a body that does not parse leaves the previously saved data in place.
 * copyStream is a generic helper that moves bytes between streams.
 */
package jp.draratro.mybravia.globalsearch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.define.PreferenceParam;
import jp.draratro.mybravia.util.ActivityUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GlobalSearchService extends JobIntentService {

    private static final String TAG = GlobalSearchService.class.getName();

    /**
     * JobIntentService expects every enqueue for this class to use the same job ID.
     */
    public static final int GLOBAL_SEARCH_SERVICE_JOB_ID = 71919;

    private static final String JSON_ERROR_CODE = "50";

    public static void enqueueWork(Context context, Intent intent) {
        // The intent goes to the JobIntentService queue; onHandleWork later runs on a background
        // thread.
        enqueueWork(context, GlobalSearchService.class, GLOBAL_SEARCH_SERVICE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Logger.d(TAG, "GlobalSearchService:onHandleIntent()");
        // 検索データ取得
        String url = ActivityUtil.addInformationToUrl(getApplicationContext(), Config.PROJECT_STAGE.getUrlGlobalSearch());
        Request request = createMyBraviaGetRequest(url);
        // The download runs on the job's thread, so the job ends only after the data is saved.
        try (Response response = getMyBraviaClient().newCall(request).execute()) {
            Logger.testPrint(response.code());
            // On 404 nothing is written, so earlier saved data stays in use.
            if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {

            } else {
                try {
                    // The body is stored only if it parses as a JSON object, and what is saved is
                    // that object re-serialized by toString.
                    String jsonText = response.body().string();
                    // JSONデータに変換
                    JSONObject json = new JSONObject(jsonText);
                    // 保存
                    ActivityUtil.setGlobalSearchData(getApplicationContext(), json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Network errors are swallowed; the saved data keeps its previous value.
            Logger.testPrint();
        }
    }

    private OkHttpClient getMyBraviaClient() {
        // callTimeout caps the whole call, connect through body read, at 50 seconds.
        return new OkHttpClient()
                .newBuilder()
                .callTimeout(50000L, TimeUnit.MILLISECONDS)
                .build();
    }

    private Request createMyBraviaGetRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    // ファイルをロードしプレファレンスに保存する
    private void loadAssetsData() {
        InputStream in = null;
        try {
            in = this.getAssets().open("");
            //assetsにあるjsonファイル
            ByteArrayOutputStream dest = new ByteArrayOutputStream();
            GlobalSearchService.copyStream(in, dest);
            JSONObject json = new JSONObject(new String(dest.toByteArray(), "UTF-8"));
            //保存
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // commit writes synchronously, so the value is on disk when this line returns.
            prefs.edit().putString(PreferenceParam.PREFERENCES_KEY_GLOBAL_SEARCH_DATA, json.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        // Uses a fresh 8192-byte buffer for each call.
        return copyStream(input, output, new byte[8192]);
    }

    public static long copyStream(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream, and each pass writes exactly the n bytes read; a
        // 20000-byte input might arrive as 8192, 8192 and 3616 bytes, returning 20000.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
