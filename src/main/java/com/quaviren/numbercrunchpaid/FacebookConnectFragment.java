/*
 * Runs a Facebook sign-in popup whose four stacked views (ask, connecting, failed, success) are
 * switched by showFacebookWindow while the Facebook SDK login runs. A successful login fetches the
 * Graph profile. If a local member stats record with a nonzero member id matches the Facebook id,
 * the session is updated from it directly. Otherwise the business-scoped app ids are fetched and a
 * registration request is posted to the server; its reply sets the session token and member, and
 * may start a full download whose completion broadcast finishes the flow. Every successful path
 * ends in afterRegistrationWork, and closingStarted and cancelledPressed stop clicks and view
 * changes once closing begins.
 */
package com.quaviren.numbercrunchpaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.entities.Member;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.MyRequestQueue;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.UserSessionManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.utility.JsonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * This class shows Facebook screen for login
 */

public class FacebookConnectFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Created fresh by each FBConnect call; onActivityResult forwards to it so the registered
	 * FacebookCallback fires. closeME sets it to null.
	 */
	CallbackManager callbackManager;
	LoginManager loginManager;
	/**
	 * Set once closeME runs; after that, onClick and showFacebookWindow return without doing
	 * anything, so late async callbacks cannot change the views.
	 */
	public boolean closingStarted = false;
	private String TAG = "FacebookConnectFragment";
	/**
	 * Makes the initial view selection in onStart happen only once per instance, since onStart
	 * runs again each time the fragment becomes visible.
	 */
	private boolean done = false;
	private Button btnConnect;
	private FrameLayout layout;
	private View viewConnecting;
	private View viewSuccess;
	private View viewFailed;
	private View viewAsk;
	private ImageView waitImage;
	private AnimationDrawable frameAnimation;
	private Button btnClose;
	private Button btnOK;
	private String message;
	/**
	 * Read from the arguments: they stay false when there is no bundle, but become true when a
	 * bundle exists without the key.
	 */
	private boolean startConnecting = false;
	private boolean askFriend = false;
	/**
	 * When true, clicks are ignored and onStart skips its initial setup.
	 */
	public boolean cancelledPressed = false;

	/**
	 * Broadcast listener for get the info of syncSuccess
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action continues the flow; afterSuccessfulLogin registers the receiver
			// just before starting the server download.
			if (intent.getAction().equals("SDSyncEngineSyncCompleted")) {
				syncSuccess();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layout = (FrameLayout) inflater.inflate(R.layout.fragment_facebook_connect, container, false);
		this.btnConnect = (Button) layout.findViewById(R.id.btnFBConnect);
		this.viewAsk = (FrameLayout) layout.findViewById(R.id.askView);
		this.viewConnecting = (FrameLayout) layout.findViewById(R.id.connectingView);
		this.viewFailed = (FrameLayout) layout.findViewById(R.id.failedView);
		this.viewSuccess = (FrameLayout) layout.findViewById(R.id.successView);
		this.btnClose = (Button) layout.findViewById(R.id.btnFBClose);
		this.waitImage = (ImageView) layout.findViewById(R.id.imgWaiting);
		waitImage.setBackgroundResource(R.drawable.loading_anim);
		waitImage.setAdjustViewBounds(true);
		waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnClose.setOnClickListener(this);
		btnConnect.setOnClickListener(this);

		// The arguments decide whether login starts at once and what text the ask view shows.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			startConnecting = bundle
					.getBoolean("startConnecting",
							true);
			askFriend = bundle.getBoolean("askFriend",
					true);
			// With a message, the button is labelled connect, so a tap reaches the login branch in
			// onClick; onStart then shows the message in the ask view.
			if (bundle.containsKey("message")) {
				message = bundle.getString("message");
				btnConnect.setText(this.getResources().getString(
						R.string.connect));
			}
		}
		setFonts(layout);
		return layout;
	}

	@Override
	public void onClick(View v) {
		if (cancelledPressed || closingStarted)
			return;
		String btnText;
		Button clickedButton;
		switch (v.getId()) {
			case R.id.btnFBConnect:
				clickedButton = (Button) v;
				// The button's role comes from its current label: connect starts login and ok
				// closes. While it reads connecting, neither branch matches, so repeated taps
				// during login do nothing.
				btnText = clickedButton.getText().toString();
				if (btnText.equals(this.getResources().getString(
						R.string.connect))) {
					// The connecting view is shown first, which also relabels the button to
					// connecting before the SDK login screen opens.
					showFacebookWindow(2, null);
					FBConnect(v);
				}
				if (btnText.equals(this.getResources().getString(R.string.ok))) {
					closeME(v);
				}
				break;
			case R.id.btnFBClose:
				CancelCloseME(v);
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without startConnecting, the ask view is shown with no text. With it, the label is set
		// to connect and performClick runs onClick, which starts login. A non-null message is
		// applied last, so with both set, login starts but the ask view with the message replaces
		// the connecting view.
		if (!done && !cancelledPressed) {
			done = true;
			if (!startConnecting)
				showFacebookWindow(4, null);
			if (startConnecting) {
				btnConnect.setText(this.getResources().getString(R.string.connect));
				btnConnect.performClick();
			}
			if (message != null) {
				showFacebookWindow(4, message);
			}
		}
	}

	/**
	 * Connect to facebook method
	 *
	 * @param view
	 */
	public void FBConnect(View view) {

		// A new callback manager is made on every call and registered on the LoginManager
		// singleton; the SDK login result reaches it through onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));

		// The reachability check only shows a dialog; the login request and callback registration
		// still go ahead.
		if (!MyApplication.getInstance().checkReachability()) {
			DialogHelper.displayConfirmationWithTitle(getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.check_network_setting), getActivity(), getResources().getString(R.string.ok), null, null);

		}

			// Success continues to the Graph profile request; cancel and error show the failed
			// view with a message and relabel the button to connect for a retry.
			loginManager.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							succesLogin(loginResult);
						}

						@Override
						public void onCancel() {
							showFacebookWindow(1,getResources().getString(R.string.connecting_cancelled));
						}

						@Override
						public void onError(FacebookException exception) {
							showFacebookWindow(1,exception.getLocalizedMessage());

						}

					});

	}

	public void onActivityResult( int requestCode, int resultCode,
								  Intent data ) {
		// Forwarding must happen here, or the FacebookCallback registered in FBConnect is never
		// invoked.
		callbackManager.onActivityResult( requestCode, resultCode, data);
		super.onActivityResult( requestCode, resultCode, data);
	}

	private void showFacebookWindow(int type, String message) {
		// Type codes: 0 shows the failed view with its existing text, 1 shows it with the given
		// message, 2 connecting, 3 success, 4 ask. Each case leaves exactly one of the four views
		// visible. Nothing happens once closing started or the fragment is detached.
		if (closingStarted || getActivity() == null || !isAdded())
			return;
		switch (type) {
			case 0:
				// Failed
				viewConnecting.setVisibility(View.INVISIBLE);
				viewFailed.setVisibility(View.VISIBLE);
				viewSuccess.setVisibility(View.INVISIBLE);
				viewAsk.setVisibility(View.INVISIBLE);
				btnConnect.setText(this.getResources().getString(R.string.connect));
				break;
			case 1:
				TextView text = (TextView) viewFailed
						.findViewById(R.id.failedText);
				text.setText(message);
				// Failed show more
				viewFailed.setVisibility(View.VISIBLE);
				viewConnecting.setVisibility(View.INVISIBLE);
				viewSuccess.setVisibility(View.INVISIBLE);
				viewAsk.setVisibility(View.INVISIBLE);
				btnConnect.setText(this.getResources().getString(R.string.connect));
				break;
			case 2:
				// Connecting
				viewConnecting.setVisibility(View.VISIBLE);
				viewFailed.setVisibility(View.INVISIBLE);
				viewSuccess.setVisibility(View.INVISIBLE);
				viewAsk.setVisibility(View.INVISIBLE);
				btnConnect.setText(this.getResources().getString(
						R.string.connecting));
				break;

			case 3:
				TextView successText = (TextView) viewSuccess
						.findViewById(R.id.successMessage);
				TextView successH = (TextView) viewSuccess
						.findViewById(R.id.success);

				// Only on non-xlarge screens with a height ratio below 0.73 are the success texts
				// shrunk and moved up. For example, a message topMargin of 100 becomes 70 and the
				// heading's margin drops by 10. The height grows by 50 only for a fixed positive
				// height, not match_parent or wrap_content. The params are changed in place, so
				// each display of case 3 applies the shift again.
				double hr = MyApplication.getInstance().HEIGHT_RATIO();
				if (!MyApplication.getInstance().getSizeName().equals("xlarge")) {
					if (hr < 0.73) {
						adjustTextSize(successText, 0.9);
						adjustTextSize(successH, 1.0);
						FrameLayout.LayoutParams topLP = (FrameLayout.LayoutParams) successText
								.getLayoutParams();

						topLP.topMargin -= 30;

						if (topLP.height > 0)
							topLP.height += 50;
						successText
								.setLayoutParams(topLP);

						FrameLayout.LayoutParams headingLP = (FrameLayout.LayoutParams) successH
								.getLayoutParams();

						headingLP.topMargin -= 10;
						successH.setLayoutParams(headingLP);
					}

				}

				// Success
				viewConnecting.setVisibility(View.INVISIBLE);
				viewFailed.setVisibility(View.INVISIBLE);
				viewSuccess.setVisibility(View.VISIBLE);
				viewAsk.setVisibility(View.INVISIBLE);
				btnConnect.setText(this.getResources().getString(R.string.ok));
				break;
			case 4:
				// ASK
				AutoResizeTextView askText = (AutoResizeTextView) viewAsk
						.findViewById(R.id.askText);
				askText.setText(message);
				AutoResizeTextView askHeading = (AutoResizeTextView) viewAsk
						.findViewById(R.id.askHeading);
				askHeading.setText(this.getResources().getString(
						R.string.connect));
				viewAsk.setVisibility(View.VISIBLE);
				viewConnecting.setVisibility(View.INVISIBLE);
				viewFailed.setVisibility(View.INVISIBLE);
				viewSuccess.setVisibility(View.INVISIBLE);
				btnConnect.setText(this.getResources().getString(R.string.connect));
				break;
			default:
		}
	}

	/**
	 * New size = current pixel size × HEIGHT_RATIO × ratio. For example, 40px with ratio 0.7 and
	 * factor 0.9 gives 25.2px. Views that are not TextViews and xlarge screens are left unchanged.
	 */
	protected void adjustTextSize(View mytext, double ratio) {
		if (mytext instanceof TextView) {
			double hr = MyApplication.getInstance().HEIGHT_RATIO();
			float fontPixelSize = ((TextView) mytext).getTextSize();
			float newSize = (float) (fontPixelSize * (hr) * ratio);
			if (!MyApplication.getInstance().getSizeName().equals("xlarge"))
				((TextView) mytext).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						newSize);
		}

	}

	public void CancelCloseME(View view) {
		closeME(view);
	}

	/**
	 * Runs only once. It cancels queued server requests tagged with TAG, including the
	 * registration post, and drops the login objects. It clears the activity's popped-window flag
	 * and sends the cancelled broadcast only while the user is still logged out. popBackStack
	 * throws IllegalStateException after the activity state is saved, and that exception is
	 * ignored.
	 */
	public void closeME(View view) {
		if (closingStarted)
			return;
		closingStarted = true;
		MyRequestQueue.getInstance().cancelMyRequest(TAG);
		callbackManager = null;
		loginManager = null;
		((BaseActivity) getActivity()).setWindowPopped(false);
		if (MyApplication.getInstance().loggedout)
			MyApplication.getInstance().sendBroadcast(
					"com.quaviren.numbercrunch.cancelled");

		try {
			getActivity().getSupportFragmentManager().popBackStack();
		} catch (IllegalStateException e) {

		}
		return;

	}


	// information returned from facebook
	@SuppressWarnings("unchecked")
	private void succesLogin( final LoginResult loginResult) {
		// The profile is requested only when the result carries an access token; the field list is
		// set on the request below.
		if(loginResult.getAccessToken()!=null) {
			Log.d("facebook", "access token received");
			GraphRequest request = GraphRequest.newMeRequest(
					loginResult.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(
								JSONObject object,
								GraphResponse response) {

							// The response's JSON is used rather than the object argument; a null
							// JSON leads to the failed view.
							JSONObject json = response.getJSONObject();
							try {
								if(json != null){

									MyApplication myApp = (MyApplication)getActivity().getApplication();
									myApp.preferences.edit().putString(Constants.klastLoginType, "facebook").commit();


									Map<String, Object> result = JsonUtils.jsonToMap(json);

									MemberStats memStat = DBHelper.getMemberStatsFromEuid(String.valueOf(result.get("id")));
									// A matching local record with a nonzero member id means the
									// user is already known, so the session is refreshed from the
									// profile with no server registration.
									if(memStat != null && memStat.getMemberid() != 0) {

										//update the memberstat like email and firstname etc
										HashMap memberDict = new HashMap();
										memberDict.put("firstname", result.get("first_name"));
										memberDict.put("lastname", result.get("last_name"));
										//update the sessionMyself
										memberDict.put("uid", memStat.getMemberid());
										memberDict.put("euid", result.get("id"));
										memberDict.put("memberid", memStat.getMemberid());

										Member member = new Member(memberDict);
										SessionHelper.setMyself(member);
										// The stats passed to setMyStatus are the ones read here,
										// before updateMemberStats applies the new names.
										MemberStats memberStats = DBHelper.getMemberStats();
										DBHelper.updateMemberStats(null, memberDict);
										// The photo URL is nested as picture.data.url, the shape
										// returned for the picture.type(large) field.
										if (result.containsKey("picture")) {
											Map pData = (Map) result.get("picture");
											if (pData.containsKey("data")) {
												String pValue = (String) ((Map) pData.get("data")).get("url");
												DBHelper.saveMyPic(pValue);
											}
										}
										SessionHelper.setMyStatus(memberStats);
										afterRegistrationWork();
									}
									else {
										// No usable local record, so the business-scoped ids are
										// fetched before registering.
										businessIdsRegister(result);
									}


								}
								else{
									finishLogin();
									Log.d("Facebook Login","User error the login process");
									// The views are switched directly, not through
									// showFacebookWindow, so the button is set back to connect.
									viewFailed.setVisibility(View.VISIBLE);
									viewConnecting.setVisibility(View.INVISIBLE);
									btnConnect.setText(getResources().getString(R.string.connect));
									return;

								}


								}
							 catch (Exception e) {e.printStackTrace();}
							}

					});
			Bundle parameters = new Bundle();
			// These fields fill the result map used by both the known-user branch and
			// doRegisterMe.
			parameters.putString("fields", "id,name,email,first_name,last_name,gender,picture.type(large)");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	// method to perform all operation when user allowed app to share data from facebook
	private void afterRegistrationWork() {
		// The logged-in broadcast and clearing loggedout mean a later closeME no longer sends the
		// cancelled broadcast.
		MyApplication.getInstance().sendBroadcast(
				"com.quaviren.numbercrunch.loggedId");
		MyApplication.getInstance().loggedout = false;

		// get the instance of logged person
		Member member = SessionHelper.getMySelf();

		// set fb flag
		UserSessionManager sessionManager = new UserSessionManager();
		sessionManager.setUserSession(MyApplication.getInstance()
						.getAppContext(), member,
				"come.quaviren.facebook_flag");

		// The friend accomplishment is pushed only while the flag is false, and the flag is set
		// first, so later logins do not push it again.
		if (AccomplishmentsOutbox.getInstance().mFriendAchivement == false) {
			AccomplishmentsOutbox.getInstance().mFriendAchivement = true;
			GoogleManager.getInstance().pushAccomplishments();
		}

		// The success view relabels the button to ok, so the next tap closes the fragment.
		showFacebookWindow(3, null);

	}

	private void businessIdsRegister(final Map result) {
		// Uses the SDK's current access token. The id of each entry in the response's data array
		// becomes the appids list that doRegisterMe joins.
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/ids_for_business",
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
                        try {
                            // The Graph result is copied so the map passed in is not modified. If
                            // the response has no data array, registration never starts and the
                            // failed view is shown.
                            HashMap fullResult = new HashMap(result);
                            List<Object> appids = JsonUtils.toList(response.getJSONObject().getJSONArray("data"), "id");
                            fullResult.put("appids", appids);
                            startRegistration(fullResult);
                        }
                        catch (Exception e) {e.printStackTrace(); showFacebookWindow(0, null);};
					}
				}
		).executeAsync();
	}

	private void startRegistration(Map result) {
        try {
            // Exceptions from building or posting the registration are printed and do not reach
            // the Graph callback.
            doRegisterMe(result);
        }
		catch (Exception e){e.printStackTrace();}
	}

	private void afterSuccessfulLogin(Map reply) {
		try {
			// A reply without a token key is ignored and the connecting view stays as it is.
			if (reply != null && reply.containsKey("token")) {
				SessionHelper.setAttribute(reply.get("token"), "token");

				HashMap memberDict = (java.util.HashMap) reply.get("member");
				HashMap scoreDict = (java.util.HashMap) reply.get("memberscore");
				// The session member is built from both the member and memberscore maps of the
				// reply.
				Member member = new Member(memberDict,scoreDict);
				SessionHelper.setMyself(member);
				MemberStats memberStats = DBHelper.getMemberStats();
				// With no local stats, the record is built from the reply and the euid tables are
				// updated. The flow then waits for the server download to finish. With existing
				// stats, it finishes at once.
				if (memberStats == null) {
					DBHelper.loadMemberRecordFromCoreData(memberDict);
					if (reply.containsKey("picture")) {
						Map pData = (Map) reply.get("picture");
						if (pData.containsKey("data")) {
							String pValue = (String) ((Map) pData.get("data")).get("url");
							DBHelper.saveMyPic(pValue);
						}
					}
					SessionHelper.setMyStatus(DBHelper.getMemberStats());
					DBHelper.updateBestEuid();
					DBHelper.updatePowerStatEuid();
					DBHelper.updateAchivementEuid();
					// The receiver is registered before the download starts, so the completion
					// broadcast cannot arrive before anyone is listening.
					MyApplication.getInstance().registerBroadcast(
							mMessageReceiver, "SDSyncEngineSyncCompleted");
					ServerRequestHelper.downloadAllObjectFromServer(true);
				} else {
					SessionHelper.setMyStatus(memberStats);
					DBHelper.updateBestEuid();
					DBHelper.updatePowerStatEuid();
					DBHelper.updateAchivementEuid();
					afterRegistrationWork();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void syncSuccess() {
		// Unregistering first means one completed sync finishes the login once; the stats are
		// re-read after the download has filled them.
		MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
		MemberStats memStat = DBHelper.getMemberStats();
		SessionHelper.setMyStatus(memStat);
		afterRegistrationWork();
	}

	/*
	 * The logged user is registered on the server
	 */
	private void doRegisterMe(Map result) {
		// Maps the Graph result to the server's register request. username falls back to the
		// Facebook id, and first and last name become FirstName and LastName. The request is
		// tagged with TAG so closeME can cancel it.
		HashMap regDict = new HashMap();
		try {
			regDict.put("myaction", "register");
			regDict.put("Login", "facebook");
			if (result.containsKey("username")){
				regDict.put("username", result.get("username"));
			}
			else{
				regDict.put("username", result.get("id"));
			}
			if (result.containsKey("email")) {
				regDict.put("email", result.get("email"));
			}
			if (result.containsKey("gender")) {
				regDict.put("gender", result.get("gender"));
			}
			if (result.containsKey("birthday")) {
				regDict.put("birthday", result.get("birthday"));
			}
			if (result.containsKey("first_name")) {
				regDict.put("FirstName", result.get("first_name"));
			}
			if (result.containsKey("last_name")) {
				regDict.put("LastName", result.get("last_name"));
			}
			regDict.put("euid", result.get("id"));
			if (result.containsKey("picture")) {
				Map pData = (Map) result.get("picture");
				if (pData.containsKey("data")) {
					String pValue = (String) ((Map) pData.get("data")).get("url");
					regDict.put("pictureUrl", pValue);
				}
			}
			// Ids are joined with semicolons, for example ids 111 and 222 become "111;222".
			String appids = TextUtils.join(";", (List<Object>)result.get("appids"));
			regDict.put("appids", appids);

			ServerRequestHelper.postDataWithServices(regDict, null, false, TAG,
					new ServerRequestHelper.VCompletionHandler() {
						// A successful reply is handled as a map by afterSuccessfulLogin; an error
						// shows the failed view with its message.
						public void success(Object reply) {
							Map result = (Map) reply;
							afterSuccessfulLogin(result);
						}

						public void error(Error error) {
							showFacebookWindow(1,error.getLocalizedMessage());
							Log.d("error", error.getMessage());
						}
					});
		} catch (Exception e) {

		}
	}

	private void finishLogin() {
	}

    @Override
    public void onDestroyView()
    {
        // Drawables under the root layout are unbound before the view hierarchy is released by
        // super.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }

}
