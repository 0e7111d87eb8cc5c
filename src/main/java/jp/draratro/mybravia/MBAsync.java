/*
 * Reads the device's advertising ID on a new background thread and passes the result to a
 * listener. getInstance stores the application context in a static field, replacing it on each
 * call, and returns the one shared instance. getAdIDRequest reads that field when its thread runs,
 * so getInstance must come first. The listener is called on the worker thread, not the UI thread.
 */
package jp.draratro.mybravia;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import jp.draratro.mybravia.debug.Logger;

/**
 * 広告IDを非同期で取得する。
 */
public class MBAsync {

    /**
     * 広告ID取得結果のリスナー
     */
    public interface AdIDListener {
        /**
         * @param adid          広告ID。トラッキング制限時、取得できない場合は空
         * @param optoutflg     広告トラッキング制限
         * @param needsAdidSave 取得できた場合true
         */
        void response(String adid, boolean optoutflg, boolean needsAdidSave);
    }

    private static final MBAsync instance = new MBAsync();

    private static Context context;

    public static MBAsync getInstance(Context context) {
        MBAsync.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 広告IDをUIスレッド外で取得し、結果を必ずリスナーに返す。
     */
    public void getAdIDRequest(final AdIDListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = MBAsync.context;
                String adid = "";
                boolean optout = false;
                // Stays false when Play services is missing or the lookup throws, so the listener
                // then gets ("", false, false); a device with limited tracking yields ("", true,
                // true).
                boolean read = false;
                try {
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        optout = info.isLimitAdTrackingEnabled();
                        // 広告トラッキング制限が無効の場合のみ広告IDを返す
                        if (!optout) {
                            adid = info.getId();
                        }
                        read = true;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                listener.response(adid, optout, read);
            }
        }).start();
    }
}
