package jp.draratro.mybravia.define;

/**
 * プリファレンスのパラメータを管理
 */
public class PreferenceParam {

	/** 施策ID */
	public final static String PREFERENCES_KEY_OBS_COOP_LIST = "PREFERENCES_KEY_OBS_COOP_LIST";
	/** 通知施策ID */
	public final static String PREFERENCES_KEY_NOTICE_OBS_COOP_LIST = "PREFERENCES_KEY_NOTICE_OBS_COOP_LIST";
	/** 通知インターバル */
	public final static String PREFERENCES_KEY_NOTICE_INTERVAL = "PREFERENCES_KEY_NOTICE_INTERVAL";
	/** チャンネルID */
	public final static String PREFERENCES_KEY_CHANEL_ID = "PREFERENCES_KEY_CHANEL_ID";

	/**  後でみるID  **/
	public final static String PREFERENCES_KEY_WATCH_NEXT_ID_LIST = "PREFERENCES_KEY_WATCH_NEXT_ID_LIST";
	/**  次に追加する後でみるID  **/
	public final static String PREFERENCES_KEY_ADD_WATCH_NEXT_ID_LIST = "PREFERENCES_KEY_ADD_WATCH_NEXT_ID_LIST";
	/**  次に削除する後でみるID  **/
	public final static String PREFERENCES_KEY_REMOVE_ADD_WATCH_NEXT_DATE = "PREFERENCES_KEY_REMOVE_ADD_WATCH_NEXT_DATE";
	/**  チャンネルプログラムID  **/
	public final static String PREFERENCES_KEY_CHANNEL_PROGRAM_ID_LIST = "PREFERENCES_KEY_CHANNEL_PROGRAM_ID_LIST";
	/**  起動回数  **/
	public final static String PREFERENCES_KEY_APP_LAUNCH = "PREFERENCES_KEY_APP_LAUNCH";
	/**  初期ダイアログのスキップ用ボタンを連打した回数  **/
	public final static String PREFERENCES_KEY_FIRST_OPEN_DIALOG_COUNT = "PREFERENCES_KEY_FIRST_OPEN_DIALOG_COUNT";
	/**  広告識別子を保存  **/
	public final static String PREFERENCES_KEY_AD_ID = "PREFERENCES_KEY_AD_ID";
	/**  広告のオプトアウト/オプトインフラグ  **/
	public final static String PREFERENCES_KEY_AD_OPTOUT_FLG = "PREFERENCES_KEY_AD_OPTOUT_FLG";
	/**  リカバリーJsonデータがクリアされた際のフラグ **/
	public final static String PREFERENCES_KEY_RECOVERY_JSON_EMPTY= "PREFERENCES_KEY_RECOVERY_JSON_EMPTY";
	/**  デフォルトUserAgent  **/
	public final static String PREFERENCES_KEY_DEFAULT_USER_AGENT = "PREFERENCES_KEY_DEFAULT_USER_AGENT";

	/** アプリのバージョンを保持 */
	public final static String PREFERENCES_KEY_APP_VERSION = "PREFERENCES_KEY_APP_VERSION";

	/**
	 * 初期化が完了しているかをチェック
	 */
	public final static String PREFERENCES_KEY_INIT_STATE = "InitState";

	/**
	 * User agreementの判別
	 */
	public final static String PREFERENCES_KEY_AVAIL_STATE = "AvailState";
	/**
	 * 初期ダイアログ表示が完了しているかをチェック
	 */
	public final static String PREFERENCES_KEY_AVAIL_INITIAL_DISPLAY_COMPLETE = "AvailInitialDisplayComplete";
	/**
	 * Term Of Serviceへの同意状態を保持するためのキー
	 */
	public final static String PREFERENCES_KEY_TERM_OF_SERVICE_FLG = "TERM_OF_SERVICE_FLG";
	/**  全検索に使用の検索データ  **/
	public final static String PREFERENCES_KEY_GLOBAL_SEARCH_DATA = "PREFERENCES_KEY_GLOBAL_SEARCH_DATA";
}
