/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here, unlike the SDK, which sets up Audience Network.
     */
    public static void initialize(Context context) {}
}
