/*
 * Stand-in for Facebook's FacebookSdk (com.facebook), which can't be had here: initialising it
 * only keeps the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sobjApplicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sobjApplicationContext = context.getApplicationContext();
    }

    /**
     * The context kept by sdkInitialize, or null before it.
     */
    public static Context getApplicationContext() {
        return sobjApplicationContext;
    }
}
