/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry): no ad ever fills; each load reports "No fill." to its callback on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) { super(context); }

    public void setAdListener(AdListener listener) { adListener = listener; }

    public AdListener getAdListener() { return adListener; }

    public void setAdSize(AdSize size) { adSize = size; }

    public AdSize getAdSize() { return adSize; }

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    public void loadAd(AdRequest request) {
        // The SDK throws IllegalStateException if size or unit ID is unset; this stub posts no
        // fill anyway.
        LoadAdError.postNoFill(error -> { if (adListener != null) adListener.onAdFailedToLoad(error); });
    }
}
