/*
 * Keeps a context and two listener lists for a billing backend, leaving the store calls to
 * subclasses. Subclasses report results through the notify methods, which pass each event to every
 * registered listener, and dispatchData sends one map to both lists.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.CallSuper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BillingBase {
    protected Context context;
    private List<PurchaseListener> purchaseListeners;
    private List<ProductListener> productListeners;

    public BillingBase(Context context) {
        this.context = context;

        purchaseListeners = new ArrayList<>();
        productListeners = new ArrayList<>();
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per event.
     */
    public void addPurchaseListener(PurchaseListener listener) {
        purchaseListeners.add(listener);
    }

    public void addProductListener(ProductListener listener) {
        productListeners.add(listener);
    }

    public abstract void start(String ssaid);

    public void notifyPurchaseListeners(String id, boolean purchased) {
        for (PurchaseListener listener : purchaseListeners) {
            if (purchased) {
                listener.onPurchased(id);
            } else {
                listener.onCancelled(id);
            }
        }
    }

    /**
     * Purchase listeners receive the map before product listeners; an object registered in both
     * lists receives it twice.
     */
    public void dispatchData(Map<String, String> data) {
        for (DataListener listener : purchaseListeners) {
            listener.onData(data);
        }
        for (DataListener listener : productListeners) {
            listener.onData(data);
        }
    }

    public abstract void setTestingMode(boolean mode);

    /**
     * Overrides must call this; the lists are cleared rather than nulled, so listeners can still
     * be added afterwards, but context is then null.
     */
    @CallSuper
    public void dispose() {
        context = null;

        productListeners.clear();
        purchaseListeners.clear();
    }

    public abstract void buy(Activity activity, String id, int requestCode);

    public void notifyProductListeners(String id, boolean available) {
        for (ProductListener listener : productListeners) {
            if (available) {
                listener.onProductAvailable(id);
            } else {
                listener.onProductUnavailable(id);
            }
        }
    }

    public abstract void purchase(Activity activity, String id, int requestCode);

    public abstract void manageSubscriptions(Activity activity, String id, int requestCode);
}
