/*
 * Listens to every activity of the application once constructed, and on each activity start, if
 * both static flags allow it and no load is pending, loads an app-open ad and shows it on that
 * activity as soon as it arrives. isEnabled starts false, so nothing loads until other code sets
 * it.
 */
package com.landerex.nameart.customAd;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.interstitial.AdManager;
import ads.interstitial.AppLogger;

/**
 * App-open ad: each time a screen of the app starts while isEnabled and adAllowed are set, an
 * app-open ad is loaded and shown over it.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    public static boolean adAllowed = true;
    public static boolean isEnabled = false;

    /**
     * Set while a load is in flight so activities starting in quick succession do not start
     * overlapping loads; both callbacks clear it.
     */
    private boolean loading;

    public AppOpenManager(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isEnabled || !adAllowed || loading) return;
        loading = true;
        String adUnitId = AdManager.isTestMode() ? "ca-app-pub-3940256099942544/9257395921" : "";
        AppOpenAd.load(activity, adUnitId, new AdManager().buildAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                loading = false;
                // The callback overrides nothing, so full-screen events are ignored.
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {});
                // Shown on the activity captured at start, which may no longer be in front when
                // loading finishes.
                appOpenAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
                AppLogger.log("App open ad failed: " + loadAdError.getMessage());
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
