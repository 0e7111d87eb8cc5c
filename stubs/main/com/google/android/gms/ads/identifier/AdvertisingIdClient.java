/*
 * Stand-in for Google Play services' advertising-ID client (the real one checks Google's signature
 * on the service, which nothing here can answer). The device has no advertising-ID service until a
 * run or a test calls setDeviceAdvertisingId.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    private static volatile Info deviceInfo;

    /** Gives the device an advertising ID and its limit flag; null takes the service away. */
    public static void setDeviceAdvertisingId(String id, boolean limitAdTracking) {
        deviceInfo = id == null ? null : new Info(id, limitAdTracking);
    }

    public static boolean hasService() {
        return deviceInfo != null;
    }

    /**
     * Ignores the calling thread; the real client throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Info info = deviceInfo;
        if (info == null) {
            throw new IOException("No advertising ID service on this device");
        }
        return info;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
