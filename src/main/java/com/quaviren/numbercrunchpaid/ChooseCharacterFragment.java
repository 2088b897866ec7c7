/*
 * Shows the four animal characters, lets the player switch to one they already own, and sells the
 * rest through in-app billing. onCreateView binds the buttons, copies product details from the
 * fragment arguments into productList, then labels each button with "Set" or a price and hides the
 * row of the animal in use. A click on a button whose label reads as the set string goes through
 * doSelectUs and changeAnimal; any other label starts doBuyUs, whose result returns through
 * onActivityResult to mPurchaseFinishedListener, while a broadcast relabels the bought animal.
 * closingStarted, purchasingProgress and the inherited windowPopped flag block clicks while
 * closing, buying or showing a dialog.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.helpers.PurchaseHandler;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Purchase;

import java.util.HashMap;
import java.util.Locale;

public class ChooseCharacterFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Button that started the purchase in progress, kept so it can be re-enabled when the flow
     * ends, fails or is announced by broadcast.
     */
    private Button btnPurchase;
    private String TAG = "ChooseCharacterFragment";
    private View layout;
    /**
     * Set once by doClose and never cleared, so later clicks, purchase results and activity
     * results are ignored.
     */
    boolean closingStarted = false;
    /**
     * Short animal name ("butterfly", "dog", "cat" or "rabbit") picked in doBuyUs; the purchase
     * listener acts only on a purchase whose SKU equals it.
     */
    private String sku;
    private TextView txt_thm_butterfly;
    private TextView txt_thm_dog;
    private TextView txt_thm_cat;
    private TextView txt_thm_rabbit;

    @Override
    public void onClick(View v) {

        // Clicks are dropped while closing or while a dialog has raised windowPopped, so a second
        // tap cannot open a second flow.
        if (!closingStarted && !windowPopped) {
            // Every view registered with this listener is a Button, so the cast holds; the label
            // decides whether the tap selects or buys.
            String text = ((Button) v).getText().toString().toUpperCase().trim();

            switch (v.getId()) {
                case R.id.btnClose:

                    doClose(v);
                    break;
                case R.id.btn_buy_butterfly:
                case R.id.btn_buy_dog:
                case R.id.btn_buy_cat:
                case R.id.btn_buy_rabbit:
                    // A label counts as owned only when, upper-cased and trimmed, it equals the
                    // upper-cased set string; labels written as "Set" elsewhere in this class
                    // match only if that resource reads the same way.
                    String mytest = getString(R.string.set).toUpperCase().trim();
                    if(text.equals(mytest)){
                        doSelectUs(v);
                    }else{
                        doBuyUs(v);
                    }

                    break;
            }
        }

    }

    /**
     * Product details keyed by argument key; setPrice reads each inner map's "price" entry, so a
     * missing key leaves that button's label unchanged.
     */
    private HashMap<String, HashMap> productList = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_chose_character, container, false);
        viewDog = layout.findViewById(R.id.viewDog);
        viewCat = layout.findViewById(R.id.viewCat);
        viewButterfly = layout.findViewById(R.id.viewButterfly);
        btn_buy_dog = (Button) layout.findViewById(R.id.btn_buy_dog);
        btn_buy_butterfly = (Button) layout.findViewById(R.id.btn_buy_butterfly);
        btn_buy_cat = (Button) layout.findViewById(R.id.btn_buy_cat);
        btn_buy_rabbit = (Button) layout.findViewById(R.id.btn_buy_rabbit);
        btn_close = (Button) layout.findViewById(R.id.btnClose);
        txt_thm_butterfly = (TextView)layout.findViewById(R.id.txt_thm_butterfly);
        txt_thm_dog = (TextView)layout.findViewById(R.id.txt_thm_dog);
        txt_thm_cat = (TextView)layout.findViewById(R.id.txt_thm_cat);
        txt_thm_rabbit = (TextView)layout.findViewById(R.id.txt_thm_rabbit);
        btn_buy_dog.setOnClickListener(this);
        btn_buy_butterfly.setOnClickListener(this);
        btn_buy_cat.setOnClickListener(this);
        btn_buy_rabbit.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        // The action string here must match the one onReceive checks; doClose unregisters this
        // same receiver.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.ThemePurchasedNotification");
        Bundle bundle = getArguments();
        if(bundle!=null) {

            // Every argument is taken to be a serializable HashMap; any other value type makes the
            // cast throw.
            for(String key: bundle.keySet()){
                HashMap m = (HashMap)bundle.getSerializable(key);
                productList.put(key, m);
            }
        }
        // productList must be filled before setViewPurchase runs, or unpurchased buttons would get
        // no price.
        adjustView(layout.findViewById(R.id.layout_top));
        setFonts(layout);
        setViewPurchase();
        setCurrentSlection();
        return layout;
    }

    private String checkedMark = "\u2713";
    /**
     * Walks every product ID in AnimalConfig's purchase status and labels the matching button
     * "Set" or its price; IDs not handled in setPurchaseText are skipped.
     */
    private void setViewPurchase(){
        HashMap<String, Boolean> pStatus = AnimalConfig.getInstance().getPurchaseStatus();
        for(String key: pStatus.keySet()){
            boolean isPurchased = pStatus.get(key).booleanValue();
            setPurchaseText(key, isPurchased);
        }

    }
    // 0 = butterfly, 1 = dog, 2 = cat, 3 = rabbit
    private void setCurrentSlection(){
        // Hides the button row of the animal in use and shows only its theme text; for example, 2
        // hides the cat row and shows txt_thm_cat, while values outside 0 to 3 leave the views as
        // they are.
        int currentAnimal = AnimalConfig.getInstance().getCurrentANIMAL();
        switch(currentAnimal){
            case 0:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.GONE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.VISIBLE);
                txt_thm_butterfly.setVisibility(View.VISIBLE);
                txt_thm_dog.setVisibility(View.GONE);
                txt_thm_cat.setVisibility(View.GONE);
                txt_thm_rabbit.setVisibility(View.GONE);
                break;
            case 1:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.GONE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.VISIBLE);
                txt_thm_butterfly.setVisibility(View.GONE);
                txt_thm_dog.setVisibility(View.VISIBLE);
                txt_thm_cat.setVisibility(View.GONE);
                txt_thm_rabbit.setVisibility(View.GONE);
                break;
            case 2:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.GONE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.VISIBLE);
                txt_thm_butterfly.setVisibility(View.GONE);
                txt_thm_dog.setVisibility(View.GONE);
                txt_thm_cat.setVisibility(View.VISIBLE);
                txt_thm_rabbit.setVisibility(View.GONE);
                break;
            case 3:
                ((View)btn_buy_butterfly.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_dog.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_cat.getParent()).setVisibility(View.VISIBLE);
                ((View)btn_buy_rabbit.getParent()).setVisibility(View.GONE);
                txt_thm_butterfly.setVisibility(View.GONE);
                txt_thm_dog.setVisibility(View.GONE);
                txt_thm_cat.setVisibility(View.GONE);
                txt_thm_rabbit.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Looks up the short name in productList and puts the price text on the button; for key "dog"
     * the button shows the "price" entry of productList's "dog" map, and description and title are
     * read but not shown.
     */
    private void setPrice(Button b, String key){
        if(productList.containsKey(key)) {
            HashMap<String, String> m = productList.get(key);
            String price = m.get("price");
            String description = m.get("description");
            String title = m.get("title");

            b.setText(price);
        }
    }

    /**
     * Takes the short names used as SKUs in doBuyUs, so a broadcast carrying any other string
     * changes no label.
     */
    private void setPurchaseSKU(String key){

        switch(key){
            case "butterfly":
                btn_buy_butterfly.setText("Set");
                break;
            case "dog":
                btn_buy_dog.setText("Set");
                break;
            case "cat":
                btn_buy_cat.setText("Set");
                break;
            case "rabbit":
                btn_buy_rabbit.setText("Set");
                break;
         }
    }

    /**
     * Keys here are full product IDs, while setPrice is given the short names productList is keyed
     * by; the ".fly" and ".rab" IDs map to butterfly and rabbit.
     */
    private void setPurchaseText(String key, boolean isPurchase){

        switch(key){
            case "com.quaviren.numbercrunch.fly":
                if(isPurchase)
                    btn_buy_butterfly.setText("Set");
                else
                    setPrice(btn_buy_butterfly, "butterfly");
                break;
            case "com.quaviren.numbercrunch.dog":
                if(isPurchase)
                    btn_buy_dog.setText("Set");
                else
                    setPrice(btn_buy_dog, "dog");
                break;
            case "com.quaviren.numbercrunch.cat":
                if(isPurchase)
                    btn_buy_cat.setText("Set");
                else
                    setPrice(btn_buy_cat, "cat");
                break;
            case "com.quaviren.numbercrunch.rab":
                if(isPurchase)
                    btn_buy_rabbit.setText("Set");
                else
                    setPrice(btn_buy_rabbit, "rabbit");
                break;
         }
    }

    /**
     * Marks the broadcast SKU as owned and ends the purchase state, which onIabPurchaseFinished
     * leaves to PurchaseHandler after recording.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quaviren.numbercrunch.ThemePurchasedNotification")) {

                String message = intent.getStringExtra("sku");
                setPurchaseSKU(message);
                purchasingProgress = false;
                btnPurchase.setEnabled(true);
            }
        }
    };

    /**
     * Callback from IabHelper once onActivityResult forwards the billing result; on failure it
     * closes the wait dialog, shows the error and unlocks buying, and on success it hands the
     * purchase to PurchaseHandler.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if(closingStarted){
                return;
            }
            if (result.isFailure()) {

                Log.d(TAG, "Error purchasing: " + result);
                MyApplication.getInstance().dismissWait();
                DialogHelper.displayConfirmationWithTitle("Error", result.getMessage(),
                        getActivity(), "OK", null, null);
                btnPurchase.setEnabled(true);
                purchasingProgress = false;
            }
            else if (purchase.getSku().equals(sku)) {

                try {
                    String payload = purchase.getDeveloperPayload();

                    // The order ID and purchase go to PurchaseHandler; the wait dialog is closed
                    // here only when recording throws.
                    PurchaseHandler.getInstance().recordTransaction(getActivity(), purchase.getOrderId(), purchase, null);
                    purchasingProgress = false;
                    btnPurchase.setEnabled(true);

                } catch (Exception ex) {
                    MyApplication.getInstance().dismissWait();
                    purchasingProgress = false;
                    btnPurchase.setEnabled(true);

                }

            }
        }
    };
    /**
     * Index 0 to 3 matches the order in setCurrentSlection; picking the animal already in use only
     * shows a notice.
     */
    public void changeAnimal(final int animal){
        int currentAnimal = AnimalConfig.getInstance().getCurrentANIMAL();
        if (currentAnimal==animal){
            DialogHelper.displayConfirmationWithTitle("Chosen Character has already been set.", null,
                    getActivity(), "OK", null, null);
        }else {
            AnimalConfig.getInstance().setCurrentANIMAL(animal);
            if(getActivity() instanceof ColorGameActivity) {
                final ColorGameActivity activity = ((ColorGameActivity) getActivity());
                // Posting to the main looper runs the activity's animal change after this click
                // handler returns, and only when the host is a ColorGameActivity.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.changeAnimal();
                    }
                });

            }

        }
        // Both branches refresh the visible rows and labels, so the screen reflects AnimalConfig
        // even when nothing changed.
        setCurrentSlection();
        setViewPurchase();
    }

    /**
     * Maps the tapped button to its animal index and calls changeAnimal; exceptions are printed
     * and the view stays as it was.
     */
    public void doSelectUs(View v) {

        try {
            switch (v.getId()) {
                case R.id.btn_buy_butterfly:
                    AnimalConfig.getInstance();
                    changeAnimal(0);

                    break;
                case R.id.btn_buy_dog:
                    AnimalConfig.getInstance();
                    changeAnimal(1);
                    break;
                case R.id.btn_buy_cat:
                    AnimalConfig.getInstance();
                    changeAnimal(2);
                    break;
                case R.id.btn_buy_rabbit:
                    AnimalConfig.getInstance();
                    changeAnimal(3);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets windowPopped so onClick ignores taps until the dialog's OK or cancel clears it.
     */
    public void doLockMessage(View v) {
        if (!closingStarted) {
            windowPopped = true;
            String message = getString(R.string.achieve_cat);
            String title = getString(R.string.unlock);

            // Butterfly, dog and rabbit fill the message with 4, 8 and 12 and the cat and target
            // names; any other button, the cat one included, shows the raw title and message
            // resources.
            switch (v.getId()) {

                case R.id.btn_buy_butterfly:
                    title = String.format(title, getString(R.string.butterfly_messagestrip));
                    message = String.format(Locale.US, message, Integer.valueOf(4), getString(R.string.cat_messagestrip), getString(R.string.butterfly_messagestrip));
                    break;
                case R.id.btn_buy_dog:
                    title = String.format(title, getString(R.string.dog_messagestrip));
                    message = String.format(Locale.US, message, Integer.valueOf(8), getString(R.string.cat_messagestrip), getString(R.string.dog_messagestrip));
                    break;
                case R.id.btn_buy_rabbit:
                    title = String.format(title, getString(R.string.rabbit_messagestrip));
                    message = String.format(Locale.US, message, Integer.valueOf(12), getString(R.string.cat_messagestrip), getString(R.string.rabbit_messagestrip));
                    break;
            }

            DialogHelper.displayConfirmationWithTitle(title, message,
                    getActivity(), getString(R.string.ok) , null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }
                    });
        }
    }
    /**
     * True from the start of doBuyUs until the purchase ends, so a second buy is refused while one
     * is running.
     */
    private  boolean purchasingProgress = false;
    private View viewDog;
    private View viewCat;
    private View viewButterfly;
    private Button btn_buy_dog;
    private Button btn_buy_butterfly;
    private Button btn_buy_cat;
    private Button btn_buy_rabbit;
    private Button btn_close;
    /**
     * Locks the tapped button, then launches the billing flow with request code 1002 for the
     * chosen short SKU.
     */
    public void doBuyUs(View sender) {
        if (closingStarted || purchasingProgress) {
            return;
        }

        switch (sender.getId()) {
            case R.id.btn_buy_butterfly:
                sku = "butterfly";
                break;
            case R.id.btn_buy_dog:
                sku = "dog";
                break;
            case R.id.btn_buy_cat:
                sku = "cat";
                break;
            case R.id.btn_buy_rabbit:
                sku = "rabbit";
                break;
        }

        btnPurchase = (Button)sender;
        purchasingProgress = true;
        Constants.PLAY_SOUND_CLICK();
        btnPurchase.setEnabled(false);
        String myprice =btnPurchase.getText().toString();
        // An empty label means no price was loaded for this product, so the button is unlocked
        // again and nothing is bought.
        if(myprice==null || myprice.equals("")) {
                btnPurchase.setEnabled(true);
                purchasingProgress = false;
        }else{
            try {
                String developerPayload = "inapp:" + getActivity().getPackageName() + ":" + sku;

                // The wait dialog stays up until the purchase listener or its error path dismisses
                // it.
                MyApplication.getInstance().showWait(getActivity(), "Connecting to playStore...");
                InAPPHelper.getInstance().mHelper.launchPurchaseFlow(getActivity(), sku, 1002, mPurchaseFinishedListener, "verifyload");
            }catch(Exception e){
                e.printStackTrace();
            }

        }



    }
    /**
     * IabHelper only completes the flow launched in doBuyUs, and so only calls
     * mPurchaseFinishedListener, when it is given this result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(closingStarted){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        InAPPHelper.getInstance().mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets closingStarted first so repeated taps and late billing callbacks do nothing, then
     * unregisters the receiver, clears the activity's window flag, tells a ColorGameActivity that
     * popups are gone and pops this fragment off the back stack.
     */
    @Override
    public void doClose(View v) {
        if(closingStarted)
            return;
        closingStarted = true;
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        // If the activity is gone or not a BaseActivity, the exception is printed, and the
        // receiver has already been removed.
        try {
            ((BaseActivity)getActivity()).setWindowPopped(false);
            if(getActivity() instanceof ColorGameActivity)
                ((ColorGameActivity)getActivity()).allPopusRemoved();
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
