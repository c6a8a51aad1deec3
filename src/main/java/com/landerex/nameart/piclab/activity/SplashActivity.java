/*
 * Runs the launch screen: it goes full screen, disables app-open ads, and on the first resume
 * fetches Firebase Remote Config and the messaging token. When the config fetch completes, the
 * fetch flags in AdManager are set, configFetched is marked and showSplashAds chooses an
 * interstitial (flag set and not "0"), an app-open ad (interstitial off and app-open flag "1") or
 * direct navigation. On the interstitial path a main-looper timeout races the ad callbacks; each
 * callback cancels the pending timeout before acting, and the timeout clears
 * MyApplication.adCallback before navigating. Navigation opens HomeActivity or ActivityStart and
 * finishes.
 */
package com.landerex.nameart.piclab.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ads.interstitial.AdCallback;
import ads.interstitial.AdManager;
import ads.interstitial.InterstitialAdManager;
import app.utils.PrefsManager;
import app.binding.SplashBinding;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.landerex.nameart.customAd.AppOpenManager;
import com.landerex.nameart.piclab.MyApplication;

public final class SplashActivity extends AppCompatActivity {

    public SplashBinding binding;
    public PrefsManager appPrefs;
    public Handler splashHandler;
    public InterstitialAdManager interstitialAd;
    public boolean configFetched;

    /**
     * Static accessors used by the anonymous ad listener to reach this activity's fields and
     * navigation.
     */
    public static final InterstitialAdManager getInterstitialAd(SplashActivity activity) {
        return activity.interstitialAd;
    }

    public static final Handler getSplashHandler(SplashActivity activity) {
        return activity.splashHandler;
    }

    public static final void onAdFinished(SplashActivity activity) {
        activity.navigateToNextScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // App-open ads are turned off while the splash screen owns the ad flow.
        AppOpenManager.adAllowed = false;

        init();
        prepareAds();
    }

    public final void init() {
        appPrefs = PrefsManager.getInstance(this);
    }

    public final void prepareAds() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume until the config has been fetched, so coming back to this screen
        // (an ad closing, a return from the background) starts no second pass through
        // showSplashAds.
        if (!configFetched) {
            fetchRemoteConfig();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending splash timeout would open the next screen after this one was left with back.
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void fetchRemoteConfig() {
        MyApplication.Holder holder = MyApplication.holder;
        MyApplication app = holder.getApp();
        app.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // A two-second minimum interval lets fetchAndActivate go past cached values on almost
        // every launch.
        builder.setMinimumFetchIntervalInSeconds(2L);
        FirebaseRemoteConfigSettings settings = builder.build();

        app = holder.getApp();
        FirebaseRemoteConfig config = app.mFirebaseRemoteConfig;
        config.setConfigSettingsAsync(settings);

        // Stays true until onConfigFetched clears it, whether the fetch succeeded or not.
        AdManager.isFetching = true;

        app = holder.getApp();
        FirebaseRemoteConfig config2 = app.mFirebaseRemoteConfig;
        Task<Boolean> task = config2.fetchAndActivate();
        // The listener is bound to this activity, so it follows this activity's lifecycle.
        task.addOnCompleteListener(this, fetchTask -> onConfigFetched(SplashActivity.this, fetchTask));

        // The token is only logged, or its failure reported.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> onFcmTokenFetched(tokenTask));
    }

    /**
     * A non-empty remote value is cached in the "custom_ads" preferences under the key; an empty
     * one is replaced by the last cached value, or "" if none was stored.
     */
    public final String resolveRemoteValue(String prefix) {
        MyApplication.Holder holder = MyApplication.holder;
        MyApplication app = holder.getApp();
        String value = app.getRemoteValueWithAd(this, prefix);
        AdManager.AppStateHolder state = AdManager.appState;
        state.log(prefix + " interstitial from firebase value " + value);
        SharedPreferences prefs = getSharedPreferences("custom_ads", 0);
        if (value.length() == 0) {
            value = prefs.getString(prefix, "");
            state.log(prefix + " interstitial from pref  value " + value);
        } else {
            prefs.edit().putString(prefix, value).apply();
        }
        return value;
    }

    public final void loadInterstitialAd() {
        // A new manager is created on each call, replacing any earlier one.
        interstitialAd = new InterstitialAdManager(this);
        interstitialAd.setCustomInterstitialListener(new AdCallback() {

            @Override
            public void onAdClosed() {
                Handler handler = getSplashHandler(SplashActivity.this);
                handler.removeCallbacksAndMessages(null);
                onAdFinished(SplashActivity.this);
            }

            @Override
            public void onAdLoaded() {
                Handler handler = getSplashHandler(SplashActivity.this);
                handler.removeCallbacksAndMessages(null);
                InterstitialAdManager manager = getInterstitialAd(SplashActivity.this);
                manager.showLoadingInterstitial();
            }

            @Override
            public void onAdFailed() {
                Handler handler = getSplashHandler(SplashActivity.this);
                handler.removeCallbacksAndMessages(null);
                onAdFinished(SplashActivity.this);
            }
        });
        // Keys for the on/off flag, the ad unit id and the alternate network's ad unit id.
        interstitialAd.showAdWithConfig("remote_splash_inter_ad_on_off", "remote_splash_inter_id", "remote_fb_inter_id");
    }

    public final void showSplashAds() {
        MyApplication.Holder holder = MyApplication.holder;
        MyApplication app = holder.getApp();
        app.initHomeBanners(this);

        app = holder.getApp();
        String splashAdValue = app.getRemoteValue("remote_splash_inter_ad_on_off");
        boolean hasSplashAdConfig = splashAdValue.length() > 0;
        // An empty or "0" interstitial flag falls back to the app-open check; for example "" with
        // an app-open flag of "1" shows the app-open ad, and this method does not navigate in that
        // case.
        if (!hasSplashAdConfig || splashAdValue.equals("0")) {
            app = holder.getApp();
            String appOpenAdValue = app.getRemoteValue("remote_splash_app_open_ad_on_off");
            boolean hasAppOpenAdConfig = appOpenAdValue.length() > 0;
            if (!hasAppOpenAdConfig || !appOpenAdValue.equals("1")) {
                navigateToNextScreen();
            } else {
                app = holder.getApp();
                app.showNewActivityAd(this);
            }
            return;
        }

        // Default of 8000 ms; a remote value such as "5000" shortens it to five seconds, and a
        // non-numeric value is caught and leaves 8000.
        int delay = 8000;
        try {
            String splashTime = resolveRemoteValue(AdManager.appState.getSplashTimeKey());
            if (splashTime != null && splashTime.length() > 0) {
                delay = Integer.parseInt(splashTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fallback: leave the splash screen if the interstitial does not respond in time
        Handler handler = new Handler(Looper.getMainLooper());
        // The handler is stored before the ad loads because every listener callback dereferences
        // splashHandler.
        splashHandler = handler;
        handler.postDelayed(() -> onSplashTimeout(SplashActivity.this), delay);
        loadInterstitialAd();
    }

    public final void navigateToNextScreen() {
        // Users who have not finished the start flow go to ActivityStart instead of the home
        // screen.
        startActivity(appPrefs.getBoolean(PrefsManager.KEY_START_COMPLETED, false) ? new Intent(this, HomeActivity.class)
                : new Intent(this, ActivityStart.class));
        finish();
    }

    /**
     * Runs on success and failure alike, so showSplashAds proceeds with whatever values are
     * available.
     */
    public static final void onConfigFetched(SplashActivity activity, Task<Boolean> task) {
        if (task.isSuccessful()) {
            AdManager.fetchSucceeded = true;
            Log.d("CUSTAD", "Config params updated: " + true);
            AdManager.fetchFailed = false;
        } else {
            AdManager.fetchSucceeded = false;
            AdManager.fetchFailed = true;
        }
        AdManager.isFetching = false;
        // Set before showSplashAds so a later onResume starts no second fetch.
        activity.configFetched = true;
        activity.showSplashAds();
    }

    public static final void onFcmTokenFetched(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.i("CUSTAD", "Fetching FCM registration token failed", task.getException());
            return;
        }
        Log.i("CUSTAD", "Firebase token " + task.getResult());
    }

    public static final void onSplashTimeout(SplashActivity activity) {
        // An interstitial that loads after the timeout is not shown over the next screen.
        MyApplication.adCallback = null;
        // Finishes this screen through the same path the ad callbacks use.
        activity.navigateToNextScreen();
    }

}
