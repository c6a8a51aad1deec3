/*
 * Robolectric tests for the app's start flow: splash routing, the start screen, home, the exit
 * sheet, and the fallbacks when interstitials fail or time out. Remote config values come from a
 * JSON file that remoteConfig writes to a temporary path and publishes through a system property;
 * fetchAndActivate then applies them. nextStarted moves the main-looper clock forward in 100 ms
 * steps and returns the first activity with a component that the application starts, so the tests
 * can check timed transitions. The other tests cover the device image scan closing its cursor, the
 * cache behind resolveRemoteValue, and how AdCallback forwards reported events.
 */
package com.landerex.nameart.piclab.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;

import ads.interstitial.AdCallback;
import ads.interstitial.InterstitialAdManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.landerex.nameart.piclab.MyApplication;
import com.yourname.pub.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mediastore.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's start: splash, start screen, home, exit sheet, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Activates an empty config and then drops the property, so no test sees values left behind by
     * the one before; tests that need values write and activate their own.
     */
    @Before
    public void clearRemoteConfig() throws Exception {
        remoteConfig("{}");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    /**
     * Writes a fresh temporary file on every call, so a later call replaces the config without
     * touching the earlier file.
     */
    private void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }

    /** Runs the clock up to maxMillis and returns the first activity the app starts, or null. */
    private Intent nextStarted(long maxMillis) {
        // Checks before each idle, so a start that is already queued returns without moving the
        // clock. When nothing starts, the loop runs for t = 0 to maxMillis: nextStarted(1000)
        // idles 11 times, 1100 ms in all, before returning null.
        for (long t = 0; t <= maxMillis; t += 100) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Starts without a component, such as implicit view intents, are taken off the queue
            // and skipped.
            if (next != null && next.getComponent() != null) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private static String screen(Intent intent) {
        // The greedy pattern removes everything up to the last dot, e.g. ".activity.HomeActivity"
        // becomes "HomeActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void firstLaunchWithoutRemoteConfigOpensStartScreen() {
        // With no remote config, the splash goes to the start screen within a second and finishes
        // itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("ActivityStart", screen(nextStarted(1000)));
        assertTrue(splash.isFinishing());
    }

    /**
     * Tapping the start text goes home, and that choice lasts: a new splash in the same test then
     * skips the start screen and goes straight home.
     */
    @Test
    public void startTextOpensHomeAndTheNextLaunchGoesStraightHome() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        start.findViewById(R.id.tvStart).performClick();
        assertEquals("HomeActivity", screen(nextStarted(1000)));

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("HomeActivity", screen(nextStarted(1000)));
    }

    @Test
    public void homeBackOpensExitSheetAndYesEndsTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up by the tag it is shown with, after idling so that the fragment
        // transaction has run.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ExitBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        sheet.getDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTileMovesOnWhenTheInterstitialFails() throws Exception {
        // All three ad switches are on, yet no interstitial can show here; the tile must still
        // open the create screen within a second.
        remoteConfig("{\"remote_ad_on_off\":\"1\",\"tag_forward_inter_ad_on_off\":\"1\",\"remote_home_activity_inter_ad_on_off\":\"1\"}");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rlNameEffect).performClick();
        assertEquals("CreateArtHomeActivity", screen(nextStarted(1000)));
    }

    @Test
    public void backOnEditorInstaBioAndPickerTakesTheirOwnStepWhenTheInterstitialFails() throws Exception {
        remoteConfig("{\"remote_ad_on_off\":\"1\",\"tag_forward_inter_ad_on_off\":\"1\",\"tag_backward_inter_ad_on_off\":\"1\"}");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rlNameEffect).performClick();
        // Each next screen is built from the intent the previous one started, so the extras flow
        // through exactly as the app set them.
        CreateArtHomeActivity create = Robolectric.buildActivity(CreateArtHomeActivity.class, nextStarted(1000)).setup().get();
        create.textInput.setText("Anna");
        create.createButton.performClick();
        NameArtActivity editor = Robolectric.buildActivity(NameArtActivity.class, nextStarted(1000)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.getCurrentFragment());
        // With a fragment open, back closes the fragment and starts no activity.
        editor.onBackPressed();
        assertNull(nextStarted(1000));
        assertNull(editor.getCurrentFragment());

        // Insta bio and the picker, opened from home, go back home.
        for (int tile : new int[] {R.id.rlInstabio, R.id.rlEldeRo}) {
            Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(tile).performClick();
            Intent opened = nextStarted(1000);
            // The started class is resolved by name, so the same steps work for whichever screen
            // each tile opens.
            Class<? extends Activity> type = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(type, opened).setup().get().onBackPressed();
            assertEquals("HomeActivity", screen(nextStarted(1000)));
        }
    }

    @Test
    public void splashMovesOnWhenItsInterstitialFailsBeforeTheTimeout() throws Exception {
        // Mode "2" with a placement id reports its load failure to the splash, so it moves on
        // within 1000 ms even though the timeout is 60000 ms.
        remoteConfig("{\"remote_ad_on_off\":\"1\",\"remote_splash_inter_ad_on_off\":\"2\",\"remote_fb_inter_id\":\"placement\",\"remote_splash_time\":\"60000\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("ActivityStart", screen(nextStarted(1000)));
    }

    @Test
    public void splashTimeoutComesFromRemoteConfigElseEightSeconds() throws Exception {
        // "1" loads a mob interstitial whose failure is not reported to the splash: only the timeout moves on.
        remoteConfig("{\"remote_ad_on_off\":\"1\",\"remote_splash_inter_ad_on_off\":\"1\",\"remote_splash_time\":\"1500\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With a 1500 ms timeout, nextStarted(1200) advances 1300 ms and sees nothing. The next
        // call checks at 1300, 1400 and 1500 ms and so stays within its 500 ms window. A
        // non-numeric "soon" falls back to 8000 ms: 7600 ms pass quietly, then the start comes
        // within the next 700.
        assertNull(nextStarted(1200));
        assertEquals("ActivityStart", screen(nextStarted(500)));

        remoteConfig("{\"remote_ad_on_off\":\"1\",\"remote_splash_inter_ad_on_off\":\"1\",\"remote_splash_time\":\"soon\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(nextStarted(7500));
        assertEquals("ActivityStart", screen(nextStarted(700)));
    }

    @Test
    public void splashMovesOnOnceWhenResumedOrWhenItsAdLoadsLateAndNotAtAllAfterBack() throws Exception {
        // "1" loads a mob interstitial whose failure is not reported to the splash: only the timeout moves on.
        remoteConfig("{\"remote_ad_on_off\":\"1\",\"remote_splash_inter_ad_on_off\":\"1\",\"remote_splash_time\":\"1500\"}");
        // As in a fresh process: no load left in flight by an earlier test's screen.
        InterstitialAdManager.Companion.setMobLoading(false);
        // Resumed again (an ad closed, a return from the background) before the timeout.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
        assertEquals("ActivityStart", screen(nextStarted(2000)));
        // The ad reported loaded after the timeout is not shown; its close would open the next screen again.
        if (MyApplication.adCallback != null) MyApplication.adCallback.onAdLoaded();
        assertNull(nextStarted(3000));

        // Pressing back and destroying the splash cancels its pending move, so the clock can run 3
        // seconds with no start.
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        assertNull(nextStarted(3000));
    }

    /** The media store as the device has it, keeping the cursors it hands out. */
    public static class CountingMediaStore extends MediaStoreProvider {
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void deviceImageScanClosesItsCursor() throws Exception {
        // A 4 by 4 PNG under DCIM/Camera on external storage gives the scan exactly one image to
        // find.
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/one.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the counting provider under the media store authority, so the app's queries
        // are answered here and every cursor is recorded.
        Robolectric.setupContentProvider(CountingMediaStore.class, MediaStore.AUTHORITY);
        CountingMediaStore.cursors.clear();
        ((MyApplication) app).loadImagesFromDevice();
        assertEquals(1, ((MyApplication) app).getFolderImages().size());
        // Exactly one query, and that cursor closed, shows the scan closes what it opens.
        assertEquals(1, CountingMediaStore.cursors.size());
        assertTrue(CountingMediaStore.cursors.get(0).isClosed());
    }

    /**
     * A non-empty live value "3000" is returned and also saved in the "custom_ads" preferences.
     * Once the live config is empty, the saved "3000" is returned. A key that was never set yields
     * "".
     */
    @Test
    public void resolveRemoteValueCachesTheLastNonEmptyValue() throws Exception {
        remoteConfig("{\"remote_splash_time\":\"3000\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3000", splash.resolveRemoteValue("remote_splash_time"));
        assertEquals("3000", app.getSharedPreferences("custom_ads", 0).getString("remote_splash_time", null));

        remoteConfig("{}");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        assertEquals("3000", splash.resolveRemoteValue("remote_splash_time"));
        assertEquals("", splash.resolveRemoteValue("remote_never_set"));
    }

    @Test
    public void reportedAdEventsReachTheCallbacksScreensContinueIn() {
        StringBuilder seen = new StringBuilder();
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdClosed() { seen.append("closed "); }

            @Override
            public void onAdFailedToShow() { seen.append("failedToShow "); }

            @Override
            public void onAdLoadFailed() { seen.append("loadFailed "); }
        };
        // The two calls produce three entries: onAdDismissed forwards to onAdClosed, and
        // onAdFailed forwards to onAdFailedToShow and then onAdLoadFailed, in that order.
        callback.onAdDismissed();
        callback.onAdFailed();
        assertEquals("closed failedToShow loadFailed ", seen.toString());
    }
}
