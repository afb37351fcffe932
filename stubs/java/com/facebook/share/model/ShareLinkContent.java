/*
 * Stand-in for Facebook's ShareLinkContent (com.facebook.share.model), which can't be had here:
 * the link, title, description and image of a share.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final String mstrContentTitle;
    private final String mstrContentDescription;
    private final Uri mobjContentUrl;
    private final Uri mobjImageUrl;

    private ShareLinkContent(Builder builder) {
        mstrContentTitle = builder.mstrContentTitle;
        mstrContentDescription = builder.mstrContentDescription;
        mobjContentUrl = builder.mobjContentUrl;
        mobjImageUrl = builder.mobjImageUrl;
    }

    public String getContentTitle() {
        return mstrContentTitle;
    }

    public String getContentDescription() {
        return mstrContentDescription;
    }

    public Uri getContentUrl() {
        return mobjContentUrl;
    }

    public Uri getImageUrl() {
        return mobjImageUrl;
    }

    public static final class Builder {

        private String mstrContentTitle;
        private String mstrContentDescription;
        private Uri mobjContentUrl;
        private Uri mobjImageUrl;

        public Builder setContentTitle(String strContentTitle) {
            mstrContentTitle = strContentTitle;
            return this;
        }

        public Builder setContentDescription(String strContentDescription) {
            mstrContentDescription = strContentDescription;
            return this;
        }

        public Builder setContentUrl(Uri objContentUrl) {
            mobjContentUrl = objContentUrl;
            return this;
        }

        public Builder setImageUrl(Uri objImageUrl) {
            mobjImageUrl = objImageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
