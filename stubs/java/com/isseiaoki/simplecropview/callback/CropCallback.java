/*
 * Replacement for SimpleCropView's CropCallback (com.isseiaoki.simplecropview.callback), which is
 * not served: told the cropped bitmap, or that there was nothing to crop.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError();
}
