/*
 * Posts an operation log entry for one notice to the save-log URL and reports whether the server
 * accepted it. getRequestParm gathers app, device and ad-tracking details, plus the app and notice
 * IDs, into a form map. logSave sends that map through the base class's POST helper and counts the
 * call as a success only when the JSON response carries result "00".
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

public class OperationLogFactory extends NoticeBaseFactory {

    /** ログキー */
    private static final String TAG = OperationLogFactory.class.getSimpleName();

    static public final String ACTION_DISP = "10000001";
    static public final String ACTION_PRESS_DEEPLINK = "10000004";

    /**
     * 操作ログ保存要求メインメソッド
     *
     * @param context
     *            Context
     * @param appId
     *            String
     * @param noticeId
     *            String
     * @return boolean
     */
    public boolean logSave(Context context, String appId, String noticeId) {
        Logger.d(TAG, "logSave");
        boolean rtn = false;
        // The URL comes from the current project stage setting.
        String postUrl = Config.PROJECT_STAGE.getSaveLogUrl();
        Map<String, String> requestParms = getRequestParm(context, appId, noticeId);
        try {
            // 送信信号からAPIから帰ってきた信号をJSONで受け取る処理
            String resStr = super.getJsonTextOfPost(context, postUrl, requestParms);
            // A null or empty body counts as failure and is not parsed.
            if (TextUtils.isEmpty(resStr)) {
                return rtn;
            }
            Logger.d(TAG, "/NoticeLog/saveLog/" + " res JSON = " + resStr);
            // JSONを各フィールドのデータに分解し、JSON解析
            JSONObject obj = new JSONObject(resStr);
            // result
            String retValue = obj.getString("result");
            if (!StringUtils.isEmpty(retValue) && retValue.equals("00")) {
                rtn = true;
            }
        } catch (JSONException e) {
            // JSON and I/O failures are only printed, and the method then returns false.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * 送信信号の組み立て処理
     *
     * @param context
     *            Context
     * @param appId
     *            String
     * @param noticeId
     *            String
     * @return Map<String, String>
     */
    public Map<String, String> getRequestParm(Context context, String appId, String noticeId) {
        Map<String, String> rtn = new ArrayMap<String, String>();
        rtn.put("version", ActivityUtil.getVersionName(context));
        rtn.put("uuid", SaveData.from(context).getUuid());
        rtn.put("model", ActivityUtil.getModelName());
        rtn.put("apilevel", String.valueOf(Build.VERSION.SDK_INT));
        rtn.put("availflag", String.valueOf(ActivityUtil.getAvailState(context)));
        rtn.put("modelname", ActivityUtil.getModel(context));
        // "adid" is empty for opted-out users, while "adoptoutflg" still sends the flag itself.
        rtn.put("adid", NoticeUtil.getAdId(context));
        rtn.put("adoptoutflg", String.valueOf(ActivityUtil.getPreferenceAdOptoutFlg(context)));
        rtn.put("appId", appId);
        // The action ID here is always ACTION_DISP, whatever the caller passes.
        rtn.put("actid", ACTION_DISP);
        rtn.put("ntcid", noticeId);
        return rtn;
    }
}
