/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api), which can't be
 * had here: whether a call succeeded.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final boolean mblnSuccess;

    public Status(boolean blnSuccess) {
        mblnSuccess = blnSuccess;
    }

    public boolean isSuccess() {
        return mblnSuccess;
    }
}
