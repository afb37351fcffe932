/*
 * Stand-in for Facebook's FacebookCallback (com.facebook), which can't be had here: what a
 * sign-in reports.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
