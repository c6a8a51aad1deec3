/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    public void unregisterView() {}
    /**
     * These getters give fixed null or false, not the ad's own text.
     */
    public String getAdCallToAction() { return null; }
    public boolean hasCallToAction() { return false; }
    public String getAdvertiserName() { return null; }
    public String getAdSocialContext() { return null; }
    public String getSponsoredTranslation() { return null; }

    @Override
    public void destroy() {}
}
