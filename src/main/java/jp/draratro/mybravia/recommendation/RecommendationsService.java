/*
 * Periodic refresh of the app's TV recommendations. Each run re-arms its own alarm first and then
 * stops early when today falls in a period from the stored list. Otherwise it queues global search
 * work, fetches an Info, stores the new period list and interval, and downloads background images
 * into an ImageCache. On Android O and later it finds or creates the app's preview channel and
 * deletes the programs listed in the stored program ID list. It then publishes the current cards,
 * or four default cards when Info is null, and stores their IDs. Below Android O it posts
 * notifications instead. On both paths, cards that start later get build alarms and cards ending
 * before the next run get delete alarms.
 */
package jp.draratro.mybravia.recommendation;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.media.tv.Channel;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.TvContractCompat;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draratro.mybravia.Config;
import jp.draratro.mybravia.R;
import jp.draratro.mybravia.SaveData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.util.AlarmUtil;
import jp.draratro.mybravia.util.DateUtil;
import jp.draratro.mybravia.wrapper.MBIntentWrapper;

import org.apache.commons.lang3.SerializationUtils;

public class RecommendationsService extends JobIntentService {

    private static final String TAG = "Recommendation";
 
    /**
     * JobIntentService job ID under which every enqueue of this class is scheduled.
     */
    public static final int RECOMMENDATION_SERVICE_JOB_ID = 1719;

    /**
     * Created on first use on the notification path and reused for later work on this instance.
     */
    private NotificationManager notificationManager;
    
    public static void enqueueWork(Context context,Intent intent) {
        enqueueWork(context, RecommendationsService.class, RECOMMENDATION_SERVICE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }
    
    protected void onHandleIntent(Intent intent) {
        Logger.d("カード生成処理開始");
        long startTimeCards = System.currentTimeMillis();

        Logger.d(TAG, "RecommendationsService:onHandleIntent()");
        // A stored value of 0 means no interval has been saved yet.
        int interval = SaveData.from(getApplicationContext()).getInterval();
        if(interval == 0) {
            interval = Config.DEFAULT_INTERVAL; // 初回はデフォルト４時間
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Stays false when the Intent has no extras, because the resulting exception is swallowed.
        Boolean isLaunchApp = false;
        try {
            //アプリが起動されたか確認するための変数
            isLaunchApp = intent.getExtras().getBoolean("isLaunchApp");
        }catch (Exception ex){ }

        PendingIntent servicePendingIntent = MBIntentWrapper.getRecommendationsServiceCallPendingIntent(getApplicationContext());
        // Re-armed before any early return, so the refresh cycle continues even when this run
        // stops at the period check or the fetch fails.
        AlarmUtil.resetExactAlarm(am, servicePendingIntent, interval);
        List<String> obsCoopList = ActivityUtil.getObsCoopList(getApplicationContext());
        // Returning here skips the fetch, the channel work and the image cache entirely.
        if(isCancelCommunication(obsCoopList,isLaunchApp)) {
            return;
        }
        MBIntentWrapper.enqueueWork(getApplicationContext(), MBIntentWrapper.getGlobalSearchServiceIntent(getApplicationContext()));

        InfoFactory factory = new InfoFactory();
        // A null Info sends Android O and later to the default cards and makes older versions show
        // nothing.
        Info info = factory.getInfo(getApplicationContext());
        if(info != null) {
            if (!TextUtils.isEmpty(info.getObsCoopListStr())) {
                ActivityUtil.setObsCoopList(getApplicationContext(), info.getObsCoopListStr());
            }
        }
        if(info != null) {
            // For example, a stored interval of 0 and a server interval of 0 give intervalNext =
            // DEFAULT_INTERVAL; since 0 differs from that, the alarm is re-armed and the default
            // is saved. When the values match, nothing is rescheduled.
            int intervalNext = info.getInterval() == 0 ? Config.DEFAULT_INTERVAL : info.getInterval();
            if(SaveData.from(getApplicationContext()).getInterval() != intervalNext) {
                interval = intervalNext;
                AlarmUtil.resetExactAlarm(am, servicePendingIntent, interval);
                SaveData.from(getApplicationContext()).setInterval(interval);
                Logger.d(TAG, "start AlarmManager.repeat interval="+interval);
            }
        }

        //==============================================
        //画像のダウンロード
        ImageCache cache = new ImageCache(getApplicationContext());
        // Current time in epoch seconds, the same unit as getStart and getEnd (they are multiplied
        // by 1000 only for logging).
        long now = new Date().getTime()/1000;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(info != null) {
                // Watch-next work is queued only when the fetch succeeded.
                MBIntentWrapper.enqueueWork(getApplicationContext(), MBIntentWrapper.getWatchNextServiceIntent(getApplicationContext()));
            }

            //==============================================
            //チャンネルIDの取得
            long channelId = 0;
            // A stored channel ID of 0 means no channel is known, so the provider is queried.
            if (ActivityUtil.getChannelId(getApplicationContext()) != 0L) {
                channelId = ActivityUtil.getChannelId(getApplicationContext());

            } else {
                Cursor cursor = getApplicationContext().getContentResolver().query(TvContractCompat.Channels.CONTENT_URI,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    // Only the first channel row is used, because the loop breaks after one pass.
                    // That one pass also clears every row at the preview and watch-next program
                    // URIs.
                    while (cursor.moveToNext()) {
                        Channel channel = Channel.fromCursor(cursor);
                        if (channel != null) {
                            channelId = channel.getId();
                            ActivityUtil.setChannelId(getApplicationContext(), channelId);
                        }
                        //プレビュープログラムの削除
                        getApplicationContext().getContentResolver().delete(TvContractCompat.PreviewPrograms.CONTENT_URI, null, null);
                        //Watch Nextプログラムの削除
                        getApplicationContext().getContentResolver().delete(TvContractCompat.WatchNextPrograms.CONTENT_URI, null, null);
                        break;
                    }
                    cursor.close();
                }
                //チャンネルが存在しない場合チャンネルを作成
                if (channelId == 0) {
                    // Runs when the query returned no usable channel, including when the cursor
                    // was null.
                    Channel.Builder channelBuilder = new Channel.Builder();
                    channelBuilder.setType("TYPE_PREVIEW")
                            .setDisplayName(getString(R.string.app_name))
                            .setTransient(false)
                            .setAppLinkIntentUri(Uri.parse("mbapp://top?"));

                    // The new row URI's last segment is the channel ID; storing it lets later runs
                    // skip the query.
                    channelId = ContentUris.parseId(getApplicationContext().getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channelBuilder.build().toContentValues()));
                    ActivityUtil.setChannelId(getApplicationContext(), channelId);

                    //チャンネルロゴ
                    ChannelLogoUtils.storeChannelLogo(
                            getApplicationContext(), channelId, BitmapFactory.decodeResource(getResources(), R.drawable.default_channel_logo));

                    //チャンネルをオンボーディングに表示させる
                    TvContractCompat.requestChannelBrowsable(getApplicationContext(), channelId);
                }
            }
            Logger.d(TAG,"RecommendationsService:chanelId："+channelId);

            //==============================================
            //プレビュープログラム削除
            String programIdStr = ActivityUtil.getChannelProgramIdList(getApplicationContext());
            //カンマ区切りのIDを分割
            if (TextUtils.isEmpty(programIdStr) == false) {
                // With limit 0, trailing empty strings are dropped, but an inner one such as in
                // "5,,6" stays and fails parsing; it is then logged and skipped.
                String[] splitList = programIdStr.split(",", 0);
                for (String str: splitList) {
                    try {
                        long previewProgramId = Long.parseLong(str);
                        Uri uri = TvContractCompat.buildPreviewProgramUri(previewProgramId);
                        getApplicationContext().getContentResolver().delete(uri, null, null);
                    } catch (NumberFormatException e) {
                        Logger.d(TAG, "不明なプログラムID" + str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //==============================================
            //カード作成
            List<String> list = new ArrayList<String>();
            RecommendationBuilder recommendationBuilder = new RecommendationBuilder(getApplicationContext());
            if(info != null) {
                //活動情報データの取得に成功
                for (Recommendation recommendation : info.getRecommendations()) {
                    // Delete-mode cards are simply not republished, since the previous programs
                    // were already deleted above.
                    if(recommendation.getMode().equals(Recommendation.MODE_DELETE)){
                        continue;
                    }
                    URL bgImageUrl = recommendation.getBgImageUrl();
                    // The image is cached before the timing checks, so it is downloaded even for
                    // cards skipped below.
                    cache.downloadToCache(bgImageUrl);

                    // With an interval of 14400 and now = 1000000: start 1020000 is skipped this
                    // run, start 1010000 gets a build alarm, and start 999000 is built
                    // immediately.
                    if (recommendation.getStart() >= SaveData.from(getApplicationContext()).getInterval() + now) {
                        //表示までの時間が延長サイクルを超えている場合、発行しない
                        //ex. 4時間間隔で延長されているが、1週間後に表示予定のカードはここで除外される。
                        continue;
                    }
                    if(recommendation.getStart() > now){
                        // The whole card is serialized into the alarm payload together with its
                        // category and the channel ID, so the card can be rebuilt when the alarm
                        // fires.
                        byte[] output = SerializationUtils.serialize(recommendation);
                        PendingIntent servicePendingIntent2 = MBIntentWrapper.getRecommendationBuildServiceCallPendingIntentV26(getApplicationContext(),recommendation.getCategory(), output, channelId);
                        AlarmUtil.setAlarm(am, servicePendingIntent2, recommendation.getStart());
                        Logger.d(TAG, "set AlarmManager build recommendation=" + recommendation.getCategory() + " start=" + new Date(recommendation.getStart() * 1000L).toString());
                    }else{
                        long previewId;
                        try {
                            // A returned ID of 0 is not recorded and gets no delete alarm.
                            previewId = recommendationBuilder.buildRecommendationChannel(channelId, recommendation);
                            if (previewId != 0L) {
                                list.add(String.valueOf(previewId));
                            }
                        } catch (Exception e) {
                            Logger.d(TAG, "build recommendationChannel error. id=" + recommendation.getId());
                            e.printStackTrace();
                            // A failed build skips the delete alarm for this card.
                            continue;
                        }
                        Logger.d(TAG, "buildRecommendationChannel=" + recommendation.getTitle());
                        // 番組削除のアラームを発行
                        if (recommendation.getEnd() < now+SaveData.from(getApplicationContext()).getInterval()) {
                            if(previewId != 0L){
                                PendingIntent servicePendingIntent2 = MBIntentWrapper.getRecommendationDeleteServiceCallPendingIntentV26(getApplicationContext(),previewId,recommendation.getCategory());
                                AlarmUtil.setAlarm(am, servicePendingIntent2, recommendation.getEnd());
                                Logger.d(TAG, "set AlarmManager deleteProgramId=" + previewId + " end=" + new Date(recommendation.getEnd() * 1000L).toString());
                            }
                        }
                    }
                }
            } else {
                //デフォルトカード作成
                try {
                    // Four default images are used in this order, each published as one program.
                    int[] defaultImagesList = new int[]{
                            R.drawable.default_image_4, R.drawable.default_image_3, R.drawable.default_image_2, R.drawable.default_image_1
                    };
                    int i = 0;
                    for (int defaultImage : defaultImagesList) {
                        // i++ passes the old value as the index and increments before
                        // String.valueOf(i) runs, so the first card gets index 0 with "1" and the
                        // last gets index 3 with "4".
                        long previewId = recommendationBuilder.buildDefaultRecommendationChannel(getApplicationContext(), channelId, defaultImage, i++, getString(R.string.default_card_recommend_id, String.valueOf(i)));
                        if (previewId != 0L) {
                            list.add(String.valueOf(previewId));
                        }
                    }
                    long endTimeCard = System.currentTimeMillis();
                    Logger.d("デフォルトカード生成完了までにかかった時間 -> " + (endTimeCard - startTimeCards) + " ms");
                } catch (Exception e) {
                    Logger.d(TAG, "build defaultRecommendationChannel error.");
                    e.printStackTrace();
                }
            }
            // An empty list is stored as an empty string, which makes the next run skip the
            // deletion loop.
            programIdStr = TextUtils.join(",", list);
            ActivityUtil.setChannelProgramIdList(getApplicationContext(), programIdStr);
        } else if (info != null) {
            //Android O 未満は通知でレコメンドを表示
            // Without an answer nothing is shown; the cache is still closed below.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Every notification is cleared first, so only the cards handled below remain visible.
            notificationManager.cancelAll();
        
            for (Recommendation recommendation : info.getRecommendations()) {
                if(recommendation.getMode().equals(Recommendation.MODE_DELETE)){
                    //レコメンド非表示命令
                    notificationManager.cancel(recommendation.getCategory());
                    continue;
                }
                //画像データのダウンロード
                URL bgImageUrl = recommendation.getBgImageUrl();
                cache.downloadToCache(bgImageUrl);

                // Same window as the channel path: a start beyond now plus interval is skipped, a
                // future start inside it gets a build alarm, and a start at or before now is
                // posted now.
                if (recommendation.getStart() < now+SaveData.from(getApplicationContext()).getInterval()) {
                    if(recommendation.getStart() > now){
                        byte[] output = SerializationUtils.serialize(recommendation);
                        PendingIntent servicePendingIntent2 = MBIntentWrapper.getRecommendationBuildServiceCallPendingIntent(getApplicationContext(),recommendation.getCategory(), output);
                        AlarmUtil.setAlarm(am, servicePendingIntent2, recommendation.getStart());
                        Logger.d(TAG, "set AlarmManager build recommendation=" + recommendation.getCategory() + " start=" + new Date(recommendation.getStart() * 1000L).toString());
                        continue;
                    }
                }else{
                    continue;
                }
                RecommendationBuilder builder = new RecommendationBuilder(getApplicationContext(), notificationManager);
                try {
                    // Only IOException is caught here; such a failure skips this card's hide
                    // alarm.
                    builder.buildRecommendation(recommendation);
                } catch (IOException e) {
                    Logger.d(TAG, "build recommendation error. id=" + recommendation.getId());
                    e.printStackTrace();
                    continue;
                }
                Logger.d(TAG, "buildRecommedation=" + recommendation.getTitle());
                // 非表示アラームを発行
                if (recommendation.getEnd() < now+SaveData.from(getApplicationContext()).getInterval()) {
                    PendingIntent servicePendingIntent2 = MBIntentWrapper.getRecommendationDeleteServiceCallPendingIntent(getApplicationContext(),recommendation.getCategory());
                    AlarmUtil.setAlarm(am, servicePendingIntent2, recommendation.getEnd());
                    Logger.d(TAG, "set AlarmManager deleteCategory=" + recommendation.getCategory() + " end=" + new Date(recommendation.getEnd() * 1000L).toString());
                }
            }
        }
        try{
            // Reached after either branch, and also when the O-and-later branch ran with a null
            // Info.
            cache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }      

    }
 
    /**
     * Returns true when any entry of obsCoopList describes a period that DateUtil reports as
     * containing today; a launch by the app always returns false.
     */
    public static boolean isCancelCommunication(List<String> obsCoopList, Boolean isLaunchApp) {
        if(isLaunchApp){
            //アプリ起動時は通信を止めない
            return false;
        }
        // Each entry supplies at most its first two four-digit groups: for "a1234b5678" start is
        // "1234" and end is "5678". A missing group stays as an empty string.
        Pattern p = Pattern.compile("\\d{4}");
        try{
            for(String str : obsCoopList){
                Matcher m = p.matcher(str);
                String startStr = "";
                String endStr = "";
                int cnt = 0;
                while (m.find() && cnt <= 1) {
                    if(cnt == 0){
                        startStr = m.group();
                    }else if(cnt == 1){
                        endStr = m.group();
                    }
                    cnt++;
                }
                boolean isTargetPeriod = DateUtil.isTargetPeriod(startStr,endStr);
                if(isTargetPeriod){
                    //今日が操作外期間の場合
                    return true;
                }
            }
        }catch (Exception ex){

        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs; no state is released here.
        Logger.d(TAG, "RecommendationsService:onDestroy()");
    }
}
