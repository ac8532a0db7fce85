// Stand-in for Google Play services' GooglePlayServicesUtil: Play services are always present.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The stand-in reports no error, so there is none to recover from. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * Only logs; Play services posts a notification.
     */
    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServicesUtil", "Play services error " + errorCode);
    }
}
