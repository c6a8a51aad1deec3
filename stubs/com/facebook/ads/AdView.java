/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) { super(context); }

    public AdViewLoadConfig.Builder buildLoadAdConfig() { return new AdViewLoadConfig.Builder(); }

    /**
     * Unlike the SDK's AdView, this one ignores its placement ID and size and never shows an ad;
     * destroy does nothing here rather than releasing the ad.
     */
    public void loadAd(AdViewLoadConfig config) { AdError.postNoFill(this, config.listener); }

    @Override
    public void destroy() {}

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) { this.listener = listener; }

        public static class Builder {
            private AdListener listener;

            public Builder withAdListener(AdListener l) { listener = l; return this; }

            public AdViewLoadConfig build() { return new AdViewLoadConfig(listener); }
        }
    }
}
