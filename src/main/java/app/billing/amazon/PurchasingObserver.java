/*
 * Receives the Amazon in-app purchasing callbacks and passes their results to
 * AmazonBillingService. Product data becomes a sku-to-price map for dispatchData. Each receipt
 * from a purchase or from a page of purchase updates goes through handleReceipt, which sends
 * subscriptions to the product listeners and other product types to the purchase listeners.
 * Purchase updates arrive in pages, and the observer itself requests the next page while more
 * remain. Debug logging happens only after testing mode is switched on.
 */
package app.billing.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the store's answers into the service's listener calls. Only an owned, not cancelled receipt
 * reaches the listeners; failed requests unlock nothing.
 */
public class PurchasingObserver implements PurchasingListener {
    private static final String TAG = "PurchasingObserver";

    private final AmazonBillingService service;
    /**
     * False until setTestingMode is called, so by default log writes nothing.
     */
    private boolean testingMode;

    public PurchasingObserver(AmazonBillingService service) {
        this.service = service;
    }

    /**
     * Logs each answer; changes no outcome.
     */
    public void setTestingMode(boolean mode) {
        testingMode = mode;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        log("product data: " + response.getRequestStatus());
        // A non-successful status returns before dispatchData, so the service gets no prices for
        // that request at all.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        Map<String, String> prices = new HashMap<>();
        for (Product product : response.getProductData().values()) {
            prices.put(product.getSku(), product.getPrice());
        }
        // Called even when the response held no products, in which case the map is empty.
        service.dispatchData(prices);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        log("purchase updates: " + response.getRequestStatus());
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        for (Receipt receipt : response.getReceipts()) {
            handleReceipt(receipt);
        }
        // getPurchaseUpdates(false) asks for the records after those already delivered rather than
        // starting over. The next page comes back through this same method, which repeats until
        // hasMore is false.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        log("purchase: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            handleReceipt(response.getReceipt());
        }
    }

    private void handleReceipt(Receipt receipt) {
        log("receipt: " + receipt.getSku() + " " + receipt.getProductType() + (receipt.isCanceled() ? " cancelled" : ""));
        if (receipt.isCanceled()) {
            return;
        }
        // Any type other than SUBSCRIPTION, entitled or consumable, is treated as a purchase.
        if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
            service.notifyProductListeners(receipt.getSku(), true);
        } else {
            service.notifyPurchaseListeners(receipt.getSku(), true);
        }
    }

    private void log(String message) {
        if (testingMode) {
            Log.d(TAG, message);
        }
    }
}
