/*
 * Small replacement for SimpleCropView's CropImageView (com.isseiaoki.simplecropview), which is not
 * served: an ImageView whose startCrop crops the centred square of the shown bitmap, scales it to
 * the output width and writes it as a JPEG to the given Uri. It works on the calling thread, so
 * the callbacks come on the thread that asked (the main thread, for a click).
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        SQUARE
    }

    private CropMode mCropMode = CropMode.SQUARE;
    private int mnOutputWidth;
    private int mnCompressQuality = 100;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is kept but never read; the crop is always square.
     */
    public void setCropMode(CropMode cropMode) {
        mCropMode = cropMode;
    }

    /**
     * @param nOutputWidth the width of the written image in pixels; 0 keeps the cropped size
     */
    public void setOutputWidth(int nOutputWidth) {
        mnOutputWidth = nOutputWidth;
    }

    /**
     * @param nCompressQuality the JPEG quality, 0 to 100
     */
    public void setCompressQuality(int nCompressQuality) {
        mnCompressQuality = nCompressQuality;
    }

    /**
     * Crops the shown bitmap to the square of the crop mode and writes it to saveUri (a file://
     * path or a content Uri). With no bitmap shown both callbacks get onError; when the write
     * fails the save callback gets it.
     */
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        if (!(getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) getDrawable()).getBitmap() == null) {
            cropCallback.onError();
            saveCallback.onError();
            return;
        }
        // Always the centred square, where SimpleCropView crops the frame the user placed.
        Bitmap cropped = cropSquare(((BitmapDrawable) getDrawable()).getBitmap());
        cropCallback.onSuccess(cropped);

        try {
            OutputStream out = "file".equals(saveUri.getScheme())
                    ? new FileOutputStream(saveUri.getPath())
                    : getContext().getContentResolver().openOutputStream(saveUri);
            try {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, mnCompressQuality, out)) {
                    throw new IOException("JPEG not written");
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            saveCallback.onError();
            return;
        }
        saveCallback.onSuccess(saveUri);
    }

    /**
     * The centred square of the bitmap, scaled to the output width.
     */
    private Bitmap cropSquare(Bitmap source) {
        int nSide = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - nSide) / 2,
                (source.getHeight() - nSide) / 2, nSide, nSide);
        if (mnOutputWidth > 0 && mnOutputWidth != nSide) {
            square = Bitmap.createScaledBitmap(square, mnOutputWidth, mnOutputWidth, true);
        }
        return square;
    }
}
