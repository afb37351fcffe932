/*
 * Stand-in for Google Play services' GoogleSignInApi (com.google.android.gms.auth.api.signin),
 * which can't be had here. It signs in no one by itself: a test (or the start) hands it an
 * account with handAccount. The sign-in intent then carries that account in its extras; the host
 * answers the started activity with that intent as the result data, and the result read from it
 * is a success with that account. Without a handed account, or with no result data (a cancelled
 * sign-in), the result is not a success.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PHOTO_URL = "photoUrl";

    private static GoogleSignInAccount sobjAccount;

    /**
     * Hands the account that the next sign-ins give; a null id takes it back. The photo URL may
     * be null.
     */
    public static void handAccount(String strId, String strDisplayName, String strEmail, String strPhotoUrl) {
        sobjAccount = strId == null ? null : new GoogleSignInAccount(strId, strDisplayName, strEmail, strPhotoUrl);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent signInIntent = new Intent(ACTION_SIGN_IN);
        if (sobjAccount != null) {
            signInIntent.putExtra(EXTRA_ID, sobjAccount.getId());
            signInIntent.putExtra(EXTRA_DISPLAY_NAME, sobjAccount.getDisplayName());
            signInIntent.putExtra(EXTRA_EMAIL, sobjAccount.getEmail());
            signInIntent.putExtra(EXTRA_PHOTO_URL, sobjAccount.getPhotoUrl() == null ? null : sobjAccount.getPhotoUrl().toString());
        }
        return signInIntent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_PHOTO_URL)));
    }
}
