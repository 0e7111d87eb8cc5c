/*
 * Posts availability flags and survey answers as JSON through OkHttp to the URL from
 * ApiParam.getApiTransfer(). Each public entry point first asks CreateApp for an app ID
 * asynchronously; if that fails it sends with SendDataUtil.getAlternateAppId(entity) instead.
 * Before sending, the flag goes through SendDataUtil when the app ID does not allow advertising-ID
 * use. Normal sends are queued and only logged. Recovery sends are blocking calls made in a fixed
 * order with 2-second pauses, and they throw on a non-success response. Survey answers are also
 * written to a local BraviaDao record.
 */
package jp.draratro.mybravia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draratro.mybravia.dao.BraviaDao;
import jp.draratro.mybravia.data.AttributeData;
import jp.draratro.mybravia.data.InfoData;
import jp.draratro.mybravia.data.InputData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.define.ApiParam;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.SendDataUtil;
import jp.draberex.vdata.createapplib.CreateApp;
import jp.draberex.vdata.createapplib.ErrorIdCallback;
import jp.draberex.vdata.createapplib.IdCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class SendData {

    public static final String API_TRANSFER = "https://survey.example/stage/setattribute?accesskey=YOUR_ACCESS_KEY";

    /** APPバージョン */
    public static final String APP_VERSION = "1.0";

    /** 情報ダイアログバージョン */
    public static final String QUESTION_VERSION = "1.0";

    GenreData genreData;

    /**
     * Entity code "MBR": sent to CreateApp.getAppId and used for the fallback app ID.
     */
    final String entity;

    public SendData() {
        this.genreData = new GenreData();
        this.entity = "MBR";
    }


    /**
     * Content type of every request body built here.
     */
    public static final MediaType JSON= MediaType.parse("application/json; charset=utf-8");

    /**
     * 可用性判定有効通知を送信する。
     */
    public void sendData(final Context context, final String availFlg) {
        // An empty model only logs a warning; the request still goes out with that value.
        final String model = ActivityUtil.getModel(context);
        if (StringUtils.isEmpty(model)) {
            Log.w("WORN", "Can not get ModelName.");
        }

        final InputData inputData = SendDataUtil.createInputData(availFlg);
        final CreateApp createappLib = new CreateApp();
        // The send happens in whichever callback fires, so a failed ID lookup still sends, using
        // the alternate app ID.
        createappLib.getAppId(
                context.getApplicationContext(),
                this.entity,
                new IdCallback() {
                    @Override
                    public void onResult(String appId) {
                        sendAvailRequest(appId, model, inputData);
                    }
                },
                new ErrorIdCallback() {
                    @Override
                    public void onError(String error) {
                        Log.e("MyBravia", error);
                        sendAvailRequest(SendDataUtil.getAlternateAppId(entity), model, inputData);
                    }
                });
    }

    /**
     * 可用性判定有効通知を送信する要求を発行する。
     *
     * @param appId アプリID
     * @param modelCode  モデルコード
     * @param inputInfo 入力用の構造体
     */
    private void sendAvailRequest(final String appId, final String modelCode, final InputData inputInfo) {
        Parent availParent = new Parent();
        availParent.setId(0);
        availParent.setName("AttributeInfo");

        // availFlgの値を取得
        String updateAvailFlg = inputInfo.getAvailFlg();

        // AppIdによって広告識別子の利用許諾可否を判定する
        if (!SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(appId)) {
            // 広告ID利用許諾不可の場合、AvailFlgを更新
            updateAvailFlg = SendDataUtil.updateAvailFlgForUnusedAdvertisement(updateAvailFlg);
        }

        // The empty fourth argument means no survey payload, only the availability record.
        final AttributeData inputAvailParams = new AttributeData(appId, modelCode, updateAvailFlg, "", APP_VERSION, QUESTION_VERSION);
        final Gson gson = new Gson();
        final String jsonData = gson.toJson(inputAvailParams);

        Request request = createMyBraviaPostRequest(RequestBody.create(JSON, jsonData));

        OkHttpClient client = getMyBraviaClient();
        // enqueue returns at once and runs on an OkHttp thread; a failure is only logged and is
        // not retried.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.testPrint();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.testPrint();
                // Closing the response releases its connection, because the body is never read.
                response.close();
            }
        });
    }

    /**
     * Sends the survey answers with the flag and stores them locally through BraviaDao once the
     * app ID is resolved.
     */
    public void sendData(
            final Context mContext,
            final String availFlg,
            final int sex,
            final String birth,
            final int prefecturesCode,
            final int family,
            final int otherPeople,
            final GenreData genreData) {
        String model = ActivityUtil.getModel(mContext);

        if (StringUtils.isEmpty(model)) {
            Log.w("WORN", "Can not get ModelName.");
        }

        final InputData inputData = SendDataUtil.createInputData(
                availFlg,
                sex,
                birth,
                prefecturesCode,
                family,
                otherPeople,
                genreData);

        final CreateApp createappLib = new CreateApp();
        createappLib.getAppId(
                mContext.getApplicationContext(),
                this.entity,
                new IdCallback() {
                    @Override
                    public void onResult(String appId) {
                        // The request is only queued here, so the local record below is saved
                        // whatever the HTTP outcome.
                        sendRequest(mContext, appId, model, inputData);
                        BraviaDao dao = new BraviaDao(mContext);

                        StringBuilder sb = new StringBuilder();

                        // Joins the genres with commas and no trailing comma: ["a","b","c"] gives
                        // "a,b,c", and an empty list gives "".
                        for (int i = 0; i < inputData.getGenreList().size(); i++) {

                            sb.append(inputData.getGenreList().get(i));
                            // 末尾以外カンマ
                            if (i != inputData.getGenreList().size() - 1)
                                sb.append(",");
                        }

                        String genre = sb.toString();
                        // The finally block closes the DAO even if updateSendData throws.
                        try {
                            dao.updateSendData(
                                    SendData.QUESTION_VERSION,
                                    inputData.getSex(),
                                    inputData.getBirth(),
                                    inputData.getPrefecturesCode(),
                                    inputData.getFamily(),
                                    inputData.getOtherPeople(),
                                    genre);
                        }finally {
                            dao.close();
                        }
                    }
                },
                new ErrorIdCallback() {
                    @Override
                    public void onError(String error) {
                        // Same path as a successful lookup, but using the alternate app ID.
                        sendRequest(mContext, SendDataUtil.getAlternateAppId(entity), model, inputData);
                        BraviaDao dao = new BraviaDao(mContext);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < inputData.getGenreList().size(); i++) {
                            sb.append(inputData.getGenreList().get(i));
                            if (i != inputData.getGenreList().size() - 1)
                                sb.append(",");
                        }
                        String genre = sb.toString();
                        try {
                            dao.updateSendData(
                                    SendData.QUESTION_VERSION,
                                    inputData.getSex(),
                                    inputData.getBirth(),
                                    inputData.getPrefecturesCode(),
                                    inputData.getFamily(),
                                    inputData.getOtherPeople(),
                                    genre);
                        }finally {
                            dao.close();
                        }
                    }
                });
    }


    /**
     * 情報ダイアログの内容を送信する要求を発行する。
     *
     * @param appId アプリID
     * @param modelCode  モデルコード
     * @param inputInfo 入力用の構造体
     */
    private void sendRequest(final Context context, final String appId, final String modelCode, final InputData inputInfo) {
        Parent parent = new Parent();
        parent.setId(0);
        parent.setName("AttributeInfo");

        Child child = new Child();
        child.setName("InputInfo");

        // These keys are the field names sent; note that "age" carries the birth value.
        Map<String, Object> attribute = new HashMap<String, Object>();
        attribute.put("sex", inputInfo.getSex());
        attribute.put("age", inputInfo.getBirth());
        attribute.put("family", inputInfo.getFamily());
        attribute.put("prefcd", inputInfo.getPrefecturesCode());
        attribute.put("watchtv", inputInfo.getOtherPeople());
        attribute.put("genre", inputInfo.getGenreList());

        // availFlgの値を取得
        String updateAvailFlg = inputInfo.getAvailFlg();

        // AppIdによって広告識別子の利用許諾可否を判定する
        if (!SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(appId)) {
            // 広告ID利用許諾不可の場合、AvailFlgを更新
            updateAvailFlg = SendDataUtil.updateAvailFlgForUnusedAdvertisement(updateAvailFlg);
        }


        parent.setChildren(attribute);

        final RequestBody body;

        // Flags "0" and "2" send the full survey payload built by conversionParamToJsonFormat. Any
        // other flag, such as "1", sends only the attribute record with an empty fourth field.
        if ("0".equals(updateAvailFlg) || "2".equals(updateAvailFlg)) {
            String json_Old = conversionParamToJsonFormat(appId, modelCode, updateAvailFlg, parent, APP_VERSION, QUESTION_VERSION);
            body = RequestBody.create(JSON, json_Old);
        } else {
            final AttributeData inputParams = new AttributeData(appId, modelCode, updateAvailFlg, "", APP_VERSION, QUESTION_VERSION);
            final Gson gson = new Gson();
            final String jsonData = gson.toJson(inputParams);
            body = RequestBody.create(JSON, jsonData);
        }

        Request request = createMyBraviaPostRequest(body);

        OkHttpClient client = getMyBraviaClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Logger.testPrint();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logs the status code; any response, even a non-2xx one, counts as received.
                Logger.testPrint(response.code());
                response.close();
                // "0" is stored under AvailInitState only after a response arrives, not when the
                // call fails.
                setFirstSend("0", context);
            }
        });
    }

    /**
     * Resolves the app ID, falling back to the alternate one on error, then runs the blocking
     * recovery sequence in sendRecovery.
     */
    public void sendRecoveryJsonEmptyProc(final Context context
            , final String availFlg
            , final InputData inputData) {
        final String model = ActivityUtil.getModel(context);
        if (StringUtils.isEmpty(model)) {
            Log.w("WORN", "Can not get ModelName.");
        }

        final CreateApp createappLib = new CreateApp();
        createappLib.getAppId(
                context.getApplicationContext(),
                this.entity,
                new IdCallback() {
                    @Override
                    public void onResult(String appId) {
                        sendRecovery(context, appId, model, availFlg, inputData);
                    }
                },
                new ErrorIdCallback() {
                    @Override
                    public void onError(String error) {
                        sendRecovery(context, SendDataUtil.getAlternateAppId(entity), model, availFlg, inputData);
                    }
                });
    }

    /**
     * Order with survey data: flag "0", then the survey payload, then flag "1" again if requested,
     * with a 2-second pause between sends. Without survey data, only availFlg is sent.
     */
    public void sendRecovery(
            final Context context,
            final String appId,
            final String model,
            final String availFlg,
            final InputData inputData) {
        try {
            if (inputData != null) {
                // This sets the flag on the caller's InputData object itself.
                inputData.setAvailFlg(availFlg);
                sendRecoveryAvailRequest(appId, model, "0");
                // SystemClock.sleep blocks the calling thread for 2000 ms before the next send.
                SystemClock.sleep(2000);

                sendRecoveryQuestionRequest(context, appId, model, inputData);

                // A null availFlg throws here; the catch below absorbs it, and the recovery marker
                // stays unset.
                if (availFlg.equals("1")) {
                    SystemClock.sleep(2000);
                    sendRecoveryAvailRequest(appId, model, availFlg);
                }
            } else {
                sendRecoveryAvailRequest(appId, model, availFlg);
            }

            // Reached only if every send succeeded; any exception skips it, so the recovery marker
            // stays unset.
            ActivityUtil.setRecoveryJsonEmpty(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 可用性判定有効通知を送信する要求を発行する。
     *
     * @param appId アプリID
     * @param modelCode  モデルコード
     * @param availFlg    可否フラグ
     */
    private void sendRecoveryAvailRequest(final String appId, final String modelCode, final String availFlg)
            throws Exception {

        // availFlgの値を取得
        String updateAvailFlg = availFlg;

        // AppIdによって広告識別子の利用許諾可否を判定する
        if (!SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(appId)) {
            // 広告ID利用許諾不可の場合、AvailFlgを更新
            updateAvailFlg = SendDataUtil.updateAvailFlgForUnusedAdvertisement(updateAvailFlg);
        }

        // An empty fourth field means this is a flag-only record.
        AttributeData inputParams = new AttributeData(appId, modelCode, updateAvailFlg, "", APP_VERSION, QUESTION_VERSION);

        Gson gson = new Gson();
        String jsonData = gson.toJson(inputParams);

        Request request = createMyBraviaPostRequest(RequestBody.create(JSON, jsonData));

        OkHttpClient client = getMyBraviaClient();
        // execute() blocks until a response or the 50-second call timeout; try-with-resources
        // closes the response.
        try (Response response = client.newCall(request).execute()) {
            if (response == null || response.isSuccessful() == false) {
                // A non-2xx response throws, which stops the sequence in sendRecovery before the
                // marker is set.
                throw new Exception();
            }
        }
    }

    /**
     * 情報ダイアログの内容を送信する要求を発行する。
     *
     * @param appId アプリID
     * @param modelCode  モデルコード
     * @param inputInfo 入力用の構造体
     */
    private void sendRecoveryQuestionRequest(final Context context, final String appId, final String modelCode, final InputData inputInfo)
            throws Exception {
        Parent parent = new Parent();
        parent.setId(0);
        parent.setName("AttributeInfo");

        Child child = new Child();
        child.setName("InputInfo");

        Map<String, Object> attribute = new HashMap<String, Object>();
        attribute.put("sex", inputInfo.getSex());
        attribute.put("age", inputInfo.getBirth());
        attribute.put("family", inputInfo.getFamily());
        attribute.put("prefcd", inputInfo.getPrefecturesCode());
        attribute.put("watchtv", inputInfo.getOtherPeople());
        attribute.put("genre", inputInfo.getGenreList());

        // availFlgの値を取得
        String updateAvailFlg = "0";

        // AppIdによって広告識別子の利用許諾可否を判定する
        if (!SendDataUtil.isAdvertisementIdUsagePermissionFromAppId(appId)) {
            // 広告ID利用許諾不可の場合、AvailFlgを更新
            updateAvailFlg = SendDataUtil.updateAvailFlgForUnusedAdvertisement(updateAvailFlg);
        }

        parent.setChildren(attribute);

        // The survey payload is sent with flag "0", or its advertising-adjusted form, whatever
        // availFlg the caller gave.
        String json = conversionParamToJsonFormat(appId, modelCode, updateAvailFlg, parent, APP_VERSION, QUESTION_VERSION);

        Request request = createMyBraviaPostRequest(RequestBody.create(JSON, json));

        OkHttpClient client = getMyBraviaClient();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx response throws, so sendRecovery skips the later flag send and the marker.
            if (response == null || response.isSuccessful() == false) {
                throw new Exception();
            }
        }

    }

    /**
     ** JSONフォーマットの変更.
     * @param appId
     * @param modelCode
     * @param availFlg
     * @param parent
     * @return JSONフォーマット
     */
    private String conversionParamToJsonFormat(final String appId, final String modelCode, final String availFlg,
                                               final Parent parent, final String APP_VERSION, final String QUESTION_VERSION) {

        final Gson infoGson = new Gson();
        final Gson attributeGson = new Gson();
        final InfoData inputScreenParams = new InfoData(parent);
        // Serializes the survey tree as its own JSON document, which is embedded below.
        final String infoJsonData = infoGson.toJson(inputScreenParams);

        final Pattern infoPattern = Pattern.compile("\\^");

        final Matcher infoMatcher = infoPattern.matcher(infoJsonData);
        // Turns every '^' in that JSON into a double quote.
        final String infoConvertJsonData = infoMatcher.replaceAll("\"");

        final AttributeData inputParams;
        // A null model is sent as "" so the attribute record still serializes.
        if (modelCode != null) {
            // "CHILD" is placeholder text in the fourth field that is swapped for the survey JSON
            // below.
            inputParams = new AttributeData(appId, modelCode, availFlg, "CHILD", APP_VERSION, QUESTION_VERSION);
        } else {
            inputParams = new AttributeData(appId, "", availFlg, "CHILD", APP_VERSION, QUESTION_VERSION);
        }
        final String jsonData = attributeGson.toJson(inputParams);
        // Gson re-encodes the info JSON as one quoted string literal, so {"a":1} becomes
        // "{\"a\":1}".
        final String convertInfoJsonData = infoGson.toJson(infoConvertJsonData);

        final Pattern attributePattern = Pattern.compile("CHILD");
        final Matcher attributeMatcher = attributePattern.matcher(jsonData);
        // In a Matcher replacement, a backslash escapes the next character, so \" becomes " and
        // the "CHILD" value turns into ""{"a":1}"".
        final String mergeJsonData = attributeMatcher.replaceFirst(convertInfoJsonData);

        final Pattern attributePattern2 = Pattern.compile("\"\"(?=\\{)|(?<=\\})\"\"");
        final Matcher attributeMatcher2 = attributePattern2.matcher(mergeJsonData);
        // The pattern removes "" just before '{' and just after '}', so ""{"a":1}"" becomes
        // {"a":1}, a nested object instead of a string.
        final String resultJsonData = attributeMatcher2.replaceAll("");
        return resultJsonData;

    }

    /**
     * Every request posts its body to ApiParam.getApiTransfer().
     */
    private Request createMyBraviaPostRequest(final RequestBody arg) {
        Request request = new Request.Builder()
                .url(ApiParam.getApiTransfer())
                .post(arg)
                .build();

        return request;
    }


    private OkHttpClient getMyBraviaClient() {
        // A new client is built per call, with a 50-second limit on the whole call.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        return client;
    }

    /**
     * 初回送信フラグを設定.
     * @param flag
     */
    private void setFirstSend(final String flag, final Context context) {
        SharedPreferences preferenceManager = PreferenceManager
                .getDefaultSharedPreferences(context);
        final String key = "AvailInitState";
        // Stored in the app's default preferences under AvailInitState and committed
        // synchronously.
        preferenceManager.edit().putString(key, flag).commit();
    }
}
