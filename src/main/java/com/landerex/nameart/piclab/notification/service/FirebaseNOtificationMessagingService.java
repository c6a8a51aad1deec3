/*
 * Receives push messages as a messaging service and turns them into in-app broadcasts, stored
 * preferences and system notifications. onMessageReceived ignores any message whose data carries a
 * songly_image key. Otherwise it forwards a notification body to foreground listeners through
 * broadcastPushMessage and passes the data payload to handlePushData. handlePushData reads a
 * nested data object. While the app is in the foreground it only broadcasts, plays a sound and
 * stores update info; in the background it either runs the static update check or shows a plain or
 * image notification. onNewToken saves the token in shared preferences and announces it locally.
 */
package com.landerex.nameart.piclab.notification.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.notification.NotificationHelper;
import app.utils.Logger;
import app.utils.PrefsManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landerex.nameart.piclab.activity.SplashActivity;
import com.yourname.pub.camera.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseNOtificationMessagingService extends FirebaseMessagingService {

    /**
     * Within this class only showBigImageNotification and showPlainNotification set and use it,
     * and each call replaces it with a new helper.
     */
    public NotificationHelper notificationHelper;

    /**
     * Posts an update notification whose tap opens the app's store listing, preferring the market:
     * scheme and falling back to the web store page.
     */
    public static void showUpdateNotification(Context context, int icon, String updateMsg, String latestFeature) {
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // From Android O, importance comes from the channel, so the channel is created once with
        // high importance and vibration and reused on later calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Check if notification channel exists and if not create one
            NotificationChannel notificationChannel = mNotifyMgr.getNotificationChannel("com.photo.slideshow.birthdaywishes.appupdate_id");

            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                notificationChannel = new NotificationChannel("com.photo.slideshow.birthdaywishes.appupdate_id", "com.photo.slideshow.birthdaywishes.appupdate", importance);
                notificationChannel.setDescription("com.photo.slideshow.birthdaywishes_appupdate_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(context, "com.photo.slideshow.birthdaywishes.appupdate_id");


            Intent intent;
            try {
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" +
                                context.getPackageName()));
                // Building the intent never throws, so a missing store app is found here.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
            } catch (ActivityNotFoundException anfe) {
                // Used when no installed app handles the market: link, so the tap still opens the
                // listing in a browser.
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }


            // If the target activity already runs at the top of the task it is reused instead of a
            // new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            mBuilder.setContentTitle(updateMsg);
            mBuilder.setContentText(latestFeature);
            mBuilder.setSmallIcon(icon);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSound(null);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            mBuilder.setVibrate(new long[]{0});
        } else {
            // Before O the channel id is ignored, so the setPriority call at the end of this
            // branch decides how prominently the notification shows.
            mBuilder = new NotificationCompat.Builder(context, "com.photo.slideshow.birthdaywishes.appupdate_id");


            Intent intent;
            try {
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" +
                                context.getPackageName()));
                // Building the intent never throws, so a missing store app is found here.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            mBuilder.setContentTitle(updateMsg);
            mBuilder.setContentText(latestFeature);
            mBuilder.setSmallIcon(icon);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSound(null);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            mBuilder.setVibrate(new long[]{0});
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // The fixed id 1003 means each update notification replaces the one already shown rather
        // than adding another.
        mNotifyMgr.notify(1003, mBuilder.build());

    }


    /**
     * True when the dotted version is newer than the other, compared part by part as numbers: "2.10"
     * is newer than "2.9", and "2.9.1" than "2.9". A part that is not numeric throws
     * NumberFormatException.
     */
    public static boolean isNewerVersion(String version, String other) {
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // A missing part counts as 0, so "2.9.0" and "2.9" compare equal and the method
            // returns false.
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                // The first differing part decides and later parts are ignored, so "3.0" is newer
                // than "2.99.9".
                return part > otherPart;
            }
        }
        return false;
    }

    /**
     * Compares the pushed version with the installed versionName by isNewerVersion. For example,
     * pushed "2.10" against installed "2.9" shows the update notification, while equal versions
     * show nothing. A version string that is not numeric throws NumberFormatException to the
     * caller.
     */
    public static void checkForUpdate(String fireBaseVersion, Context cntx, String description) {
        String playStoreVersionCode = fireBaseVersion;

        String updateMsg;
        String latestFeature;


        // The description holds title and text as "title?text": "New look?Faster export" gives the
        // title "New look" and the text "Faster export". Anything else falls back to the default
        // strings, such as "a?b?c" (three parts) or "Update?" (split drops the trailing empty
        // part, leaving one).
        if (description.contains("?")) {
            String[] splited = description.split("\\?");
            if (splited.length == 2) {
                try {
                    updateMsg = splited[0];
                    latestFeature = splited[1];
                } catch (Exception ex) {
                    ex.printStackTrace();
                    updateMsg = "Update Songly";
                    latestFeature = "Update App and Enjoy new video theme!";
                }
            } else {
                updateMsg = "Update Songly";
                latestFeature = "Update App and Enjoy new video theme!";
            }
        } else {
            updateMsg = "Update Songly";
            latestFeature = "Update App and Enjoy new video theme!";
        }

        String currentAppVersionName;
        try {
            PackageInfo pInfo = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(), 0);
            currentAppVersionName = pInfo.versionName;
            Logger.debug("VER", "playStoreVersionCode = " + playStoreVersionCode);
            Logger.debug("VER", "currentAppVersionName = " + currentAppVersionName);

            // The pushed version is stored before the comparison, so it is saved even when no
            // notification follows.
            PrefsManager.getInstance(cntx).storeString("pref_key_latest_version", fireBaseVersion);

            if (isNewerVersion(playStoreVersionCode, currentAppVersionName)) {
                showUpdateNotification(cntx, R.drawable.icon, updateMsg, latestFeature);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Delegates to NotificationHelper.showNotificationWithImage. NEW_TASK is required to start an
     * activity from a service context, and CLEAR_TASK makes the target start a fresh task.
     */
    public final void showBigImageNotification(Context context, String title, String message,
                                               String timeStamp, Intent intent, String imageUrl) {
        Logger.debug("NameArtNofitication", "showNotificationMessageWithBigImage Call");
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationWithImage(title, message, intent, imageUrl);
    }


    /**
     * Writes to the private "ah_firebase" preferences under "regId". commit writes synchronously
     * before returning.
     */
    public final void saveRegistrationId(final String regId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.commit();
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.debug("NameArtNofitication", "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.error("JSON OBJECT", remoteMessage.toString());

        Logger.debug("NameArtNofitication", "onMessageReceived -> " + remoteMessage.toString());

        if (remoteMessage == null) {
            return;
        }

        try {
            // This first pass only checks for songly_image, and a message carrying it stops here
            // with no broadcast or notification handling. Errors building the JSON are logged and
            // processing continues.
            if (remoteMessage.getData().size() > 0) {
                Logger.debug("NameArtNofitication", "onMessageReceived Data Payload-> " + remoteMessage.getData());

                Logger.debug("NameArtNofitication", "Message data payload: " + remoteMessage.getData());

                Map<String, String> data = remoteMessage.getData();
                JSONObject json = new JSONObject(data);

                Logger.error("JSON OBJECT", json.toString());

                if (json.has("songly_image")) {
                    Logger.debug("NameArtNofitication", "songly_image return-> ");
                    return;
                }

            }
        } catch (Exception e) {
            Logger.debug("NameArtNofitication", "Mag Received Ex -> " + e.getMessage());

            Logger.error("firebase", "On Update Error " + e.getMessage());
            e.printStackTrace();
        }

        // A notification body reaches only foreground listeners, because broadcastPushMessage does
        // nothing but log while the app is in the background.
        if (remoteMessage.getNotification() != null) {
            Logger.error("NameArtNofitication", "Notification Body: " + remoteMessage.getNotification().getBody());

            Logger.debug("NameArtNofitication", "Remote Msg Notification -> " + remoteMessage.getNotification().getBody());

            broadcastPushMessage(remoteMessage.getNotification().getBody());
        }

        // The data map is parsed again from its string form and handed to handlePushData, which
        // expects a nested "data" object. Any parse or handling error is logged and dropped.
        if (remoteMessage.getData().size() > 0) {
            Logger.error("NameArtNofitication", "Data Payload: " + remoteMessage.getData().toString());

            Logger.debug("NameArtNofitication", "DataPayLoad Size-> " + remoteMessage.getData().size());

            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handlePushData(json);
            } catch (Exception e) {
                Logger.error("NameArtNofitication", "DataPayLoad Exception: " + e.getMessage());
            }
        }
    }


    /**
     * Saves the token and passes it to sendRegistrationToServer, which only logs. It then
     * broadcasts "registrationComplete" with the token under "token" to receivers in this process.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Logger.debug("HHH", "refreshedToken received");

        Logger.debug("NameArtNofitication", "onNewToken");

        saveRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    /**
     * Expects {"data": {AppName, AppDes, ImgUrl, TimeStamp}}. A missing key throws JSONException,
     * which is logged, and nothing is shown. For the title "Update Msg" the fields are reused:
     * ImgUrl carries the version and TimeStamp the "title?text" description passed to
     * checkForUpdate.
     */
    public final void handlePushData(JSONObject datapayload) {
        Logger.error("NameArtNofitication", "push json: " + datapayload.toString());
        String title = "";
        String message = "";
        String imageUrl = "";
        String timeStamp = "";
        try {
            JSONObject data = datapayload.getJSONObject("data");
            title = data.getString("AppName");
            message = data.getString("AppDes");
            imageUrl = data.getString("ImgUrl");
            timeStamp = data.getString("TimeStamp");

            // In the foreground no system notification is posted. Listeners get a
            // "pushNotification" broadcast, a sound plays, and update info is only stored.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
                notificationUtils.playNotificationSound();

                if (title.equals("Update Msg")) {
                    saveLatestAppVersion(imageUrl);
                    saveLatestAppFeature(message);
                }
            } else {
                // Every notification shown from the background opens SplashActivity.
                Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
                if (title.equals("Update Msg")) {
                    PrefsManager.getInstance(this).storeString("pref_key_latest_app_version", imageUrl);
                    PrefsManager.getInstance(this).storeString("pref_key_description", message);
                    saveLatestAppVersion(imageUrl);
                    saveLatestAppFeature(message);
                    // Version and description are stored before the check, so they persist even
                    // when the installed version is already current.
                    checkForUpdate(imageUrl, getApplicationContext(), timeStamp);
                } else {
                    // Other messages are shown only while PREF_IS_NOTIFICATION_ACTIVE is "1",
                    // which is also the value when the key was never set. An empty ImgUrl gives a
                    // plain notification instead of an image one.
                    String isTagVisibale = PrefsManager.getInstance(getApplicationContext()).getString("PREF_IS_NOTIFICATION_ACTIVE", "1");
                    Logger.debug("TagNofification", "Val->" + isTagVisibale);

                    if (isTagVisibale.equals("1")) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            showPlainNotification(getApplicationContext(), title, message, timeStamp, resultIntent);
                        } else {
                            showBigImageNotification(getApplicationContext(), title, message, timeStamp, resultIntent, imageUrl);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error("NameArtNofitication", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Logger.error("NameArtNofitication", "Exception: " + e.getMessage());
        }

    }

    /**
     * Sends the text as a local "pushNotification" broadcast and plays the helper's sound, but
     * only while the app is in the foreground; otherwise it only logs.
     */
    public final void broadcastPushMessage(String message) {

        Logger.error("NameArtNofitication", "Is App in background: " + NotificationHelper.isAppInBackground(getApplicationContext()));

        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

            Logger.error("NameArtNofitication", "Not in background: ");

            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Stored under fixed keys, so each later push overwrites the earlier value.
     */
    public final void saveLatestAppFeature(String feature) {
        PrefsManager.getInstance(getApplicationContext()).storeString("pref_key_latest_app_feature", feature);
    }

    public final void saveLatestAppVersion(String version) {
        PrefsManager.getInstance(getApplicationContext()).storeString("pref_key_latest_app_version", version);
    }


    /**
     * Only logs; the token is not sent anywhere from here.
     */
    public final void sendRegistrationToServer(final String token) {
        Logger.error("NameArtNofitication", "sendRegistrationToServer");
    }


    /**
     * Uses the same intent flags as showBigImageNotification but posts through
     * NotificationHelper.showNotification, with no image.
     */
    public final void showPlainNotification(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, intent);
    }
}
