// Stand-in for the in-app purchasing SDK, which no registry serves. It answers unpaid: nothing is owned
// and nothing has a price unless a test says so through PurchasingService.
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Null unless the request is SUCCESSFUL.
     */
    public Receipt getReceipt() {
        return receipt;
    }
}
