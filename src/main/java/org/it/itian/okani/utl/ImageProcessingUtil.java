package org.it.itian.okani.utl;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.it.itian.okani.OkaniApplication;

/**
 * Saves bitmaps as JPEG files in the app's image folder.
 */
public class ImageProcessingUtil {

    /**
     * Writes the bitmap to OkaniApplication.getImageFullPath(name) at the given JPEG quality
     * (0-100); returns false when the file could not be written.
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, String strImageName, int quality) {
        boolean blnReturnValue = false;
        try {
            FileOutputStream out = new FileOutputStream(OkaniApplication.getImageFullPath(strImageName));
            try {
                // compress returns false when the bitmap cannot be encoded; the stream is closed
                // either way.
                blnReturnValue = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            // Failures are printed, not thrown; the result stays false unless compress had already
            // succeeded.
            ex.printStackTrace();
        }
        return blnReturnValue;
    }
}
