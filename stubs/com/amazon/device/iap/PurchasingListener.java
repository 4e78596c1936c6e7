// Stand-in for the in-app purchasing SDK, which no registry serves. It answers unpaid: nothing is owned
// and nothing has a price unless a test says so through PurchasingService.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

/**
 * Gets the store's answers on the main thread.
 */
public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

    void onPurchaseResponse(PurchaseResponse response);
}
