/*
 * Picks the image-reading permission for the device's API level and, when it is missing, asks for
 * it and returns false.
 */
package app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the storage permission that the gallery and my creations need.
 */
public class PermissionHelper {

    public static boolean checkStoragePermission(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with request code
        // 1; this call does not wait for it.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }
}
