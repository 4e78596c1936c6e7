// Stand-in for the in-app purchasing SDK, which no registry serves. It answers unpaid: nothing is owned
// and nothing has a price unless a test says so through PurchasingService.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers each request later on the main looper, to the listener registered last. Unless a test
 * marks a product owned (setOwned) or gives it a price (setPrice), nothing is owned, every purchase
 * fails and no product is returned.
 */
public final class PurchasingService {
    private static PurchasingListener listener;
    private static final Map<String, ProductType> owned = new HashMap<>();
    private static final Map<String, String> prices = new HashMap<>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Answers SUCCESSFUL with only the asked products that have a price.
     */
    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            String price = prices.get(sku);
            if (price != null) {
                products.put(sku, new Product(sku, price));
            }
        }
        ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products);
        PurchasingListener target = listener;
        post(target, () -> target.onProductDataResponse(response));
    }

    /**
     * Answers SUCCESSFUL with a receipt for each owned product, all in one answer.
     */
    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> receipts = new ArrayList<>();
        for (Map.Entry<String, ProductType> entry : owned.entrySet()) {
            receipts.add(new Receipt(entry.getKey(), entry.getValue(), false));
        }
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false);
        PurchasingListener target = listener;
        post(target, () -> target.onPurchaseUpdatesResponse(response));
    }

    /**
     * Answers SUCCESSFUL with a receipt for an owned product, FAILED for any other.
     */
    public static void purchase(String sku) {
        ProductType type = owned.get(sku);
        PurchaseResponse response = type == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt(sku, type, false));
        PurchasingListener target = listener;
        post(target, () -> target.onPurchaseResponse(response));
    }

    /**
     * Test hook: marks a product owned, so buying it succeeds and purchase updates list it.
     */
    public static void setOwned(String sku, ProductType type) {
        owned.put(sku, type);
    }

    /**
     * Test hook: gives a product a price, so product data returns it.
     */
    public static void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /**
     * Test hook: back to unpaid (no owned products, no prices); the listener stays registered.
     */
    public static void reset() {
        owned.clear();
        prices.clear();
    }

    /**
     * Answers to the listener that was registered when the request was made; none, no answer.
     */
    private static void post(PurchasingListener target, Runnable answer) {
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
