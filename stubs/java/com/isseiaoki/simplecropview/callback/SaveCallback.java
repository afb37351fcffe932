/*
 * Replacement for SimpleCropView's SaveCallback (com.isseiaoki.simplecropview.callback), which is
 * not served: told the Uri the cropped image was written to, or that it could not be written.
 */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {

    void onSuccess(Uri outputUri);

    void onError();
}
