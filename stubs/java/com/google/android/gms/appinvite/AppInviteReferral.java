/*
 * Stand-in for Google Play services' AppInviteReferral (com.google.android.gms.appinvite), which
 * can't be had here: reads the deep link of an invitation intent.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent intent) {
        return intent.getDataString();
    }
}
