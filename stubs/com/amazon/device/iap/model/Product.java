// Stand-in for the in-app purchasing SDK, which no registry serves. It answers unpaid: nothing is owned
// and nothing has a price unless a test says so through PurchasingService.
package com.amazon.device.iap.model;

public class Product {
    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
