/*
 * Mutable holder for one purchase's details, whose public fields are set as given by the
 * constructor with no checks.
 */
package com.brilevan.clockwallpaperlib;

public final class PurchaseInfo {
    public PurchaseState state;
    public String productId;
    public String orderId;
    public String developerPayload;
    public long purchaseTime;
    public String signature;

    public PurchaseInfo(PurchaseState state, String productId,
                    				String orderId, String developerPayload, long purchaseTime, String signature) {
            this.state = state;
            this.productId = productId;
            this.orderId = orderId;
            this.developerPayload = developerPayload;
            this.purchaseTime = purchaseTime;
            this.signature = signature;
    }
}
