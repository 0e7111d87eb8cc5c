package jp.draratro.mybravia.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adobe Marketing Cloud
 * ワンコンタクトトラッキング用ヘルパークラス
 */
public class TrackingHelper {
	/**
	 * Contructor not available
	 */
	private TrackingHelper()	{}

	/**
	 * Activity開始処理
	 * 
	 * @param activity Activity
	 */
	public static void startActivity(Activity activity) {
		Config.collectLifecycleData(activity, getRequestData(null));
	}

	/**
	 * Activity停止処理
	 * 
	 */
	public static void stopActivity() {
		Config.pauseCollectingLifecycleData();
	}

	/**
	 * Application Referrerの処理
	 * 
	 * @param context Context
	 * @param intent Intent
	 */
	public static void processReferrer(Context context, Intent intent) {
		Analytics.processReferrer(context, intent);
	}

	/**
	 * Application 初期設定
	 * 
	 * @param activity Activity
	 * @param isDebug true:デバッグ true以外:商用
	 */
	public static void initTrack(Activity activity, boolean isDebug) {
		initTrack(activity, isDebug, null);
	}

	/**
	 * Application 初期設定
	 * 
	 * @param activity Activity
	 * @param isDebug true:デバッグ true以外:商用
	 * @param adID ADID
	 */
	public static void initTrack(Activity activity, boolean isDebug, String adID) {
		// The application context is handed over so the SDK holds no reference to this Activity.
		Config.setContext(activity.getApplicationContext());
		Config.setDebugLogging(isDebug);
		if (isDebug) {
			try {
				// Debug runs replace the bundled configuration with the ADBMobileConfigDev.json
				// asset; if it cannot be opened, the error is printed and the bundled
				// configuration stays in use.
				Config.overrideConfigStream(activity.getAssets().open("ADBMobileConfigDev.json"));
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		// A null adID leaves any identifier already set unchanged.
		if (adID != null) {
			Config.setUserIdentifier(adID);
		}
	}

	/**
	 * Application 初期設定
	 * 
	 * @param context Context
	 * @param isDebug true:デバッグ true以外:商用
	 */
	public static void initTrack(Context context, boolean isDebug) {
		initTrack(context, isDebug, null);
	}

	/**
	 * Application 初期設定
	 * 
	 * @param context Context
	 * @param isDebug true:デバッグ true以外:商用
	 * @param adID ADID
	 */
	public static void initTrack(Context context, boolean isDebug, String adID) {
		Config.setContext(context);
		Config.setDebugLogging(isDebug);
		if (isDebug) {
			try {
				// Same as the Activity variant: on an IOException the bundled configuration stays
				// in use.
				Config.overrideConfigStream(context.getAssets().open("ADBMobileConfigDev.json"));
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		if (adID != null) {
			Config.setUserIdentifier(adID);
		}
	}

	/**
	 * 状態トラッキング
	 * 
	 * @param state 状態
	 * @param parameters 変数
	 */
	public static void trackState(String state, Map<String, Object> parameters) {
		Analytics.trackState(state, getRequestData(parameters));
	}

	/**
	 * アクショントラッキング
	 * 
	 * @param action アクション名
	 * @param parameters 変数
	 */
	public static void trackAction(String action, Map<String, Object> parameters) {
		Analytics.trackAction(action, getRequestData(parameters));
	}

	/**
	 * Push通知アイコン設定
	 * 
	 * @param smallIconResId アイコン
	 */
	public static void setSmallIconResourceId(int smallIconResId) {
		Config.setSmallIconResourceId(smallIconResId);
	}

	/**
	 * Push通知アイコン設定
	 * 
	 * @param largeIconResId アイコン
	 */
	public static void setLargeIconResourceId(int largeIconResId) {
		Config.setLargeIconResourceId(largeIconResId);
	}

	/**
	 * ユーザ識別子取得
	 * 
	 * @return ユーザ識別子
	 */
	public static String getVisitorID() {
		return Config.getUserIdentifier();
	}

	/**
	 * ジオロケーショントラッキング
	 * 
	 * @param location 位置情報
	 * @param parameters 変数
	 */
	public static void trackLocation(Location location, Map<String, Object> parameters) {
		// Parameters go through unconverted here, so events and products keys get no "&&" prefix.
		Analytics.trackLocation(location, parameters);
	}

	/**
	 * リクエストデータ取得
	 * 
	 * @param parameters リクエストデータ
	 * @return リクエストデータ（内部処理用）
	 */
	private static Map<String, Object> getRequestData(Map<String, Object> parameters) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// A null map gives an empty map, so callers such as startActivity may pass null.
		if (parameters == null) {
			return requestMap;
		}

		try {
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				String key = entry.getKey();
				// Every value must be a String: a non-String value ends the copy at that entry,
				// and only the entries copied before it are sent.
				String value = (String) entry.getValue();

				if ("events".equals(key) || "products".equals(key)) {
					// With the "&&" prefix the Adobe SDK sends events and products as those
					// variables themselves rather than as context data.
					key = "&&" + key;
				}
				requestMap.put(key, value);
			}
		} catch(Exception e) {}

		return requestMap;
	}
}
