/*
 * Downloads the Watch Next JSON with a blocking OkHttp call and reuses InfoFactory to parse the
 * fields it shares with the recommendations. It then copies the interval, the clear-all flag, the
 * Watch Next–only engagementInterval and each Recommendation into a WatchNextInfo. A bad HTTP
 * status or any exception yields null, so callers treat null as no data. Because execute() blocks,
 * the method has to run off the main thread.
 */
package jp.draratro.mybravia.watchnext;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.data.WatchNextData;
import jp.draratro.mybravia.data.WatchNextInfo;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.recommendation.Info;
import jp.draratro.mybravia.recommendation.InfoFactory;
import jp.draratro.mybravia.recommendation.Recommendation;
import jp.draratro.mybravia.util.ActivityUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the Watch Next JSON and turns it into a WatchNextInfo. Items have the same keys as the
 * recommendations, so InfoFactory reads them.
 */
public class WatchNextInfoFactory {
    private static final String TAG = "WatchNext";

    /**
     * @return WatchNextInfo、取得・解析に失敗した場合はnull
     */
    public WatchNextInfo getWatchNextInfo(Context context) {
        // The endpoint comes from the current stage config, and ActivityUtil appends its extra
        // information to the URL.
        String jsonUrl = ActivityUtil.addInformationToUrl(context, Config.PROJECT_STAGE.getUrlWatchNext());
        Logger.d(TAG, "jsonUrl=" + jsonUrl);
        // callTimeout bounds the whole call, from connecting through reading the body, at 50
        // seconds.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .callTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the Response on every path, including the early null return.
        try (Response response = client.newCall(new Request.Builder().url(jsonUrl).get().build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.d(TAG, "httpStatusCode=" + response.code());
                return null;
            }
            // string() reads the whole body into memory and can be called only once. Malformed
            // JSON throws and lands in the catch below.
            JSONObject jsonObject = new JSONObject(response.body().string());
            Info info = new InfoFactory().createInfo(jsonObject);

            WatchNextInfo watchNextInfo = new WatchNextInfo();
            watchNextInfo.setInterval(info.getInterval());
            watchNextInfo.setClearAll(info.getClearAll());
            // InfoFactory does not read engagementInterval, so it is taken from the top-level
            // object here; a missing or non-numeric value gives 0.
            watchNextInfo.setEngagementInterval(jsonObject.optInt("engagementInterval", 0));
            List<WatchNextData> list = new ArrayList<>();
            // Builds one WatchNextData per recommendation, in the order InfoFactory returned them.
            for (Recommendation recommendation : info.getRecommendations()) {
                list.add(toWatchNextData(recommendation));
            }
            watchNextInfo.setWatchNextDataList(list);
            return watchNextInfo;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Copies the recommendation field by field; the only renamed getter is getBgImageUrlStr for
     * the background image.
     */
    private WatchNextData toWatchNextData(Recommendation recommendation) {
        WatchNextData data = new WatchNextData();
        data.setCategory(recommendation.getCategory());
        data.setMode(recommendation.getMode());
        data.setId(recommendation.getId());
        data.setInfo(recommendation.getInfo());
        data.setTitle(recommendation.getTitle());
        data.setBody(recommendation.getBody());
        data.setStart(recommendation.getStart());
        data.setEnd(recommendation.getEnd());
        data.setCardImageUrl(recommendation.getCardImageUrl());
        data.setBgImageUrl(recommendation.getBgImageUrlStr());
        data.setUrl(recommendation.getUrl());
        data.setPriority(recommendation.getPriority());
        data.setAspectRatio(recommendation.getAspectRatio());
        data.setPreviewVideoUrl(recommendation.getPreviewVideoUrl());
        data.setIntentAction(recommendation.getIntentAction());
        data.setIntentPackage(recommendation.getIntentPackage());
        data.setPrimaryIntentPackage(recommendation.getPrimaryIntentPackage());
        data.setCompIntentPackage(recommendation.getCompIntentPackage());
        data.setIntentClass(recommendation.getIntentClass());
        data.setIntentData(recommendation.getIntentData());
        data.setIntentUrlWhenClosed(recommendation.getIntentUrlWhenClosed());
        return data;
    }
}
