/*
 * Stand-in for Facebook's LoginButton (com.facebook.login.widget), which can't be had here: a
 * button whose click signs in through the LoginManager stand-in and reports to the callback
 * registered on it, at once (no sign-in activity is started, so the CallbackManager is only
 * kept by the caller).
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    LoginManager.getInstance().logIn(mCallback);
                }
            }
        });
    }

    /**
     * The stand-in's accounts grant every field they hold, so the permissions are not kept.
     */
    public void setReadPermissions(String... permissions) {
    }

    /**
     * The CallbackManager is ignored here; the SDK routes the sign-in result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
