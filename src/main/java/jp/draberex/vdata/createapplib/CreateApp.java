/*
 * Builds an app ID string from a three-byte entity ID and the device's advertising ID on a
 * separate worker thread, then hands the outcome to callbacks the caller supplies. getAppId stores
 * the two listeners in fields and starts the worker. The worker checks Google Play services, reads
 * the advertising ID, and assembles the entity ID, the reversed ad ID, a tracking flag and an
 * ad-ID prefix. It then runs ConvertSheet over the whole string. Rejected input is reported as
 * onResult(null), and exceptions go to onError with their message.
 */
package jp.draberex.vdata.createapplib;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.logging.Logger;

public class CreateApp implements IdCallback, ErrorIdCallback {
    private static final String TAG = "CreateApp";

    public IdCallback mListener;
    public ErrorIdCallback mErrorListener;

    public void getAppId(Context context, String entityId, IdCallback listener, ErrorIdCallback errorListener) {

        // The worker reads these fields at the moment it reports. Calling getAppId again before an
        // earlier thread finishes therefore sends the earlier result to the newer listeners.
        this.mListener = listener;
        this.mErrorListener = errorListener;

        getAdIdInfo(context, entityId);
    }

    public void getAdIdInfo(final Context appContext, final String entityId) {
        // Both callbacks run on this new thread, not on the caller's thread, so listeners that
        // touch views have to switch threads themselves.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            try {
                // The entity ID must be exactly three bytes in UTF-8: three ASCII characters pass,
                // while "abé" (four bytes) fails. A null ID throws here and is reported through
                // onError.
                if (3 == entityId.getBytes("UTF-8").length) {

                    final int servicecheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
                    if (servicecheck != ConnectionResult.SUCCESS) {

                        String msg;

                        switch (servicecheck) {
                            case ConnectionResult.SERVICE_MISSING:
                                msg = "SERVICE_MISSING";
                                break;
                            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                                msg = "SERVICE_VERSION_UPDATE_REQUIRED";
                                break;
                            case ConnectionResult.SERVICE_DISABLED:
                                msg = "SERVICE_DISABLED";
                                break;
                            case ConnectionResult.SERVICE_INVALID:
                                msg = "SERVICE_INVALID";
                                break;
                            case ConnectionResult.SERVICE_UPDATING:
                                msg = "SERVICE_UPDATING";
                                break;
                            default:
                                msg = String.valueOf(servicecheck);

                        }

                        // The failure name is carried as the exception message, so onError
                        // receives, for example, "SERVICE_MISSING" or the raw code number.
                        throw new Exception(msg);
                    }

                    AdvertisingIdClient.Info adinfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    String adId = adinfo.getId();

                    if (adId.isEmpty() == true) {

                        mListener.onResult(null);
                        Logger.getLogger("Log").severe("CreateApp[E002]");
                        return;
                    }

                    if (57 < adId.length()) {
                        Logger.getLogger("Log").severe("CreateApp[E003]");

                        mListener.onResult(null);
                        return;
                    }

                    //AdIDを反転させる処理を実装する
                    StringBuilder entry = new StringBuilder();

                    entry.append(entityId);

                    entry.append((new StringBuffer(adId)).reverse().toString());

                    if (adinfo.isLimitAdTrackingEnabled() == false) {
                        entry.append("X");
                    } else {
                        entry.append("Y");
                    }

                    // This pads the entry to 60 characters with the start of the ad ID. For a
                    // 36-character ID the entry is 3 + 36 + 1 = 40 long, so adId.substring(0, 20)
                    // is appended.
                    entry.append(adId.substring(0, 57 + 3 - (entry.length())));

                    String temp = entry.toString();

                    // AdIdに含まれる"-"は、"H"に置換する
                    temp = temp.replace("-", "H");

                    // 文字列の中の数字とアルファベットの順番を入れ替える処理
                    ConvertSheet convert = new ConvertSheet();
                    // This runs after the dash replacement, so each dash ends up as "U". The flag
                    // "X" or "Y" ends up as "K" or "L".
                    temp = convert.convert(temp);

                    mListener.onResult(temp);

                } else {
                    Logger.getLogger("Log").severe("CreateApp[E001]");

                    mListener.onResult(null);
                }
            } catch (Exception ex) {
                mErrorListener.onError(ex.getMessage());
            }

        }
    });

        thread.start();


    }

    class CatchException implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            // Only the message is passed on, just as the worker's catch block does.
            mErrorListener.onError(ex.getMessage());

        }
    }

    /**
     * Empty; results reach the caller through mListener, not through this class's own callback
     * methods.
     */
    @Override
    public void onResult(String appId) {

    }

    @Override
    public void onError(String ex) {

    }
}
