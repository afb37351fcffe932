/*
 * Stand-in for Facebook's ShareDialog (com.facebook.share.widget), which can't be had here: showing
 * it keeps what it was asked to share, for a test to read with getLastSharedContent.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static ShareLinkContent sobjLastSharedContent;

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        sobjLastSharedContent = content;
    }

    /**
     * What the last shown dialog was asked to share, or null when none was shown.
     */
    public static ShareLinkContent getLastSharedContent() {
        return sobjLastSharedContent;
    }
}
