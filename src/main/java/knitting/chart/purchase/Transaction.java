/*
 * Immutable record of one purchase event: each field is final and set once by the constructor, and
 * BillingDB maps each field to its own column.
 */
package knitting.chart.purchase;

/**
 * One purchase event of an item, as BillingDB stores it.
 */
public class Transaction {
    /**
     * BillingDB saves a state by its ordinal, so reordering these constants changes what stored
     * rows mean.
     */
    public enum PurchaseState {
        PURCHASED, CANCELLED
    }

    public final String orderId;
    public final String productId;
    public final String packageName;
    public final PurchaseState purchaseState;
    public final String notificationId;
    public final long purchaseTime;
    public final String developerPayload;

    public Transaction(String orderId, String productId, String packageName, PurchaseState purchaseState,
            String notificationId, long purchaseTime, String developerPayload) {
        this.orderId = orderId;
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
