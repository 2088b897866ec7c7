// Stand-in for the Google Play in-app billing product details.
package com.quaviren.inapputils;

public class SkuDetails {
    final String mTitle;
    final String mDescription;
    final String mPrice;

    /**
     * Fields given directly; the real one parses JSON.
     */
    SkuDetails(String title, String description, String price) {
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
