// Stand-in for the in-app purchasing SDK, which no registry serves. It answers unpaid: nothing is owned
// and nothing has a price unless a test says so through PurchasingService.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
