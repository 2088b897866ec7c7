// Stand-in for the Google Play in-app billing purchase record.
package com.quaviren.inapputils;

public class Purchase {
    final String mItemType;
    final String mSku;
    final String mOrderId;
    final String mToken;
    final String mDeveloperPayload;
    final String mSignature;
    final long mPurchaseTime;

    /**
     * Takes the fields directly, while the real class parses them from the purchase JSON it is
     * given.
     */
    public Purchase(String itemType, String sku, String orderId, String token, String developerPayload, String signature, long purchaseTime) {
        mItemType = itemType;
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mDeveloperPayload = developerPayload;
        mSignature = signature;
        mPurchaseTime = purchaseTime;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getSignature() {
        return mSignature;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }
}
