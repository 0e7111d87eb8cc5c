/*
 * Groups app-wide constants as enums: preference keys that carry their stored key text, integer
 * values for the initialization state, and dialog tags. The first six PrefKey strings equal the
 * same-named PreferenceParam constants, so either can read the same preference. toMBDialogTag maps
 * a tag string back to its constant and falls back to NOT_TAG.
 */
package jp.draratro.mybravia.define;

/**
 * MBConstants.
 *
 * MyBraviaアプリ内で使用する定数を定義
 *
 */
public class MBConstants {

	/***************************
	 * Preferences関連
	 ***************************/

	/* Preference Key */
	public enum PrefKey{
		PREFERENCES_KEY_APP_VERSION("PREFERENCES_KEY_APP_VERSION"),
		/** 初期化が完了しているかをチェック */
		PREFERENCES_KEY_INIT_STATE("InitState"),
		/** User agreementの判別 */
		PREFERENCES_KEY_AVAIL_STATE("AvailState"),
		/** 初期ダイアログ表示が完了しているかをチェック */
		PREFERENCES_KEY_AVAIL_INITIAL_DISPLAY_COMPLETE("AvailInitialDisplayComplete"),
		/** Term Of Serviceへの同意状態を保持するためのキー */
		PREFERENCES_KEY_TERM_OF_SERVICE_FLG("TERM_OF_SERVICE_FLG"),
		/** 全検索に使用の検索データ */
		PREFERENCES_KEY_GLOBAL_SEARCH_DATA("PREFERENCES_KEY_GLOBAL_SEARCH_DATA"),

		/** ダイアログ最終表示日 */
		PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY("PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY"),
		/** ダイアログ最終表示日バックアップ */
		PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY_BACKUP("PREFERENCES_KEY_DATE_DIALOG_LAST_DISPLAY_BACKUP")
		;

		/**
		 * This text, not name(), is the real preference key, so PREFERENCES_KEY_INIT_STATE is
		 * stored under "InitState".
		 */
		private final String text;

		/**
		 * コンストラクタ
		 * @param text
		 */
		private PrefKey(String text){
			this.text = text;
		}

		/**
		 * 列挙子の値を取得して返す。
		 * @param なし
		 * @return text
		 */
		public String getString(){
			return text;
		}
	}

	/* Preference Value（Int型） */
	public enum PrefInitStateParam{
		PREFERENCE_INIT(0),
		PREFERENCE_BOOTED(1)
		;

		private final int state;

		/**
		 * コンストラクタ
		 * @param state
		 */
		private PrefInitStateParam(int state){
			this.state = state;
		}
		/**
		 * 列挙子の値を取得して返す。
		 * @param なし
		 * @return state
		 */
		public int getInt(){
			return state;
		}
	}

	/***************************
	 * ダイアログ共通
	 ***************************/

	public enum MBDialogTag {
		menuDialog,
		/**アンケート*/
		questionDialog,
		availDialog,
		introDialog,
		NOT_TAG,
		noticeSettingDialog,
		;
		public static MBDialogTag toMBDialogTag(String tag) {
			// Matching compares toString, which for this enum is the constant name, and is
			// case-sensitive. "questionDialog" maps to questionDialog, while "QuestionDialog",
			// null or any unknown string yields NOT_TAG.
			MBDialogTag e=null,enums[];
			enums= MBDialogTag.values();
			for(MBDialogTag aE:enums){
				if(aE.toString().equals(tag)){
					e=aE;
					break;
				}
			}
			if(null==e){
				e=NOT_TAG;
			}
			return e;
		}
	}
}
