/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry): no ad ever fills; each load reports "No fill." to its callback on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** An anchored adaptive banner: the given width (dp), 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK works the height out from the device; here it is always 50.
        return new AdSize(width, 50);
    }
}
