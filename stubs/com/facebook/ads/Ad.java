/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
