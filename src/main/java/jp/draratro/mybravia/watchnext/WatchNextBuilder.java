package jp.draratro.mybravia.watchnext;

import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.support.media.tv.TvContractCompat;
import android.support.media.tv.WatchNextProgram;
import android.text.TextUtils;

import jp.draratro.mybravia.data.WatchNextData;
import jp.draratro.mybravia.util.StringUtil;

/**
 * Watch Next の番組を書き込むクラス
 */
public class WatchNextBuilder {

    private final Context context;

    public WatchNextBuilder(Context context) {
        this.context = context;
    }

    /**
     * WatchNextDataをWatch Nextの番組として書き込む
     *
     * @return WatchNextProgramID : 成功時のID 失敗時：0
     */
    public long buildWatchNext(WatchNextData data) {
        // A null input returns the same 0 that a failed insert returns, so callers check a single
        // value.
        if (data == null) {
            return 0;
        }
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        // Title, description, poster image and aspect ratio come straight from the data, and the
        // last-engagement time is stamped with the current wall-clock time.
        builder.setWatchNextType(TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT)
                .setType(5)
                .setTitle(data.getTitle())
                .setDescription(data.getBody())
                .setIntentUri(buildIntentUri(data))
                .setPosterArtUri(Uri.parse(data.getCardImageUrl()))
                .setPosterArtAspectRatio(data.getAspectRatio())
                .setLastEngagementTimeUtcMillis(System.currentTimeMillis());

        // toContentValues flattens the built program into provider columns, and insert returns the
        // new row's URI or null.
        Uri programUri = context.getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
        // parseId reads the last path segment of the URI, so a URI ending in /17 gives 17. The
        // value 0 is what WatchNextBuildService treats as failure.
        return programUri == null ? 0 : ContentUris.parseId(programUri);
    }

    /**
     * 計測用のrecommend_idとintent情報をクエリに持つintentUriを作成する（WatchNextIntentActivityが読む）
     */
    private Uri buildIntentUri(WatchNextData data) {
        // Empty or null fields become empty parameter values rather than being dropped, so every
        // key is always present; a missing intent class gives "&intent_class=&intent_package=…".
        // The recommend_id value is appended without encoding.
        return Uri.parse("mbapp://watchnext_intent"
                + "?recommend_id=" + data.getId()
                + "&comp_intent_package=" + (!TextUtils.isEmpty(data.getCompIntentPackage()) ? StringUtil.urlEncode(data.getCompIntentPackage()) : "")
                + "&primary_intent_package=" + (!TextUtils.isEmpty(data.getPrimaryIntentPackage()) ? StringUtil.urlEncode(data.getPrimaryIntentPackage()) : "")
                + "&intent_class=" + (!TextUtils.isEmpty(data.getIntentClass()) ? StringUtil.urlEncode(data.getIntentClass()) : "")
                + "&intent_package=" + (!TextUtils.isEmpty(data.getIntentPackage()) ? StringUtil.urlEncode(data.getIntentPackage()) : "")
                + "&intent_action=" + (!TextUtils.isEmpty(data.getIntentAction()) ? StringUtil.urlEncode(data.getIntentAction()) : "")
                + "&intent_data=" + (!TextUtils.isEmpty(data.getIntentData()) ? StringUtil.urlEncode(data.getIntentData()) : "")
                + "&url=" + (!TextUtils.isEmpty(data.getUrl()) ? StringUtil.urlEncode(data.getUrl()) : "")
                + "&intent_url_when_close=" + (!TextUtils.isEmpty(data.getIntentUrlWhenClosed()) ? StringUtil.urlEncode(data.getIntentUrlWhenClosed()) : ""));
    }
}
