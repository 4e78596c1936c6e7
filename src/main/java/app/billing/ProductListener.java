/*
 * Receives per-product availability results plus shared data maps.
 */
package app.billing;

public interface ProductListener extends DataListener {
    void onProductAvailable(String id);

    void onProductUnavailable(String id);
}
