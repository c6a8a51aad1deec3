package billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt. It always answers unpaid;
 * only a test's own call to setPaidForTest changes that. Nothing in the app calls the setter.
 */
public final class BillingStandIn {

    private static boolean paid;

    private BillingStandIn() {
    }

    /** Whether the store reports the purchase as paid. */
    public static boolean isPaid() {
        return paid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
