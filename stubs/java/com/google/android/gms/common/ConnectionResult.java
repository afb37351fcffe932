/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which can't
 * be had here: what a failed connection reports. The stand-in's clients never fail to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private ConnectionResult() {
    }
}
