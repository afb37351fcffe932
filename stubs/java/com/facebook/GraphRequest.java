/*
 * Stand-in for Facebook's GraphRequest (com.facebook), which can't be had here: the "me" request
 * answers the fields asked for ("fields" parameter, else id and name) from the account the
 * token was given to, on the main thread, as the real request's callback comes.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mobjAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mobjParameters = new Bundle();

    private GraphRequest(AccessToken objAccessToken, GraphJSONObjectCallback callback) {
        mobjAccessToken = objAccessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mobjParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(readFields(), new GraphResponse());
            }
        });
    }

    /**
     * Copies the asked fields that the account has.
     */
    private JSONObject readFields() {
        JSONObject objAccount = mobjAccessToken.getAccount();
        JSONObject objResult = new JSONObject();
        String strFields = mobjParameters.getString("fields", "id,name");
        try {
            for (String strField : strFields.split(",")) {
                String strName = strField.trim();
                if (objAccount.has(strName)) {
                    objResult.put(strName, objAccount.get(strName));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return objResult;
    }
}
