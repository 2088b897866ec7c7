/*
 * Runs the start screen of the game. It links and scales the buttons, turns taps into fragments,
 * dialogs or the next activity, and tracks paid, license and first-run state in shared
 * preferences. onCreate registers a receiver for login and logout broadcasts, builds a license
 * checker and makes sure a device UID is stored. Unless a paid-verified flag is already saved, it
 * asks the server whether this device or the chosen Google account has paid. onStart prepares ads,
 * may open the Google account picker (its result is saved in onActivityResult) and does one-time
 * setup per instance. The inherited _windowPopped flag lets only one popup open at a time, and
 * closingStarted blocks input once the screen is leaving.
 */
package com.quaviren.numbercrunchpaid;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.AccessToken;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.google.android.gms.common.AccountPicker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.sbstrm.appirater.Appirater;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.Member;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Inventory;
import com.quaviren.inapputils.SkuDetails;
import com.quaviren.managers.AdHelperManager;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.UserSessionManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginActivity extends BaseActivity  {

	/**
	 * Passed as the request tag to every ServerRequestHelper post made here.
	 */
	private String TAG = "LoginActivity";

	ImageView imgLogo;
	Button btnPlay;
	Button btnLeader;
	Button btnFacebook;
	Button btnRate;
	Button btnRemoveAds;
	Button btnHowto;
	View comboView;
	
	/**
	 * Guards the one-time block in onStart; it is an instance field, so a recreated activity runs
	 * that block again.
	 */
	boolean done = false;
	/**
	 * Set by moveToNextView and by onBackPressed when the screen finishes; most tap handlers
	 * return early while it is true, and onStart resets it so the screen accepts input again after
	 * returning.
	 */
	boolean closingStarted = false;
	boolean cancelledPressed = false;
	/**
	 * Read by updatePaidUser1, which only records registration when this is true; onCreate and the
	 * license callback's allow both set it.
	 */
	boolean passedLicenseCheck = false;
	Member currentUser;
	int FBdeltaY=0;

	/**
	 * Public key handed to the LicenseChecker together with the policy built in onCreate.
	 */
	static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Created in onCreate and used by doCheck; mChecker must be released in onDestroy.
     */
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // Window features must be requested before setContentView; doCheck and the license
	     // callback toggle this title-bar spinner.
	     requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_login);
		// Must run before anything else here touches btnRemoveAds, btnFacebook or comboView,
		// because those fields are only assigned in linkViews.
		linkViews();

		// set the fonts for the login screen
		super.setFonts();	

		// Both actions go to the same receiver, which tells them apart by action; onDestroy
		// unregisters it.
		MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.loggedId");		
		MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.logout");

        // Try to use more data here. ANDROID_ID is a single point of attack.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // Library calls this when it's done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Construct the LicenseChecker with a policy.
        mChecker = new LicenseChecker(
            this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)),
            BASE64_PUBLIC_KEY);
		Appirater.appLaunched(this);
		
		// Set here on creation, independent of any license response, so passedLicenseCheck already
		// reads true before the checker calls back.
		passedLicenseCheck = true;
		
		// getDEVICEUID returns null for both a missing and an empty value, so a UID is generated
		// only once and then stays the same across launches.
		if (getDEVICEUID() == null|| getDEVICEUID().isEmpty()){
			//first time install and devuid was not generated.
			saveDeviceUID();
		}

		
		// With no stored verified flag the server is asked; otherwise the stored paid state is
		// applied directly, without a request.
		if (!getPaidUserVerified()){
			verfiyPaidUser();
		}else{
			// Paid users lose the remove-ads button, get their animal status reset, have ads
			// stopped and the paid state persisted.
			if(MyApplication.getInstance().isPaidUser()){
				btnRemoveAds.setVisibility(View.GONE);
				AnimalConfig.getInstance().resetAnimalStatus();
	  			MyApplication.getInstance().STOPADS();
	  			Utils.setPersistPaidUser();
			}
		}
		
		
	}

	/**
	 * Shows the indeterminate spinner and starts an asynchronous license check;
	 * MyLicenseCheckerCallback hides the spinner again when it answers.
	 */
	private void doCheck() {
        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
	@Override
	public void onStart(){
		super.onStart();
		// Prepares an ad on each start, so one may be ready when moveToNextView or a later
		// "showAD" request needs it.
		if (!AdHelperManager.getInstance().isReady()){
			AdHelperManager.getInstance().prepareAd(LoginActivity.this);
 		}
		
		// "showAD" is a one-shot request: it is deleted before the checks, so it is consumed even
		// when no ad can be shown now. Setting _windowPopped blocks other popups while the ad is
		// up.
		if(SessionHelper.containsAttribute("showAD")){
			SessionHelper.deleteAttribute("showAD");
			if(AdHelperManager.getInstance().canShowAd() && AdHelperManager.getInstance().isReady()){
				this._windowPopped = true;
				AdHelperManager.getInstance().showAd(this);
			}
		}
		
		closingStarted = false;
		MyApplication.getInstance().disissPD();
		// The picker opens only when no Google user has been chosen and the user is not paid.
		// Request code 23 is matched in onActivityResult, and any failure to open it is silently
		// ignored.
		if (Utils.getChosenUser()==null && !MyApplication.getInstance().isPaidUser()){
			try{
				Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true,
						null,null,null,null);
				// 23: account picker request code
				startActivityForResult(googlePicker,23);
			}catch(Exception e){
			}
		}
		// Repeats the server check on every start until the verified flag is stored.
		if (!getPaidUserVerified()){
			verfiyPaidUser();
		}
		if (!done){
			done = true;
			final AccomplishmentsOutbox mOutbox = AccomplishmentsOutbox.getInstance();
			// The outbox is loaded before freebies are awarded and before the session user is
			// restored.
			mOutbox.loadLocal();	
			awardFreebies();			
			currentUser = UserSessionManager.getCurrentUser(MyApplication.getInstance().getAppContext());
			// The Facebook session is restored only when a saved member exists and Facebook still
			// reports a current access token.
			if (currentUser != null
					&& currentUser instanceof Member&& AccessToken.getCurrentAccessToken()!=null){
				Member facebookUser = currentUser;
				// The local stats row, looked up by euid, supplies the member id; a missing row or
				// an id of 0 leaves the uid as it was.
				MemberStats memStat = DBHelper.getMemberStatsFromEuid(String.valueOf(facebookUser.getEuid()));
				if (memStat != null && memStat.getMemberid()!=0){
					facebookUser.setUid(String.valueOf(memStat.getMemberid()));
				}
				MyApplication.getInstance().loggedout=false;
				SessionHelper.setMyself(facebookUser);
				// The Facebook button is hidden because a session is already active.
				hideFacebook(true);
			}
		}

	}
	
	
    /**
     * Posts myaction=verifyPaidUser, adding deviceuid and googleuser only when known. On success,
     * a chosen Google user alone is enough to mark the check as done. Only the reply "success"
     * makes the user paid. Errors are ignored, so a device with no chosen account and no "success"
     * reply is asked again on every onCreate and onStart.
     */
    private void verfiyPaidUser(){
		
		try{
		HashMap<String,String> parmDict = new HashMap<String,String>();
			parmDict.put("myaction", "verifyPaidUser");
			String deviceuid = getDEVICEUID();
			if (deviceuid!=null){
				parmDict.put("deviceuid", deviceuid);
			}
			String paidUser = Utils.getChosenUser();
			if (paidUser!=null){
				parmDict.put("googleuser", paidUser);
			}
			try {
				ServerRequestHelper.postDataWithServices(parmDict, null, false, TAG, new ServerRequestHelper.VCompletionHandler(){
					@Override
					public void success(Object data) {
						try{
							if (Utils.getChosenUser()!=null){
								Utils.passedPaidUserVerified();
							}
							// A null reply throws inside the try and is swallowed, so nothing
							// changes.
							if (data.equals("success")){
								// Applies the same paid state as onCreate's stored-flag branch,
								// and also persists the verified flag.
								MyApplication.getInstance().setPaidUser();
								btnRemoveAds.setVisibility(View.GONE);
								Utils.passedPaidUserVerified();
								Utils.setPersistPaidUser();
								AnimalConfig.getInstance().resetAnimalStatus();
				  				MyApplication.getInstance().STOPADS();
							}
						}catch(Exception e){}
					}
					@Override
					public void error(Error error) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}catch(Exception ex){
			throw ex;
		}
    }
	
	/**
	 * Returns at once if registration was already recorded. Otherwise it posts
	 * myaction=registerPaidUser with the same optional fields as verfiyPaidUser. Registration is
	 * recorded only when the reply is a HashMap whose "GoogleUser" entry is a non-empty string and
	 * passedLicenseCheck is true. Any other reply, an error or a thrown exception leaves the state
	 * unchanged.
	 */
	private void updatePaidUser1(){
		
		
		if (MyApplication.getInstance().isPaidUserRegistered()){
			return;
		}
		
		try{
		HashMap<String,String> parmDict = new HashMap<String,String>();
			parmDict.put("myaction", "registerPaidUser");
			String deviceuid = getDEVICEUID();
			if (deviceuid!=null){
				parmDict.put("deviceuid", deviceuid);
			}
			String paidUser = Utils.getChosenUser();
			if (paidUser!=null){
				parmDict.put("googleuser", paidUser);
			}
			try {
				ServerRequestHelper.postDataWithServices(parmDict, null, false, TAG, new ServerRequestHelper.VCompletionHandler(){
					@Override
					public void success(Object data) {
						HashMap h =null;
						try{
							if (data instanceof HashMap){
								 h = (HashMap) ((HashMap) data);
							}
							if (h!=null && h.containsKey("GoogleUser")){
								String guser = (String)h.get("GoogleUser");
								if (guser != null && !guser.isEmpty() && passedLicenseCheck){
									MyApplication.getInstance().paidUserREgistered();
								}
							}
						}catch(Exception e){}
					}
					@Override
					public void error(Error error) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}catch(Exception ex){
			throw ex;
		}
    
	}
	
	/**
	 * Looks up every view field and must run after setContentView. It also hides remove-ads for
	 * paid users and scales the text sizes, so it depends on the layout holding all of these ids.
	 */
	public void linkViews(){
		imgLogo =(ImageView)findViewById(R.id.imgLogo);
		btnPlay = (Button)findViewById(R.id.btnPlay);
		btnFacebook = (Button)findViewById(R.id.btnFacebook);
		btnLeader = (Button)findViewById(R.id.btnLeader);
		btnRate = (Button)findViewById(R.id.btnRate);
		btnRemoveAds = (Button)findViewById(R.id.btnRemoveAds);
		btnHowto = (Button)findViewById(R.id.btnHowto);
		comboView=findViewById(R.id.comboView); 
		if (MyApplication.getInstance().isPaidUser()){
			btnRemoveAds.setVisibility(View.GONE);
		}
        adjustTextSize();
	}
	/**
	 * Inflates the customtoast layout and shows it as a long toast centered vertically.
	 */
	private void makeCustomToast(){
		// Get the layout inflater
	    LayoutInflater li = getLayoutInflater();

	    // Inflate the layout
	    View layout = li.inflate(R.layout.customtoast,
	                                   (ViewGroup) findViewById(R.id.custom_toast_layout));

	    // Set the toast and duration
	    Toast toast = new Toast(getApplicationContext());
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    toast.setView(layout);
	    toast.show();
	}
	/**
	 * Field-initialized so it already exists when onCreate registers it; onDestroy unregisters it
	 * and sets it to null.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		   @Override
		   public void onReceive(Context context, Intent intent) {
			   // syncSuccess hides the Facebook button unless the app marks the user as logged
			   // out.
			   if(intent.getAction().equals("com.quaviren.numbercrunch.loggedId")){
			   		syncSuccess();
			   }
			   if(intent.getAction().equals("com.quaviren.numbercrunch.logout")){
				   // A logout broadcast shows the Facebook button only when the app-wide loggedout
				   // flag is already set.
				   if(MyApplication.getInstance().loggedout){
					   hideFacebook(false);
				   }
			   }
		   }
	};

	@Override
	public void onDestroy(){
		// Delegates and the receiver are unregistered before the receiver field is set to null,
		// because the unregister call still needs the reference.
		AdHelperManager.getInstance().unRegisterShownDelegate();
		AdHelperManager.getInstance().unRegisterDelegate();
		MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        mChecker.onDestroy();
        
		mMessageReceiver=null;
		mQueryFinishedListener=null;
        try{
        	// Pops once for each fragment the manager lists, not once per back-stack entry; extra
        	// pops on an empty stack just do nothing. IllegalStateException, which the manager
        	// throws once state is saved, is swallowed.
        	int fragCount = getSupportFragmentManager().getBackStackEntryCount();
        	if (fragCount >0)
        	{
        		List<Fragment> allfragmens = getSupportFragmentManager().getFragments();
        		for (Fragment fragment : allfragmens) {
					getSupportFragmentManager().popBackStackImmediate();
				}
        	}
        }catch(IllegalStateException ex){}
		// Drawables are unbound from the whole view tree, starting at the root reached through
		// btnPlay.
		CleanupHelper.unbindDrawables(btnPlay.getRootView());
		System.gc();

	    super.onDestroy(); 
	}
	/**
	 * Scales only explicit positive sizes by the app height ratio; negative values such as
	 * MATCH_PARENT and WRAP_CONTENT pass through unchanged. Example: width 101 px with ratio 1.5
	 * gives 151.5, truncated to 151. The view's layout params must be RelativeLayout params, or
	 * the cast throws.
	 */
	protected void adjustSize (View button){
		double hr = MyApplication.getInstance().HEIGHT_RATIO();

		RelativeLayout.LayoutParams menuLp = (RelativeLayout.LayoutParams)button.getLayoutParams();
		if (menuLp.width > 0) {
			menuLp.width = (int) (menuLp.width * hr);
		}

		if (menuLp.height > 0) {
			menuLp.height = (int) (menuLp.height * hr);
		}

		button.setLayoutParams(menuLp);
	}
	/**
	 * Reads btnPlay's current pixel size once and applies the scaled value to every text button,
	 * so they all end up the same size. Example: 40 px with ratio 0.75 gives 30 px. It scales
	 * whatever size is current, so calling it a second time would shrink or grow the text again.
	 */
	protected void adjustTextSize(){
		float newSize;
		float fontPixelSize;
		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		fontPixelSize = btnPlay.getTextSize();
		newSize = (float) (fontPixelSize * hr);
		
		btnPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		btnPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		
		btnFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		btnLeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		btnRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		btnRemoveAds.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		// This local lookup shadows the btnHowto field; both refer to the same view id.
		Button btnHowto = (Button) findViewById(R.id.btnHowto); 
		btnHowto.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		
		// The two image buttons get their box size scaled instead of their text.
		ImageButton btnMenu=(ImageButton)findViewById(R.id.btnMenu);
     	ImageButton btnAchievement=(ImageButton)findViewById(R.id.btnAchievement);
		adjustSize(btnMenu);
		adjustSize(btnAchievement);		
	}
    
    /**
     * With no connection it shows a dialog, and either button clears _windowPopped. Otherwise it
     * loads the leaderboard fragment and leaves _windowPopped set; this method never clears it on
     * that path.
     */
    public void doDisplayLeader(View sender) {
    	if (closingStarted) { return; }
    	Constants.PLAY_SOUND_CLICK();
    	if (!_windowPopped){
			_windowPopped = true;
			if(!MyApplication.getInstance().checkReachability()){
				DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),getString(R.string.check_network_setting),LoginActivity.this,getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
					
					@Override
					public void onOK() {
						_windowPopped = false;			
					}
					
					@Override
					public void onCancel() {
						_windowPopped = false;			
						
					}
				});
			}else{
				ActivityHelper.loadLeaderboardFragment(this,null);
			}
    	}
    }
    /**
     * Unlike doDisplayLeader, it checks both guards before playing the click sound. It asks for
     * details of the "no_ads" SKU only; the answer arrives in mQueryFinishedListener and goes on
     * to purchaseQuery.
     */
    public void purchaseNoADs(View v) {
    	
    	if (closingStarted) { return; }
    	if(_windowPopped){return;}
    	_windowPopped = true;
		Constants.PLAY_SOUND_CLICK();		
		if(!MyApplication.getInstance().checkReachability()){
			DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),getString(R.string.check_network_setting),this,getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
				
				@Override
				public void onOK() {
					_windowPopped = false;			
				}
				
				@Override
				public void onCancel() {
					_windowPopped = false;			
					
				}
			});
		}else{
			AnalyticsEventLogger.getInstance().logAnalyticsEvent("NO_ADS_CLIKED", null);

			try{
				List<String> _stingArray = new ArrayList<String>();
				_stingArray.add("no_ads");
				InAPPHelper.getInstance().mHelper.queryInventoryAsync(true, _stingArray, mQueryFinishedListener);
			}catch(Exception ex){
				// If the query cannot start, for example because the helper is not set up, the
				// exception message is shown and _windowPopped is cleared by either dialog button.
				DialogHelper.displayConfirmationWithTitle(getString(R.string.error),ex.getMessage(),this,getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
					
					@Override
					public void onOK() {
						_windowPopped = false;			
					}
					
					@Override
					public void onCancel() {
						_windowPopped = false;			
						
					}
				});
				return;
			}
			_windowPopped = true;			
		}
    }
    

	  /**
	   * Forwards the inventory result to purchaseQuery; onDestroy sets this field to null.
	   */
	  IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
          public void onQueryInventoryFinished(IabResult result,
                  Inventory inventory) {
          	purchaseQuery(result,inventory);
          }
	  };  
	  
	  /**
	   * Returns silently if the screen is closing, leaving _windowPopped as it is. A failed query
	   * shows the error message. Otherwise it builds one entry per SKU, keyed by the SKU's title
	   * and holding description, price, sku and title. When any SKU is found it opens
	   * PurchaseFragment with these entries; when none is found it shows a "not available" dialog.
	   */
	  private void  purchaseQuery(IabResult result, Inventory inventory){
		if (closingStarted) { return; }
	    if (result.isFailure()) {
	    		DialogHelper.displayConfirmationWithTitle(getString(R.string.error),result.getMessage(),this,getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
	    			
	    			@Override
	    			public void onOK() {
	    				_windowPopped = false;			
	    			}
	    			
	    			@Override
	    			public void onCancel() {
	    				_windowPopped = false;			
	    				
	    			}
	    		});
	            return;
	        }else {
	        	Map<String,SkuDetails> skuMap = inventory.getSkuMap();
	        	Bundle bundle = new Bundle();
	        	for (String key : skuMap.keySet()){
	        		HashMap<String,String> product = new HashMap<String,String>();
	        		SkuDetails details = skuMap.get(key);
	        		product.put("description", details.getDescription());
	        		product.put("price", details.getPrice());
	        		product.put("sku",key);
	        		product.put("title",details.getTitle());
	        		// HashMap is Serializable, so it fits in the Bundle; two SKUs with the same
	        		// title would overwrite each other here.
	        		bundle.putSerializable(details.getTitle(),product);
	        	}
	        	if (skuMap.size()>0){
	        		try{
		        		PurchaseFragment next = new PurchaseFragment();		
						ActivityHelper.loadMyFragment(LoginActivity.this,bundle,next,ActivityConstants.PopupWindowPurchase); 
	        		}catch(Exception ex){
	        		}
	        	}else{
	        		DialogHelper.displayConfirmationWithTitle(getString(R.string.error),getString(R.string.not_avail_purchase),this,getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
	        			
	        			@Override
	        			public void onOK() {
	        				_windowPopped = false;			
	        			}
	        			
	        			@Override
	        			public void onCancel() {
	        				_windowPopped = false;			
	        				
	        			}
	        		});
	        	}
	        }
		  
	  }

    
    
    /**
     * Opens DemoFragment under the PopupWindowDemo tag; if loading throws, _windowPopped is
     * cleared so the button works again.
     */
    public void doHowto(View sender) {
    	if (closingStarted) { return; } 	
    	Constants.PLAY_SOUND_CLICK();
		if (!_windowPopped){
			_windowPopped = true;
			try{
			Fragment next = new DemoFragment();
			ActivityHelper.loadMyFragment(LoginActivity.this,null,next,ActivityConstants.PopupWindowDemo,false);
			}catch(Exception ex){
				_windowPopped = false;
			}
		}
    }
    /**
     * LicenseChecker calls one of these methods after checkAccess, started from doCheck.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
            setProgressBarIndeterminateVisibility(false);
            // Sets the in-memory flag and also persists LicenseVerified, so getLicenseVerified
            // reads true afterwards.
            passedLicenseCheck = true;
            // Should allow user access.
            passedLicenseVerified();
        }

        /**
         * Hides the spinner first; no dialog is shown while the activity is finishing.
         */
        public void dontAllow(int policyReason) {
            setProgressBarIndeterminateVisibility(false);
            // Reason 291 offers a retry; any other reason closes the app.
            
            if (!isFinishing()) {
            	
            	if (policyReason ==291)
            	{
            		
        			DialogHelper.displayConfirmationWithTitle(getString(R.string.checking_license),getString(R.string.unlicensed_dialog_retry_body),LoginActivity.this,getString(R.string.retry),getString(R.string.cancel),new SweetAlertDialog.DCompletionHandler() {
        				
        				@Override
        				public void onOK() {
        					 android.os.Process.killProcess(android.os.Process.myPid());
        					 System.exit(1);
        				}
        				
        				@Override
        				public void onCancel() {

        						 runOnUiThread(new Runnable() {
        						     @Override
        						     public void run() {
        						            //This code will always run on ui thread, therefore is safe to modify UI elements.
        						    	 doCheck();
        						     }
        						});

        				                                 
        				}
        			});
            		
            	}
            	else
            	{
        			// For any other reason both buttons kill the process and call System.exit(1),
        			// so the app cannot continue past this dialog.
        			DialogHelper.displayConfirmationWithTitle(getString(R.string.unlicensed_dialog_title),getString(R.string.unlicensed_dialog_body),LoginActivity.this,"OK",null,new SweetAlertDialog.DCompletionHandler() {
        				
        				@Override
        				public void onOK() {
        					 android.os.Process.killProcess(android.os.Process.myPid());
        					 System.exit(1);
        				}
        				
        				@Override
        				public void onCancel() {
        					 android.os.Process.killProcess(android.os.Process.myPid());
        					 System.exit(1);
        				                                 
        				}
        			});
            		
            	}
            }
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            String result = String.format(getString(R.string.application_error),
                    String.valueOf(errorCode));
        }
    }   
    
	/**
	 * Treats a missing key and a stored false alike, so the grant runs until the flag is written.
	 * It adds 3 hints and 3 undos and hides the Facebook button and the combo view. It then
	 * commits the flag synchronously, so later starts skip the grant. If adding a power throws,
	 * the flag is not written and the grant is tried again on the next start.
	 */
	private void awardFreebies(){
		SharedPreferences preferences = MyApplication.getInstance().preferences;		
		try{
			boolean freebiesPrefrence = preferences.contains("com.quaviren.numbercrunch.freebies"); 
			boolean isFreebies = preferences.getBoolean("com.quaviren.numbercrunch.freebies", false);
			if (!freebiesPrefrence || !isFreebies){
				//First run: grant starter hints and undos
				DaoSession session = MyApplication.getInstance().getDaoSession();
				DBHelper.addPower(session,"hints",3,true);
				DBHelper.addPower(session,"undos",3,true);
				btnPlay = (Button)findViewById(R.id.btnPlay);
		         btnFacebook.setVisibility(View.GONE);
		         
				comboView.setVisibility(View.GONE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("com.quaviren.numbercrunch.freebies", true);
				editor.commit();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    /**
     * Plays the click sound before the closing check, unlike the other handlers. If loading the
     * menu throws, _windowPopped is cleared.
     */
    public void doMenu(View sender) {
    	Constants.PLAY_SOUND_CLICK();	
    	if (closingStarted) { return; } 	
			if(!_windowPopped){
				_windowPopped = true;
				try{
					ActivityHelper.loadMenuFragment(LoginActivity.this,null);
				}catch(Exception ex){
					_windowPopped = false;			
				}
			}
    }
    
    
	@Override											
	public void setWindowPopped(boolean value) {
		super.setWindowPopped(value);
	}   	
	
	/**
	 * Hides the Facebook button when hidden is true and shows it otherwise.
	 */
	public void hideFacebook(boolean hidden){
		if (hidden){
			btnFacebook.setVisibility(View.GONE);
	     }else{
			btnFacebook.setVisibility(View.VISIBLE);
	     }
	}

	/**
	 * Pops the top entry, then replaces the content view with a new DemoFragment. The same string
	 * is used for the fragment tag and the back-stack name, which onBackPressed relies on to find
	 * the top fragment by tag.
	 */
	public void displayDemo(Fragment fragment) {
		if (!_windowPopped){
			_windowPopped = true;

		Fragment next = new DemoFragment();
	    FragmentManager fm = getSupportFragmentManager();
	    fm.popBackStackImmediate();
	    
	    FragmentTransaction tx = fm.beginTransaction();
	    tx.replace(android.R.id.content, next,ActivityConstants.PopupWindowDemo);
	    tx.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out,R.anim.slide_right_in, R.anim.slide_right_out);
	    tx.addToBackStack(ActivityConstants.PopupWindowDemo);
	    tx.commit();
		}
	}
	
	
	/**
	 * Returns the stored UID only when the key exists and its value is non-empty; a missing key,
	 * an empty value or an exception all give null.
	 */
	private String getDEVICEUID(){
			SharedPreferences preferences =  MyApplication.getInstance().preferences;		
			try{
				boolean UIDPrefrence = preferences.contains("com.quaviren.numbercrunch.deviceUID"); 
				String UserName = preferences.getString("com.quaviren.numbercrunch.deviceUID", "");
				if (UIDPrefrence && !UserName.isEmpty())
				{
					return UserName;
				}
				else
				{
					return null;
				}

			}catch(Exception ex){
			}
			return null;			
	}
	/**
	 * Builds a name-based UUID from the UTF-8 bytes of ANDROID_ID, so the same id always yields
	 * the same UUID. For the one ANDROID_ID value compared here it uses the telephony device id
	 * instead, or a random UUID when that is null. An UnsupportedEncodingException is rethrown
	 * unchecked.
	 */
	private void saveDeviceUID(){
		String androidId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		UUID uuid;
		try {
		    if (!"9774d56d682e549c".equals(androidId)) {
		        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
		    } else {
		        final String deviceId = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		        uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
		    }
		} catch (UnsupportedEncodingException e) {
		    throw new RuntimeException(e);
		}
		
		SharedPreferences preferences =  MyApplication.getInstance().preferences;		
		try{
			boolean UIDPrefrence = preferences.contains("com.quaviren.numbercrunch.deviceUID"); 
			String UserName = preferences.getString("com.quaviren.numbercrunch.deviceUID", "");
			SharedPreferences.Editor editor = preferences.edit();
			// Writes only when no non-empty UID is stored, so an existing UID is never replaced.
			if (!UIDPrefrence || UserName.isEmpty())
			{
				//This person is here the first time
				editor.putString("com.quaviren.numbercrunch.deviceUID", uuid.toString());
				editor.commit();
			}

		}catch(Exception ex){
		}

	}
	/**
	 * True only when the PaidVerified key exists and holds true; an absent key or an exception
	 * gives false.
	 */
	private Boolean getPaidUserVerified(){
			SharedPreferences preferences =  MyApplication.getInstance().preferences;		
			try{
				boolean UIDPrefrence = preferences.contains("com.quaviren.numbercrunch.PaidVerified"); 
				Boolean UserName = preferences.getBoolean("com.quaviren.numbercrunch.PaidVerified", false);
				if (UIDPrefrence && UserName)
				{
					return true;
				}
				else
				{
					return false;
				}

			}catch(Exception ex){
			}
			return false;			
	}
	
	/**
	 * Commits LicenseVerified=true synchronously; exceptions are swallowed.
	 */
	private void passedLicenseVerified(){
		SharedPreferences preferences =  MyApplication.getInstance().preferences;		
		try{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("com.quaviren.numbercrunch.LicenseVerified", true);
			editor.commit();
			
		}catch(Exception ex){
		}

	}
	/**
	 * Reads the flag written by passedLicenseVerified, with the same present-and-true rule as
	 * getPaidUserVerified.
	 */
	private Boolean getLicenseVerified(){
			SharedPreferences preferences =  MyApplication.getInstance().preferences;		
			try{
				boolean UIDPrefrence = preferences.contains("com.quaviren.numbercrunch.LicenseVerified"); 
				Boolean UserName = preferences.getBoolean("com.quaviren.numbercrunch.LicenseVerified", false);
				if (UIDPrefrence && UserName)
				{
					return true;
				}
				else
				{
					return false;
				}

			}catch(Exception ex){
			}
			return false;			
	}
	/**
	 * Stores only the first account chosen; later picks are ignored while a non-empty name is
	 * stored.
	 */
	private void saveChosenUser(String googleUser){

		SharedPreferences preferences =  MyApplication.getInstance().preferences;		
		try{
			boolean UIDPrefrence = preferences.contains("com.quaviren.numbercrunch.googleUser"); 
			String UserName = preferences.getString("com.quaviren.numbercrunch.googleUser", "");
			SharedPreferences.Editor editor = preferences.edit();
			if (!UIDPrefrence || UserName.isEmpty())
			{
				//This person is here the first time
				editor.putString("com.quaviren.numbercrunch.googleUser", googleUser);
				editor.commit();
			}

		}catch(Exception ex){
		}

	}
	/**
	 * Works the same way as displayDemo but with HowToFragment; tag and back-stack name are both
	 * PopupWindowHowto.
	 */
	public void displayHow(Fragment fragment) {
		if (!_windowPopped){
			Fragment next = new HowToFragment();
			_windowPopped = true;
		    FragmentManager fm = getSupportFragmentManager();
		    fm.popBackStackImmediate();

		    FragmentTransaction tx = fm.beginTransaction();
		    tx.replace(android.R.id.content, next,ActivityConstants.PopupWindowHowto);
		    tx.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out,R.anim.slide_right_in, R.anim.slide_right_out);
		    tx.addToBackStack(ActivityConstants.PopupWindowHowto).commit();
		}		
	}
	/**
	 * The Facebook button stays as it is when the app marks the user as logged out.
	 */
	public void syncSuccess(){
		   
		if(!MyApplication.getInstance().loggedout){
		  hideFacebook(true);
		}
	}
	
	/**
	 * _windowPopped is set and cleared around the rating call, so it only blocks re-entry while
	 * that call runs.
	 */
	public void rateApp(View view)
    {
    	if (closingStarted) { return; }
    	
    	Constants.PLAY_SOUND_CLICK();

		if (!_windowPopped){
			_windowPopped = true;
			ActivityHelper.rateOurApp(this);
			_windowPopped =  false;
		}		
    }
	    
	/**
	 * Both guards are checked before the click sound. When online it loads the Facebook fragment
	 * with startConnecting=true and askFriend=false; when offline or if loading throws,
	 * _windowPopped is cleared again.
	 */
	public void doLoginWithFacebook(View sender) {

		if (closingStarted) { return; } 	
		if (_windowPopped){return;}
		_windowPopped = true;
		Constants.PLAY_SOUND_CLICK();
		
		if(!MyApplication.getInstance().checkReachability()){
			DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),getString(R.string.check_network_setting),this,getString(R.string.ok),null,new SweetAlertDialog.DCompletionHandler() {
				
				@Override
				public void onOK() {
					_windowPopped = false;			
				}
				
				@Override
				public void onCancel() {
					_windowPopped = false;			
					
				}
			});
		}else{  
			Bundle bundle = new Bundle();
			bundle.putBoolean("startConnecting",true);                      
			bundle.putBoolean("askFriend", false);
			try{
				Fragment next = new FacebookConnectFragment();
				ActivityHelper.loadFacebookFragment(LoginActivity.this,bundle);
			}catch(Exception ex){
				_windowPopped = false;			
			}
					
		}
	}	
	/**
	 * Walks the tree depth first and sets every descendant, including nested groups, to the given
	 * state; the group passed in is not changed itself.
	 */
	public  static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
	    int childCount = viewGroup.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View view = viewGroup.getChildAt(i);
	        view.setEnabled(enabled);
	        if (view instanceof ViewGroup) {
	            enableDisableViewGroup((ViewGroup) view, enabled);
	        }
	    }
	}
    /**
     * A player who has not seen the comic strip (default false) is sent to the demo instead.
     * Otherwise a loading toast is shown and the next activity started. _windowPopped is cleared
     * right away, and closingStarted alone then stops a second start.
     */
    public void doSkipAndPlay(View view){
    	boolean seen = MyApplication.getInstance().checkPreference("com.quaviren.numbercrunch.comicStrip", false);
    	if (!seen){
    		doHowto(view);
    	}else{
    		//do not move if you already pressed the play
			Constants.PLAY_SOUND_CLICK();		    	
			if (!_windowPopped){
				_windowPopped = true;
				MakeSuperActivityToast();
				moveToNextView();
				_windowPopped = false;
			}
    	}
    }

    private void MakeToast(){
    }

    
    /**
     * Builds a fixed-size, centered loading toast and registers it with the application through
     * setWaitPD before showing it.
     */
    private void MakeSuperActivityToast(){
    	
		// 3: progress toast type
		SuperActivityToast toast = SuperActivityToast.create(this, 3);
		toast.setGravity(Gravity.CENTER);
		toast.setHeight(300);
		toast.setWidth(400);
		toast.setText(getString(R.string.loading));
		toast.setGravity(Gravity.CENTER);
		toast.setProgressBarColor(Color.BLUE);
		toast.setTextSize(18);
		MyApplication.getInstance().setWaitPD(toast);
		toast.show();
    }
   
	/**
	 * Hides the progress bar and clears _windowPopped so other popups can open again.
	 */
	public void dismissProgressBar(){
		ProgressBar mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		this._windowPopped = false;
	}
    /**
     * closingStarted makes this run at most once until onStart resets it. Facebook visibility
     * follows the loggedout flag, an ad is prepared if none is ready, the ad-shown delegate is
     * dropped, and then the game activity is started.
     */
    public void moveToNextView(){
		if (!closingStarted){
			closingStarted = true;
			if(MyApplication.getInstance().loggedout){
				btnFacebook.setVisibility(View.VISIBLE);
			}else{
				btnFacebook.setVisibility(View.GONE);
			}
			comboView.setVisibility(View.VISIBLE);
			if (!AdHelperManager.getInstance().isReady()){
				AdHelperManager.getInstance().prepareAd(LoginActivity.this);
	 		}
			AdHelperManager.getInstance().unRegisterShownDelegate();
			 
			BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER);
		}
    	
    }

    /**
     * Ignored while closing. With back-stack entries, the top fragment is found by treating the
     * entry's name as its tag, which works because these fragments are added with equal tag and
     * name. Known fragment types are marked as cancelled before doClose runs. With no entries, the
     * screen is marked as closing and finishes. IllegalStateException is swallowed.
     */
    @Override
    public void onBackPressed(){
        if (closingStarted) { return; }
        
        try{
        	int fragCount = getSupportFragmentManager().getBackStackEntryCount();
        	if (fragCount >0)
        	{
        		String fragName =  getSupportFragmentManager().getBackStackEntryAt(fragCount-1).getName();
        		Fragment f = getSupportFragmentManager().findFragmentByTag(fragName);
				if (f instanceof HowToFragment){
					((HowToFragment) f).cancelledPressed = true;
				}		
				if (f instanceof DemoFragment){
					((DemoFragment) f).cancelledPressed = true;
				}		
				
				if (f instanceof FacebookConnectFragment){
					((FacebookConnectFragment) f).cancelledPressed = true;
				}
	    		((BaseFragment) f).doClose(null);
        	}else{
        	 	closingStarted = true;
            	 		AdHelperManager.getInstance().unRegisterDelegate();
                         finish();
        	}

        }catch(IllegalStateException ex){}

    
    } 
    
    /**
     * Does nothing unless Google reports a signed-in user.
     */
    public void showAchivements(){
    	  if(GoogleManager.getInstance().isLoggedIn()){
    		  GoogleManager.getInstance().showAchievements(this);
    	  }
    }
	/**
	 * When signed in, it marks the outbox as connected, pushes any pending accomplishments and
	 * shows achievements. A SecurityException from that path resets the Google client and opens
	 * GoogleConnectFragment. When not signed in, it opens GoogleConnectFragment directly. A
	 * failure to load that fragment clears _windowPopped.
	 */
	public void doAchievement(View sender) {
		if (closingStarted) { return; }
		Constants.PLAY_SOUND_CLICK();
		if (!_windowPopped){
			_windowPopped = true;
			if(GoogleManager.getInstance().isLoggedIn()){
				if (!AccomplishmentsOutbox.getInstance().mConnectedAchivement){
					AccomplishmentsOutbox.getInstance().mConnectedAchivement=true;
				}
			   try{
				   if(!AccomplishmentsOutbox.getInstance().isEmpty()){
					   GoogleManager.getInstance().pushAccomplishments();
				   }
			   	   showAchivements();
			   }catch(SecurityException ex){
				   try{
			    		GoogleManager.getInstance().resetGoogleClient();
			    		GoogleConnectFragment next = new GoogleConnectFragment();
			    		ActivityHelper.loadMyFragment(LoginActivity.this,null,next,ActivityConstants.PopupWindowGoogle);
			    	}catch(Exception ex1){
			    		_windowPopped = false;
			    	}
			   }

				
			}else{
		    	try{
		    		GoogleConnectFragment next = new GoogleConnectFragment();
		    		ActivityHelper.loadMyFragment(LoginActivity.this,null,next,ActivityConstants.PopupWindowGoogle);
		    	}catch(Exception ex){
		    		_windowPopped = false;
		    	}
			}
		}
	}
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Returning from the achievements screen with this result code resets the Google client.
    	if (requestCode == ActivityConstants.REQUEST_ACHIEVEMENTS && resultCode == 10001)
    	{
    		GoogleManager.getInstance().resetGoogleClient();
    	}  
    	// 23: account picker request code
    	if (requestCode == 23 && resultCode == RESULT_OK){
    		// Reads the picked account name and saves it only when it is non-empty.
    		String accName = data.getStringExtra("authAccount");
    		if (accName !=null && !accName.isEmpty()){
    			saveChosenUser(accName);
    		}
    	}
    }

    /**
     * Does no work in the background. Before running it shows a "loading ..." wait, and afterwards
     * it calls moveToNextView and clears _windowPopped.
     */
    private class PlayTask extends AsyncTask<Void, Void, Void> {
    	ProgressDialog progress = null;

    	@Override
    	protected void onPreExecute() {
    		MyApplication.getInstance().showWait(LoginActivity.this, "loading ...");
    	}

    	@Override
    	protected void onPostExecute(Void params) {
    		moveToNextView();
    		_windowPopped = false;
    	}

    	@Override
    	protected Void doInBackground(Void... arg0) {
    		return null;
    	}
    }
}
