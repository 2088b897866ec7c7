// Stand-in for the Google Play in-app billing helper: answers from stubs/billing-catalogue.json and never sells.
package com.quaviren.inapputils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Scanner;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    static final String TAG = "IabHelper";

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected boolean mDebugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("startSetup");
        // Always reports success without binding to a billing service, unlike the real helper,
        // which can report billing unavailable.
        mMainHandler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        logDebug("queryInventoryAsync " + moreSkus);
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        // Runs on the calling thread, unlike the real helper's background query, and never adds
        // owned purchases, so getPurchase gives null.
        if (querySkuDetails && moreSkus != null) {
            String path = System.getProperty("billing.catalogue", "stubs/billing-catalogue.json");
            try (Scanner in = new Scanner(new File(path), "UTF-8")) {
                JSONObject catalogue = new JSONObject(in.useDelimiter("\\A").next());
                for (String sku : moreSkus) {
                    JSONObject p = catalogue.optJSONObject(sku);
                    if (p != null) {
                        inv.mSkuMap.put(sku, new SkuDetails(p.optString("title"), p.optString("description"), p.optString("price")));
                    }
                }
            } catch (Exception e) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory (querying prices of items): " + e.getMessage());
            }
        }
        final IabResult answer = result;
        mMainHandler.post(() -> listener.onQueryInventoryFinished(answer, answer.isSuccess() ? inv : null));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("launchPurchaseFlow " + sku);
        mMainHandler.post(() -> listener.onIabPurchaseFinished(
                new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available: " + sku + " was not bought."), null));
    }

    /**
     * Always false, unlike the real helper, which returns true for its own purchase request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("consumeAsync " + (purchase == null ? null : purchase.getSku()));
        if (listener != null) {
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume.")));
        }
    }

    protected void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
