/*
 * Builds an in-game menu popup with sound and music toggles, a remove-ads purchase entry, a
 * settings entry, an exit entry and a close button, all routed through one click handler. Sound
 * and music state live in shared preferences under their own keys: a missing key counts as on, and
 * each toggle flips the stored value, updates its icon and mutes or stops the matching manager.
 * The remove-ads path checks connectivity, queries the store inventory asynchronously and opens a
 * purchase fragment from the result. The closingStarted and windowPopped flags gate clicks so that
 * a close or a popup cannot start twice, and a broadcast receiver disables the purchase controls
 * when the stop-ad action arrives.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Inventory;
import com.quaviren.inapputils.SkuDetails;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.MusicManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

    private View        layout;
    private Button      btn_sound,btn_music,btn_battery,btnExit,settingsicon_sett,btnClose;
    private ImageView   imgSound,imgMusic;
    private View        viewSound, viewMusic, viewRemoveAds, viewMySettings, viewExit;
    private String      TAG = "MenuFragment";
    /**
     * Set by doExit or doClose and never reset here; once true, clicks, purchase requests and late
     * inventory results are ignored for the rest of this fragment's life.
     */
    boolean             closingStarted = false;

    /**
     * Disables the remove-ads controls while the menu is registered for the stop-ad action,
     * whichever part of the app sends it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.numbercrunch.StopAdNotification")) {
                disablePuchaseAds();
            }
        }
    };

	/**
	 * Finds every view, wires clicks and hides or disables controls by account state before
	 * scaling text. The receiver is registered here and in onResume, and removed in onPause,
	 * doExit, doClose and onDestroyView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_menu, container,false);
        setFonts(layout);
        imgSound             = (ImageView)layout.findViewById(R.id.sound_img);
        imgMusic             = (ImageView)layout.findViewById(R.id.music_img);
        viewExit             = layout.findViewById(R.id.viewExit);
        btnExit              = (Button)layout.findViewById(R.id.btn_exit);
        viewSound            = layout.findViewById(R.id.viewSound);
        btn_sound            = (Button)layout.findViewById(R.id.btn_sound);
        viewMusic            = layout.findViewById(R.id.viewMusic);
        btn_music            = (Button)layout.findViewById(R.id.btn_music);
        viewRemoveAds        = layout.findViewById(R.id.viewRemoveAds);
        btn_battery          = (Button)layout.findViewById(R.id.btn_battery);
        viewMySettings       = layout.findViewById(R.id.viewMySettings);
        settingsicon_sett    = (Button)layout.findViewById(R.id.settingsicon_sett);
        btnClose             = (Button)layout.findViewById(R.id.btnClose);

        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.StopAdNotification");

        // Clicks are taken on the row containers. onClick also accepts the inner button ids, which
        // route the same way wherever a listener is attached to them.
        viewSound.setOnClickListener(this);
        viewMySettings.setOnClickListener(this);
        viewMusic.setOnClickListener(this);

        // With ads already removed, the purchase row is disabled and gets no listener, so it
        // cannot reach purchaseNoADS.
        if(MyApplication.getInstance().NOADS()) {
            btn_battery.setEnabled(false);
            viewRemoveAds.setEnabled(false);
        } else {
            viewRemoveAds.setOnClickListener(this);
        }
        // Visibility is decided separately from the enabled state. Paid users never see the row,
        // while a free user who has already removed ads sees it disabled.
        if (!MyApplication.getInstance().isPaidUser()) {
            viewRemoveAds.setVisibility(View.VISIBLE);
        }
        else {
            viewRemoveAds.setVisibility(View.GONE);
        }
        // Inside LoginActivity the exit row stays in the layout as invisible, so it keeps its
        // space but gets no listener.
        if(getActivity() instanceof LoginActivity)
            viewExit.setVisibility(View.INVISIBLE);
        else
            viewExit.setOnClickListener(this);
        
        btnClose.setOnClickListener(this);

        // The icons reflect the stored preferences each time the view is created.
        setMusicIcon();
        setSoundIcon();
        setFonts(layout);
        setMyLayout(layout);

        // hack needed for device size adjustment based on ratio
        adjustTextSize();

		return layout;
	}

    // Intentionally skips saving instance state
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }

    // hack needed for device size adjustment based on ratio
    protected void adjustSize(View view) {
        double rh = MyApplication.getInstance().HEIGHT_RATIO();
        // The cast requires the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams menuLp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Only a fixed positive width is scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // negative and left alone. For example, 80x60 px with a ratio of 1.5 becomes 120x90, and
        // the int cast truncates any fraction.
        if(menuLp.width > 0) {
            menuLp.width = (int)(menuLp.width * rh);
            menuLp.height = (int)(menuLp.height * rh);
            view.setLayoutParams(menuLp);
        }
    }

    // hack needed for device size adjustment based on ratio
    protected void adjustTextSize() {
        double rh = MyApplication.getInstance().HEIGHT_RATIO();

        // The sound button's current pixel size is read once and the scaled value is applied to
        // all five buttons, so they end up the same size. For example, 20 px with a ratio of 1.25
        // becomes 25 px.
        float fontPixelSize = btn_sound.getTextSize();
        fontPixelSize *= rh;
        // getTextSize returns pixels, so the unit must be PX. The default sp unit would apply
        // display scaling a second time.
        btn_sound.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);
        btn_music.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);
        btn_battery.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);
        settingsicon_sett.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);
        btnExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);

        // adjustSize skips either icon if its width is not a fixed size.
        adjustSize(imgSound);
        adjustSize(imgMusic);
    }

    public void onResume() {
        super.onResume();
        // Registers again so the receiver is active after onPause has removed it.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.StopAdNotification");
    }
    
    public void onPause() {
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        super.onPause();
    }

    /**
     * Only the enabled state changes; visibility stays as onCreateView set it.
     */
    public void disablePuchaseAds(){
        btn_battery.setEnabled(false);
        viewRemoveAds.setEnabled(false);
    }
    
    public void onClick(View v) {
        // Clicks are ignored once closing has begun or while another popup is open, and the click
        // sound plays only for accepted clicks.
        if(!closingStarted && !windowPopped) {
            Constants.PLAY_SOUND_CLICK();
            switch (v.getId()) {
                case R.id.btnClose:
                    doClose(v);
                    break;

                case R.id.btn_sound:
                case R.id.viewSound:
                    doSound(v);
                    break;

                case R.id.viewMusic:
                case R.id.btn_music:
                    doMusic(v);
                    break;

                case R.id.viewRemoveAds:
                case R.id.btn_battery:
                    purchaseNoADS(v);
                    break;

                case R.id.viewMySettings:
                case R.id.settingsicon_sett:
                    doSettings(v);
                    break;

                case R.id.viewExit:
                case R.id.btn_exit:
                    doExit(v);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sound Methods
     */
    public void setSoundIcon(){
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            // The off icon shows only when the key is stored as false. An absent key is treated as
            // on, which matches getBoolean's default of true.
            boolean keyExists = preferences.contains("com.quaviren.numbercrunch.sound");
            boolean isSoundON = preferences.getBoolean("com.quaviren.numbercrunch.sound", true);

            // Check Sound On Key exist or not
            if (keyExists && !isSoundON) {
                imgSound.setImageResource(R.drawable.setting_soundoff_01);
            } else {
                imgSound.setImageResource(R.drawable.setting_soundon_01);
            }
        } catch (Exception e) {
        }
    }

    public void doSound(View v) {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            boolean keyExists = preferences.contains("com.quaviren.numbercrunch.sound");
            boolean isSoundON = preferences.getBoolean("com.quaviren.numbercrunch.sound", true);
            SharedPreferences.Editor editor = preferences.edit();

            // Check Sound On Key exist or not
            if (keyExists && !isSoundON) {
                editor.putBoolean("com.quaviren.numbercrunch.sound", true);
                editor.commit();
                imgSound.setImageResource(R.drawable.setting_soundon_01);
                MyApplication.getInstance().getSoundManager().setMuted(false);
            } else {
                editor.putBoolean("com.quaviren.numbercrunch.sound", false);
                editor.commit();
                imgSound.setImageResource(R.drawable.setting_soundoff_01);
                MyApplication.getInstance().getSoundManager().setMuted(true);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Music Methods
     */
    public void setMusicIcon(){
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            boolean keyExists = preferences.contains("com.quaviren.numbercrunch.music");
            boolean isMusicON = preferences.getBoolean("com.quaviren.numbercrunch.music", true);

            // Check Sound On Key exist or not
            if (keyExists && !isMusicON) {
                imgMusic.setImageResource(R.drawable.setting_musicoff_01);
            } else {
                imgMusic.setImageResource(R.drawable.setting_musicon_01);
            }
        } catch (Exception e) {
        }
    }

    public void dispatchAfterDelay(double secs, Runnable r) {
        // Seconds become milliseconds with truncation, so 0.25 becomes 250 ms.
        long ms = (long) (secs * 1000);
        // The Handler binds to the calling thread's looper. A delay of 0 still defers the runnable
        // until the current message has finished.
        Handler handler = new Handler();  
        handler.postDelayed(r, ms);
    }     

    public void doExit(View v) {
        // Exiting only proceeds when ColorGameActivity is the host. Under any other host only
        // closingStarted is set, so the menu stops accepting clicks.
        if (!closingStarted) {
            closingStarted = true;
            try {

                if (getActivity() instanceof ColorGameActivity) {
                    final ColorGameActivity activity = (ColorGameActivity) getActivity();
                    // ExitGame is posted rather than called, so it runs after this method has
                    // cleared the popup flag, unregistered the receiver and requested the pop.
                    dispatchAfterDelay(0, new Runnable() {
                        public void run() {
                            activity.ExitGame();
                        }
                    });
                    ((BaseActivity)getActivity()).setWindowPopped(false);
                    MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
            catch(IllegalStateException e){
                //This might happen if you try to commit after your activity's onSaveInstanceState().
            }
        }
    }

    public void doMusic(View v) {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            boolean keyExists = preferences.contains("com.quaviren.numbercrunch.music");
            boolean isMusicON = preferences.getBoolean("com.quaviren.numbercrunch.music", true);
            SharedPreferences.Editor editor = preferences.edit();

            // Check Sound On Key exist or not
            if (keyExists && !isMusicON) {
                editor.putBoolean("com.quaviren.numbercrunch.music", true);
                editor.commit();
                if (getActivity() instanceof ColorGameActivity)
                    MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg, true);
                imgMusic.setImageResource(R.drawable.setting_musicon_01);

            } else {
                editor.putBoolean("com.quaviren.numbercrunch.music", false);
                editor.commit();
                MusicManager.stop();
                imgMusic.setImageResource(R.drawable.setting_musicoff_01);
            }

        } catch (Exception e) {
        }
    }

    public void purchaseNoADS(View v) {
        if(!closingStarted && !windowPopped) {
            // windowPopped is set before any dialog so repeat taps are blocked. Every failure
            // dialog clears it in both OK and cancel, while on success it stays set as the
            // purchase fragment opens.
            windowPopped = true;
            // Without connectivity no query is made.
            if(!MyApplication.getInstance().checkReachability()) {
                DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                    @Override
                    public void onOK() {
                        windowPopped = false;
                    }

                    @Override
                    public void onCancel() {
                        windowPopped = false;
                    }

                });
            }
            else {
                AnalyticsEventLogger.getInstance().logAnalyticsEvent("NO_ADS_CLIKED", null);
                try {
                    List<String> additionalSkuList = new ArrayList<String>();
                    // The request names the single no_ads product. The true argument asks for
                    // product details, and the result arrives later in mQueryFinishedListener.
                    additionalSkuList.add("no_ads");
                    InAPPHelper.getInstance().mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
                } catch (Exception e) {
                    // This path is taken when the query cannot be started; the exception's message
                    // is shown and windowPopped is cleared.
                    DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getMessage(), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }

                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }

                    });
                }
            }
        }
    }

    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A result that arrives after closing began, or after the fragment was detached, is
            // ignored, and windowPopped is left as it is.
            if(!closingStarted && isAdded()) {
                if (result.isFailure()) {
                    DialogHelper.displayConfirmationWithTitle(getString(R.string.error), result.getMessage(), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                        @Override
                        public void onOK() {
                            windowPopped = false;
                        }

                        @Override
                        public void onCancel() {
                            windowPopped = false;
                        }

                    });
                } else {
                    // Each product becomes a map of description, price, sku and title, stored in
                    // the bundle under its title. Two products with the same title would overwrite
                    // each other in the bundle.
                    Map<String, SkuDetails> products = inventory.getSkuMap();
                    Bundle bundle = new Bundle();
                    for (String s : products.keySet()) {
                        HashMap<String, String> hm = new HashMap<>();
                        SkuDetails sk = products.get(s);
                        hm.put("description", sk.getDescription());
                        hm.put("price", sk.getPrice());
                        hm.put("sku", s);
                        hm.put("title", sk.getTitle());
                        bundle.putSerializable(sk.getTitle(), hm);
                    }
                    // An empty product map is shown as not available for purchase.
                    if (products.size() > 0) {
                        try {
                            Fragment fragment = new PurchaseFragment();
                            ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), bundle, fragment, ActivityConstants.PopupWindowPurchase);
                        } catch (Exception e) {
                            // If loading the purchase fragment throws, a network-settings message
                            // is shown instead and windowPopped is cleared.
                            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), getString(R.string.check_network_setting), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                                @Override
                                public void onOK() {
                                    windowPopped = false;
                                }

                                @Override
                                public void onCancel() {
                                    windowPopped = false;
                                }

                            });
                        }
                    } else {
                        DialogHelper.displayConfirmationWithTitle(getString(R.string.error), getString(R.string.not_avail_purchase), getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                            @Override
                            public void onOK() {
                                windowPopped = false;
                            }

                            @Override
                            public void onCancel() {
                                windowPopped = false;
                            }

                        });
                    }
                }
            }
        }
    };

    public void doSettings(View v) {
        // Only windowPopped is checked here, because onClick has already checked closingStarted as
        // well.
        if(!windowPopped) {
            windowPopped = true;
            Fragment fragment = new SettingsFragment();
            ActivityHelper.loadMyFragment((AppCompatActivity) getActivity(), null, fragment, ActivityConstants.PopupWindowSettings);
        }
    }

    public void doClose(View v) {
        // Clears the activity's popup flag, notifies ColorGameActivity through allPopusRemoved,
        // unregisters the receiver and pops this fragment. Any exception is printed, and
        // closingStarted stays set.
        if (!closingStarted) {
            closingStarted = true;
            try {
                ((BaseActivity)getActivity()).setWindowPopped(false);

                if (getActivity() instanceof ColorGameActivity)
                    ((ColorGameActivity)getActivity()).allPopusRemoved();

                MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
                getActivity().getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters once more in case no close path ran, then releases drawables from the view
        // tree before the view is destroyed.
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
