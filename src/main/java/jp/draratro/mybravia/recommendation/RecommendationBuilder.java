/*
 * Turns a Recommendation into something the TV launcher shows, by one of two paths.
 * buildRecommendation posts a recommendation notification with a downloaded card image, a
 * background image served through RecommendationContentProvider, and a PendingIntent from
 * buildPendingIntent. buildRecommendationChannel and buildDefaultRecommendationChannel insert a
 * PreviewProgram row into a channel through the content resolver, with an intent URI from
 * buildIntentUri that carries the card's id and launch fields as query parameters. The
 * one-argument constructor suits only the channel methods, since buildRecommendation uses the
 * notification manager.
 */
package jp.draratro.mybravia.recommendation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URLEncoder;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.R;
import jp.draratro.mybravia.Util;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.StringUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

/**
 * Recommendationのビルダクラス。Notification、Channel用に2種類のbuilderを実装
 *
 */
public class RecommendationBuilder {

    private static final String TAG = "Recommendation";
    /**
     * Used for both the poster and the thumbnail of the default card, where no Recommendation
     * supplies a ratio.
     */
    private static final int DEFAULT_CARD_ASPECT_RATIO = 1;
    private Context context;
    /**
     * Stays null with the one-argument constructor, so buildRecommendation must be called on an
     * instance made with the two-argument one.
     */
    private NotificationManager notificationManager;

    /**
     * constructor
     *
     * @param context : Context
     */
    // Channel用
    public RecommendationBuilder(Context context) {
        this.context = context;
    }

    /**
     * constructor
     *
     * @param context : Context
     * @param notificationManager : NotificationManager
     */
    // NotificationManager使用
    public RecommendationBuilder(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * Build a recommendation
     *
     * @param recommendation : recommendation詳細情報
     *
     */
    // NotificationManager使用
    public Notification buildRecommendation(Recommendation recommendation) throws IOException {
        Bundle bundle = new Bundle();

        // Background Imageを設定
        if (recommendation.getBgImageUrlStr() != null && !recommendation.getBgImageUrlStr().equals("")) {
            bundle.putString(NotificationCompat.EXTRA_BACKGROUND_IMAGE_URI,
                    RecommendationContentProvider.CONTENT_URI + URLEncoder.encode(recommendation.getBgImageUrlStr(), "UTF-8"));
        }

        // Card Image を設定
        Bitmap cardPhoto = null;
        String cardImageUrl = recommendation.getCardImageUrl();
        if (cardImageUrl != null && !cardImageUrl.equals("")) {
            // Picasso's get() loads synchronously and throws when called on the main thread, so
            // this method needs a worker thread such as the build service's; a failed load throws
            // IOException to the caller.
            cardPhoto = Picasso.get().load(cardImageUrl).get();
        }

        // getColor parses the color string here, so an invalid color throws before anything is
        // posted.
        Notification notification = new NotificationCompat
                .BigPictureStyle(new NotificationCompat.Builder(context)
                .setContentTitle(recommendation.getTitle())
                .setContentText(recommendation.getBody())
                .setContentInfo(recommendation.getInfo())
                .setPriority(recommendation.getPriority())
                .setLocalOnly(true)
                .setColor(recommendation.getColor())
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setLargeIcon(cardPhoto)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(buildPendingIntent(recommendation))
                .setExtras(bundle))
                .build();
        // The category is the notification id, so posting another card of the same category
        // replaces this one.
        notificationManager.notify(recommendation.getCategory(), notification);
        return notification;
    }

    /**
     * Builds a pending intent to start the recommendation and keeps track of the click event
     *
     * @param recommendation : recommendation詳細情報
     *
     * @return
     */
    private PendingIntent buildPendingIntent(Recommendation recommendation) {
        Intent intent;

        // Target choice, first match wins: compIntentPackage, then primaryIntentPackage (both as
        // deep links with intentClass), then a store page when intentPackage is set but not
        // installed, then any non-null intentAction, else MainActivity.
        if (recommendation != null && (!TextUtils.isEmpty(recommendation.getCompIntentPackage()))) {
            intent = MBIntentWrapper.getDeepLinkIntent(context, recommendation.getIntentClass(), recommendation.getCompIntentPackage());

        } else if (recommendation != null && (!TextUtils.isEmpty(recommendation.getPrimaryIntentPackage()))) {
            intent = MBIntentWrapper.getDeepLinkIntent(context, recommendation.getIntentClass(), recommendation.getPrimaryIntentPackage());

        } else if (recommendation.getIntentPackage() != null && !recommendation.getIntentPackage().equals("")
                && !ActivityUtil.isPackageInstalled(context, recommendation.getIntentPackage())) {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + recommendation.getIntentPackage()));
            intent.setClassName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            Logger.d(TAG, "market://details?id=" + recommendation.getIntentPackage());

        } else if (recommendation.getIntentAction() != null) {
            // Starts as an empty intent; the package checks below may keep it, set its component,
            // or swap in the app's own launch intent.
            intent = new Intent();

            // packageとclassが設定されている場合: packageとclassを指定してintentのcomponent nameを設定する
            if ((recommendation.getIntentPackage() != null )  && (!recommendation.getIntentPackage().equals(""))
                    && recommendation.getIntentClass() != null  && (!recommendation.getIntentClass().equals(""))) {
                intent.setClassName(recommendation.getIntentPackage(), recommendation.getIntentClass());

            // packageのみが設定されている場合: 指定したpackageを開くintentを生成する
            } else if ((recommendation.getIntentPackage() != null )  && (!recommendation.getIntentPackage().equals(""))) {
                Intent launchAppIntent = Util.getIntentForLaunchApp(context, recommendation.getIntentPackage());
                if (launchAppIntent == null) {
                    // packageを開くintentがnullの場合はpackage指定のみ設定する
                    intent = new Intent();
                    intent.setPackage(recommendation.getIntentPackage());
                } else {
                    intent = launchAppIntent;
                }
            }

            // actionが設定されている場合は、intent actionを指定する
            intent.setAction(recommendation.getIntentAction());

            // dataが設定されている場合: intent dataを指定する
            // dataがない場合はurlを設定する
            if ((recommendation.getIntentData() != null) && (!recommendation.getIntentData().equals(""))) {
                intent.setData(recommendation.getIntentUri());
            } else if ((recommendation.getUrl() != null) && (!recommendation.getUrl().equals(""))) {
                intent.setData(recommendation.getUri());
            }

            // 閉じた後に開くURLが設定されている場合:extraに設定する
            if ((recommendation.getIntentUrlWhenClosed() != null) && (!recommendation.getIntentUrlWhenClosed().equals(""))) {
                intent.putExtra(Recommendation.URL_WHEN_CLOSED, recommendation.getIntentUrlWhenClosed());
            }

            // アクションが設定されていない場合: MainActivityでurlを開く
        } else {
            // Reached when intentAction is null and neither a deep-link package nor a missing
            // intentPackage applies; MainActivity gets the url as data and the id as extra.
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("id", recommendation.getId());
            intent.setData(recommendation.getUri());
        }

        // 計測用のIntent設定
        Intent analyticsIntent = new Intent(context, RecommendationAnalytics.class);
        // The analytics activity reads this "id" extra to track the click.
        analyticsIntent.putExtra("id", recommendation.getId());

        // Intent設定
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Parents declared for MainActivity go first, beneath the target, and form the back stack.
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(intent);
        // Added last, the analytics activity starts on top, records the click and finishes,
        // leaving the target in front.
        taskStackBuilder.addNextIntent(analyticsIntent);
        // The id is set as the action of the last intent, which keys the PendingIntent, so each
        // card's PendingIntent differs while the target keeps its own action; otherwise
        // FLAG_UPDATE_CURRENT would make cards share and overwrite one intent.
        analyticsIntent.setAction(recommendation.getId());
        // Request code 0 is shared by every card; with FLAG_UPDATE_CURRENT, a matching existing
        // PendingIntent has its extras replaced by this one's.
        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * おすすめをPreviewProgramとしてチャンネルに書き込む
     *
     * @param channelId : 書き込むチャンネルID
     * @param recommendation : 書き込むrecommendationの詳細情報
     *
     * @return PreviewProgramID : コンテンツ取り込み成功時のID 失敗時：0
     */
    // おすすめ配信用SQL
    public long buildRecommendationChannel(long channelId, Recommendation recommendation) {
        // channelIdが0またはrecommendationがnullの場合は0を返す
        long previewProgramId = 0;
        if (channelId == 0 || recommendation == null) {
            return previewProgramId;
        }
        // SQLに書き込むクエリを選定
        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        // Weight is the recommendation priority, so with the string setter it runs from -2 to 2;
        // the poster comes from cardImageUrl, and one aspect ratio serves for both poster and
        // thumbnail.
        builder.setChannelId(channelId)
                .setTransient(false)
                .setType(5)
                .setTitle(recommendation.getTitle())
                .setDescription(recommendation.getBody())
                .setWeight(recommendation.getPriority())
                .setIntentUri(buildIntentUri(recommendation))
                .setPosterArtUri(Uri.parse(recommendation.getCardImageUrl()))
                .setPosterArtAspectRatio(recommendation.getAspectRatio())
                .setThumbnailAspectRatio(recommendation.getAspectRatio());
        // The preview video is optional and left unset when the URL is null or empty.
        if(!TextUtils.isEmpty(recommendation.getPreviewVideoUrl())) {
            builder.setPreviewVideoUri(Uri.parse(recommendation.getPreviewVideoUrl()));
        }

        // SQLに書き込み
        Uri programUri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
        // parseId takes the trailing row id of the returned URI; a refused insert gives no URI.
        previewProgramId = programUri == null ? 0 : ContentUris.parseId(programUri);

        // For example, an insert returning a URI ending in "/42" gives 42, which the build service
        // stores.
        return previewProgramId;
    }

    /**
     * 計測用のrecommend_idとintent情報をクエリに持つintentUriを作成するメソッド
     *
     * @param recommendation : recommendationの詳細情報
     *
     * @return
     */
    private Uri buildIntentUri(Recommendation recommendation) {
        String uri = "mbapp://recommend_intent";

        // 計測用に付与するクエリ
        String reco_id = "?recommend_id=" + recommendation.getId();

        // Every value is URL-encoded, so that a value containing '&' or '=' does not split the query.
        String compIntentPackage = "&comp_intent_package=" + (!TextUtils.isEmpty(recommendation.getCompIntentPackage()) ? StringUtil.urlEncode(recommendation.getCompIntentPackage()) : "");
        String primaryIntentPackage = "&primary_intent_package=" + (!TextUtils.isEmpty(recommendation.getPrimaryIntentPackage()) ? StringUtil.urlEncode(recommendation.getPrimaryIntentPackage()) : "");
        String intentClass = "&intent_class=" + (!TextUtils.isEmpty(recommendation.getIntentClass()) ? StringUtil.urlEncode(recommendation.getIntentClass()) : "");
        String intentPackage = "&intent_package=" + (!TextUtils.isEmpty(recommendation.getIntentPackage()) ? StringUtil.urlEncode(recommendation.getIntentPackage()) : "");
        String intentAction = "&intent_action=" + (!TextUtils.isEmpty(recommendation.getIntentAction()) ? StringUtil.urlEncode(recommendation.getIntentAction()) : "");
        String intentData = "&intent_data=" + (!TextUtils.isEmpty(recommendation.getIntentData()) ? StringUtil.urlEncode(recommendation.getIntentData()) : "");
        String url = "&url=" + (!TextUtils.isEmpty(recommendation.getUrl()) ? StringUtil.urlEncode(recommendation.getUrl()) : "");
        String intentUrlWhenClosed = "&intent_url_when_close=" + (!TextUtils.isEmpty(recommendation.getIntentUrlWhenClosed()) ? StringUtil.urlEncode(recommendation.getIntentUrlWhenClosed()) : "");

        // クエリを結合
        String intentUri = uri + reco_id + compIntentPackage + primaryIntentPackage + intentClass + intentPackage + intentAction + intentData + url + intentUrlWhenClosed;

        return Uri.parse(intentUri);
    }

    /**
     * Build recommendation your Default Channel.
     *
     * @param context : Context
     * @param defaultChannelId : SQLに登録されるチャンネルID
     * @param drawableId : 書き込む画像のID
     * @param priority : 表示の優先度
     * @param id : ID
     *
     * @return PreviewProgramID : コンテンツ取り込み成功時のID 失敗時：0
     */
    // おすすめ配信用SQL
    public long buildDefaultRecommendationChannel(Context context, long defaultChannelId, int drawableId, int priority, String id) {
        if (defaultChannelId == 0) {
            return 0;
        }
        // SQLに書き込むクエリを選定
        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        // Uses the context argument, not the constructor's, for both the strings and the content
        // resolver; the card links through getDefaultRecommendation, so its intent URI carries
        // only the id and the home URL.
        builder.setChannelId(defaultChannelId)
                .setTransient(false)
                .setType(5)
                .setTitle(context.getString(R.string.default_card_title))
                .setDescription(context.getString(R.string.default_card_description))
                .setWeight(priority)
                .setIntentUri(buildIntentUri(getDefaultRecommendation(id)))
                .setPosterArtUri(Uri.parse(convertUrlFromDrawableResId(context, drawableId)))
                .setPosterArtAspectRatio(DEFAULT_CARD_ASPECT_RATIO)
                .setThumbnailAspectRatio(DEFAULT_CARD_ASPECT_RATIO);

        // SQLに書き込み
        Uri programUri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
        // As in buildRecommendationChannel, 0 signals a refused insert.
        return programUri == null ? 0 : ContentUris.parseId(programUri);
    }

    /**
     * DrawableのリソースIDからURLを生成する
     *
     * @param context : Context
     * @param drawableId : 取得する画像のID
     *
     * @return
     */
    public static String convertUrlFromDrawableResId(Context context, int drawableId) {
        return "android.resource" +
                "://" +
                context.getResources().getResourcePackageName(drawableId) +
                '/' +
                context.getResources().getResourceTypeName(drawableId) +
                '/' +
                context.getResources().getResourceEntryName(drawableId);
    }

    /**
     * defaultのおすすめを表示するときの初期値設定
     *
     * @return
     */
    private Recommendation getDefaultRecommendation(String id) {
        // All launch fields are set to empty strings, so buildIntentUri emits empty values for
        // them and only recommend_id and url carry data; url is the home URL from
        // Config.PROJECT_STAGE.
        Recommendation recommendation = new Recommendation();
        recommendation.setId(id);
        recommendation.setCompIntentPackage("");
        recommendation.setPrimaryIntentPackage("");
        recommendation.setIntentClass("");
        recommendation.setIntentPackage("");
        recommendation.setIntentAction("");
        recommendation.setIntentData("");
        recommendation.setUrl(Config.PROJECT_STAGE.getUrlHome());
        recommendation.setIntentUrlWhenClosed("");
        return recommendation;
    }
}
