/*
 * Completes in-app purchases in two steps. verifyPurchase sends the purchase fields to the server,
 * and on success recordTransaction stores the purchase, applies its effect and tells the user.
 * Server errors and errors from recordTransaction both surface as a purchase-unsuccessful dialog
 * carrying the exception message. One eager instance is shared through getInstance.
 */
package com.quaviren.helpers;

import android.content.Context;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.entities.DaoSession;
import com.quaviren.inapputils.Purchase;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.numbercrunchpaid.BaseFragment;
import com.quaviren.numbercrunchpaid.R;

import java.util.Date;
import java.util.HashMap;

public class PurchaseHandler {
    private static PurchaseHandler ourInstance = new PurchaseHandler();
    private String TAG = "PurchaseHandler";

    public static PurchaseHandler getInstance() {
        return ourInstance;
    }

    private PurchaseHandler() {
    }

    private boolean verifyDeveloperPayLoad(int orderId, Purchase purchase) {
        return true;
    }

    /**
     * Builds the request map with the action set to purchase, plus the order id, token, payload,
     * signature, SKU and item type from the Purchase. The orderid argument itself is not sent; it
     * is only passed on to recordTransaction.
     */
    public void verifyPurchase(final Context context, final String orderid, final Purchase transaction) throws Exception {
        HashMap parmDict = new HashMap();
        parmDict.put(Constants.MYACTION, "purchase");
        parmDict.put("orderid", transaction.getOrderId());
        parmDict.put("purchasetoken", transaction.getToken());
        parmDict.put("payload", transaction.getDeveloperPayload());
        parmDict.put("signature", transaction.getSignature());
        parmDict.put("sku", transaction.getSku());
        parmDict.put("itemtype", transaction.getItemType());
        // A purchase time of 0 is treated as missing. In that case the current time, in
        // milliseconds since the epoch, is sent instead.
        if (transaction.getPurchaseTime() != 0) {
            parmDict.put("txndate", transaction.getPurchaseTime());
        } else {
            Date d = new Date();
            parmDict.put("txndate", d.getTime());
        }

        // On success, recordTransaction runs with a null fragment, which means a closing dialog is
        // shown to the user.
        ServerRequestHelper.postDataWithServices(parmDict, null, false, TAG, new ServerRequestHelper.VCompletionHandler() {
            @Override
            public void success(Object response) {
                try {
                    recordTransaction(context, orderid, transaction, null);
                } catch (Exception ex) {
                    DialogHelper.displayConfirmationWithTitle(context.getString(R.string.purchase_unsuccessful), ex.getMessage(), context, context.getString(R.string.ok), null, null);
                }
            }

            @Override
            public void error(Error e) {
                DialogHelper.displayConfirmationWithTitle(context.getString(R.string.purchase_unsuccessful), e.getMessage(), context, context.getString(R.string.ok), null, null);
            }
        });
    }

    /**
     * The fragment only decides two things: the flag passed to DBHelper.addPurchase, and whether
     * the closing dialog appears. A null fragment gives false and a dialog; a non-null fragment
     * gives true and no dialog. The refresh broadcast goes out after storing and before the
     * SKU-specific steps.
     */
    public void recordTransaction(Context context, final String orderId, final Purchase purchase, final BaseFragment fragment) throws Exception {
        String sku = purchase.getSku();
        DaoSession session = MyApplication.getInstance().getDaoSession();
        String title;
        String msg;

        if (fragment != null) {
            DBHelper.addPurchase(session, purchase, true);
        } else {
            DBHelper.addPurchase(session, purchase, false);
        }
        title = null;
        msg = null;
        MyApplication.getInstance().sendBroadcast("com.quaviren.numbercrunch.refreshPurchases");
        // Hints, undos and the android.test.purchased test SKU are consumed, so they can be bought
        // again. no_ads and the four animal SKUs are not consumed. Any other SKU matches no case,
        // which leaves title and msg null for the dialog.
        switch (sku) {
            case "no_ads":
                title = context.getString(R.string.purchase_successful);
                msg = String.format(context.getString(R.string.ad_sucess));
                break;
            case "hints":
                title = context.getString(R.string.purchase_successful);
                msg = String.format(context.getString(R.string.hint_success), Integer.valueOf(9));
                InAPPHelper.getInstance().mHelper.consumeAsync(purchase, null);
                break;
            case "undos":
                title = context.getString(R.string.purchase_successful);
                msg = String.format(context.getString(R.string.undo_success), Integer.valueOf(9));
                InAPPHelper.getInstance().mHelper.consumeAsync(purchase, null);
                break;
            case "cat":
                title = context.getString(R.string.purchase_successful);
                // The SKU itself fills the animal message's placeholder; for example, cat yields a
                // message naming cat. The theme is then marked as purchased and announced in a
                // broadcast with the SKU attached.
                msg = String.format(context.getString(R.string.animal_success), sku);
                AnimalConfig.getInstance().setPurchaseANIMAL(sku);
                MyApplication.getInstance().sendBroadcastSKU("com.quaviren.numbercrunch.ThemePurchasedNotification", sku);
                break;
            case "dog":
                title = context.getString(R.string.purchase_successful);
                msg = String.format(context.getString(R.string.animal_success), sku);
                AnimalConfig.getInstance().setPurchaseANIMAL(sku);
                MyApplication.getInstance().sendBroadcastSKU("com.quaviren.numbercrunch.ThemePurchasedNotification", sku);
                break;
            case "rabbit":
                title = context.getString(R.string.purchase_successful);
                msg = String.format(context.getString(R.string.animal_success), sku);
                AnimalConfig.getInstance().setPurchaseANIMAL(sku);
                MyApplication.getInstance().sendBroadcastSKU("com.quaviren.numbercrunch.ThemePurchasedNotification", sku);
                break;
            case "butterfly":
                title = context.getString(R.string.purchase_successful);
                msg = String.format(context.getString(R.string.animal_success), sku);
                AnimalConfig.getInstance().setPurchaseANIMAL(sku);
                MyApplication.getInstance().sendBroadcastSKU("com.quaviren.numbercrunch.ThemePurchasedNotification", sku);
                break;
            case "android.test.purchased":
                title = context.getString(R.string.purchase_successful);
                msg = "testing successful";
                InAPPHelper.getInstance().mHelper.consumeAsync(purchase, null);
                break;
        }
        // These steps run for every SKU, including consumables and unmatched ones: the stop-ad
        // broadcast, the analytics event and closing the wait indicator.
        MyApplication.getInstance().sendBroadcast("com.quaviren.numbercrunch.StopAdNotification");
        AnalyticsEventLogger.getInstance().logIAP(sku);

        MyApplication.getInstance().dismissWait();
        if (fragment == null) {
            DialogHelper.displayConfirmationWithTitle(title, msg, context, context.getString(R.string.ok), null, null);
        }
    }


}
