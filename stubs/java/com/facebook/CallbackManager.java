/*
 * Stand-in for Facebook's CallbackManager (com.facebook), which can't be had here. The sign-in
 * stand-in answers the LoginButton's callback at once, without starting an activity, so no
 * activity result is ever meant for this manager.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return true when the result belonged to a Facebook request; never the case here
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
