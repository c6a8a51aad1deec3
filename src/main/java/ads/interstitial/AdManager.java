/*
 * Holds the process-wide remote-config fetch flags and one gate, read through many aliases, that
 * tells screens whether an interstitial may be requested. Every alias and gate method ends in
 * AppStateHolder.canShowAd, which reads the static isFetching flag. The holder therefore carries
 * no state of its own, and setting isFetching changes the answer everywhere at once. The holder
 * also forwards test-mode queries and logging, and converts dp to pixels.
 */
package ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

/**
 * Remote config fetch state and the gates the screens ask before an interstitial. Every holder
 * name the screens use (instance, INSTANCE, config, adConfig, appState, stateHolder) is the same
 * AppStateHolder, and each gate means "may an interstitial show now".
 */
public class AdManager {
    /**
     * Static and shared by every holder alias; isFetching is the only one of the three flags that
     * any gate reads.
     */
    public static boolean isFetching;
    public static boolean fetchSucceeded;
    public static boolean fetchFailed;

    /**
     * One object under six names; any state or answer read through one alias is the same as
     * through the others.
     */
    public static final AppStateHolder appState = new AppStateHolder();
    public static final AppStateHolder instance = appState;
    public static final AppStateHolder INSTANCE = appState;
    public static final AppStateHolder config = appState;
    public static final AppStateHolder adConfig = appState;
    public static final AppStateHolder stateHolder = appState;

    /** Test mode swaps the remote ad unit ids for the networks' test ids. */
    public static boolean testMode = false;

    public static boolean isTestMode() {
        return testMode;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Delegates, so any change to how a request is built applies to both names.
     */
    public AdRequest buildRequest() {
        return buildAdRequest();
    }

    /**
     * Static wrappers for callers without a holder reference; each asks the same single holder.
     */
    public static final class AdConfig {
        public static boolean isAdEnabled() {
            return appState.canShowAd();
        }

        public static boolean isEnabled() {
            return appState.canShowAd();
        }

        public static boolean isInterstitialEnabled() {
            return appState.canShowAd();
        }
    }

    public static final class AppStateHolder {
        /** Remote values read during a fetch are empty, so no interstitial is asked for then. */
        public boolean canShowAd() {
            // Only isFetching counts, so a fetch that succeeded or failed does not change the
            // answer.
            return !isFetching;
        }

        public boolean canShowAds() {
            return canShowAd();
        }

        public boolean isReady() {
            return canShowAd();
        }

        public boolean isAdEnabled() {
            return canShowAd();
        }

        public boolean isEnabled() {
            return canShowAd();
        }

        public boolean isLoaded() {
            return canShowAd();
        }

        public boolean isTestMode() {
            return AdManager.isTestMode();
        }

        /** Remote config key of the splash timeout in milliseconds. */
        public String getSplashTimeKey() {
            return "remote_splash_time";
        }

        public void log(String message) {
            AppLogger.log(message);
        }

        /**
         * Rounds to the nearest pixel; for example, 16 dp at density 2.625 gives 42 and 10 dp at
         * density 1.5 gives 15.
         */
        public int dpToPx(Activity activity, float dp) {
            return Math.round(dp * activity.getResources().getDisplayMetrics().density);
        }
    }
}
