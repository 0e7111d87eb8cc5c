/*
 * Asks the server for an app ID by posting this device's details and the previous app ID as JSON,
 * then reads the "appId" field from the reply. getRequestParm builds the request map, and the
 * inherited getJsonTextOfPost sends it and returns the body only for a 2xx status. The result is
 * "" when the reply is empty or the field is empty, and null when parsing or the network call
 * fails.
 */
package jp.draratro.mybravia.notice;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App IDを取得するクラス
 */
public class AppidIssueFactory extends NoticeBaseFactory {

    private static final String TAG = "AppidIssueFactory";

    /**
     * Returns "" when no body came back (non-2xx status, no body, or body read error) or the appId
     * is empty. Returns null when the "appId" key is absent, the body is not JSON, or the request
     * throws IOException, because appId is never assigned in those cases.
     */
    public String appidIssue(Context ctx, String fromAppId) {

        final String apiEp = Config.PROJECT_STAGE.getSaveAppInfoUrl();

        String result = null;
        String appId = null;
        try {
            result = getJsonTextOfPost(ctx, apiEp, getRequestParm(ctx, fromAppId));
            if (TextUtils.isEmpty(result)) {
                return "";
            }
            Logger.d(TAG, "/SaveAppInfo res JSON = " + result);
            JSONObject jsonObject = new JSONObject(result);
            // getString throws JSONException when the key is missing; the catch below then leaves
            // appId null.
            appId = jsonObject.getString("appId");

            if (StringUtils.isEmpty(appId)) {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appId;
    }

    /**
     * HTTP通信用のパラメータ取得
     *
     * @param ctx   コンテキスト
     * @param fromAppId 前回のAppID
     * @return リクエストパラメータのLIST
     */
    public Map<String, String> getRequestParm(Context ctx, String fromAppId) {
        // The previous app ID is sent as "appId"; the advertising ID comes from NoticeUtil under
        // "adid".
        Map<String, String> param = new ArrayMap<>();
        // Each value is stored as a string, so Gson serializes the map as a flat JSON object of
        // string fields, for example "apilevel":"28".
        param.put("version", ActivityUtil.getVersionName(ctx));
        param.put("uuid", SaveData.from(ctx).getUuid());
        param.put("model", ActivityUtil.getModelName());
        param.put("apilevel", String.valueOf(Build.VERSION.SDK_INT));
        param.put("modelname", ActivityUtil.getModel(ctx));
        param.put("adid", NoticeUtil.getAdId(ctx));
        param.put("adoptoutflg", String.valueOf(ActivityUtil.getPreferenceAdOptoutFlg(ctx)));
        param.put("appId", fromAppId);

        return param;
    }
}
