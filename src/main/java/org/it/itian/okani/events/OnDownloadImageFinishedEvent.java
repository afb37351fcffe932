/*
 * Wraps one downloaded bitmap so it can be passed along as an event.
 */
package org.it.itian.okani.events;

import android.graphics.Bitmap;

/**
 * Carries a bitmap that finished downloading.
 */
public class OnDownloadImageFinishedEvent {
    private Bitmap mBitmap;

    public OnDownloadImageFinishedEvent(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
