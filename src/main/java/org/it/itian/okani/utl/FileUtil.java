package org.it.itian.okani.utl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtil
{

    /**
     * method to check the existence of file with the name in the specified path
     *
     * @param filePathString - path of the file
     * @return result - if the file exist true else false
     */
    public static boolean checkFileExistence(String filePathString) {
        boolean result = false;
        File f = new File(filePathString);
        if (f.exists())
            result = true;

        return result;
    }

    /**
     * Returns false both when the file is absent and when an error occurs; errors are only
     * printed.
     */
    public static boolean fileDelete(String strFilePath)
    {
        boolean blnReturnValue = false;
        try
        {
            File objFile = new File(strFilePath);
            if (objFile.exists())
            {
                blnReturnValue = objFile.delete();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return blnReturnValue;
    }

    /**
     * @param contentURI Image Path URI
     * @param objContext Application Context
     * @return boolean
     */
    public static boolean deleteImageFromGallery(Uri contentURI, Context objContext) {
        boolean blnReturnValue = false;

        ContentResolver cr = objContext.getContentResolver();
        int intRowsDeleted = cr.delete(contentURI, null, null);
        // Zero rows deleted still counts as success, so the result is true whenever delete
        // returns.
        if (intRowsDeleted >= 0) {
            blnReturnValue = true;
        }
        return blnReturnValue;
    }

    public static String getRealPathFromURI(Uri contentURI, Context objContext) {
        Cursor cursor;
        String[] proj;

        String path = null;
        int column_index;

        proj = new String[]{MediaStore.Images.Media.DATA};
        cursor = objContext.getContentResolver().query(contentURI, proj, null, null, null);
        // No cursor, or a cursor with no row, gives no path.
        if (cursor != null && cursor.moveToFirst()) {
            column_index = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }

        return path;
    }

    public static void removeImage(int id, Context mContext)
    {
        ContentResolver cr = mContext.getContentResolver();
        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{Long.toString(id)});
    }
}
