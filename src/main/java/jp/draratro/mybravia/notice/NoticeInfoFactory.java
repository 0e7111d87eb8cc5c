/*
 * Fetches the notice list for an app ID with a GET to the notice-info URL and turns the JSON reply
 * into a NoticeInfoRes that holds a list of NoticeInformation. getNoticeInfo builds the URL, calls
 * the inherited getJsonTextOfGet and hands the parsed object to createNoticeInfo. An empty reply,
 * malformed JSON, a network error, or a required field missing from any single entry all make the
 * whole call return null. The "obsCoop" array is flattened into one comma-separated string.
 */
package jp.draratro.mybravia.notice;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfoFactory extends NoticeBaseFactory {

    private static final String TAG = "NoticeInfoFactory";

    /**
     * お知らせ情報取得呼び出し
     *
     * @param appid appid
     * @return お知らせ情報
     */
    public NoticeInfoRes getNoticeInfo(String appid) {

        // appendQueryParameter URL-encodes the app ID and adds it as appId=…, joining with "&" if
        // the base URL already has a query.
        final String apiEp = Uri.parse(Config.PROJECT_STAGE.getNCInfoUrl()).buildUpon()
                .appendQueryParameter("appId", appid).build().toString();
        String result = null;
        NoticeInfoRes noticeInfoRes = null;
        try {
            result = getJsonTextOfGet(
                    apiEp);

            Logger.d("jsonText = " + result);

            // A null or empty body leaves noticeInfoRes null.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                noticeInfoRes = createNoticeInfo(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return noticeInfoRes;
    }

    /**
     * JSONオブジェクトからお知らせ情報作成
     *
     * @param jsonObject JSONオブジェクト
     * @return お知らせ情報
     * @throws JSONException JSON例外
     */
    private NoticeInfoRes createNoticeInfo(JSONObject jsonObject)
            throws JSONException {
        NoticeInfoRes res = new NoticeInfoRes();
        List<NoticeInformation> noticeInfoList = new ArrayList<>();
        // "result" and "interval" are required; if either is missing, JSONException aborts the
        // parse.
        res.setResult(jsonObject.getString("result"));
        res.setInterval(jsonObject.getInt("interval"));
        res.setObsCoopListStr(createObsCoopListStr(JsonUtil.getJsonArray(jsonObject,
                "obsCoop")));

        // When JsonUtil returns null for this key, the loop is skipped and an empty list is
        // stored.
        JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject,
                "noticeInformations");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject noticeInfo = jsonArray.getJSONObject(i);

                NoticeInformation noticeInformation = new NoticeInformation();
                // Every field read with getString is required. A value that is not a string, such
                // as the number 101, is returned in string form, "101".
                noticeInformation.setNoticeId(noticeInfo.getString("noticeId"));
                noticeInformation.setNoticeStatus(noticeInfo.getString("noticeStatus"));
                noticeInformation.setNoticeCategory(noticeInfo.getString("noticeCategory"));
                noticeInformation.setNoticePriority(noticeInfo.getString("noticePriority"));
                noticeInformation.setNoticePopUpTime(noticeInfo.getString("noticePopUpTime"));
                noticeInformation.setCategory(noticeInfo.getString("category"));
                noticeInformation.setNoticeTime(noticeInfo.getString("noticeTime"));
                noticeInformation.setLimitTime(noticeInfo.getString("limitTime"));
                noticeInformation.setIconType(noticeInfo.getString("iconType"));
                noticeInformation.setTitle(noticeInfo.getString("title"));
                noticeInformation.setMessage(noticeInfo.getString("message"));
                // "button1" must be an object with both "caption" and "package", or the whole
                // response is rejected.
                JSONObject button1 = noticeInfo.getJSONObject("button1");
                noticeInformation.setButton1Caption(button1.getString("caption"));
                noticeInformation.setButton1IntentPackage(button1.getString("package"));
                // button2 and button3 are optional, but if present each needs both keys. When
                // absent, those fields stay null.
                if (noticeInfo.has("button2")) {
                    JSONObject button2 = noticeInfo.getJSONObject("button2");
                    noticeInformation.setButton2Caption(button2
                            .getString("caption"));
                    noticeInformation.setButton2IntentPackage(button2
                            .getString("package"));
                }
                if (noticeInfo.has("button3")) {
                    JSONObject button3 = noticeInfo.getJSONObject("button3");
                    noticeInformation.setButton3Caption(button3
                            .getString("caption"));
                    noticeInformation.setButton3IntentPackage(button3
                            .getString("package"));
                }
                noticeInfoList.add(noticeInformation);
            }
        }
        // The stored list is never null, though it may be empty.
        res.setNoticeInformation(noticeInfoList);
        return res;
    }

    /**
     * obsCoopの配列をカンマ区切りの文字列に変換
     *
     * @param jsonArray json
     * @return カンマ区切りの文字列
     */
    private String createObsCoopListStr(JSONArray jsonArray) {
        // For ["A","B C"], list.toString() gives "[A, B C]", strip removes the brackets to give
        // "A, B C", and removing every space gives "A,BC"; spaces inside items are lost too. A
        // null or empty array, or an element that cannot be read, gives null.
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                return StringUtils.strip(list.toString(), "[]").replaceAll(" ", "");
            }
        } catch (JSONException e) {
            return null;
        }

        return null;
    }

}
