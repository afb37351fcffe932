/*
 * Stand-in for Google Play services' GoogleSignInResult (com.google.android.gms.auth.api.signin),
 * which can't be had here: a sign-in's outcome, a success only when it carries an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount mobjSignInAccount;

    GoogleSignInResult(GoogleSignInAccount objSignInAccount) {
        mobjSignInAccount = objSignInAccount;
    }

    public boolean isSuccess() {
        return mobjSignInAccount != null;
    }

    /**
     * The signed-in account, or null when the sign-in failed.
     */
    public GoogleSignInAccount getSignInAccount() {
        return mobjSignInAccount;
    }
}
