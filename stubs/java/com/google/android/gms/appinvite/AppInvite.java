/*
 * Stand-in for Google Play services' AppInvite (com.google.android.gms.appinvite), which can't be
 * had here: the invite API a GoogleApiClient is built with, and the invitation calls.
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {

    public static final Api<Void> API = new Api<Void>();

    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }
}
