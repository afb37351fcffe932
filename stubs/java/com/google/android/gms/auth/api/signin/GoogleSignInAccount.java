/*
 * Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin),
 * which can't be had here: the account of a successful sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mstrId;
    private final String mstrDisplayName;
    private final String mstrEmail;
    private final Uri mobjPhotoUrl;

    GoogleSignInAccount(String strId, String strDisplayName, String strEmail, String strPhotoUrl) {
        mstrId = strId;
        mstrDisplayName = strDisplayName;
        mstrEmail = strEmail;
        mobjPhotoUrl = strPhotoUrl == null ? null : Uri.parse(strPhotoUrl);
    }

    public String getId() {
        return mstrId;
    }

    public String getDisplayName() {
        return mstrDisplayName;
    }

    public String getEmail() {
        return mstrEmail;
    }

    /**
     * The account's photo, or null when it has none.
     */
    public Uri getPhotoUrl() {
        return mobjPhotoUrl;
    }
}
