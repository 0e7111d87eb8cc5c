/*
 * Shared HTTP helpers for the notice factories: a POST that sends a string map as a JSON body, and
 * a GET, both run synchronously with OkHttp. Each call builds its own client with a 50-second
 * total call timeout. A body string is returned only for status 200–299. Any other status, a
 * missing body or a failed body read gives null. An IOException from the call itself reaches the
 * caller. execute() blocks, so Android requires these methods to run off the main thread.
 */
package jp.draratro.mybravia.notice;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.debug.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NoticeBaseFactory {

    private static final String TAG = "NoticeBaseFactory";

    /**
     * Postを呼び出すメソッド
     *
     * @param ctx     コンテキスト
     * @param apiEp   api
     * @param jsonMap json
     * @return レスポンスのJSON
     */
    public String getJsonTextOfPost(Context ctx, String apiEp, Map<String, String> jsonMap)
            throws IOException {
        // The UTF-8 charset in the content type tells OkHttp how to encode the JSON string.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // For a map such as {version=1.0, uuid=x}, Gson writes {"version":"1.0","uuid":"x"}.
        String json = new Gson().toJson(jsonMap);
        Request request = createPostRequest(apiEp, RequestBody.create(JSON, json));
        Response response = getHttpClient().newCall(request).execute();

        String result = null;
        int httpStatusCode = response.code();
        // Any 2xx counts as success; a 204 with an empty body yields "" rather than null.
        if (httpStatusCode >= 200 && httpStatusCode < 300) {
            try {
                final ResponseBody body = response.body();
                if (null != body) {
                    // string() reads the whole body and closes it, which releases the connection
                    // on the success path.
                    result = body.string();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "httpStatusCode=" + httpStatusCode);
            // On a non-2xx status the body is never read, so the response is closed here to free
            // the connection.
            response.close();
        }
        return result;
    }

    /**
     * Getを呼び出すメソッド
     *
     * @param apiEp api
     * @return レスポンスのJSON
     */
    public String getJsonTextOfGet(String apiEp) throws IOException {
        Request request = createGetRequest(apiEp);
        Response response = getHttpClient().newCall(request).execute();

        String result = null;
        int httpStatusCode = response.code();
        // Same status handling as the POST helper: body text only for 200–299, null otherwise.
        if (httpStatusCode >= 200 && httpStatusCode < 300) {
            try {
                final ResponseBody body = response.body();
                if (null != body) {
                    result = body.string();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "httpStatusCode=" + httpStatusCode);
            response.close();
        }
        return result;
    }

    /**
     * httpClient作成
     *
     * @return OkHttpClient
     */
    private OkHttpClient getHttpClient() {
        // A fresh client is built for every request, so connections are not reused across calls.
        // callTimeout caps the whole call, from connect through reading the response, at 50
        // seconds.
        return new OkHttpClient().newBuilder()
                .callTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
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
     * Getリクエスト作成
     *
     * @return Request
     */
    private Request createGetRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }
}
