/*
 * An eager singleton that holds the app's one IabHelper billing client. The client is created and
 * its setup started when the class's static instance is built. Setup runs asynchronously, and its
 * result is only logged, so mHelper can be reached before setup has finished. PurchaseHandler uses
 * getInstance().mHelper to consume purchases.
 */
package com.quaviren.helpers;

import android.util.Log;

import com.quaviren.MyApplication;
import com.quaviren.inapputils.IabBroadcastReceiver;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;

public class InAPPHelper implements IabBroadcastReceiver.IabBroadcastListener {
    static final String TAG = "InAPPHelper";
    IabBroadcastReceiver mBroadcastReceiver;
    private static InAPPHelper ourInstance = new InAPPHelper();
    public IabHelper mHelper;

    public static InAPPHelper getInstance() {
        return ourInstance;
    }

    /**
     * mHelper is always null here, because the private constructor runs only for the static
     * instance. Debug logging is turned on for the billing helper before setup starts.
     */
    private InAPPHelper() {
        if (mHelper == null) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(MyApplication.getInstance().getAppContext(), base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {

                        Log.d(TAG, "Problem setting up in-app billing: " + result);
                    }
                }
            });
        }
    }

    /**
     * The listener interface requires this broadcast callback; it takes no action.
     */
    @Override
    public void receivedBroadcast() {

    }
}
