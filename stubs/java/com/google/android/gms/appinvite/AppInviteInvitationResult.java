/*
 * Stand-in for Google Play services' AppInviteInvitationResult (com.google.android.gms.appinvite),
 * which can't be had here: the status of an invitation lookup and the invitation's intent.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class AppInviteInvitationResult {

    private final Status mobjStatus;
    private final Intent mobjInvitationIntent;

    AppInviteInvitationResult(Status objStatus, Intent objInvitationIntent) {
        mobjStatus = objStatus;
        mobjInvitationIntent = objInvitationIntent;
    }

    public Status getStatus() {
        return mobjStatus;
    }

    /**
     * The invitation's intent, or null when there is no invitation.
     */
    public Intent getInvitationIntent() {
        return mobjInvitationIntent;
    }
}
