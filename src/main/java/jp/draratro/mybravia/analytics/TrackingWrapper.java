/*
 * Builds Adobe Analytics parameter maps for each tracked user event and passes them to
 * TrackingHelper.trackAction or trackState. Every public track method starts from getCommonData,
 * which reads the ad ID, the analysis opt-in state and the device model, and loads the stored
 * questionnaire row through BraviaDao only when analysis is enabled. Each method then adds its own
 * props, eVars, events and products. TrackingHelper.getRequestData casts every value to String and
 * renames the events and products keys to &&events and &&products, so only String values should be
 * put here. Values such as D=c1 are Adobe dynamic variables that reuse prop1's value.
 */
package jp.draratro.mybravia.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.draratro.mybravia.dao.BraviaDao;
import jp.draratro.mybravia.data.InputData;
import jp.draratro.mybravia.util.ActivityUtil;

/**
 * Adobe Marketing Cloudワンコンタクトトラッキング用ラッパークラス
 * 	具体的なトラッキング指定部分はこのクラスで対応
 * 
 */
public class TrackingWrapper {
	/**
	 * 共通トラッキングパラメータを取得
	 * 
	 * @param context Context
	 * @return 共通パラメータ
	 */
	private static Map<String, Object> getCommonData(Context context) {

		// A new map is built on every call, so callers may add to it or overwrite its entries
		// freely.
		Map<String, Object> parameters = new HashMap<String, Object>();

		// When the ad opt-out flag is 1, adid stays empty and prop1 is sent as an empty string.
		String adid = "";
		if(ActivityUtil.getPreferenceAdOptoutFlg(context) != 1) {
			adid = ActivityUtil.getPreferenceADID(context);
		}
		// getAvailState must not return null, or the equals call below throws. prop2 becomes ON
		// only when the state is "0"; any other value gives OFF and omits prop1, eVar1, prop5,
		// eVar5 and list1.
		String isOptOut = ActivityUtil.getAvailState(context);	// （0）有効、それ以外：無効
		String deviceName = ActivityUtil.getModel(context);
		String isOptOutStr = "OFF";
		if(isOptOut.equals("0")) {		// 有効の場合のみユーザ情報を付加
			isOptOutStr = "ON";
			BraviaDao dao = new BraviaDao(context);
			// getInputData may return null, and both param builders then return zero defaults. If
			// a step throws, the catch stops the remaining puts. For example, an exception in
			// getUserInfoParam leaves only prop1 and eVar1 from this block.
			try {
				InputData inputData = dao.getInputData();

				parameters.put("prop1", adid);
				parameters.put("eVar1", "D=c1");
				parameters.put("prop5", getUserInfoParam(inputData));
				parameters.put("eVar5", "D=c5");
				parameters.put("list1", getGenreParam(inputData));
			}catch (Exception e) {
			}finally {
				// This is in finally so the DAO created above is closed even when reading or
				// formatting fails.
				dao.close();
			}
		}
		// These entries are added whatever the opt-in state, so every event carries prop2, prop3
		// and prop4.
		parameters.put("prop2", isOptOutStr);
		parameters.put("eVar2", "D=c2");
		parameters.put("prop3", deviceName);
		parameters.put("eVar3", "D=c3");

		// D=User-Agent tells the server to fill these variables from the request's User-Agent
		// header.
		parameters.put("prop4", "D=User-Agent");
		parameters.put("eVar4", "D=User-Agent");
		return parameters;
	}

	/**
	 * 起動回数（アクショントラック）
	 * 
	 * @param context Context
	 */
	public static void trackLaunchApp(Context context) {
		// Launch tracking sends only the common data, with no events key.
		Map<String, Object> parameters = getCommonData(context);
		TrackingHelper.trackAction(ACTION_START, parameters);
	}

	/**
	 * Playストアクリック数（アクショントラック）
	 * 
	 * @param context Context
	 * @param prop	eVar10 / prop10: アプリ名
	 */
	public static void trackClickPlayStore(Context context, String prop) {
		Map<String, Object> parameters = getCommonData(context);
		parameters.put("prop10", prop);
		parameters.put("eVar10", "D=c10");

		// Through TrackingHelper this key becomes &&events, which sets the hit's events list to
		// event1.
		parameters.put("events", "event1");

		TrackingHelper.trackAction(ACTION_CLICK_PLAY_STORE, parameters);
	}

	/**
	 *  動画再生クリック数（アクショントラック）
	 * 
	 * @param context Context
	 * @param prop	eVar11 / prop11: アプリ名
	 */
	public static void trackClickExoPlayer(Context context, String prop) {
		Map<String, Object> parameters = getCommonData(context);
		parameters.put("prop11", prop);
		parameters.put("eVar11", "D=c11");

		parameters.put("events", "event2");

		TrackingHelper.trackAction(ACTION_CLICK_EXO_PLAYER, parameters);
	}

	/**
	 * WebView画面（状態トラック）
	 * 
	 * @param context Context
	 * @param pageName eVar6 / prop6：ページ名
	 */
	public static void trackViewContents(Context context, String pageName) {
		Map<String, Object> parameters = getCommonData(context);
		parameters.put("prop6", pageName);
		// eVar6 receives the page name directly rather than the D=c6 reference used by other
		// eVars.
		parameters.put("eVar6", pageName);
		TrackingHelper.trackState(PAGE_WEB_VIEW, parameters);
	}

	/**
	 * プッシュレコメンドバナー表示回数（状態トラック）
	 * 
	 * @param context Context
	 * @param bannerId バナーID
	 */
	public static void trackImpPushRecommendation(Context context, String bannerId) {
		String [] bannerIds = {bannerId};
		trackImpPushRecommendation(context, bannerIds);
	}

	/**
	 * プッシュレコメンドバナーID表示回数（状態トラック）
	 * 
	 * @param context Context
	 * @param bannerIds バナーIDリスト
	 */
	public static void trackImpPushRecommendation(Context context, String [] bannerIds) {
		Map<String, Object> parameters = getCommonData(context);
		// D=pageName fills prop6 and eVar6 from the page name, which here is the PAGE_HOME state
		// name.
		parameters.put("prop6", "D=pageName");
		parameters.put("eVar6", "D=pageName");

		parameters.put("events", "event3");

		// Each ID becomes one products entry, and the entries are joined with commas. For
		// bannerIds {"12","34"}, products is
		// ";banner[ID12];;;event3=1;,;banner[ID34];;;event3=1;". An empty array gives an empty
		// string.
		String [] products = new String [bannerIds.length];
		for(int i=0 ; i<bannerIds.length ; i++){
			products[i] = ";" + "banner[ID" + bannerIds[i] + "];;;event3=1;";
		}
		String join_products = TextUtils.join(",", products);
		parameters.put("products", join_products);

		TrackingHelper.trackState(PAGE_HOME, parameters);
	}

	/**
	 * プッシュレコメンドバナークリック数（アクショントラック）
	 * 
	 * @param context Context
	 * @param bannerId バナーID
	 */
	public static void trackClickPushRecommendation(Context context, String bannerId) {
		Map<String, Object> parameters = getCommonData(context);
		parameters.put("prop12", bannerId);
		parameters.put("eVar12", "D=c12");

		parameters.put("events", "event4");
		parameters.put("products", ";" + "banner[ID" + bannerId + "];;;event4=1;");
		TrackingHelper.trackAction(ACTION_CLICK_PUSH_RECOMMENDATION, parameters);
	}

	/**
	 * 起動後音声検索開始数（アクショントラック）
	 * 
	 * @param context Context
	 * @param prop	3:eVar7 / prop7：音声認識結果
	 */
	public static void trackActionGlobalSearch(Context context, String prop) {
		Map<String, Object> parameters = getCommonData(context);
		// getCommonData always sets prop2, so this get is never null. The voice-recognition result
		// is attached only when prop2 is ON.
		String isOptOut = (String) parameters.get("prop2");
		if(isOptOut.equals("ON")) {
			parameters.put("prop7", prop);
			parameters.put("eVar7", "D=c7");
		}
		TrackingHelper.trackAction(ACTION_GLOBAL_SEARCH, parameters);
	}

	/**
	 * コンテンツ検索開始数（アクショントラック）
	 * 
	 * @param context Context
	 * @param prop 3:eVar8 / prop8：検索結果
	 */
	public static void trackActionGlobalSearchHit(Context context, String prop) {
		Map<String, Object> parameters = getCommonData(context);
		String isOptOut = (String) parameters.get("prop2");
		if(isOptOut.equals("ON")) {
			parameters.put("prop8", prop);
			parameters.put("eVar8", "D=c8");
		}
		TrackingHelper.trackAction(ACTION_GLOBAL_SEARCH_HIT, parameters);
	}

	/**
	 * 音声検索後アプリクリック数（アクショントラック）
	 * 
	 * @param context
	 * @param prop 3:eVar9 / prop9：音声認識精度
	 * @param bannerId : eVar12 / prop12: プッシュレコメンドバナーID
	 */
	public static void trackClickGlobalSearch(Context context, String prop, String bannerId) {
		Map<String, Object> parameters = getCommonData(context);
		String isOptOut = (String) parameters.get("prop2");
		if(isOptOut.equals("ON")) {
			parameters.put("prop9", prop);
			parameters.put("eVar9", "D=c9");
		}

		// プッシュレコメンドバナークリック
		parameters.put("prop12", bannerId);
		parameters.put("eVar12", "D=c12");

		// prop12 and eVar12 are sent in every opt-in state, unlike prop9 and eVar9.
		TrackingHelper.trackAction(ACTION_CLICK_GLOBAL_SEARCH, parameters);
	}

	/**
	 *  訴求アプリクリック数（アクショントラック）
	 * 
	 * @param context Context
	 * @param prop eVar10 / prop10
	 * @param isExist trueの場合、既存アプリの起動をあらわす
	 */
	public static void trackClickExternalApp(Context context, String prop, boolean isExist) {
		Map<String, Object> parameters = getCommonData(context);
		parameters.put("prop10", prop);
		parameters.put("eVar10", "D=c10");

		// event5 counts a click on an app that is not yet installed, and event6 counts the launch
		// of an existing app.
		if(isExist == false) {
			parameters.put("events", "event5");
		}else {
			parameters.put("events", "event6");
		}
		TrackingHelper.trackAction(ACTION_CLICK_EXTERNAL_APP, parameters);
	}

	/**
	 * 通知センター表示から遷移（アクショントラック）
	 * 		API 24以上では「ADID」をクリアして送信する。
	 * 
	 * @param context Context
	 * @param prop10
	 * @param prop13
	 * @param prop14
	 * @param prop15
	 */
	public static void trackClickNotice(Context context, String prop10, String prop13, String prop14, String prop15) {
		Map<String, Object> parameters = getCommonData(context);
		// Map.replace only changes keys that already exist. It therefore blanks prop1 and eVar1
		// only when getCommonData added them (state "0") and adds nothing otherwise. Map.replace
		// is available on Android from API 24, the same level as this check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			parameters.replace("prop1", "");
			parameters.replace("eVar1", "");
		}
		parameters.put("prop10", prop10);
		parameters.put("eVar10", "D=c10");
		parameters.put("prop13", prop13);
		parameters.put("eVar13", "D=c13");
		parameters.put("prop14", prop14);
		parameters.put("eVar14", "D=c14");
		parameters.put("prop15", prop15);
		parameters.put("eVar15", "D=c15");

		parameters.put("events", "event7");
		TrackingHelper.trackAction(ACTION_CLICK_NOTICE, parameters);
	}

	/**
	 * These names are sent as the action or state name of each hit.
	 */
	public static final String ACTION_START = "起動回数";
	public static final String ACTION_CLICK_PLAY_STORE = "Playストアクリック数";
	public static final String ACTION_CLICK_EXO_PLAYER = "動画再生クリック数";
	public static final String PAGE_WEB_VIEW = "WebView画面";

	public static final String PAGE_HOME = "Android" + "ホーム";
	public static final String ACTION_CLICK_PUSH_RECOMMENDATION = "Pushレコメンドバナークリック数";
	public static final String ACTION_GLOBAL_SEARCH = "Android" + "ホーム" + " " + "音声検索回数";
	public static final String ACTION_GLOBAL_SEARCH_HIT = "My BRAVIA " + "音声検索回数";
	public static final String ACTION_CLICK_GLOBAL_SEARCH = "音声検索後アプリクリック数";

	public static final String ACTION_CLICK_EXTERNAL_APP = "訴求アプリクリック数";

	public static final String ACTION_CLICK_NOTICE = "通知センター表示から遷移";

	/**
	 * ジャンルパラメータの文字列を取得
	 * 
	 * @param inputData 取得元のBravia入力情報
	 * @return リクエストパラメータ用ジャンルの情報文字列
	 */
	public static String getGenreParam(InputData inputData) {
		// Only the first genre list entry is read. It is split on commas and each part is
		// left-padded to two characters with zeros, so "3,15" becomes "03,15". replace also turns
		// any inner space into 0. Any exception falls through to "00", for example get(0) on an
		// empty list or a null entry.
		if(inputData != null && inputData.getGenreList() != null) {
			try {
				List<String> outList = new ArrayList<String>();
				String[] genreArray = inputData.getGenreList().get(0).split(",", 0);
				if(genreArray != null) {
					for (String str : genreArray) {
						outList.add(String.format("%2s", str).replace(" ", "0"));
					}
				}

				return TextUtils.join(",", outList);
			} catch (Exception e) {

			}
		}

		return "00";
	}

	/**
	 * 詳細ユーザ情報項目を取得
	 * 
	 * str1 : 性別
	 * str2 : 生年
	 * str3 : お住まい（都道府県コード）
	 * str4 : 家族構成
	 * str5 : 家に同居する人数
	 * 
	 * 	　結合文字は「,」。変数5に入れる
	 *  　入力情報が何も無い場合には「00,00,00,00,00」とする
	 *  
	 * @param inputData 取得元のBravia入力情報
	 * @return
	 */
	public static String getUserInfoParam(InputData inputData) {
		// A null row yields five zero fields, so prop5 always has the same five-part shape.
		if(inputData == null) {
			return "00,00,00,00,00";
		}

		// 性別
		String sex = String.format("%2s", inputData.getSex()).replace(" ", "0");
		// 生年
		String born = inputData.getBirth();
		// Only "0" is widened to "00". Other birth values, such as a four-digit year, are sent
		// unchanged.
		if(born.equals("0")){
			born = "00";
		}
		// お住まい
		int prefecturesCode = inputData.getPrefecturesCode();
		// %02d pads non-negative codes, so 7 becomes "07". Values with two or more digits are
		// unchanged.
		String prefecturesCodeStr= String.format("%02d", prefecturesCode);
		// 家族構成
		String family = String.format("%2s", inputData.getFamily()).replace(" ", "0");
		// 家に同居する人数
		String otherPeople = String.format("%2s", inputData.getOtherPeople()).replace(" ", "0");

		// For example, sex "1", birth "1980", prefecture 13, family "2" and otherPeople "3" give
		// "01,1980,13,02,03".
		return sex + "," + born + "," +
				prefecturesCodeStr + "," + family + "," + otherPeople;
	}
}
