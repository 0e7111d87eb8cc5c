package jp.draratro.mybravia.data;

import android.database.Cursor;

/**
 * お知らせ履歴のデータクラス<br/>
 */
public class NoticeHistoryData {

    /**
     * Row id from the _id column of the database.
     */
    private int id;

    private String appId;

    private String adId;

    private String apiLevel;

    private String apkVersion;

    /**
     * Kept as a string exactly as stored in the database column.
     */
    private String adOptoutFlg;

    /**
     * idを設定します。
     *
     * @param id id
     */
    public void setId(final int id) {
        this.id = id;
    }

    /**
     * idを取得します。
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * アプリケーションIDを取得します。
     * @return アプリケーションID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * アプリケーションIDを設定します。
     * @param appId アプリケーションID
     */
    public void setAppId(final String appId) {
        this.appId = appId;
    }

    /**
     * 広告IDを取得します。
     * @return 広告ID
     */
    public String getAdid() {
        return adId;
    }

    /**
     * 広告IDを設定します。
     * @param adId 広告ID
     */
    public void setAdid(final String adId) {
        this.adId = adId;
    }

    /**
     * APIレベルを取得します。
     * @return APIレベル
     */
    public String getApiLevel() {
        return apiLevel;
    }

    /**
     * APIレベルを設定します。
     * @param apiLevel APIレベル
     */
    public void setApiLevel(final String apiLevel) {
        this.apiLevel = apiLevel;
    }

    /**
     * APKバージョンを取得します。
     * @return APKバージョン
     */
    public String getApkVersion() {
        return apkVersion;
    }

    /**
     * APKバージョンを設定します。
     * @param apkVersion APKバージョン
     */
    public void setApkVersion(final String apkVersion) {
        this.apkVersion = apkVersion;
    }

    /**
     * 広告無効化フラグを取得します。
     * @return 広告無効化フラグ
     */
    public String getAdOptoutFlg() {
        return adOptoutFlg;
    }

    /**
     * 広告無効化フラグを設定します。
     * @param adOptoutFlg 広告無効化フラグ
     */
    public void setAdOptoutFlg(final String adOptoutFlg) {
        this.adOptoutFlg = adOptoutFlg;
    }

    /**
     * データベースから取得したデータをNoticeHistoryData Objectに設定します。<br/>
     * @param cursor DBカーソル
     */
    public void setAllDataFromCursor(final Cursor cursor) {
        // Reads the row at the cursor's current position; every column named here must exist in
        // the query, otherwise getColumnIndex returns -1 and the read fails.
        setId(cursor.getInt(cursor.getColumnIndex("_id")));
        setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
        setAdid(cursor.getString(cursor.getColumnIndex("adid")));
        setApiLevel(cursor.getString(cursor.getColumnIndex("api_level")));
        setApkVersion(cursor.getString(cursor.getColumnIndex("apk_version")));
        setAdOptoutFlg(cursor.getString(cursor.getColumnIndex("ad_optout_flg")));
    }
}
