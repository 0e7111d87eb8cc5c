/*
 * Builds survey payloads and handles the app ID's advertising flag. createInputData fills an
 * InputData from the survey answers and adds the GenreData codes in selection order.
 * getAlternateAppId makes a random app ID in the same layout.
 * isAdvertisementIdUsagePermissionFromAppId reads the flag slot after running the same
 * ConvertSheet conversion.
 */
package jp.draratro.mybravia.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

import jp.draratro.mybravia.GenreData;
import jp.draratro.mybravia.data.InputData;
import jp.draberex.vdata.createapplib.ConvertSheet;

/**
 * アンケート送信のユーティリティ。
 */
public class SendDataUtil {

	/** 生年の未選択 */
	private static final String BIRTH_NOT_SELECTED = "選択してください";

	/** 広告IDが36文字の場合の、アプリID中の広告ID利用可否フラグの位置（エンティティ3文字＋反転した広告ID） */
	private static final int AD_FLAG_INDEX = 3 + 36;

	public static InputData createInputData(String availFlg) {
		InputData inputData = new InputData();
		inputData.setAvailFlg(availFlg);
		return inputData;
	}

	public static InputData createInputData(String availFlg, int sex, String birth, int prefecturesCode,
											int family, int otherPeople, GenreData genreData) {
		InputData inputData = createInputData(availFlg);
		inputData.setSex(String.valueOf(sex));
		inputData.setBirth(birth);
		inputData.setPrefecturesCode(prefecturesCode);
		inputData.setFamily(String.valueOf(family));
		inputData.setOtherPeople(String.valueOf(otherPeople));
		for (String genre : genreData.getSelectedList()) {
			inputData.setGenreList(genre);
		}
		return inputData;
	}

	/**
	 * アプリIDを作れない場合の代わりのアプリID。CreateAppと同じ形で、ランダムなIDから作り、
	 * 広告IDの利用は不可とする。
	 */
	public static String getAlternateAppId(String entity) {
		String id = UUID.randomUUID().toString();
		StringBuilder entry = new StringBuilder(entity);
		// For a 3-character entity, the Y lands at index 3+36 = 39, the slot that AD_FLAG_INDEX
		// points at.
		entry.append(new StringBuilder(id).reverse()).append("Y");
		// Pads the entry to 60 characters from the start of the ID: a 3-character entity gives
		// 3+36+1 = 40, so 20 more are taken. An entity over 23 characters makes the count
		// negative, and substring throws.
		entry.append(id.substring(0, 60 - entry.length()));
		return new ConvertSheet().convert(entry.toString().replace("-", "H"));
	}

	/**
	 * アプリIDの広告ID利用可否フラグが「X」（トラッキング制限なし）の場合true。
	 */
	public static boolean isAdvertisementIdUsagePermissionFromAppId(String appId) {
		// Null, and IDs too short to reach index 39, count as no permission.
		if (appId == null || appId.length() <= AD_FLAG_INDEX) {
			return false;
		}
		return new ConvertSheet().convert(appId).charAt(AD_FLAG_INDEX) == 'X';
	}

	/**
	 * 広告IDが使えない場合、利用可「0」を「2」にする。
	 */
	public static String updateAvailFlgForUnusedAdvertisement(String availFlg) {
		// Any value other than "0", null included, is returned unchanged.
		return "0".equals(availFlg) ? "2" : availFlg;
	}

	/**
	 * すべての項目が選択されている場合true。
	 */
	public static boolean isAnswerSettingInformation(String birthText, int prefCode, int sex, int family, int otherPeople) {
		// -1 marks an unselected choice, and the birth text must be non-empty and not the
		// placeholder.
		return !TextUtils.isEmpty(birthText) && !BIRTH_NOT_SELECTED.equals(birthText)
				&& prefCode != -1 && sex != -1 && family != -1 && otherPeople != -1;
	}

	/**
	 * アンケートの回答が送信済みの場合true（SendDataが送信後に「AvailInitState」を「0」にする）。
	 */
	public static boolean isAnswered(Context context) {
		return "0".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("AvailInitState", ""));
	}
}
