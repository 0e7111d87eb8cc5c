/*
 * Stand-in for Google Play services' GoogleApiAvailability: the services count as present only
 * while the advertising-ID stand-in has been given an ID.
 */
package com.google.android.gms.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Only SUCCESS or SERVICE_MISSING ever.
        return AdvertisingIdClient.hasService() ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
