/*
 * Removes one media Uri through the content resolver, going through the user's confirmation where
 * the platform requires it. setContext must run before deleteMedia, or the activity is null; the
 * launcher's callback receives the outcome of the system dialog.
 */
package app.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.Collections;

/**
 * Deletes a media item that the app may not delete itself by asking the system: the user's answer
 * comes back to the launcher's callback.
 */
public class MediaDeleter {

    private Activity activity;

    public static MediaDeleter newInstance() {
        return new MediaDeleter();
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void deleteMedia(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uri) {
        // API 30 and later always ask the user through a delete request; on API 29 a direct delete
        // is tried first and the recoverable exception supplies the dialog; below 29 neither
        // branch runs.
        if (Build.VERSION.SDK_INT >= 30) {
            PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            launcher.launch(new IntentSenderRequest.Builder(request.getIntentSender()).build());
        } else if (Build.VERSION.SDK_INT == 29) {
            try {
                activity.getContentResolver().delete(uri, null, null);
            } catch (RecoverableSecurityException e) {
                launcher.launch(new IntentSenderRequest.Builder(e.getUserAction().getActionIntent().getIntentSender()).build());
            }
        }
    }
}
