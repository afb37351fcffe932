/*
 * Stand-in for Facebook's AccessToken (com.facebook), which can't be had here: the token of a
 * sign-in made by the LoginManager stand-in, carrying the Graph fields of the handed account.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken sobjCurrentAccessToken;

    private final String mstrToken;
    private final JSONObject mobjAccount;

    /**
     * @param strToken   the token string
     * @param objAccount the Graph fields of the signed-in account ("id", "name", ...)
     */
    public AccessToken(String strToken, JSONObject objAccount) {
        mstrToken = strToken;
        mobjAccount = objAccount;
    }

    public String getToken() {
        return mstrToken;
    }

    /**
     * The Graph fields of the account this token was given to; read by the "me" request.
     */
    JSONObject getAccount() {
        return mobjAccount;
    }

    /**
     * The token of the last successful sign-in, or null when none or after logging out.
     */
    public static AccessToken getCurrentAccessToken() {
        return sobjCurrentAccessToken;
    }

    /**
     * Kept only in memory here; the Facebook SDK also caches it.
     */
    public static void setCurrentAccessToken(AccessToken objAccessToken) {
        sobjCurrentAccessToken = objAccessToken;
    }
}
