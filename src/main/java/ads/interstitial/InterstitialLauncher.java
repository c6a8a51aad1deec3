/*
 * Loads an app-open ad as soon as it is constructed and shows it the moment it arrives, so
 * creating the object is the whole call. Dismissal, failure to show and failure to load each route
 * to app.openHomeOrStart(activity), which moves the splash on. The application and the activity
 * are captured by the callbacks and used later, after the load has completed.
 */
package ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.landerex.nameart.piclab.MyApplication;

/**
 * The splash's app-open ad: loads it and shows it over the activity; when it closes, fails to show
 * or fails to load, the app goes on to home or the start screen and the activity finishes.
 */
public class InterstitialLauncher {

    public InterstitialLauncher(MyApplication app, Activity activity) {
        String adUnitId = AdManager.isTestMode() ? "ca-app-pub-3940256099942544/9257395921" : "";
        AppOpenAd.load(activity, adUnitId, new AdManager().buildAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                // The content callback is set before show so that a dismissal or a show failure is
                // caught; showing alone does not navigate.
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        app.openHomeOrStart(activity);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        app.openHomeOrStart(activity);
                    }
                });
                appOpenAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The load error's message is logged before moving on, since nothing else records
                // why no ad appeared.
                AppLogger.log("Splash app open ad failed: " + loadAdError.getMessage());
                app.openHomeOrStart(activity);
            }
        });
    }
}
