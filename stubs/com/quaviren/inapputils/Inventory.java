// Stand-in for the Google Play in-app billing inventory: product details and owned purchases by sku.
package com.quaviren.inapputils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public Map<String, SkuDetails> getSkuMap() {
        return mSkuMap;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
