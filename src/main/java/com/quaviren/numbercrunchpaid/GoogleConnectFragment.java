/*
 * Runs a Google sign-in attempt inside a popup fragment and shows the outcome on one of three
 * panels. onStart calls doGoogleLogin, which asks GoogleManager to build a client. On success it
 * switches to the success panel and closes at once; a resolvable error launches the resolution
 * screen with ActivityConstants.RC_RESOLVE, and an unresolvable one shows the failure panel with
 * its message. onActivityResult then reconnects or reports cancellation or an error. closeME pops
 * the fragment, clears the host's _windowPopped and, when signed in, opens achievements on the
 * host, which must be a LoginActivity.
 */
package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.SmartGoogleUser;
import com.quaviren.utility.UserUtil;

public class GoogleConnectFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "MenuFragment";
    private View layout;

    private View viewConnecting;
    private View viewFailed;
    private View viewSuccess;

    private ImageView waitImage;
    private Button btnConnect;
    private Button btnClose;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failing connection result, kept so onActivityResult can show its message when
     * resolution fails; cleared in closeME.
     */
    private ConnectionResult mConnectionResult = null;

    private AnimationDrawable frameAnimation;
    private boolean startConnecting = false;
    private boolean askFriend = false;
    ProgressDialog progress;

    private static final int RC_SIGN_IN = 105;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_google_connect, container, false);

        btnConnect = (Button) layout.findViewById(R.id.btnFBConnect);
        viewConnecting = (FrameLayout) layout.findViewById(R.id.connectingView);
        viewFailed = (FrameLayout) layout.findViewById(R.id.failedViewGOOG);
        viewSuccess = (FrameLayout) layout.findViewById(R.id.successView);
        btnClose = (Button) layout.findViewById(R.id.btnFBClose);
        waitImage = (ImageView) layout.findViewById(R.id.imgWaiting);

        waitImage.setBackgroundResource(R.drawable.loading_anim);
        waitImage.setAdjustViewBounds(true);
        waitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        btnClose.setOnClickListener(this);
        btnConnect.setOnClickListener(this);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Keys missing from a supplied bundle default to true; without a bundle both flags
            // stay false.
            startConnecting = bundle.getBoolean("startConnecting", true);
            askFriend = bundle.getBoolean("askFriend",true);
        }
        setFonts(layout);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFBConnect:
                Button clickedButton = (Button) v;
                String btnText = clickedButton.getText().toString();
                // The button's current label decides the action. Connect starts a login and OK
                // closes. These labels are the localized strings set by showGoogleWindow.
                if (btnText.equals(getActivity().getString(R.string.connect))) {
                    // Switching to state 2 first sets the connecting label, which matches neither
                    // branch, so further taps do nothing until a result sets the label again.
                    showGoogleWindow(2, null);
                    doGoogleLogin(v);
                }
                if (btnText.equals(getActivity().getString(R.string.ok))) {
                    closeME(v);
                }
                break;
            case R.id.btnFBClose:
                CancelCloseME(v);
                break;
        }
    }

    public void CancelCloseME(View view) {
        closeME(view);
    }


    public void closeME(View view) {
        // The activity is captured before popBackStackImmediate because the fragment is removed by
        // the time the posted runnable runs.
        final LoginActivity activity = (LoginActivity) getActivity();
        Handler handler = new Handler();
        // Posted rather than run directly, so the achievements screen opens after the pop and the
        // current event have finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (GoogleManager.getInstance().isLoggedIn()) {
                    activity.showAchivements();
                }
            }
        });
        mConnectionResult = null;
        ((BaseActivity) getActivity())._windowPopped = false;
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the resolution screen also begins a fresh
        // attempt.
        doGoogleLogin(null);
    }

    private void doGoogleLogin(View v) {
        GoogleManager.getInstance().createGoogleClient(new GoogleManager.GCompletionHandler() {
            @Override
            public void success(Object response) {
                // Sets the success panel and OK label, then closes immediately.
                showGoogleWindow(3, null);
                closeME(null);
            }

            @Override
            public void error(ConnectionResult result) {
                if (result.hasResolution()) {
                    try {
                        mConnectionResult = result;
                        // The resolution screen reports back through the activity under RC_RESOLVE
                        // and is handled in onActivityResult below.
                        result.startResolutionForResult(getActivity(), ActivityConstants.RC_RESOLVE);
                    } catch (IntentSender.SendIntentException e) {
                        // If the resolution intent cannot be sent, the connection is retried
                        // directly.
                        GoogleManager.getInstance().connect();
                    } catch (Exception e) {
                        mGoogleApiClient = null;
                        GoogleManager.getInstance().resetGoogleClient();
                        Activity activity = getActivity();
                        // The failure text is set only while the fragment is attached, since
                        // getString needs a host.
                        if (isAdded() && activity != null) {
                            showGoogleWindow(1, getString(R.string.connecting_error));
                        }
                    }
                } else if (isAdded() && getActivity() != null) {
                    showGoogleWindow(1, result.getErrorMessage());
                }
            }
        });
    }

    /**
     * Empty body with no super call, so nothing is written to the bundle here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Indexes 0 and 1 show the failure panel with the Connect label, and 1 also sets the message.
     * Index 2 keeps the failure panel but shows the connecting label, and 3 shows the success
     * panel with OK. Any other value changes nothing. These labels decide onClick's action.
     */
    private void showGoogleWindow(int index, String errorMessage) {
        switch (index) {
            case 0: {
                viewConnecting.setVisibility(View.INVISIBLE);
                viewFailed.setVisibility(View.VISIBLE);
                viewSuccess.setVisibility(View.INVISIBLE);
                btnConnect.setText(getActivity().getString(R.string.connect));
                break;
            }
            case 1: {
                TextView text = (TextView) viewFailed.findViewById(R.id.failedText);
                text.setText(errorMessage);
                viewFailed.setVisibility(View.VISIBLE);
                viewConnecting.setVisibility(View.INVISIBLE);
                viewSuccess.setVisibility(View.INVISIBLE);
                btnConnect.setText(getActivity().getString(R.string.connect));
                break;
            }
            case 2: {
                viewConnecting.setVisibility(View.INVISIBLE);
                viewFailed.setVisibility(View.VISIBLE);
                viewSuccess.setVisibility(View.INVISIBLE);
                btnConnect.setText(getActivity().getString(R.string.connecting_to_google));
                break;
            }
            case 3: {
                viewConnecting.setVisibility(View.INVISIBLE);
                viewFailed.setVisibility(View.INVISIBLE);
                viewSuccess.setVisibility(View.VISIBLE);
                btnConnect.setText(getActivity().getString(R.string.ok));
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityConstants.RC_RESOLVE) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    UserUtil util = new UserUtil();
                    SmartGoogleUser googleUser = util.populateGoogleUser(acct);
                    GoogleManager.getInstance().setGoogleUser(getActivity(), googleUser);
                    closeME(null);
                } else {
                    Log.d("GOOGLE SIGN IN", "" + requestCode);
                    showGoogleWindow(1, getString(R.string.connecting_error));
                }
            }
            // RESULT_OK and result code 10001 both reconnect. Cancellation resets the client and
            // reports it. Any other code resets the client and shows the stored result's message,
            // falling back to the generic error text.
            if (resultCode == Activity.RESULT_OK) {
                GoogleManager.getInstance().connect();
            } else if (resultCode == 10001) {
                GoogleManager.getInstance().connect();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                GoogleManager.getInstance().resetGoogleClient();
                showGoogleWindow(1, getString(R.string.connecting_cancelled));
            } else {
                GoogleManager.getInstance().resetGoogleClient();
                String errorMessage = getString(R.string.connecting_error);
                if (mConnectionResult != null && mConnectionResult.getErrorMessage() != null) {
                    errorMessage = mConnectionResult.getErrorMessage();
                }
                showGoogleWindow(1, errorMessage);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Releases the drawable references held by the inflated layout.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
