/*
 * Stand-in for Facebook's LoginResult (com.facebook.login), which can't be had here: the token of
 * a successful sign-in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mobjAccessToken;

    LoginResult(AccessToken objAccessToken) {
        mobjAccessToken = objAccessToken;
    }

    public AccessToken getAccessToken() {
        return mobjAccessToken;
    }
}
