// Stand-in for the in-app purchasing SDK, which no registry serves. It answers unpaid: nothing is owned
// and nothing has a price unless a test says so through PurchasingService.
package com.amazon.device.iap.model;

public class Receipt {
    private final String sku;
    private final ProductType productType;
    private final boolean canceled;

    public Receipt(String sku, ProductType productType, boolean canceled) {
        this.sku = sku;
        this.productType = productType;
        this.canceled = canceled;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
