package jp.draratro.mybravia.wrapper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;

import jp.draratro.mybravia.MBPlayerActivity;
import jp.draratro.mybravia.MainActivity;
import jp.draratro.mybravia.RecoveryJsonEmptyService;
import jp.draratro.mybravia.SubWebViewActivity;
import jp.draratro.mybravia.analytics.TrackingWrapper;
import jp.draratro.mybravia.data.ComponentData;
import jp.draratro.mybravia.data.ComponentData.extraData;
import jp.draratro.mybravia.debug.Logger;
import jp.draratro.mybravia.globalsearch.GlobalSearchService;
import jp.draratro.mybravia.notice.NoticeDispService;
import jp.draratro.mybravia.notice.NoticeService;
import jp.draratro.mybravia.prophoto.ProPhotoActivity;
import jp.draratro.mybravia.recommendation.JobServiceCalledReceiver;
import jp.draratro.mybravia.recommendation.RecommendationBuildService;
import jp.draratro.mybravia.recommendation.RecommendationDeleteService;
import jp.draratro.mybravia.recommendation.RecommendationsService;
import jp.draratro.mybravia.util.ActivityUtil;
import jp.draratro.mybravia.watchnext.WatchNextBuildService;
import jp.draratro.mybravia.watchnext.WatchNextDeleteService;
import jp.draratro.mybravia.watchnext.WatchNextService;
import jp.draratro.mybravia.watchnext.WatchNextUpdateEngagementTimeService;

/**
 * Intent周りクラス
 */
public class MBIntentWrapper {
    /** onEnqueueWorkを判断するためのキー. */
	public static final String CALL_JOB = "call_job";

    /**
     * IntentのCALL_JOBの値に応じてサービスを起動する
     *
     * @param context Context.
     * @param intent intentクラス.
     */
	public static void enqueueWork(Context context, Intent intent) {
		// A missing CALL_JOB extra yields 0. That value then matches whichever case constant
		// equals 0, or else reaches the default branch, which only logs.
		enqueueWork(context, intent, intent.getIntExtra(CALL_JOB, 0));
	}

    /**
     * ジョブIDに応じてサービスを起動する
     *
     * @param context Context.
     * @param intent intentクラス.
     * @param jobId ジョブID.
     */
	public static void enqueueWork(Context context, Intent intent, int jobId) {
		// Every case label is a compile-time int constant from the service class, and Java rejects
		// duplicate labels, so the job IDs must stay pairwise distinct for this dispatch to
		// compile. Each branch passes the same intent object on, extras included, to that
		// service's own enqueueWork.
		switch (jobId) {
            case GlobalSearchService.GLOBAL_SEARCH_SERVICE_JOB_ID:
                GlobalSearchService.enqueueWork(context, intent);
                break;
            case RecommendationsService.RECOMMENDATION_SERVICE_JOB_ID:
                RecommendationsService.enqueueWork(context, intent);
                break;
            case RecommendationDeleteService.RECOMMENDATION_DELETE_SERVICE_JOB_ID:
                RecommendationDeleteService.enqueueWork(context, intent);
                break;
            case RecommendationBuildService.RECOMMENDATION_BUILD_SERVICE_JOB_ID:
                RecommendationBuildService.enqueueWork(context, intent);
               break;
            case WatchNextService.WATCH_NEXT_SERVICE_JOB_ID:
                WatchNextService.enqueueWork(context, intent);
                break;
            case WatchNextUpdateEngagementTimeService.WATCH_NEXT_UPDATE_ENGAGEMENT_TIME_SERVICE_JOB_ID:
                WatchNextUpdateEngagementTimeService.enqueueWork(context, intent);
                break;
            case WatchNextBuildService.WATCH_NEXT_BUILD_SERVICE_JOB_ID:
                WatchNextBuildService.enqueueWork(context, intent);
                break;
            case WatchNextDeleteService.WATCH_NEXT_DELETE_SERVICE_JOB_ID:
                WatchNextDeleteService.enqueueWork(context, intent);
                break;
            case NoticeService.NOTICE_SERVICE_JOB_ID:
                // 通知センターがインストール済みかチェック
                if (ActivityUtil.isPackageInstalled(context, ActivityUtil.NOTICE_PACKAGE_NAME)) {
                    NoticeService.enqueueWork(context, intent);
                }
                // This break is reached with nothing enqueued when the package check fails, and no
                // log is written for that case.
                break;
            case NoticeDispService.NOTICE_DISP_SERVICE_JOB_ID:
                // 通知センターがインストール済みかチェック
                if (ActivityUtil.isPackageInstalled(context, ActivityUtil.NOTICE_PACKAGE_NAME)) {
                    NoticeDispService.enqueueWork(context, intent);
                }
                break;
            case RecoveryJsonEmptyService.RECOVERY_JSON_EMPTY_SERVICE_JOB_ID:
                RecoveryJsonEmptyService.enqueueWork(context, intent);
                break;
            default:
                // Unknown IDs are logged and ignored, and no exception reaches the caller.
                Logger.testPrint("not running enqueueWork");
                break;
		}
	}

    /**
     * RecommendationsServiceを呼び出すPendingIntentの取得
     * @param context context.
     * @return PendingIntent.
     */
	public static PendingIntent getRecommendationsServiceCallPendingIntent(Context context) {
		// PendingIntent identity is the request code plus the Intent's filter fields (action,
		// data, type, component, categories), not its extras. FLAG_UPDATE_CURRENT swaps the extras
		// of an existing match. The caller intents here share one receiver component and, apart
		// from the notice-display one, set no action, data or type, so the request code is what
		// keeps one caller PendingIntent apart from another. This one uses 0.
		return PendingIntent.getBroadcast(context, 0, getRecommendationsServiceCallerIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * RecommendationDeleteServiceを呼び出すPendingIntent（API26以上）の取得
     * @param context context.
     * @param programId programId.
     * @param builderKeyId PendingIntent識別用ID（カテゴリー）.
     * @return PendingIntent（API26以上用）.
     */
    public static PendingIntent getRecommendationDeleteServiceCallPendingIntentV26(Context context, long programId, int builderKeyId) {
        // builderKeyId is the request code and programId only an extra. Two calls with the same
        // builderKeyId but different programs therefore yield one PendingIntent carrying the later
        // programId.
        return PendingIntent.getBroadcast(context, builderKeyId, getRecommendationDeleteServiceCallerIntentV26(context, programId), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * RecommendationDeleteServiceを呼び出すPendingIntent　（API26未満）の取得
     * @param context context.
     * @param category category.
     * @return PendingIntent（API26未満用）.
     */
	public static PendingIntent getRecommendationDeleteServiceCallPendingIntent(Context context, int category) {
		// category serves both as the request code and as a "category" extra, giving each category
		// its own slot. For example, categories 1 and 2 stay independent, while a second call for
		// category 1 replaces that slot's extras.
		return PendingIntent.getBroadcast(context, category, getRecommendationDeleteServiceCallerIntent(context, category), PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * RecommendationBuildServiceを呼び出すPendingIntent （API26以上）の取得
     * @param context context.
     * @param category category.
     * @param recommendation recommendation
     * @param channelId channelId.
     * @return PendingIntent（API26以上用）.
     */
    public static PendingIntent getRecommendationBuildServiceCallPendingIntentV26(Context context, int category, byte[] recommendation, long channelId) {
        // The same slot rule applies, keyed by category: the recommendation bytes and channelId of
        // a repeated category replace the earlier ones.
        return PendingIntent.getBroadcast(context, category, getRecommendationBuildServiceCallerIntentV26(context, category, recommendation, channelId), PendingIntent.FLAG_UPDATE_CURRENT);
    }

     /**
        * RecommendationBuildServiceを呼び出すPendingIntent （API26未満）の取得
        * @param context context.
        * @param category category.
        * @param recommendation recommendation
        * @return PendingIntent（API26未満用）.
        */
    public static PendingIntent getRecommendationBuildServiceCallPendingIntent(Context context, int category, byte[] recommendation) {
		return PendingIntent.getBroadcast(context, category, getRecommendationBuildServiceCallerIntent(context, category, recommendation), PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * WatchNextUpdateEngagementTimeServiceを呼び出すPendingIntentの取得
     * @param context Context.
     * @return PendingIntent.
     */
	public static PendingIntent getWatchNextUpdateEngagementTimeServiceCallPendingIntent(Context context) {
		// The fixed request code 1000 gives this job a single PendingIntent that every call
		// refreshes.
		return PendingIntent.getBroadcast(context, 1000, getWatchNextUpdateEngagementTimeServiceCallerIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * WatchNextDeleteServiceを呼び出すPendingIntentの取得
     * @param context Context
     * @param reqNo item ID
     * @param watchNextProgramId watchNextProgramId
     * @return PendingIntent.
     */
	public static PendingIntent getWatchNextDeleteServiceCallPendingIntent(Context context, int reqNo, long watchNextProgramId) {
		// reqNo selects the slot. watchNextProgramId travels only as an extra and is replaced when
		// the same reqNo is reused.
		return PendingIntent.getBroadcast(context, reqNo, getWatchNextDeleteServiceCallerIntent(context, watchNextProgramId), PendingIntent.FLAG_UPDATE_CURRENT);
	}

    /**
     * WatchNextBuildServiceを呼び出すPendingIntentの取得
     * @param context Context
     * @param reqNo item ID
     * @param watchNext watchNext
     * @return PendingIntent.
     */
    public static PendingIntent getWatchNextBuildServiceCallPendingIntent(Context context, int reqNo, byte[] watchNext) {
        // The same slot rule applies: the watchNext bytes of a reused reqNo replace the earlier
        // payload.
        return PendingIntent.getBroadcast(context, reqNo, getWatchNextBuildServiceCallerIntent(context, watchNext), PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * JobSchedulerに渡すためのintent出力クラス　Receiverの取得.
     * @param context Context。
     * @return Intent。
     */
    public static Intent getRecommendationsServiceCallerIntent(Context context) {
		// Only the job ID is attached, so no other parameter travels with this job through the
		// receiver.
		return new Intent(context, JobServiceCalledReceiver.class).putExtra(CALL_JOB, RecommendationsService.RECOMMENDATION_SERVICE_JOB_ID);
	}

    /**
     * JobSchedulerに渡すためのintent（API26以上）出力クラス　Receiverの取得.
     * @param context Context。
     * @param deleteProgramId 削除アイテムのID。
     * @return Intent。
     */
    public static Intent getRecommendationDeleteServiceCallerIntentV26(Context context, long deleteProgramId) {
        Intent intent = new Intent(context, JobServiceCalledReceiver.class)
                .putExtra(CALL_JOB, RecommendationDeleteService.RECOMMENDATION_DELETE_SERVICE_JOB_ID);

        // The program ID is stored as a long under DELETE_PROGRAM_ID, so a reader has to use a
        // long getter to see it.
        intent.putExtra(RecommendationDeleteService.DELETE_PROGRAM_ID, deleteProgramId);
        return intent;
    }

    /**
     * JobSchedulerに渡すためのintent（API26未満）出力クラス　Receiverの取得.
     * @param context Context。
     * @param category 取得カテゴリ。
     * @return Intent。
     */
    public static Intent getRecommendationDeleteServiceCallerIntent(Context context, int category) {
        // The category goes under the literal key "category". The direct-start builder further
        // down stores it under RecommendationDeleteService.DELETE_CATEGORY instead and also
        // encodes it in the MIME type.
        return new Intent(context, JobServiceCalledReceiver.class)
                .putExtra(CALL_JOB, RecommendationDeleteService.RECOMMENDATION_DELETE_SERVICE_JOB_ID)
			.putExtra("category", category);
	}

    /**
     * JobSchedulerに渡すためのintent（API26以上）出力クラス　Receiverの取得.
     * @param context Context。
     * @param category category.
     * @param recommendation recommendation.
     * @param channelId channelId.
     * @return Intent。
     */
    public static Intent getRecommendationBuildServiceCallerIntentV26(Context context, int category, byte[] recommendation, long channelId) {
		// This adds channelId over the pre-26 variant. Both place the payload under
		// BUILD_RECOMMENDATION and the category under the literal "category" key.
		return new Intent(context, JobServiceCalledReceiver.class)
                .putExtra(CALL_JOB, RecommendationBuildService.RECOMMENDATION_BUILD_SERVICE_JOB_ID)
			.putExtra(RecommendationBuildService.BUILD_RECOMMENDATION, recommendation)
                .putExtra(RecommendationBuildService.CHANNEL_ID, channelId)
                .putExtra("category", category);
	}

        /**
         * JobSchedulerに渡すためのintent（API26未満）出力クラス　Receiverの取得.
         * @param context Context。
         * @param category 取得カテゴリ。
         * @param recommendation recommendation.
         * @return Intent。
         */
    public static Intent getRecommendationBuildServiceCallerIntent(Context context, int category, byte[] recommendation) {
        return new Intent(context, JobServiceCalledReceiver.class)
                .putExtra(CALL_JOB, RecommendationBuildService.RECOMMENDATION_BUILD_SERVICE_JOB_ID)
                .putExtra(RecommendationBuildService.BUILD_RECOMMENDATION, recommendation)
                .putExtra("category", category);
    }

    /**
         * JobSchedulerに渡すためのintent出力クラス　Receiverの取得.
         * @param context Context。
         * @return Intent。
         */
	public static Intent getWatchNextUpdateEngagementTimeServiceCallerIntent(Context context) {
		// As with the recommendations caller, only the job ID is attached.
		return new Intent(context, JobServiceCalledReceiver.class).putExtra(CALL_JOB, WatchNextUpdateEngagementTimeService.WATCH_NEXT_UPDATE_ENGAGEMENT_TIME_SERVICE_JOB_ID);
	}

        /**
         * WatchNextDeleteService　Receiverの取得.
         * @param context Context。
         * @param watchNextProgramId WatchNext Program Id。
         * @return Intent。
         */
    public static Intent getWatchNextDeleteServiceCallerIntent(Context context, long watchNextProgramId) {
        Intent callerIntent = new Intent(context, JobServiceCalledReceiver.class)
             .putExtra(CALL_JOB, WatchNextDeleteService.WATCH_NEXT_DELETE_SERVICE_JOB_ID);
        // The ID is stored as a long under DELETE_WATCH_NEXT_ID, the same key and type the
        // direct-start builder uses.
        callerIntent.putExtra(WatchNextDeleteService.DELETE_WATCH_NEXT_ID, watchNextProgramId);
        return callerIntent;
    }

        /**
         * WatchNextBuildService　Receiverの取得.
         * @param context Context。
         * @param watchNext WatchNext。
         * @return Intent。
         */
        public static Intent getWatchNextBuildServiceCallerIntent(Context context, byte[] watchNext) {
            Intent callerIntent = new Intent(context, JobServiceCalledReceiver.class)
            .putExtra(CALL_JOB, WatchNextBuildService.WATCH_NEXT_BUILD_SERVICE_JOB_ID);
            // Unlike the recommendation build caller, no category is attached; the PendingIntent's
            // reqNo is the only value that separates entries.
            callerIntent.putExtra(WatchNextBuildService.BUILD_WATCH_NEXT, watchNext);
            return callerIntent;
        }

    /**
     * 以下各サービスを直接呼び出すためのIntent出力クラス
     */

        /**
         * RecommendationsService　サービス呼び出し元 クラス
         * @param context Context.
         * @param isLaunchApp アプリ起動フラグ。
         */
    public static Intent getRecommendationsServiceIntent(Context context, boolean isLaunchApp) {
        // Direct intents name the service class itself, yet still carry CALL_JOB, so the job ID
        // travels with the intent whichever path started it. "isLaunchApp" is a literal key.
        return new Intent(context, RecommendationsService.class)
                .putExtra(CALL_JOB, RecommendationsService.RECOMMENDATION_SERVICE_JOB_ID)

                .putExtra("isLaunchApp", isLaunchApp);
    }
    
    /**
     * RecommendationDeleteService　サービス呼び出し元　（API26以上）クラス
     * @param context Context.
     * @param deleteProgramId 削除program ID.
     */
    public static Intent getRecommendationDeleteServiceIntentV26(Context context, long deleteProgramId) {
        // The V26 delete intent carries only the program ID, with no MIME type, unlike the pre-26
        // variant.
        return new Intent(context, RecommendationDeleteService.class)
                .putExtra(CALL_JOB, RecommendationDeleteService.RECOMMENDATION_DELETE_SERVICE_JOB_ID)
                .putExtra(RecommendationDeleteService.DELETE_PROGRAM_ID, deleteProgramId);
    }

    /**
     * RecommendationDeleteService　サービス呼び出し元　（API26未満）クラス
     * @param context Context
     * @param category 削除カテゴリ
     * @return Intent
     */
    public static Intent getRecommendationDeleteServiceIntent(Context context, int category) {
		// setType makes the category part of the Intent's filter identity. Category 3 gives type
		// "deleteCategory3", so intents for different categories are unequal under
		// Intent.filterEquals even though their component matches. setType also clears any data,
		// which changes nothing here because none is set.
		return new Intent(context, RecommendationDeleteService.class)
				.putExtra(CALL_JOB, RecommendationDeleteService.RECOMMENDATION_DELETE_SERVICE_JOB_ID)
				.putExtra(RecommendationDeleteService.DELETE_CATEGORY, category)
				.setType("deleteCategory" + String.valueOf(category));
	}

    /**
     * RecommendationBuildService　サービス呼び出し元　（API26以上）クラス
     * @param context Context.
     * @param category 取得カテゴリ.
     * @param recommendation recommendation.
     * @param channelId channelId.
     */
    public static Intent getRecommendationBuildServiceIntentV26(Context context, int category, byte[] recommendation, long channelId) {
		// Here the category appears only inside the MIME type; category 5, for example, becomes
		// "buildRecommendation5". No "category" extra is set, unlike in the receiver-bound
		// builder.
		return new Intent(context, RecommendationBuildService.class)
				.putExtra(CALL_JOB, RecommendationBuildService.RECOMMENDATION_BUILD_SERVICE_JOB_ID)
				.putExtra(RecommendationBuildService.BUILD_RECOMMENDATION, recommendation)
				.putExtra(RecommendationBuildService.CHANNEL_ID, channelId)
				.setType("buildRecommendation" + String.valueOf(category));
	}

    /**
     * RecommendationBuildService　サービス呼び出し元　（API26未満）クラス
     * @param context Context.
     * @param category 取得カテゴリ.
     * @param recommendation recommendation.
     */
    public static Intent getRecommendationBuildServiceIntent(Context context, int category, byte[] recommendation) {
        // The pre-26 variant builds the same type string and omits the channel ID.
        return new Intent(context, RecommendationBuildService.class)
                .putExtra(CALL_JOB, RecommendationBuildService.RECOMMENDATION_BUILD_SERVICE_JOB_ID)


                .putExtra(RecommendationBuildService.BUILD_RECOMMENDATION, recommendation)
                .setType("buildRecommendation" + String.valueOf(category));
    }

	/**
     * GlobalSearchService　サービス呼び出し元 クラス
     * 
     * @param context Context。
     * @return Intent。
     */
    public static Intent getGlobalSearchServiceIntent(Context context) {
		// Global search has no caller or PendingIntent builder here; only this direct intent
		// exists.
		return new Intent(context, GlobalSearchService.class)
				.putExtra(CALL_JOB, GlobalSearchService.GLOBAL_SEARCH_SERVICE_JOB_ID);
	}

        /**
         * WatchNextService　サービス呼び出し元 クラス
         * @param context Context。
         * @return Intent。
         */
    public static Intent getWatchNextServiceIntent(Context context) {
        // Like global search, WatchNextService is reached only through a direct intent.
        return new Intent(context, WatchNextService.class)
                .putExtra(CALL_JOB, WatchNextService.WATCH_NEXT_SERVICE_JOB_ID);
    }

    /**
         * WatchNextUpdateEngagementTime　サービス呼び出し元 クラス
         *
         * @param context Context。
         * @return Intent。
         */
	public static Intent getWatchNextUpdateEngagementTimeServiceIntent(Context context) {
		return new Intent(context, WatchNextUpdateEngagementTimeService.class)
				.putExtra(CALL_JOB, WatchNextUpdateEngagementTimeService.WATCH_NEXT_UPDATE_ENGAGEMENT_TIME_SERVICE_JOB_ID);
	}

    /**
     * WatchNextDeleteService サービス呼び出し元 クラス
     * @param context Context.
     * @param watchNextProgramId 削除ID.
     * @return Intent。
     */
    public static Intent getWatchNextDeleteServiceIntent(Context context, long watchNextProgramId) {
        // The ID uses the same key and long type as the caller intent, so both start paths deliver
        // it identically.
        return new Intent(context, WatchNextDeleteService.class)
            .putExtra(CALL_JOB, WatchNextDeleteService.WATCH_NEXT_DELETE_SERVICE_JOB_ID)
            .putExtra(WatchNextDeleteService.DELETE_WATCH_NEXT_ID, watchNextProgramId);
    }

    /**
     * WatchNextBuildService サービス呼び出し元 クラス
     * @param context Context.
     * @param watchNext WatchNext。
     * @return　Intent。
     */
    public static Intent getWatchNextBuildServiceIntent(Context context, byte[] watchNext) {
       return new Intent(context, WatchNextBuildService.class)
           .putExtra(CALL_JOB, WatchNextBuildService.WATCH_NEXT_BUILD_SERVICE_JOB_ID)
           .putExtra(WatchNextBuildService.BUILD_WATCH_NEXT, watchNext);
    }

    /** notice */

    /**
     * NoticeService呼び出しPendingIntent
     * @param context Context
     * @return PendingIntent
     */
    public static PendingIntent getNoticeGetServiceCallPendingIntent(Context context) {
        // The fixed request code 2000 is separate from 1000 (engagement time) and 2001 (notice
        // display), so each of these fixed jobs keeps its own PendingIntent.
        return PendingIntent.getBroadcast(context, 2000, getNoticeServiceCallerIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * JobSchedulerに渡すためのintent出力クラス　Receiverの取得
     * @param context Context
     * @return Intent
     */
    public static Intent getNoticeServiceCallerIntent(Context context) {
        return new Intent(context, JobServiceCalledReceiver.class).putExtra(CALL_JOB, NoticeService.NOTICE_SERVICE_JOB_ID);
    }

    /**
     * NoticeService サービス呼び出し元 クラス
     * @param context Context
     * @return Intent
     */
    public static Intent getNoticeServiceIntent(Context context) {
        return new Intent(context, NoticeService.class)
                .putExtra(CALL_JOB, NoticeService.NOTICE_SERVICE_JOB_ID);
    }

    /**
     * NoticeDispService呼び出しPendingIntent
     * @param context Context
     * @param schedule スケジュール
     * @return PendingIntent
     */
    public static PendingIntent getNoticeDispServiceCallPendingIntent(Context context, String schedule) {
        // schedule also becomes the caller intent's type. PendingIntents for different schedules
        // therefore differ in filter identity despite the shared request code 2001, while a
        // repeated schedule reuses and updates one token.
        return PendingIntent.getBroadcast(context, 2001, getNoticeDispServiceCallerIntent(context, schedule), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * JobSchedulerに渡すためのintent出力クラス　Receiverの取得
     * @param context Context
     * @param schedule スケジュール
     * @return Intent
     */
    public static Intent getNoticeDispServiceCallerIntent(Context context, String schedule) {
        // The schedule is carried only as the MIME type, not as an extra, so it has to be read
        // back with getType. A null schedule simply leaves no type.
        return new Intent(context, JobServiceCalledReceiver.class).putExtra(CALL_JOB, NoticeDispService.NOTICE_DISP_SERVICE_JOB_ID).setType(schedule);
    }

    /**
     * NoticeDispService サービス呼び出し元 クラス
     * @param context Context
     * @param schedule スケジュール
     * @return Intent
     */
    public static Intent getNoticeDispServiceIntent(Context context, String schedule) {
        // This mirrors the caller intent: the schedule is the type and the job ID is an extra.
        return new Intent(context, NoticeDispService.class)
                .putExtra(CALL_JOB, NoticeDispService.NOTICE_DISP_SERVICE_JOB_ID)
                .setType(schedule);
    }

    /** recovery */

    /**
     * RecoveryJsonEmptyService サービス呼び出し元 クラス
     * @param context Context
     * @return Intent
     */
    public static Intent getRecoveryJsonEmptyServiceIntent(Context context) {
        return new Intent(context, RecoveryJsonEmptyService.class)
                .putExtra(CALL_JOB, RecoveryJsonEmptyService.RECOVERY_JSON_EMPTY_SERVICE_JOB_ID);
    }

    /**
     * URSchemeからIntentクラス作成.
     * @param context Context。
     * @param recommendScheme recommendScheme。
     * @param recommend recommend.
     * @return Intent。
     */
    public static Intent getDeepLinkIntent(Context context, String recommendScheme, String recommend) {
        // Null or empty input returns null, so callers must check the result before starting it.
        if (TextUtils.isEmpty(recommend)) {
            return null;
        }
        // recommendがURLかschemeかでアクティビティを切り替える
        if (recommend.startsWith("http://") || recommend.startsWith("https://")) {
        	Intent deeplinkIntent = new Intent();
        	if (!TextUtils.isEmpty(recommendScheme)) {
				// recommendScheme is used as a class name inside this app's own package, so it has
				// to be the fully qualified name of an activity declared here. If it is not,
				// resolution fails when the intent is started, not in this method.
				deeplinkIntent.setClassName(context.getPackageName(), recommendScheme);
			} else {
				deeplinkIntent.setClass(context, MainActivity.class);
			}
			// NEW_TASK lets a non-activity Context start the result, and CLEAR_TOP drops
			// activities above an existing instance of the target in its task.
			deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The whole URL becomes the intent data, so the target reads it from getData rather
			// than from an extra.
			deeplinkIntent.setData(Uri.parse(recommend));
			return deeplinkIntent;
		} else {
            // recommendがschemeの場合
            return getRecommendDeepLinkIntent(context, recommend);
        }
	}

    /** 以下アクション毎の処理 */

    /**
     * 起動アプリ判断.
     *
     * @param context Context.
     * @param customUrlScheme customUrlScheme.
     */
    public static void deepLinkIntent(Context context, String customUrlScheme) {
		// With no activity, the dialog and survey schemes fall back to launching MainActivity.
		deepLinkIntent(context, null, customUrlScheme);
	}

    /**
     * 起動アプリ判断.
     *
     * @param context context.
     * @param activity activity.
     * @param customUrlScheme customUrlScheme.
     */
    public static void deepLinkIntent(Context context, Activity activity, String customUrlScheme) {
        String key = createURLScheme(customUrlScheme);

        // A string that starts with "?" yields an empty key and is ignored as well.
        if (TextUtils.isEmpty(customUrlScheme) || TextUtils.isEmpty(key)) {
            return;
        }

        // http(s) URLs take priority over key matching: the whole URL goes to MainActivity as
        // intent data.
        if (customUrlScheme.startsWith("http://") || customUrlScheme.startsWith("https://")) {
            startActivity(context, MainActivity.class, customUrlScheme);
        } else {
            switch (key) {
                case "mbapp://youtube":
                    normalizeYoutubeStartActivity(context, customUrlScheme);
                    break;
                case "mbapp://program_guide":
                    normalizeProgramGuideAppStartActivity(context);
                    break;
                case "mbapp://player":
                    // The parameter from ActivityUtil goes through startActivity, which makes it
                    // intent data when it is an http(s) URL and a "param" extra otherwise.
                    final String schemeParam = ActivityUtil.getPlayerSchemeParameter(customUrlScheme);
                    startActivity(context, MBPlayerActivity.class, schemeParam);
                    break;
                case "mbapp://top":
                    // getQueryParameter decodes the value and returns null when "url" is absent.
                    // In that case MainActivity starts with neither data nor a "param" extra.
                    startActivity(context, MainActivity.class, Uri.parse(customUrlScheme).getQueryParameter("url"));
                    break;
                case "mbapp://sub":
                    startActivity(context, SubWebViewActivity.class, Uri.parse(customUrlScheme).getQueryParameter("url"));
                    break;
                case "mbapp://prophoto":
                    proPhotoStartActivity(context, customUrlScheme);
                    break;
                case "mbapp://comp":
                    normalizeComponentSpecifiedStartActivity(context, customUrlScheme);
                    break;
                case "mbapp://setting_app_dialog":
                case "mbapp://customer_survey":
                    // 既にAppDialog起動中はホーム画面ではないのでコンテンツに設定
                    if (activity != null) {
                        // When an activity is at hand, its own class is relaunched with the scheme
                        // as "param" rather than going through MainActivity.
                        turnBackActivity(activity, customUrlScheme);
                    } else {
                        startActivity(context, MainActivity.class, customUrlScheme);
                    }
                    break;

                default:
                    normalizeCustomURLSchemeStartActivity(context, customUrlScheme);
                    break;
            }
        }

	}

    /**
     * カスタムURLスキームで外部アプリを起動する.
     * 未インストールの場合はGooglePlayStoreを開く
     *
     * @param context context.
     * @param customUrlScheme customUrlScheme.
     */
    public static void normalizeCustomURLSchemeStartActivity(Context context, final String customUrlScheme) {
		String key = createURLScheme(customUrlScheme);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		TreeMap<String, String> schemeParamMap = createSchemeParamMap(customUrlScheme);
		// A scheme with no "?" has no parameter map and is dropped.
		if (schemeParamMap == null) {
			return;
		}
		String packageName = schemeParamMap.get("package");
		// The "package" parameter is required; without it nothing launches and nothing is tracked.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		if (!isInDevice(context, packageName)) {
            // An app that is not installed is tracked as a failed external-app click, and its
            // store page opens instead.
            TrackingWrapper.trackClickExternalApp(context, packageName, false);
			openGooglePlayStore(context, packageName);
			return;
		}
		if (!isIntentForTV(context, packageName)) {
			// If the app is installed but has no leanback launcher, the method returns silently,
			// with no tracking and no store fallback.
			return;
		}
		String urlScheme = createCustomURLScheme(key, schemeParamMap);
		// package,ver以外のパラメータがあればVIEWアクションで起動
		if (isHoldIntentParam(schemeParamMap)) {
			// A plain VIEW intent with no package lets the system pick any handler for the scheme.
			// Tracking happens only when the start did not throw.
			if (startUrlSchemeActivity(context, urlScheme)) {
                TrackingWrapper.trackClickExternalApp(context, packageName, true);
			}
		} else if (startUrlSchemeTVActivity(context, packageName, urlScheme)) {
            // With only package and ver present, the scheme goes to the named package's leanback
            // activity, so that app handles it even if others register the same scheme.
            TrackingWrapper.trackClickExternalApp(context, packageName, true);
		}
	}

    /**
     * Youtube用 処理
     * @param context context.
     * @param customUrlScheme customUrlScheme.
     */
    private static void normalizeYoutubeStartActivity(Context context, final String customUrlScheme) {
		// Unlike the generic path, YouTube launches are not tracked in any branch.
		TreeMap<String, String> schemeParamMap = createSchemeParamMap(customUrlScheme);
		if (schemeParamMap == null) {
            Logger.w("schemeParamMap -> null");
			return;
		}
		String packageName = schemeParamMap.get("package");
		if(TextUtils.isEmpty(packageName)) {
            Log.w(MBIntentWrapper.class.getSimpleName(), "package is Empty");
			return;
		}
		// youtubeアプリが存在しているか確認
		if (isInDevice(context, packageName)) {
			if (isIntentForTV(context, packageName)) {
				startYoutubeActivity(context, packageName, schemeParamMap.get("youtube_id"));
			} else {
                Logger.w("No intent for tv");
			}
		} else {
			// A missing app opens its store page, while an installed app without a leanback
			// launcher only logs a warning.
			openGooglePlayStore(context, packageName);
		}
	}

    /**
     * This relies on the caller having already confirmed that the package is installed with a
     * leanback launcher. getIntentForTV otherwise returns null, and only ActivityNotFoundException
     * is caught here.
     */
    private static void startYoutubeActivity(Context context, String packageName, String youtubeId) {
		try {
			Intent intent = getIntentForTV(context, packageName);
			// youtubeのURLの作成
			StringBuilder sb = new StringBuilder();
			sb.append("vnd.youtube://");
			sb.append(youtubeId);
			intent.setData(Uri.parse(sb.toString()));
			intent.putExtra("finish_on_ended", true);
			intent.putExtra("force_fullscreen", true);
			// setFlags replaces every flag the package manager put on the launch intent with
			// NEW_TASK alone, which a non-activity Context needs in order to start an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("startYoutubeActivity", e.getMessage());
		}

	}

    /**
     * Non-http deep links are not resolved here: the raw string goes to MainActivity under
     * "recommend". RESET_TASK_IF_NEEDED asks the system to put the app's task into its proper
     * state when it is brought forward.
     */
    private static Intent getRecommendDeepLinkIntent(Context context, String customUrlScheme) {
		Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("recommend", customUrlScheme);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

    /**
     * 当該アプリがAndroidDevice内に存在しているか否かを判定メソッド
     * package指定が必須
     * @param str packageName
     * @return true - installed / false - noinstall
     */
    private static boolean isInDevice(Context context, String str) {
		// Null or empty names count as not installed.
		if(TextUtils.isEmpty(str)) {
			return false;
		}

		// The whole installed-application list is scanned on every call, so the cost grows with
		// the number of apps. The match is an exact, case-sensitive package name.
		for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
			if (str.equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

    private static boolean isIntentForTV(Context context, final String packageName) {
		// A non-null leanback launch intent means the package declares a TV launcher activity.
		return context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName) == null ? false : true;
	}

    /**
     * Androidのアプリ起動
     *
     * @return Intent Inent取得, アプリが存在しない場合nullを返す。
     */
    public static Intent getIntentForTV(Context context, String packageName) {
        Intent intent = null;
        // Both checks must pass, so a missing package, or one with no TV launcher, yields null.
        if (isInDevice(context, packageName) && isIntentForTV(context, packageName)) {
            intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
        }
        return intent;
    }

    /**
     * activity関数を呼び出す.
     *
     * @param context context.
     * @param cls className.
     * @param param param.
     */
    private static void startActivity(Context context, java.lang.Class<?> cls, String param) {
        try {
            Intent i = new Intent(context, cls);
            // These flags let any Context start the activity and clear activities above an
            // existing instance of it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (param != null && (param.startsWith("http://") || param.startsWith("https://"))) {
                i.setData(Uri.parse(param));
            } else if (!TextUtils.isEmpty(param)) {
                i.putExtra("param", param);
            }
            // Any exception from resolving or starting is logged and swallowed, so the caller
            // learns nothing of a failure.
            context.startActivity(i);
        } catch(Exception e) {
            Log.e("startUrlSchemeActivity", e.getMessage());
        }
    }

    /**
     * activity関数を呼び出す.(setting dialog表示used)
     *
     * @param activity activity.
     * @param urlScheme urlScheme.
     */
    private static void turnBackActivity(Activity activity, String urlScheme) {
        try {
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // getCanonicalName of the activity's runtime class targets that same activity inside
            // this app's package.
            intent.setClassName(activity.getPackageName(), activity.getClass().getCanonicalName());
            // This uses the same "param" key as startActivity, so the target reads the scheme the
            // same way whichever path launched it.
            intent.putExtra("param", urlScheme);
            activity.startActivity(intent);
        } catch(Exception e) {
            Log.e("startUrlSchemeActivity", e.getMessage());
        }
    }

    private static void normalizeProgramGuideAppStartActivity(Context context) {
		try {
			// When the package is missing or has no leanback launcher, the lookup returns null.
			// setFlags then throws, and the catch shows the not-found toast.
			Intent intent = context.getPackageManager().getLeanbackLaunchIntentForPackage("com.draratro.dtv.tvx");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
            Toast.makeText(context, "アプリが見つかりません。", Toast.LENGTH_SHORT).show();
			Log.e("startUrlSchemeActivity", e.getMessage());
		}
	}

    private static void proPhotoStartActivity(Context context, String customUrlScheme) {
		try {
			Intent intent = new Intent(context, ProPhotoActivity.class);
            // getFragment returns the decoded part after "#", or null when there is none, in which
            // case the file-name extra is null.
            final String schemeFilename = Uri.parse(customUrlScheme).getFragment();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ProPhotoActivity.INTENT_NAME_FILE_NAME, schemeFilename);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("startUrlSchemeActivity", e.getMessage());
		}
	}

    /**
     * start UrlScheme Activity.
     *
     * @param context context.
     * @param customUrlScheme scheme parameters
     */
    private static boolean startUrlSchemeActivity(Context context, String customUrlScheme) {
		try {
			// This is an implicit VIEW intent, so the system chooses the handler from the URI
			// scheme. If no handler exists, the resulting exception is caught and reported as
			// false.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(customUrlScheme));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch(Exception e) {
			Log.e("startUrlSchemeActivity", e.getMessage());
			return false;
		}
	}

    /**
     * start UrlScheme Activity For TV only used.
     *
     * @param context context.
     * @param packageName packageName.
     * @param customUrlScheme customUrlScheme.
     * @return true/false.
     */
    private static boolean startUrlSchemeTVActivity(Context context, String packageName, String customUrlScheme) {
		try {
			// The explicit leanback component is reused, but the action becomes VIEW and the
			// scheme becomes the data, so only that package receives it.
			Intent intent = getIntentForTV(context, packageName);
			intent.setData(Uri.parse(customUrlScheme));
			intent.setAction(Intent.ACTION_VIEW);
			// setFlags discards the launch intent's own flags and keeps only NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e("e", e.getMessage());
			return false;
		}

	}

    /**
     * componentSpecified。
     *
     * @param context.
     * @param compData.
     * @return true - start activity success / false - start activity faild.
     */
	private static boolean startComponentSpecifiedActivity(Context context, ComponentData compData) {
		try {
			// Any failure while building or starting the component intent yields false, and the
			// caller then skips tracking.
			context.startActivity(getCompIntent(compData));
			return true;
		} catch (Exception e) {
			Log.e("e", e.getMessage());
			return false;
		}
	}

    private static void normalizeComponentSpecifiedStartActivity(Context context, final String customUrlScheme) {
		// ComponentData parses the whole scheme string. A null result or an empty package aborts
		// without tracking.
		ComponentData compData = ComponentData.newInstance(customUrlScheme);
		if (compData == null) {
			return;
		}
		if(TextUtils.isEmpty(compData.packageName)) {
			return;
		}
		// The outcomes match the custom-scheme path: launch and track success, fall back to the
		// store with a failed-click track, or stop silently when no leanback launcher exists.
		if (isInDevice(context, compData.packageName)) {
			if (isIntentForTV(context, compData.packageName)) {
				if (startComponentSpecifiedActivity(context, compData)) {
                    TrackingWrapper.trackClickExternalApp(context, compData.packageName, true);
				}
			}
		} else {
            TrackingWrapper.trackClickExternalApp(context, compData.packageName, false);
			openGooglePlayStore(context, compData.packageName);
		}
	}

    /**
     * open GooglePlayStore
     *
     * @param context context.
     */
    private static boolean openGooglePlayStore(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package name is appended unencoded to a market details URI. Callers in this
			// class ignore the returned flag.
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e("openGooglePlayStore", e.getMessage());
			return false;
		}
	}

    /**
     * schemeにpackage,verパラメター以外の有無を確認用.
     * @param map schemeParamMap
     * @return true - found holdIntentParam / false - not found param
     */
    private static boolean isHoldIntentParam(Map<String, String> map) {
		// A null or empty map has no extra parameters.
		if (null == map || map.isEmpty()) {
            return false;
		}

		Set<String> keys = map.keySet();
		for (final String key : keys) {
            // Any key other than package and ver counts, even one with an empty value. For
            // example, {package, ver} gives false and {package, flag=""} gives true.
            if (!"package".equals(key) && !"ver".equals(key)) {
				return true;
			}
		}
		return false;
	}

    private static String createURLScheme(String customUrlScheme) {
		if (TextUtils.isEmpty(customUrlScheme)) {
			return null;
		}
		int len = customUrlScheme.length();

		if (customUrlScheme.contains("?")) {
            return customUrlScheme.substring(0, customUrlScheme.indexOf("?"));
		} else {
			// Without "?" the whole string is returned, since substring from 0 to its length
			// covers all of it.
			return customUrlScheme.substring(0, len);
		}
	}

    private static TreeMap<String, String> createSchemeParamMap(String urlScheme) {
		if(TextUtils.isEmpty(urlScheme)) {
			return null;
		}
		TreeMap<String, String> schemeParamMap = new TreeMap<>();
		// index of "?"
		int index = urlScheme.indexOf("?");
		if (-1 == index) {
			// A string without "?" gives null rather than an empty map, and callers treat that as
			// a reason to stop.
			return null;
		}
        // Only the text after the first "?" is parsed, and later "?" characters stay inside
        // values.
        String target = urlScheme.substring(index + 1);
        // split with limit 0 drops trailing empty pieces, so "a=1&" gives one piece. An empty
        // middle piece, as in "a&&b", becomes an empty key mapped to "".
        String[] params = target.split("&", 0);
		if (params == null || params.length == 0) {
			// This is reached only when every piece was empty, as with a query of "&&".
			return schemeParamMap;
		}

		for(String param : params) {
			index = param.indexOf("=");
            if (-1 < index) {
				// Each piece is split at its first "=", so "url=a=b" gives key "url" and value
				// "a=b", and a piece with no "=" maps to "". Values stay URL-encoded, and a
				// repeated key keeps its last value.
				schemeParamMap.put(param.substring(0, index), param.substring(index + 1));
			} else {
				schemeParamMap.put(param, "");
			}
		}
		// The TreeMap orders keys lexicographically, which fixes the order in which
		// createCustomURLScheme emits them.
		return schemeParamMap;
	}

    private static String createCustomURLScheme(String key, TreeMap<String, String> schemeParamMap) {

        StringBuilder builder = new StringBuilder();
        builder.append(key);
        if (null == schemeParamMap
                || schemeParamMap.isEmpty()) {
            // With no parameters, the key is returned on its own.
            return builder.toString();
        }

        // "?"をつけるかどうかチェック
        int index = 1;
        // index starts at 1 and counts the non-empty package and ver entries, so "?" is appended
        // only when another key remains. Package and ver plus id, for example, give index 3
        // against size 3.
        if (!TextUtils.isEmpty(schemeParamMap.get("package"))) {
            index++;
        }
        if (!TextUtils.isEmpty(schemeParamMap.get("ver"))) {
            index++;
        }

        int mapSize = schemeParamMap.size();
        if (index <= mapSize) {
            builder.append("?");
        }

        // Keys are visited in descending order, so {a=1, b=2, package=p} becomes "key?b=2&a=1".
        NavigableSet<String> keySet = schemeParamMap.descendingKeySet();
        for (String paramKey : keySet) {
            if (paramKey.equals("package")
                    || paramKey.equals("ver")) {
                // The skipped keys do not advance index, having already been counted before the
                // loop when non-empty.
                continue;
            }
            // A key with an empty value is emitted bare, without "=".
            if (TextUtils.isEmpty(schemeParamMap.get(paramKey))) {
                builder.append(paramKey);
            } else {
                builder.append(paramKey + "=" + schemeParamMap.get(paramKey));
            }
            // In the trace above, "&" follows "b=2" (index 2 of 3) but not "a=1" (index 3 of 3),
            // because index has reached the map size.
            if (index < mapSize) {
                builder.append("&");
            }
            index++;
        }
		return builder.toString();
	}

    private static Intent getCompIntent(ComponentData compData) {
		Intent intent = new Intent();
        addSpecifiedElement(intent, compData);
        addCompExtraData(intent, compData);
		// NEW_TASK is added last because addSpecifiedElement may call setFlags with the parsed
		// flag word, which replaces all earlier flags.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static Intent addSpecifiedElement(Intent intent, ComponentData compData) {
		if (null != compData) {
            if (!TextUtils.isEmpty(compData.packageName)) {
                // setPackage restricts resolution to that package even when no class name is
                // given.
                intent.setPackage(compData.packageName);
			}
			if (!TextUtils.isEmpty(compData.action)) {
                intent.setAction(compData.action);
			} else {
                // With no action given, the intent defaults to VIEW.
                intent.setAction(Intent.ACTION_VIEW);
			}
            for (String category : compData.getCategoryList()) {
				intent.addCategory(category);
			}
            if (!TextUtils.isEmpty(compData.targetClassName)) {
                // The class is paired with compData.packageName, so it must be a class inside that
                // same package.
                intent.setClassName(compData.packageName, compData.targetClassName);
			}
            if (!TextUtils.isEmpty(compData.typeAndNormalize)) {
                // Intent's setType and setData each clear the other. A normalized type set here
                // therefore survives only when both type and uri are empty; otherwise the branches
                // below overwrite it.
                intent.setTypeAndNormalize(compData.typeAndNormalize);
			}
            if (!TextUtils.isEmpty(compData.type) && null != compData.uri) {
                // When both type and uri are present they must go through setDataAndType, because
                // calling setData and then setType would let the second clear the first.
                intent.setDataAndType(compData.uri, compData.type);
            } else if (!TextUtils.isEmpty(compData.type) && null == compData.uri) {
                intent.setType(compData.type);
            } else if (TextUtils.isEmpty(compData.type) && null != compData.uri) {
                intent.setData(compData.uri);
			}
            if (0 < compData.intentSetFlag) {
                // Only a positive flag word replaces the flags; zero or a negative value leaves
                // them as they are.
                intent.setFlags(compData.intentSetFlag);
			}
            for (Integer flag : compData.getIntentAddFlagList()) {
				// Each listed flag is OR-ed in after the optional setFlags, so it is kept.
				intent.addFlags(flag);
			}
		}
		return intent;
	}

	private static Intent addCompExtraData(Intent intent, ComponentData compData) {
		if (null == compData) {
			return intent;
		}
        for (extraData exData : compData.getExtraDataList()) {
			// Entries without a type are skipped, and an unknown type code is ignored because no
			// branch matches it.
			if (TextUtils.isEmpty(exData.type)) {
				continue;
			}
			// Only a number-parsing failure is caught. It drops that one entry, while entries
			// already added stay on the intent.
			try {
	            // Type codes are lowercased with Locale.ENGLISH so the match does not depend on
	            // the device language; "S" and "s" both mean String. The single letters pick
	            // scalars: s String, b boolean, c char, d double, f float, i int, l long, h short.
	            if ("s".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putStringTypeExtras(intent, exData);
	            } else if ("b".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putBoolTypeExtras(intent, exData);
	            } else if ("c".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putCharTypeExtras(intent, exData);
	            } else if ("d".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putDoubleTypeExtras(intent, exData);
	            } else if ("f".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putFloatTypeExtras(intent, exData);
	            } else if ("i".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putIntTypeExtras(intent, exData);
	            } else if ("l".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putLongTypeExtras(intent, exData);
	            } else if ("h".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putShortTypeExtras(intent, exData);
	            } else if ("ss".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putStringArrayTypeExtras(intent, exData);
	            } else if ("bs".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putBoolArrayTypeExtras(intent, exData);
	            } else if ("cs".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putCharArrayTypeExtras(intent, exData);
	            } else if ("ds".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putDoubleArrayTypeExtras(intent, exData);
	            } else if ("fs".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putFloatArrayTypeExtras(intent, exData);
	            } else if ("is".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putIntArrayTypeExtras(intent, exData);
	            } else if ("ls".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putLongArrayTypeExtras(intent, exData);
	            } else if ("hs".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putShortArrayTypeExtras(intent, exData);
	            } else if ("slist".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putStringArrayListTypeExtras(intent, exData);
	            } else if ("ilist".equals(exData.type.toLowerCase(Locale.ENGLISH))) {
	                intent = putIntegerArrayListTypeExtras(intent, exData);
	            }
			} catch (NumberFormatException e) {
				// 数値に変換できない値は無視して次のデータへ
			}
		}
		return intent;
	}

	private static Intent putStringTypeExtras(Intent intent, extraData exData) {
		// String
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
			// Every put helper skips an entry whose key or value is empty, so an empty string
			// cannot be sent as a value.
			intent.putExtra(exData.key ,exData.value);
		}
		return intent;
	}

    private static Intent putBoolTypeExtras(Intent intent, extraData exData) {
		// boolean
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            // Only the exact texts "true" and "1" give true; "TRUE", "yes" or any other text gives
            // false.
            boolean tmp = "true".equals(exData.value) || "1".equals(exData.value);
			intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

	@SuppressWarnings("unused")
    private static Intent putByteTypeExtras(Intent intent, extraData exData) {
		// byte
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            if (1 == exData.value.getBytes().length) {
                Byte tmp = Byte.valueOf(exData.value);
                intent.putExtra(exData.key, tmp);
            }
		}
		return intent;
	}

    private static Intent putCharTypeExtras(Intent intent, extraData exData) {
		// char
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            char[] tmp = exData.value.toCharArray();
            // Only the first character is kept; "abc", for example, gives 'a'.
            intent.putExtra(exData.key, tmp[0]);
		}
		return intent;
	}

    private static Intent putDoubleTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// double
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            // A value that is not a valid double throws NumberFormatException, which
            // addCompExtraData catches to skip the entry.
            Double tmp = Double.valueOf(exData.value);
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putFloatTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// float
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            Float tmp = Float.valueOf(exData.value);
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putIntTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// Integer
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            // Out-of-range input also fails; "3000000000", for example, exceeds int and the entry
            // is dropped.
            Integer tmp = Integer.valueOf(exData.value);
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putLongTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// long
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            Long tmp = Long.valueOf(exData.value);
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putShortTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// short
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            // Short accepts only -32768 to 32767, so "40000" throws and the entry is dropped.
            Short tmp = Short.valueOf(exData.value);
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putStringArrayTypeExtras(Intent intent, extraData exData) {
		// string[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            // The value is split on commas without trimming, so "a, b" gives "a" and " b", and
            // trailing empty items such as the one in "a,b," are dropped.
            String[] tmp = exData.value.split(",", 0);
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putStringArrayListTypeExtras(Intent intent, extraData exData) {
		// String list
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0);
            // The items are copied into a new ArrayList because putStringArrayListExtra takes an
            // ArrayList, not the fixed-size list that Arrays.asList returns.
            ArrayList<String> tmpList = new ArrayList<String>(Arrays.asList(tmps));
            intent.putStringArrayListExtra(exData.key, tmpList);
		}
		return intent;
	}

    private static Intent putBoolArrayTypeExtras(Intent intent, extraData exData) {
		// boolean[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "true,1,false,0"
            ArrayList<Boolean> tmpList = new ArrayList<Boolean>();
            for (String value : tmps) { // value : String
                // Each item follows the same rule as a single boolean, so the sample
                // "true,1,false,0" gives {true, true, false, false}.
                boolean tmp = "true".equals(value) || "1".equals(value);
                tmpList.add(tmp);
			}
			boolean[] tmp = new boolean[tmpList.size()];
			for (int i=0;i < tmpList.size(); i++) {
				tmp[i] = tmpList.get(i);
			}
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

	@SuppressWarnings("unused")
    private static Intent putByteArrayTypeExtras(Intent intent, extraData exData) {
		// byte[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            byte[] tmp = exData.value.getBytes();
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putCharArrayTypeExtras(Intent intent, extraData exData) {
		// char[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            // Unlike the single char type, every character is kept.
            char[] tmp = exData.value.toCharArray();
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putDoubleArrayTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// double[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "1.1,0.5,2.9"
            ArrayList<Double> tmpList = new ArrayList<Double>();
            for (String value : tmps) { // value : String
                // Double.valueOf ignores surrounding whitespace, so "1.1, 0.5" parses, whereas the
                // int, long and short parsers reject " 4". One bad item drops the whole array.
                Double tmp = Double.valueOf(value);
                tmpList.add(tmp);
			}
			// The boxed list is unboxed into a primitive array because the extra is stored as
			// double[].
			double[] tmp = new double[tmpList.size()];
			for (int i=0;i < tmpList.size(); i++) {
				tmp[i] = tmpList.get(i);
			}
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putFloatArrayTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// float[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "1.1,0.5,2.9"
            ArrayList<Float> tmpList = new ArrayList<Float>();
            for (String value : tmps) { // value : String
                // Float parsing likewise tolerates spaces around each item.
                Float tmp = Float.valueOf(value);
				tmpList.add(tmp);
			}
			float[] tmp = new float[tmpList.size()];
			for (int i=0;i < tmpList.size(); i++) {
				tmp[i] = tmpList.get(i);
			}
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putIntArrayTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// int[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "2,4,-1"
            ArrayList<Integer> tmpList = new ArrayList<Integer>();
            for (String value : tmps) { // value : String
                // "2, 4" fails here because of the space before 4, and the whole int[] extra is
                // skipped.
                Integer tmp = Integer.valueOf(value);
                tmpList.add(tmp);
			}
			int[] tmp = new int[tmpList.size()];
			for (int i=0;i < tmpList.size(); i++) {
				tmp[i] = tmpList.get(i);
			}
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putIntegerArrayListTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// Integer list
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "2,4,-1"
            ArrayList<Integer> tmpList = new ArrayList<Integer>();
            for (String value : tmps) { // value : String
                Integer tmp = Integer.valueOf(value);
                tmpList.add(tmp);
			}
            // The values stay a boxed ArrayList<Integer>, the type putIntegerArrayListExtra takes.
            intent.putIntegerArrayListExtra(exData.key, tmpList);
		}
		return intent;
	}

    private static Intent putLongArrayTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// long[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "2,4,-1"
            ArrayList<Long> tmpList = new ArrayList<Long>();
            for (String value : tmps) { // value : String
                // The sample "2,4,-1" gives {2, 4, -1}, and a value beyond the long range drops
                // the whole array.
                Long tmp = Long.valueOf(value);
                tmpList.add(tmp);
			}
			long[] tmp = new long[tmpList.size()];
			for (int i=0;i < tmpList.size(); i++) {
				tmp[i] = tmpList.get(i);
			}
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

    private static Intent putShortArrayTypeExtras(Intent intent, extraData exData) throws NumberFormatException {
		// short[]
		if (!TextUtils.isEmpty(exData.key) && !TextUtils.isEmpty(exData.value)) {
            String[] tmps = exData.value.split(",", 0); // "2,4,-1"
            ArrayList<Short> tmpList = new ArrayList<Short>();
            for (String value : tmps) { // value : String
                // Every item must lie within the short range, or the whole array is dropped.
                Short tmp = Short.valueOf(value);
                tmpList.add(tmp);
			}
			short[] tmp = new short[tmpList.size()];
			for (int i=0;i < tmpList.size(); i++) {
				tmp[i] = tmpList.get(i);
			}
            intent.putExtra(exData.key, tmp);
		}
		return intent;
	}

	@SuppressWarnings("unused")
    private String trimString(String str) {
		String tmp = str;
		int index = tmp.indexOf("\"");
		if (-1 < index) {
			tmp = tmp.substring(index+1);
			index = tmp.indexOf("\"") -1;
			if (-1 < index) {
				tmp = tmp.substring(0, index);
			}
		}
		return tmp;
	}

	@SuppressWarnings("unused")
    private String trimCharactor(String str) {
		String tmp = str;
		int index = tmp.indexOf("'");
		if (-1 < index) {
			tmp = tmp.substring(index+1);
			index = tmp.indexOf("'") -1;
			if (-1 < index) {
				tmp = tmp.substring(0, index);
			}
		}
		return tmp;
	}
}
