/*
 * Builds notifications from one shared builder that sets the icon, texts, auto-cancel, high
 * priority and tap intent. Each is posted under a fixed id, and the channel is created on first
 * use on Android 8 and later. Because the id is constant, each post replaces the previous
 * notification rather than adding another. The picture variant fetches its image itself and falls
 * back to the text variant when it cannot get one.
 */
package app.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yourname.pub.camera.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Posts the push messages as notifications that open the given intent, on the app's channel.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "name_art_push";
    public static final int NOTIFICATION_ID = 100;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /** A text notification. */
    public void showNotification(String title, String message, Intent intent) {
        // BigTextStyle lets a long message expand beyond the single line of content text.
        notify(builder(title, message, intent).setStyle(new NotificationCompat.BigTextStyle().bigText(message)));
    }

    /** A notification with the picture at imageUrl; a text one when the picture can't be had. */
    public void showNotificationWithImage(String title, String message, Intent intent, String imageUrl) {
        Bitmap picture = null;
        // Reads the image on the calling thread; try-with-resources closes the stream whether or
        // not the read succeeds.
        try (InputStream in = new URL(imageUrl).openStream()) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (picture == null) {
            showNotification(title, message, intent);
            return;
        }
        // The picture is used both as the large icon and as the expanded image, with the message
        // as the summary beneath it.
        notify(builder(title, message, intent).setLargeIcon(picture)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message)));
    }

    public void playNotificationSound() {
        try {
            // Plays the user's default notification tone directly; a null ringtone or any
            // exception results in no sound.
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True unless a foreground process of this app is running. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a foreground-importance process whose package list includes this app
                // counts; visible or service importance is treated as background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    private NotificationCompat.Builder builder(String title, String message, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means that for intents that compare equal, the
        // newest extras replace the older ones in the single PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent);
    }

    private void notify(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. The channel is created once with high importance, so
        // later changes to its name or importance here do not alter an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
