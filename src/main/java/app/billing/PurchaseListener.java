/*
 * Receives per-product purchase results, cancellations and shared data maps.
 */
package app.billing;

public interface PurchaseListener extends DataListener {
    void onPurchased(String id);

    void onCancelled(String id);
}
