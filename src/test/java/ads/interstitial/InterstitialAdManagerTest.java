/*
 * Robolectric tests of InterstitialAdManager.showLoadingInterstitial. Before each test the remote
 * config is written with ad flags and a placement id; after each test the config, the static ad
 * slots and the app-wide callback are cleared. The listener records every callback in heard, and
 * the main looper is advanced by hand, so the tests can check which callback fires and when.
 */
package ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.landerex.nameart.piclab.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The interstitial manager's loading-dialog show, with the ad networks' stand-ins (no ad fills). */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    /**
     * Callback names in arrival order. Comparing it to a one-item list also shows no second
     * callback fired.
     */
    private final List<String> heard = new ArrayList<>();
    private final AdCallback listener = new AdCallback() {
        @Override
        public void onAdDismissed() { heard.add("dismissed"); }

        @Override
        public void onAdFailed() { heard.add("failed"); }
    };

    /**
     * Writes the JSON to a temp file, points the config system property at it and fetches, so
     * later reads in the test see these values.
     */
    private static void remoteConfig(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }

    @Before
    public void adsOn() throws Exception {
        remoteConfig("{\"remote_ad_on_off\":\"1\",\"remote_splash_inter_ad_on_off\":\"2\",\"remote_fb_inter_id\":\"placement\","
                + "\"tag_backward_inter_ad_on_off\":\"1\"}");
    }

    @After
    public void reset() throws Exception {
        // The static ad slots and MyApplication.adCallback outlive one test, so they are reset
        // here to keep each test independent.
        remoteConfig("{}");
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        InterstitialAdManager.Companion.setFbInterstitialAd(null);
        InterstitialAdManager.Companion.setMobInterstitialAd(null);
        MyApplication.adCallback = null;
    }

    @Test
    public void facebookAdStillLoadingIsReportedAsFailedInsteadOfShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager manager = new InterstitialAdManager(activity);
        // The three arguments are remote-config keys: the on/off flag, the ad unit id and the
        // placement id.
        manager.setAdConfigAndLoad("remote_splash_inter_ad_on_off", "remote_splash_inter_id", "remote_fb_inter_id");
        assertNotNull(InterstitialAdManager.Companion.getFbInterstitialAd());
        manager.setCustomInterstitialListener(listener);

        // The ad is created and its load has not reported yet.
        manager.showLoadingInterstitial();
        // Advancing the main looper by two seconds runs the delayed work scheduled by the show
        // call. The ad's load never reports back in that time, so the manager gives up with
        // onAdFailed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("failed"), heard);
    }

    @Test
    public void loadingDialogIsBuiltForTheActivitySetLast() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager manager = new InterstitialAdManager(first);
        manager.setAdConfigAndLoad("tag_backward_inter_ad_on_off", "remote_inter_id", "remote_fb_inter_id");
        manager.setCustomInterstitialListener(listener);
        manager.showLoadingInterstitial();
        // The failure is recorded with no looper idling, so with no ad available the manager
        // reports failure at once.
        assertEquals(Collections.singletonList("failed"), heard);

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is moved to a second activity. The dialog and the show call below must use
        // it and not the one it was built with.
        manager.setActivity(second);
        List<Activity> shownOn = new ArrayList<>();
        // An ad as the network gives it once it has filled.
        InterstitialAdManager.Companion.setMobInterstitialAd(new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shownOn.add(activity);
            }
        });
        manager.showLoadingInterstitial();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The dialog's owner shows that the dialog was built from the activity passed to
        // setActivity.
        assertSame(second, loading.getOwnerActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the filled ad has been shown exactly once, on the second activity.
        assertEquals(Collections.singletonList(second), shownOn);
    }
}
