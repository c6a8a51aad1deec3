/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {}

    public InterstitialLoadAdConfig.Builder buildLoadAdConfig() { return new InterstitialLoadAdConfig.Builder(); }

    public void loadAd(InterstitialLoadAdConfig config) { AdError.postNoFill(this, config.listener); }

    /**
     * Always false here; the SDK returns true once a load has succeeded.
     */
    public boolean isAdLoaded() { return false; }

    /** Never loaded, so nothing shows. */
    public boolean show() { return false; }

    @Override
    public void destroy() {}

    public static class InterstitialLoadAdConfig {
        final AdListener listener;

        InterstitialLoadAdConfig(AdListener listener) { this.listener = listener; }

        public static class Builder {
            private AdListener listener;

            public Builder withAdListener(InterstitialAdListener l) { listener = l; return this; }

            public InterstitialLoadAdConfig build() { return new InterstitialLoadAdConfig(listener); }
        }
    }
}
