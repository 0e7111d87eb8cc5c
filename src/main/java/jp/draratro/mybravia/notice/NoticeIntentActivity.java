/*
 * Invisible trampoline activity launched by notification buttons. It reads the target and notice
 * ID extras, picks where to go, records a click for tracking, starts the destination, and always
 * finishes. An http or https target opens MainActivity with the URL as data. For any other target,
 * the "package" query parameter names an app: if that app is not installed, its market listing
 * opens; otherwise an operation log is posted asynchronously and MainActivity opens with the
 * target as the "recommend" extra.
 */
package jp.draratro.mybravia.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.BaseActivity;
import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NoticeIntentActivity extends BaseActivity {

    private static final String TAG = "NoticeIntentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same handling runs on first launch and, through onNewIntent, when an existing
        // instance is reused.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String pkg = intent.getStringExtra(NoticeDispService.NOTICE_DISP_INTENT_PACKAGE);
        String ncid = intent.getStringExtra(NoticeDispService.NOTICE_DISP_NTCID);
        Context con = getApplicationContext();
        Intent nextIntent = getIntentData(con, pkg, ncid);
        // Tracking and navigation happen only when a destination was resolved.
        if (nextIntent != null) {
            //通知クリック時：トラッキングする
            try {
                // For an http URL without a "package" parameter, recommend is null and is still
                // passed to tracking.
                Uri uri = Uri.parse(pkg);
                String recommend = uri.getQueryParameter("package");
                TrackingWrapper.trackClickNotice(getApplicationContext(), recommend, NoticeUtil.getAdId(con),
                        ncid, NoticeUtil.getAppId(con));
            } catch (Exception e) {
                //握りつぶす
            }
            try {
                // A failed start, such as no app able to handle the market URI, is only logged.
                startActivity(nextIntent);
            } catch (Exception e) {
                Logger.d(TAG, "notice intent error" + nextIntent);
            }
        }
        // finish runs on every path, so this activity never stays on screen.
        finish();
    }

    private Intent getIntentData(Context con, String pkg, String ncid) {

        Intent intent = null;

        // Without both extras there is no destination, and the activity just finishes.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(ncid)) {
            return intent;
        }

        Uri uri = Uri.parse(pkg);
        String recommend = uri.getQueryParameter("package");
        if (pkg.startsWith("http://") || pkg.startsWith("https://")) {
            intent = new Intent(con, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and removes the activities
            // above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(pkg));
        } else {
            if (!ActivityUtil.isPackageInstalled(getApplication(), recommend)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + recommend));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Logger.d(TAG, "market://details?id=" + pkg);
            } else {
                // The operation log is sent only on this installed-app path, before the activity
                // is started.
                Map<String, String> param = getRequestParm(con, NoticeUtil.getAppId(con), ncid);
                saveOperationLog(param);

                intent = new Intent(con, MainActivity.class);
                // The full target string is passed, not just the package name.
                intent.putExtra("recommend", pkg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
        }
        return intent;
    }

    /**
     * 操作ログを送信する処理
     */
    private void saveOperationLog(Map<String, String> jsonMap) {
        // enqueue sends the request on OkHttp's own thread, so navigation does not wait for it.
        // Failures are only printed, and nothing is retried.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = new Gson().toJson(jsonMap);
        final String apiEp = Config.PROJECT_STAGE.getSaveLogUrl();
        Request request = createPostRequest(apiEp, RequestBody.create(JSON, json));
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.d("操作ログ保存の送信成功");
                // Closing the response frees the connection whatever the status code; the body is
                // not read.
                response.close();
            }
        });
    }

    /**
     * Postリクエスト作成
     *
     * @return Request
     */
    private Request createPostRequest(String url, RequestBody requestBody) {
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    /**
     * httpClient作成
     *
     * @return OkHttpClient
     */
    private OkHttpClient getHttpClient() {
        // Same 50-second total call timeout as NoticeBaseFactory, with a new client for each log
        // request.
        return new OkHttpClient().newBuilder()
                .callTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * HTTP通信用のパラメータ取得
     *
     * @param ctx   コンテキスト
     * @param appId appId
     * @return リクエストパラメータのLIST
     */
    private Map<String, String> getRequestParm(Context ctx, String appId, String ncid) {
        // Same device fields as AppidIssueFactory.getRequestParm, plus "availflag", the
        // deeplink-press action ID and the notice ID.
        Map<String, String> param = new ArrayMap<>();
        param.put("version", ActivityUtil.getVersionName(ctx));
        param.put("uuid", SaveData.from(ctx).getUuid());
        param.put("model", ActivityUtil.getModelName());
        param.put("apilevel", String.valueOf(Build.VERSION.SDK_INT));
        param.put("availflag", String.valueOf(ActivityUtil.getAvailState(ctx)));
        param.put("modelname", ActivityUtil.getModel(ctx));
        param.put("adid", NoticeUtil.getAdId(ctx));
        param.put("adoptoutflg", String.valueOf(ActivityUtil.getPreferenceAdOptoutFlg(ctx)));
        param.put("appId", appId);
        //通知タップ時の操作ログ用
        param.put("actid", OperationLogFactory.ACTION_PRESS_DEEPLINK);
        param.put("ntcid", ncid);

        return param;
    }
}
