/*
 * Robolectric tests for the settings screen and for the two messaging services that turn data
 * messages and new tokens into notifications, preferences and local broadcasts. setUp collects
 * every local broadcast for the "pushNotification" and "registrationComplete" actions into one
 * list. setAppInBackground decides which path a push takes: a posted notification or a broadcast.
 * push delivers a message and then drains the main looper, so everything the service posted has
 * run before a test asserts. The helpers notifications and pref read back the two places the
 * services write to: the notification manager and PrefsManager.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notification.NotificationHelper;
import app.utils.MediaUtils;
import app.utils.PrefsManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.landerex.nameart.piclab.activity.SettingsActivity;
import com.landerex.nameart.piclab.notification.service.FirebaseNOtificationMessagingService;
import com.landerex.nameart.piclab.notification.service.FirebaseNotificationInstanceIDService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Issue 9: the settings screen and the push messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

    private Context context;
    /**
     * Filled in arrival order across the whole test; tests read index 0 or the last entry, so they
     * depend on this order.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager delivers asynchronous broadcasts through the main looper, which is
        // why every delivery step below idles that looper before the list is read.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // One filter carries both actions, so foreground pushes and token registrations end up in
        // the same list.
        IntentFilter filter = new IntentFilter("pushNotification");
        filter.addAction("registrationComplete");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Replaces the whole running-process list with a single entry for this package;
     * IMPORTANCE_CACHED makes the app read as backgrounded and IMPORTANCE_FOREGROUND as visible.
     */
    private void setAppInBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        process.pkgList = new String[]{context.getPackageName()};
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Delivers a data message the way the Firebase stand-in does. */
    private void push(String appName, String appDes, String imgUrl, String timeStamp) throws Exception {
        // The four values are sent as JSON under one "data" extra; update messages reuse the
        // fields, e.g. ImgUrl "2.5" carries the version and TimeStamp "Version 2.5?Faster export"
        // carries the title and text split at '?'.
        String data = new org.json.JSONObject().put("AppName", appName).put("AppDes", appDes)
                .put("ImgUrl", imgUrl).put("TimeStamp", timeStamp).toString();
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("data", data);
        // Runs the service with flags 0 and start id 1, the way the system would deliver a
        // messaging event intent.
        Robolectric.buildService(FirebaseNOtificationMessagingService.class, intent).create().startCommand(0, 1);
        // Drains work the service posted to the main thread, such as notifying or broadcasting,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Yields null when the key was never stored, so an unset preference fails the equality checks
     * below.
     */
    private String pref(String key) {
        return PrefsManager.getInstance(context).getString(key, null);
    }

    /**
     * The switch starts checked; a click on the row turns it off and stores "0", and a click on
     * the switch itself turns it back on and stores "1". Both controls therefore toggle the same
     * preference.
     */
    @Test
    public void settingsSwitchStoresTheNotificationPreference() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.swNotification.isChecked());

        settings.llNotification.performClick();
        assertEquals("0", pref("PREF_IS_NOTIFICATION_ACTIVE"));
        settings.swNotification.performClick();
        assertEquals("1", pref("PREF_IS_NOTIFICATION_ACTIVE"));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click must be followed by
     * exactly one read, in the same order as the clicks.
     */
    @Test
    public void settingsRowsStartTheirScreensAndIntents() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.llMyCreation.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.landerex.nameart.piclab.activity.MyCreationActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MediaUtils.counter);

        settings.llRateUs.performClick();
        assertEquals("market://details?id=com.yourname.pub.camera", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.llMoreApps.performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        settings.llShareApp.performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.yourname.pub.camera"));
        settings.llPrivacyPolicy.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        // Back both starts the home screen and finishes settings; idling lets the posted start run
        // first.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.landerex.nameart.piclab.activity.HomeActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /**
     * A background push with an empty ImgUrl posts a plain notification under NOTIFICATION_ID,
     * with AppName as the title and AppDes as the text, and creates the CHANNEL_ID channel.
     */
    @Test
    public void plainPushInTheBackgroundShowsANotificationThatOpensTheSplash() throws Exception {
        setAppInBackground(true);
        push("New styles", "Fresh fonts are in", "", "1");

        Notification notification = notifications().getNotification(NotificationHelper.NOTIFICATION_ID);
        assertEquals("New styles", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh fonts are in", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent inside the PendingIntent shows which screen a tap on the notification
        // opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.landerex.nameart.piclab.activity.SplashActivity", opened.getComponent().getClassName());
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(NotificationHelper.CHANNEL_ID));
    }

    /**
     * An 8 by 8 PNG is written to the cache directory and its file URI is sent as ImgUrl; a
     * non-null EXTRA_PICTURE shows the image was loaded into a big-picture notification.
     */
    @Test
    public void pushWithAnImageShowsTheBigPicture() throws Exception {
        setAppInBackground(true);
        File image = new File(context.getCacheDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        push("New styles", "Look", image.toURI().toString(), "1");

        Notification notification = notifications().getNotification(NotificationHelper.NOTIFICATION_ID);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushWhileNotificationsAreOffPostsNothing() throws Exception {
        // Stored "0" is the same value the settings switch writes when turned off.
        PrefsManager.getInstance(context).storeString("PREF_IS_NOTIFICATION_ACTIVE", "0");
        setAppInBackground(true);
        push("New styles", "Fresh fonts are in", "", "1");

        assertEquals(0, notifications().size());
    }

    /**
     * For "Update Msg" pushes the version is always stored. "0.5" is not newer than the installed
     * version, so nothing is posted. "2.5" is newer: it also stores AppDes as the feature text and
     * posts notification 1003 with the TimeStamp split at '?'.
     */
    @Test
    public void updateMessageNotifiesOnlyOfANewerVersion() throws Exception {
        setAppInBackground(true);
        push("Update Msg", "desc", "0.5", "Old?Nothing new");
        assertEquals("0.5", pref("pref_key_latest_app_version"));
        assertEquals(0, notifications().size());

        push("Update Msg", "desc", "2.5", "Version 2.5?Faster export");
        assertEquals("2.5", pref("pref_key_latest_app_version"));
        assertEquals("desc", pref("pref_key_latest_app_feature"));
        Notification update = notifications().getNotification(1003);
        assertEquals("Version 2.5", update.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faster export", update.extras.getString(Notification.EXTRA_TEXT));
    }

    private void installedVersion(String versionName) {
        // Edits the package info that the package manager returns for this package, so the code
        // under test reads this versionName as the installed one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
    }

    /**
     * Versions compare number by number: "2.10" against "2.9" has equal first parts and 10 > 9, so
     * it is newer even though it sorts lower as a string. "2.10.1" has an extra third part and is
     * newer too.
     */
    @Test
    public void updateMessageComparesVersionsPartByPart() throws Exception {
        setAppInBackground(true);
        installedVersion("2.9");
        push("Update Msg", "desc", "2.10", "Version 2.10?Faster export");
        assertEquals("Version 2.10", notifications().getNotification(1003).extras.getString(Notification.EXTRA_TITLE));

        push("Update Msg", "desc", "2.10.1", "Version 2.10.1?Fixes");
        assertEquals("Version 2.10.1", notifications().getNotification(1003).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * With installed "1.2.3" and a stored latest version "1.3.0", the screen shows all three
     * parts, and About opens without finishing the activity.
     */
    @Test
    public void aboutWithAThreePartVersionName() {
        installedVersion("1.2.3");
        PrefsManager.getInstance(context).storeString("pref_key_latest_app_version", "1.3.0");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.2.3", settings.tvAppVer.getText().toString());
        settings.llAbout.performClick();
        assertFalse(settings.isFinishing());
    }

    /**
     * When the process reads as foreground, no notification is posted; AppDes is sent as the
     * "message" extra of a local broadcast instead.
     */
    @Test
    public void pushInTheForegroundIsBroadcastInsteadOfNotified() throws Exception {
        setAppInBackground(false);
        push("New styles", "Fresh fonts are in", "", "1");

        assertEquals(0, notifications().size());
        assertEquals("Fresh fonts are in", broadcasts.get(0).getStringExtra("message"));
    }

    @Test
    public void newTokenIsStoredAndBroadcastByBothServices() {
        // Each service gets its own token, so the second pass proves that the stored "regId" is
        // overwritten rather than kept from the first pass.
        for (Class<? extends Service> service : List.of(FirebaseNOtificationMessagingService.class, FirebaseNotificationInstanceIDService.class)) {
            String token = "token-" + service.getSimpleName();
            Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(token, context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
            // The list keeps every earlier broadcast, so only the last entry belongs to this pass.
            assertEquals(token, broadcasts.get(broadcasts.size() - 1).getStringExtra("token"));
        }
    }
}
