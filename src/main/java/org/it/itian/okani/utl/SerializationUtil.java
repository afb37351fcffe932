package org.it.itian.okani.utl;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialized object per key, in a file of that name among the app's private files.
 */
public class SerializationUtil {

    public static void writeObject(Context context, String strKey, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier file of the key, so a key holds only the last object
        // written.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(strKey, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * Throws when nothing was written under the key or the file no longer reads back.
     */
    public static Object readObject(Context context, String strKey) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(strKey));
        try {
            // The caller casts the result; a class changed since it was written may fail to read
            // back.
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static boolean removeFile(Context context, String strKey) {
        // False when no file of that key existed or it could not be deleted.
        return context.deleteFile(strKey);
    }
}
