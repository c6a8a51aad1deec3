/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {}

    public NativeLoadAdConfig.Builder buildLoadAdConfig() { return new NativeLoadAdConfig.Builder(); }

    public void loadAd(NativeLoadAdConfig config) { AdError.postNoFill(this, config.listener); }

    /**
     * Binds nothing here, while the SDK hooks these views up for clicks and impressions.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {}

    public static class NativeLoadAdConfig {
        final AdListener listener;

        NativeLoadAdConfig(AdListener listener) { this.listener = listener; }

        public static class Builder {
            private AdListener listener;

            public Builder withAdListener(NativeAdListener l) { listener = l; return this; }

            public NativeLoadAdConfig build() { return new NativeLoadAdConfig(listener); }
        }
    }
}
