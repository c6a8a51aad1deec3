/*
 * Caches the result of the billing check in a public field and turns an unpaid result into an
 * exception.
 */
package app.project.core.common.features.billing;

import android.content.Context;

import billing.BillingStandIn;

/**
 * Keeps the purchase state of the premium font styles. refresh asks the billing service again and
 * fails while the purchase is not paid, so callers stop before the paid content.
 */
public class PurchaseManager {

    public final Context context;
    public boolean purchased;

    public PurchaseManager(Context context) {
        this.context = context;
    }

    public void refresh() {
        // The field is written before the check, so it also reads false after a failed refresh,
        // and callers that catch the exception can still consult it.
        purchased = BillingStandIn.isPaid();
        if (!purchased) {
            throw new IllegalStateException("Purchase not verified: premium font styles are locked");
        }
    }
}
