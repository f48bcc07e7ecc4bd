/*
 * Carries context into a NotificationHelper collector lookup and, once onFound supplies the
 * collector id, forwards that id with the stored name to the screen that asked. The two-argument
 * constructor always builds kind 1 and swaps roles: it stores the order id in name and the buyer
 * name in owner, and HarvestDescriptionActivity receives them in that order.
 */
package com.example.marketplace;

public final class CollectorFoundCallback implements NotificationHelper.OnCollectorFoundCallback {
    public final int kind;
    // An activity for kinds 0 and 2, the buyer's name for kind 1
    public final Object owner;
    // The customer's name for kinds 0 and 2, the order id for kind 1
    public final String name;

    /**
     * Meant for kinds 0 and 2 and any value other than 1, which cast owner to an activity; kind 1
     * here would fail the String cast in onFound.
     */
    public CollectorFoundCallback(androidx.appcompat.app.AppCompatActivity owner, String name, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onFound(String collectorId) {
        switch (kind) {
            case 0:
                BalancePaymentActivity.onCollectorFound((BalancePaymentActivity) owner, name, collectorId);
                return;
            case 1:
                HarvestDescriptionActivity.notifyCollectorOfOrder(name, (String) owner, collectorId);
                return;
            default:
                ((PaymentActivity) owner).sendCollectorNotification(name, collectorId);
                return;
        }
    }

    public CollectorFoundCallback(String orderId, String buyerName) {
        this.kind = 1;
        this.name = orderId;
        this.owner = buyerName;
    }
}
