// Stand-in for Fabric Crashlytics (com.crashlytics.android, no longer served): exceptions are only
// written to the local log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Exception e) {
        Log.e(TAG, "logged exception", e);
    }
}
