/*
 * Base class whose hooks all do nothing by default; only the three reported events pass control on
 * to the screen-facing hooks.
 */
package ads.interstitial;

/**
 * Receives the interstitial events. InterstitialAdManager reports onAdDismissed, onAdFailed and
 * onAdLoaded; screens continue in onAdClosed, onAdFailedToShow or onAdLoadFailed, so the reported
 * events hand on to those unless a screen overrides them.
 */
public class AdCallback {
    public void onAdDismissed() {
        onAdClosed();
    }

    /**
     * A failure calls both hooks in turn, the show hook first and then the load hook, so a screen
     * that overrides either one still continues after a failure.
     */
    public void onAdFailed() {
        onAdFailedToShow();
        onAdLoadFailed();
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdShown() {
    }

    public void onAdFailedToShow() {
    }

    public void onAdLoadFailed() {
    }
}
