/*
 * Stand-in for Facebook's LoginManager (com.facebook.login), which can't be had here. It signs in
 * no one by itself: a test (or the start) hands it an account with handAccount; a sign-in then
 * succeeds with a fresh token for that account, and is cancelled while no account is handed.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LoginManager {

    private static LoginManager sobjInstance;
    private static JSONObject sobjAccount;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sobjInstance == null) {
            sobjInstance = new LoginManager();
        }
        return sobjInstance;
    }

    /**
     * Hands the account that the next sign-ins give; a null id takes it back. The e-mail and
     * photo URL may be null when the account has none.
     */
    public static void handAccount(String strId, String strName, String strEmail, String strPhotoUrl) {
        if (strId == null) {
            sobjAccount = null;
            return;
        }
        try {
            JSONObject objAccount = new JSONObject();
            objAccount.put("id", strId);
            objAccount.put("name", strName);
            objAccount.putOpt("email", strEmail);
            if (strPhotoUrl != null) {
                objAccount.put("picture", new JSONObject().put("data", new JSONObject().put("url", strPhotoUrl)));
            }
            sobjAccount = objAccount;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Signs in the handed account and reports it to the callback, or reports a cancelled
     * sign-in when no account was handed.
     */
    public void logIn(FacebookCallback<LoginResult> callback) {
        if (sobjAccount == null) {
            callback.onCancel();
            return;
        }
        AccessToken objAccessToken = new AccessToken(UUID.randomUUID().toString(), sobjAccount);
        AccessToken.setCurrentAccessToken(objAccessToken);
        // The callback is reported at once here; the SDK reports it only after its login activity
        // returns through the CallbackManager.
        callback.onSuccess(new LoginResult(objAccessToken));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
