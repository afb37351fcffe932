/*
 * Stand-in for Google Play services' AppInviteApi (com.google.android.gms.appinvite), which can't
 * be had here. An invitation is there only when a test (or the start) hands one with
 * handInvitation; the next getInvitation reports it once, as a success whose invitation intent
 * carries the deep link. Otherwise the result's status is not a success.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    private static String sstrDeepLink;

    /**
     * Hands the deep link of a pending invitation; null takes it back.
     */
    public static void handInvitation(String strDeepLink) {
        sstrDeepLink = strDeepLink;
    }

    /**
     * The app only asks with autoLaunchDeepLink false, so the stand-in launches nothing.
     */
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                  boolean autoLaunchDeepLink) {
        AppInviteInvitationResult result;
        if (sstrDeepLink == null) {
            result = new AppInviteInvitationResult(new Status(false), null);
        } else {
            result = new AppInviteInvitationResult(new Status(true),
                    new Intent(Intent.ACTION_VIEW, Uri.parse(sstrDeepLink)));
            sstrDeepLink = null;
        }
        return new PendingResult<AppInviteInvitationResult>(result);
    }
}
