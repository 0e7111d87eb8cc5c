/*
 * Fetches the recommendations JSON over HTTP and turns it into an Info holding the interval, the
 * clearAll value, the joined obsCoop list and the parsed recommendations. getInfo builds the URL
 * for the running Android version, runs a GET with OkHttp and passes the body to createInfo; any
 * network or JSON failure ends as a null Info. createInfo drops entries whose start is not before
 * their end and turns entries that have already ended into delete entries.
 */
package jp.draratro.mybravia.recommendation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.JsonUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFactory {
    private static final String TAG = "Recommendation";
    /**
     * Used when aspectRatio is empty or not an integer.
     */
    private static final int DEFAULT_ASPECT_RATIO = 0;


    /**
     * JSONより メンバを取得する
     * @param context
     * @return Info
     */
    public Info getInfo(Context context){
        String jsonText;
        Info info = null;
        try {
            jsonText = getJsonText(context);
            if (!TextUtils.isEmpty(jsonText)) {
                JSONObject jsonObject = new JSONObject(jsonText);
                info = createInfo(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * JSONを取得する
     * @param context
     * @return String
     */
    private String getJsonText(Context context) throws IOException {
        String jsonText = null;
        String jsonUrl;
        // From O the channel recommendation URL is used and also passes through
        // addChannelBrowsableToUrl; earlier versions use the other recommendation URL. Both go
        // through addInformationToUrl first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // チャンネル利用
            jsonUrl = ActivityUtil.addInformationToUrl(context, Config.PROJECT_STAGE.getUrlRecommendationChannel());
            jsonUrl = ActivityUtil.addChannelBrowsableToUrl(context, jsonUrl);
        } else {
            jsonUrl = ActivityUtil.addInformationToUrl(context, Config.PROJECT_STAGE.getUrlRecommendation());
        }
        Logger.d(TAG, "jsonUrl="+jsonUrl);

        Request request = createMyBraviaGetRequest(jsonUrl);
        // body.string() closes the response on the 2xx path; any other status closes it below.
        Response response = getMyBraviaClient().newCall(request).execute();
        int httpStatusCode = response.code();
        // Any status from 200 to 299 counts as success; a failure while reading the body is
        // printed and leaves the result null.
        if (httpStatusCode >= 200 && httpStatusCode < 300) {
            try {
                ResponseBody body = response.body();
                if(body != null){
                    jsonText = body.string();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG,"httpStatusCode="+httpStatusCode);
            response.close();
        }
        return jsonText;
    }

    /**
     * OkHttpClientを取得する
     * @return OkHttpClient
     */
    private OkHttpClient getMyBraviaClient() {
        // A new client is built for each request, and the 50-second call timeout bounds the whole
        // call, from connecting through reading the body.
        OkHttpClient client = new OkHttpClient();
        return client.newBuilder()
                .callTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * OkHttp用 url検索するときにbuilder作成するため
     * @param url URL
     */
    private Request createMyBraviaGetRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    /**
     * 協力番組も文字列に変換する
     * @param coops 協力番組リスト
     * @return 変換された協力番組文字列
     */
    private String createObsCoopListStr(JSONArray coops){
        // Joins the array values with commas and no spaces. Values a and b c give the list text
        // [a, b c], then a, b c after the brackets are stripped, then a,bc, so spaces inside a
        // value are removed too. Returns null for a null or empty array or when a value can't be
        // read.
        String obsCoopListStr = null;
        try {
            if (coops != null && coops.length() > 0) {
                // 協力番組がある場合
                List<String> obsCoopList = new ArrayList<String>();
                for (int j = 0; j < coops.length(); j++) {
                    obsCoopList.add(coops.getString(j));
                }
                // 鉤括弧や空白を消す
                obsCoopListStr = StringUtils.strip(obsCoopList.toString(), "[]");
                obsCoopListStr = obsCoopListStr.replaceAll(" ", "");
            }
        } catch (JSONException e) {
            // 取得できない場合はnullを返す
        }
        return obsCoopListStr;
    }

    /**
     * JSONをもとにインスタンスを生成する
     * @param jsonObject JSONObject
     * @return Info
     */
    public Info createInfo(JSONObject jsonObject) throws JSONException {
        Info info = new Info();
        List<Recommendation> recommendationList = new ArrayList<Recommendation>();
        //インターバルクリアを格納
        info.setInterval(jsonObject.getInt("interval"));
        info.setClearAll(jsonObject.getLong("clearAll"));
        //obsCoopを文字列化して
        info.setObsCoopListStr(createObsCoopListStr(JsonUtil.getJsonArray(jsonObject,"obsCoop")));
        // recommendations配列
        JSONArray recommendations = JsonUtil.getJsonArray(jsonObject,"recommendations");
        if (recommendations != null) {
            for (int i = 0; i < recommendations.length(); i++) {
                JSONObject recommendation = recommendations.getJSONObject(i);
                Recommendation recommendationObj = new Recommendation();
                recommendationObj.setCategory(recommendation.getInt("category"));
                recommendationObj.setMode(recommendation.getString("mode"));
                // A delete entry keeps only its category and mode, and is added without the checks
                // below.
                if (recommendationObj.getMode().equals(Recommendation.MODE_DELETE)) {
                    // 削除モードの場合
                    recommendationList.add(recommendationObj);
                } else {
                    // Every key read with getString, getLong or getInt from here through
                    // aspectRatio is required; one missing key throws and discards the whole
                    // response, not just this entry.
                    recommendationObj.setId(recommendation.getString("id"));
                    recommendationObj.setInfo(recommendation.getString("info"));
                    recommendationObj.setTitle(recommendation.getString("title"));
                    recommendationObj.setBody(recommendation.getString("body"));
                    recommendationObj.setStart(recommendation.getLong("start"));
                    recommendationObj.setEnd(recommendation.getLong("end"));
                    recommendationObj.setCardImageUrl(recommendation.getString("cardImage"));
                    recommendationObj.setBgImageUrl(recommendation.getString("bgImage"));
                    recommendationObj.setUrl(recommendation.getString("url"));
                    // priority is read as an int from O and as a string below it, so on O and
                    // later a non-numeric priority throws.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        recommendationObj.setPriority(recommendation.getInt("priority"));
                    }else {
                        recommendationObj.setPriority(recommendation.getString("priority"));
                    }
                    recommendationObj.setColor(recommendation.getString("color"));
                    recommendationObj.setPreviewVideoUrl(recommendation.getString("previewVideo"));

                    // aspectRatio must be present but may be empty; an empty or non-integer value
                    // such as abc gives 0.
                    if (!TextUtils.isEmpty(recommendation.getString("aspectRatio"))) {
                        try {
                            recommendationObj.setAspectRatio(Integer.parseInt(recommendation.getString("aspectRatio")));
                        } catch (NumberFormatException e) {
                            Logger.d(TAG, "不正 アスペクト比");
                            recommendationObj.setAspectRatio(DEFAULT_ASPECT_RATIO);
                        }
                    }else {
                        recommendationObj.setAspectRatio(DEFAULT_ASPECT_RATIO);
                    }
                    // The intent object and each of its keys are optional; an intent value that is
                    // not an object is skipped.
                    if (recommendation.has("intent")) {
                        JSONObject intent = recommendation.optJSONObject("intent");
                        if (intent != null) {
                            if (intent.has("action")) {
                                recommendationObj.setIntentAction(intent.getString("action"));
                            }
                            if (intent.has("package")) {
                                recommendationObj.setIntentPackage(intent.getString("package"));
                            }
                            if (intent.has("package2")) {
                                recommendationObj.setPrimaryIntentPackage(intent.getString("package2"));
                            }
                            if (intent.has("package3")) {
                                recommendationObj.setCompIntentPackage(intent.getString("package3"));
                            }
                            if (intent.has("class")) {
                                recommendationObj.setIntentClass(intent.getString("class"));
                            }
                            if (intent.has("data")) {
                                recommendationObj.setIntentData(intent.getString("data"));
                            }
                            if (intent.has("urlWhenClosed")) {
                                recommendationObj.setIntentUrlWhenClosed(intent.getString("urlWhenClosed"));
                            }
                        }
                    }
                    // An entry whose start is not before its end is logged and dropped, for
                    // example start 100 with end 100.
                    if (recommendationObj.getStart() >= recommendationObj.getEnd()) {
                        // 開始が終了以降の場合
                        Logger.d(TAG, "bad json. 'coz start is greater than or equal to end. id=" + recommendationObj.getId());
                    } else {
                        // end is compared with the current time in seconds, so start and end are
                        // Unix seconds; an entry that has already ended is kept but switched to
                        // delete mode, with all its parsed fields.
                        if (recommendationObj.getEnd() < (new Date().getTime() / 1000)) {
                            // 終了時間過去の場合
                            recommendationObj.setMode(Recommendation.MODE_DELETE);
                            Logger.d(TAG, "bad json. 'coz end is past. delete category=" + recommendationObj.getCategory());
                            recommendationList.add(recommendationObj);
                        } else {
                            recommendationList.add(recommendationObj);
                        }
                    }
                }
            }
        }
        // The list is empty, not null, when recommendations is absent.
        info.setRecommendations(recommendationList);
        return info;
    }

    /**
     * Jsonをassetsから読み出す。
     *
     * @param context
     * @return 読み出したJSON、失敗時はnull
     */
    private JSONObject loadAssetsData(Context context) {
        InputStream inputStream = null;
        JSONObject data = null;
        try {
            inputStream = context.getAssets().open("defaultChannel.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copyStream(inputStream, bos);
            data = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return data;
    }

    /**
     * Copies until end of stream with an 8192-byte buffer and returns the number of bytes copied;
     * neither stream is closed.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out, new byte[8192]);
    }
    public static long copyStream(InputStream in, OutputStream out, byte[] buf) throws IOException {
        long size = 0;
        int len;
        while (-1 != (len = in.read(buf))) {
            out.write(buf, 0, len);
            size += len;
        }
        return size;
    }

}
