/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served by the registry): no ad ever fills; each load reports "No fill." to its callback on the main looper. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
    public void onAdImpression() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
