/*
 * Stand-in for Firebase's FirebaseCrash (com.google.firebase.crash), which is not served: a
 * report is written to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported", throwable);
    }
}
