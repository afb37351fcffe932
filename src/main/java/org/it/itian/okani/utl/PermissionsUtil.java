package org.it.itian.okani.utl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the external-storage permission that the app's images need.
 */
public class PermissionsUtil {

    /**
     * The request code that the activity's onRequestPermissionsResult receives for this request.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 123;

    /**
     * Returns whether the permission is held; when it is not and the context is an activity, the
     * user is asked for it, and the caller's action is left for the next try.
     */
    public static boolean checkPermission(Context context) {
        String strPermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean blnGranted = ContextCompat.checkSelfPermission(context, strPermission)
                == PackageManager.PERMISSION_GRANTED;
        // Only an activity can show the request dialog; for any other context the answer is simply
        // false.
        if (!blnGranted && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{strPermission},
                    REQUEST_EXTERNAL_STORAGE);
        }
        // Still false right after asking: the user's answer arrives later, through the activity.
        return blnGranted;
    }
}
