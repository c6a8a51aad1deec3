/* Stand-in for Meta Audience Network (com.facebook.ads, not served by the registry): no ad ever fills; each load reports NO_FILL to its listener on the main looper. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    /** Reports NO_FILL to the listener later on the main looper, as the SDK answers asynchronously. */
    static void postNoFill(Ad ad, AdListener listener) {
        if (listener != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onError(ad, NO_FILL));
    }
}
