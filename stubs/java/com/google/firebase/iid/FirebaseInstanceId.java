/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which can't be had here:
 * its token is the one last handed with handToken, null when none was.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sobjInstance = new FirebaseInstanceId();
    private static String sstrToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sobjInstance;
    }

    /**
     * Hands the token the service refreshed to; null takes it back.
     */
    public static void handToken(String strToken) {
        sstrToken = strToken;
    }

    public String getToken() {
        return sstrToken;
    }
}
