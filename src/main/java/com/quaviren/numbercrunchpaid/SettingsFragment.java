/*
 * Shows the settings popup and routes each row's click to one action: logging in through a
 * Facebook fragment or logging out, rating the app, toggling the hint preference, opening the
 * about page, or restoring in-app purchases. The inherited windowPopped flag is shared state that
 * blocks a second popup or request while one is open, and dialog completion handlers clear it.
 * Restoring runs an asynchronous inventory query whose listener records each owned purchase and
 * then reports. Logging in registers a broadcast receiver that refreshes the account row when the
 * logged-in broadcast arrives. Closing or destroying the view drops both the listener and the
 * receiver.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.quaviren.helpers.PurchaseHandler;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Inventory;
import com.quaviren.inapputils.Purchase;
import com.quaviren.inapputils.SkuDetails;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.UserSessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks; each clickable row is a container view, and the buttons inside are kept
 * only so their text can be rescaled.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener{


	
	private Button account,btn_rate,btn_notification,aboutus,restore_purchase;
	private View viewConnect,viewRate,viewNotification,viewAboutus,viewRestore;
	private ImageView connectImg,notification_img;
    private View layout;
	private Button btnClose;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		

		layout = inflater.inflate(R.layout.fragment_settings, container, false); 
		account = (Button) layout.findViewById(R.id.account);	
		connectImg = (ImageView) layout.findViewById(R.id.connect_img);	
		btn_rate = (Button) layout.findViewById(R.id.btn_rate);
		btn_notification = (Button) layout.findViewById(R.id.btn_notification);
		aboutus =  (Button) layout.findViewById(R.id.aboutus);
		restore_purchase = (Button) layout.findViewById(R.id.restore_purchase);

		viewConnect = layout.findViewById(R.id.viewConnect);
		viewRate = layout.findViewById(R.id.viewRate);
		viewNotification = layout.findViewById(R.id.viewNotification); 
		viewAboutus = layout.findViewById(R.id.viewAboutUs);
		viewRestore = layout.findViewById(R.id.viewRestore);
		
		notification_img = (ImageView) layout.findViewById(R.id.notification_img);	
		
		btnClose = (Button) layout.findViewById(R.id.btnClose);
		
		// The row containers take the clicks, so onClick switches on their ids rather than on the
		// buttons' ids.
		viewConnect.setOnClickListener(this);
		viewRate.setOnClickListener(this);
		viewNotification.setOnClickListener(this);
		viewAboutus.setOnClickListener(this);
		viewRestore.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		// loggedIn and setHintIcon set the account and hint icons from the current login flag and
		// the stored hint preference, so the popup opens matching saved state.
		loggedIn();
		setFonts(layout);
		setMyLayout(layout);
		adjustTextSize();
		adjustSize(notification_img);
		setHintIcon();
		return layout; 
	}

	/**
	 * Overridden to do nothing, so this fragment adds nothing to the saved bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) { 
	}


	// Doubles the width and height of the given view
	protected void adjustSize(View view) {
		LinearLayout.LayoutParams menuLp = (LinearLayout.LayoutParams)view.getLayoutParams();
		menuLp.width *= 2;
		menuLp.height *= 2;
		view.setLayoutParams(menuLp);
	}
	
	
	/**
	 * Reads the account button's current pixel size, scales it, and applies that one size to all
	 * five buttons; e.g. 20 px at a height ratio of 1.5 becomes 30 px on each.
	 */
	protected void adjustTextSize() {
		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		float fontPixelSize = account.getTextSize();
		float newSize = (float) (fontPixelSize * hr);
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		btn_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		btn_notification.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		aboutus.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		restore_purchase.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

	}

	
	/**
	 * Refreshes the account row for either state: logged in shows the logout label and icon, and
	 * logged out shows connect.
	 */
	private void loggedIn() {
		if(MyApplication.getInstance().loggedout == false) {
			account.setText( getActivity().getString(R.string.logout));
			connectImg.setImageResource(R.drawable.logout_01);
		}else {
			account.setText( getActivity().getString(R.string.connect));
			connectImg.setImageResource(R.drawable.connect_01);
		}		
	}

	@Override
	public void onClick(View v) { 
		// The click sound plays on every click, including ones the default branch ignores.
		Constants.PLAY_SOUND_CLICK();
		switch (v.getId()) {
		case R.id.btnClose:
			doClose(v);
			break;

		// The connect row toggles: when logged out it starts connecting, and when logged in it
		// asks to log out.
		case R.id.viewConnect:            //account
			if(MyApplication.getInstance().loggedout == true)
				doConnect(v);
			else
				doLogout(v);
			break;

		case R.id.viewRate:      //btn_rate
			doRateApp(v);
			break;
	
		case R.id.viewNotification:               //btn_notification
			doNotify(v);
			break;

		case R.id.viewAboutUs:      //aboutus
			doAboutUs(v);
			break;
			
		case R.id.viewRestore:      //restore_purchase
			doRestorePurchases(v);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The windowPopped guard makes repeated taps load the about page only once; the flag is not
	 * cleared here.
	 */
	public void doAboutUs(View v) {
		if(!windowPopped) {
			windowPopped = true;
			Fragment next = new AboutusFragment();
			ActivityHelper.loadMyFragment((AppCompatActivity)getActivity(), null, next, (ActivityConstants.PopupWindowAboutUs));	
		}
	}

    /**
     * Receives the result of the query started in doRestorePurchases; each dialog shown here
     * clears windowPopped when it is cancelled or confirmed.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    if (result.isFailure()) {
                        // Handle failure. As below, the dialog is skipped once the fragment is
                        // detached, where getString would throw.
						if(getActivity() != null && isAdded())
						DialogHelper.displayConfirmationWithTitle(getString(R.string.error),result.getMessage(),getActivity(), getString(R.string.ok),null, new SweetAlertDialog.DCompletionHandler() {
							@Override
							public void onCancel() {
								windowPopped = false;
							}

							@Override
							public void onOK() {
								windowPopped = false;
							}
						});

                    } else {
                        // Walks every SKU that came back with details and restores only those the
                        // inventory also holds a purchase for; a failure on one purchase is
                        // printed and the loop goes on to the rest.
                        Map<String,SkuDetails> skuMap = inventory.getSkuMap();
                        Bundle bundle = new Bundle();
                        for (String sku : skuMap.keySet()) {
                            Purchase purchase = inventory.getPurchase(sku);
                            if(purchase != null) {
                                try {
                                    restoreMyPurchase(purchase);
                                }catch(Exception ex) {
                                    ex.printStackTrace();
                                    windowPopped = false;
                                }
                            }
                        }

						// The restored message appears even when no purchase was found, so zero
						// owned items still ends with this dialog.
						if(getActivity() != null && isAdded()) {
							DialogHelper.displayConfirmationWithTitle(getString(R.string.purchase_restored), null,getActivity(), getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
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
                }
            };

	
	/**
	 * Sets windowPopped before anything else, so a second tap while offline or while the query is
	 * pending does nothing.
	 */
	public void doRestorePurchases(View v) {
		if(!windowPopped) {
			windowPopped = true;
			if(!MyApplication.getInstance().checkReachability()) {
				DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),getString(R.string.check_network_setting),getActivity(), getString(R.string.ok),null, new SweetAlertDialog.DCompletionHandler() {
					@Override
					public void onCancel() {
						windowPopped = false;
					}

					@Override
					public void onOK() {
						windowPopped = false;
					}
				});
			} else {
                // Only the five SKUs listed below are queried, so any other product the user owns
                // is not restored by this path; the true argument also requests SKU details, which
                // the listener's getSkuMap walks.
                AnalyticsEventLogger.getInstance().logAnalyticsEvent("RESTORE PURCHASE", null);
                try {
                    List<String> skuList = new ArrayList<>();
					skuList.add("no_ads");
                    skuList.add("rabbit");
					skuList.add("cat");
					skuList.add("butterfly");
					skuList.add("dog");
                    InAPPHelper.getInstance().mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
                }catch(Exception ex) {
                    DialogHelper.displayConfirmationWithTitle(getString(R.string.error),ex.getLocalizedMessage(),getActivity(), getString(R.string.ok),null, new SweetAlertDialog.DCompletionHandler() {
						@Override
						public void onCancel() {
							windowPopped = false;
						}

						@Override
						public void onOK() {
							windowPopped = false;
						}
					});
                    return;
                }
                // The flag stays set while the query runs; only a dialog shown from
                // mQueryFinishedListener clears it.
                windowPopped = true;
			}
		}	
	}

    /**
     * Records the purchase under its order id and passes this fragment along; any exception is
     * printed, so one failed record does not end the restore loop.
     */
    void restoreMyPurchase(Purchase p) {
        try {
            PurchaseHandler.getInstance().recordTransaction(getActivity(),p.getOrderId(),p,this);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * A missing preference counts as on, matching the default that doNotify reads, so a fresh
	 * install shows the hint-on icon.
	 */
	public void setHintIcon() {		
		SharedPreferences preferences = MyApplication.getInstance().preferences;
		try {
			final boolean isHintON = preferences.getBoolean("com.quaviren.numbercrunch.enablehint", true); 
			if(isHintON) {
				notification_img.setImageResource(R.drawable.hint_on);
			}else { 
				notification_img.setImageResource(R.drawable.hint_off); 
			}
		}catch(Exception ex) {
			
		}		
	}

	/**
	 * Flips the stored hint flag, commits it synchronously, swaps the icon and, when the host is
	 * ColorGameActivity, turns its hint timer on or off to match; e.g. stored true becomes false,
	 * hint_off is shown and the timer is disabled. Any exception is swallowed.
	 */
	public void doNotify(View v) {
		SharedPreferences preferences = MyApplication.getInstance().preferences;
		try {
			final boolean isHintON = preferences.getBoolean("com.quaviren.numbercrunch.enablehint", true); 
			SharedPreferences.Editor editor = preferences.edit(); 
			if(isHintON) {
				editor.putBoolean("com.quaviren.numbercrunch.enablehint", false);    
				editor.commit(); 
				notification_img.setImageResource(R.drawable.hint_off);

				if (getActivity() instanceof ColorGameActivity) {
					((ColorGameActivity) getActivity()).enableHintTimer(false);
				}
			}else {  
				editor.putBoolean("com.quaviren.numbercrunch.enablehint", true);    
				editor.commit(); 
				notification_img.setImageResource(R.drawable.hint_on);

				if (getActivity() instanceof ColorGameActivity) {
					((ColorGameActivity) getActivity()).enableHintTimer(true);
				}
			}
		}catch(Exception ex) {

		}
	}

	/**
	 * The flag is set and cleared around a single call, so it blocks re-entry only while
	 * rateOurApp runs.
	 */
	public void doRateApp(View v) {
		if(!windowPopped) {
			windowPopped = true;
			ActivityHelper.rateOurApp(getActivity());
			windowPopped = false;
		}
					
	}


	/**
	 * Reacts only to the logged-in action, which is the action doConnect registers it for.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.quaviren.numbercrunch.loggedId")) {
				syncSuccess();
			}
		}
	};

	/**
	 * Unregisters first so the receiver fires once per connect attempt, then refreshes the account
	 * row only if the login flag shows the user as logged in.
	 */
	public void syncSuccess() {
		MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
		if(MyApplication.getInstance().loggedout == false) { 
			loggedIn();
		}
	}
	
	
	
	/**
	 * Plays its own click sound before checking the network; when offline, the dialog has no
	 * handler and windowPopped is left untouched. When online, the bundle passes startConnecting
	 * true and askFriend false to the Facebook fragment.
	 */
	public void doConnect(View v) {
		Constants.PLAY_SOUND_CLICK();
		if(!MyApplication.getInstance().checkReachability()) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),getString(R.string.check_network_setting),getActivity(), getString(R.string.ok),null, null);
		} else {
			if(!windowPopped) {
				windowPopped = true;
				Bundle bundle = new Bundle();
				bundle.putBoolean("startConnecting", true);
				bundle.putBoolean("askFriend", false);

				Fragment next = new FacebookConnectFragment();
				// Unregistering before registering keeps the receiver from being registered twice
				// when the user connects again.
				MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
				MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.loggedId");
				ActivityHelper.loadFacebookFragment((AppCompatActivity)getActivity(), bundle);	
			}			
		}
	}
	
	/**
	 * Clears windowPopped first, then asks for confirmation; cancel does nothing.
	 */
	public void doLogout(View v) {  
		windowPopped = false;
		DialogHelper.displayConfirmationWithTitle(getString(R.string.exit_game),getString(R.string.are_you_sure),getActivity(), getString(R.string.cancel), getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onOK() {
				// On confirm, ends the session, sets the logged-out flag, broadcasts logout,
				// relabels the account row and, when the host is LoginActivity, calls
				// hideFacebook(false).
				UserSessionManager session = new UserSessionManager();
				session.logout(getActivity(),null, null,null);
				MyApplication.getInstance().loggedout = true;
				MyApplication.getInstance().sendBroadcast("com.quaviren.numbercrunch.logout");
				loggedIn();
				if (getActivity() instanceof LoginActivity) {
					((LoginActivity) getActivity()).hideFacebook(false);
				}
			}
		}); 
	}

	/**
	 * Unregisters and nulls the receiver before popping this fragment, which is why onDestroyView
	 * checks it for null; an IllegalStateException from the pop is ignored.
	 */
	@Override
	public void doClose(View v) {
		try {
			mQueryFinishedListener = null;
			MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
			mMessageReceiver = null;
			((BaseActivity)getActivity()).setWindowPopped(false);
			getActivity().getSupportFragmentManager().popBackStack();	
		} catch (IllegalStateException e) {
		}
	}
	
	@Override
	public void onDestroyView() {
		mQueryFinishedListener = null;
		if (mMessageReceiver != null) {
			MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
			mMessageReceiver = null;
		}
		// Unbinds drawables from the inflated tree and requests garbage collection before the
		// superclass tears the view down.
		CleanupHelper.unbindDrawables(layout);
		System.gc();
		super.onDestroyView();
	}

}
