package lib.common.billing;

import android.app.Activity;

import app.billing.BillingBase;
import app.billing.ProductListener;
import app.billing.PurchaseListener;
import app.billing.amazon.AmazonBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's one billing service between init and release. Each call does nothing when no
 * service is held.
 */
public final class BillingHelper {
    private static BillingBase service;
    private static ProductListener productListener;
    private static PurchaseListener purchaseListener;

    private BillingHelper() {
    }

    /**
     * Creates the service for the volume keys and the subscription skus together; a service still
     * held is released first. The store tells a subscription apart by its receipt, so the lists are
     * only joined.
     */
    public static void init(Activity activity, int code, List<String> iapKeys, List<String> subscriptionSkus) {
        release();
        List<String> skus = new ArrayList<>(iapKeys);
        skus.addAll(subscriptionSkus);
        service = new AmazonBillingService(activity, skus);
    }

    public static void setInventoryListener(ProductListener listener) {
        if (service != null && listener != productListener) {
            service.addProductListener(listener);
            productListener = listener;
        }
    }

    public static void setPurchaseListener(PurchaseListener listener) {
        if (service != null && listener != purchaseListener) {
            service.addPurchaseListener(listener);
            purchaseListener = listener;
        }
    }

    /**
     * Starts the service, then sets its testing mode (which needs the started service).
     */
    public static void connect(String key, boolean testing) {
        if (service != null) {
            service.start(key);
            service.setTestingMode(testing);
        }
    }

    public static void purchase(Activity activity, String iapKey, int requestCode) {
        if (service != null) {
            service.purchase(activity, iapKey, requestCode);
        }
    }

    /**
     * The subscription is bought like any other product.
     */
    public static void subscribe(Activity activity, String sku, int requestCode) {
        if (service != null) {
            service.purchase(activity, sku, requestCode);
        }
    }

    public static void showSubscription(Activity activity, String sku, int requestCode) {
        if (service != null) {
            service.manageSubscriptions(activity, sku, requestCode);
        }
    }

    public static void release() {
        if (service != null) {
            service.dispose();
            service = null;
        }
        productListener = null;
        purchaseListener = null;
    }
}
