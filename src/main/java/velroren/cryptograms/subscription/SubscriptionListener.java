/*
 * Callback for the subscription row: buy, or show more information.
 */
package velroren.cryptograms.subscription;

public interface SubscriptionListener {
    void onPurchase();
    void onLearnMore();
}
