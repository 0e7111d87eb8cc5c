/*
 * Keeps a few app settings in the default SharedPreferences behind one shared instance: a random
 * UUID made on first read, a clear-all timestamp and two integer intervals. from(context) binds
 * the preferences and must be called before any getter or setter. Unset values read back as 0, and
 * each setter writes with commit() and then logs the new value.
 */
package jp.draratro.mybravia;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.draratro.mybravia.debug.Logger;

/**
 * 値の保存・取得クラス
 */
public final class SaveData {
    /** 唯一インスタンス */
    private static final SaveData instance = new SaveData();

    /** SharedPreferences */
    private static SharedPreferences sharedPreferences;

    /** KEY_UUID */
    private static final String UUID = "uuid";

    /** KEY_CLEAR_ALL */
    private static final String CLEAR_ALL = "clearAll";

    /** KEY_INTERVAL */
    private static final String INTERVAL = "interval";

    /** KEY_ENGAGEMENT_INTERVAL */
    private static final String ENGAGEMENT_INTERVAL = "engagementnterval";

    /**
     * コンストラクタ
     */
    private SaveData() {
    }

    /**
     * インスタンスを取得
     *
     * @param context
     * @return
     */
    public static SaveData from(Context context) {
        // Each call rebinds the static preferences to this context's default store but returns the
        // same single instance, so every getter and setter uses the store from the latest call.
        SaveData.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return SaveData.instance;
    }

    /**
     * UUIDを取得
     *
     * @return
     */
    public String getUuid() {
        // A missing key yields the "" default, which the next check treats as "not created yet".
        String uuid = SaveData.sharedPreferences.getString(SaveData.UUID, "");

        if (uuid == null || uuid.equals(""))
        {
            uuid = java.util.UUID.randomUUID().toString();
            // commit() writes synchronously, so a later getUuid() in this process reads this same
            // value instead of making a new one.
            sharedPreferences.edit().putString(SaveData.UUID, uuid).commit();
            Logger.d("create uuid=" + uuid);
        }

        return uuid;
    }

    /**
     * clearall日付を取得
     *
     * @return clearall日付
     */
    public long getClearAll() {
        // Returns 0 when setClearAll has never been called.
        return SaveData.sharedPreferences.getLong(SaveData.CLEAR_ALL,0);
    }

    /**
     * clearall日付を設定
     * @param date
     */
    public void setClearAll(long date) {
        SaveData.sharedPreferences.edit().putLong(SaveData.CLEAR_ALL, date).commit();
        Logger.d("set clearAll="+date);
    }

    /**
     * 情報取得・計測間隔を取得する
     * @return 情報取得・計測間隔
     */
    public int getInterval() {
        // Both interval getters return 0 when the value was never set, so callers cannot tell
        // "unset" from an explicit 0.
        return SaveData.sharedPreferences.getInt(SaveData.INTERVAL, 0);
    }

    /**
     * 情報取得・計測間隔を設定する
     * @param interval 情報取得・計測間隔
     */
    public void setInterval(int interval) {
        SaveData.sharedPreferences.edit().putInt(SaveData.INTERVAL, interval).commit();
        Logger.d("set interval="+interval);
    }

    /**
     * engagementIntervalを取得する
     * @return engagementInterval
     */
    public int getEngagementInterval() {
        return SaveData.sharedPreferences.getInt(SaveData.ENGAGEMENT_INTERVAL, 0);
    }

    /**
     * engagementIntervalを設定する
     * @param engagementInterval engagementInterval
     */
    public void setEngagementInterval(int engagementInterval) {
        SaveData.sharedPreferences.edit().putInt(SaveData.ENGAGEMENT_INTERVAL, engagementInterval).commit();
        Logger.d("set engagementInterval="+engagementInterval);
    }

}
