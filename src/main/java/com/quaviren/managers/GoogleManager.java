/*
 * Manages one GoogleApiClient for Google Play Games and the achievements tied to it. getInstance
 * creates the singleton on first use and captures the application context, which later builds the
 * client and reads achievement ids. createGoogleClient builds a client with the Games API and
 * scope when there is none or after resetGoogleClient, then connects, and connection results go to
 * the optional GCompletionHandler. On connect, the "connected" achievement is flagged in
 * AccomplishmentsOutbox and pending flags are pushed. pushAccomplishments either unlocks and
 * clears each flagged achievement or, with no connection, saves the outbox locally for the next
 * connect.
 */
package com.quaviren.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.SmartGoogleUser;
import com.quaviren.numbercrunchpaid.BaseActivity;
import com.quaviren.numbercrunchpaid.R;

public class GoogleManager {
    private static final String    TAG              = GoogleManager.class.getName();
    /**
     * Created by the first getInstance call, not when the class loads.
     */
    private static GoogleManager ourInstance      = null;
    /**
     * Application context from MyApplication, used to build the client and to read achievement
     * ids.
     */
    private static Context       mContext         = null;
    private        GoogleApiClient mGoogleApiClient = null;
    /**
     * Set by resetGoogleClient; it makes createGoogleClient build a fresh client and is cleared
     * when that happens.
     */
    private boolean mReset = false;

    private GoogleManager() {

    }

    public static GoogleManager getInstance() {

        if (ourInstance == null) {
            mContext = MyApplication.getInstance().getAppContext();
            ourInstance = new GoogleManager();
        }
        return ourInstance;
    }


    public boolean isLoggedIn() {
        // This means a connected client, not a checked sign-in account, and it is false after a
        // reset until createGoogleClient connects again.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void resetGoogleClient(){
        // connect() needs a client afterwards, so createGoogleClient must run after a reset.
        mGoogleApiClient = null;
        mReset = true;
    }

    public void connect() {
        // Reconnects an existing client only; it never builds one.
        if(!mGoogleApiClient.isConnected()) mGoogleApiClient.connect();
    }

    public void createGoogleClient(final GCompletionHandler completionHandler) {

        // An existing client is reused unless reset, so a handler passed on a later call is not
        // attached; callbacks still go to the handler given when the client was built.
        if (mGoogleApiClient == null || mReset) {
            mReset = false;
            // Construct a GoogleSignInOptions object
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            // Create an API client object to manage service connection
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)

                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            System.out.println("onConnectionFailed  = " + connectionResult);
                            if (completionHandler != null)
                                completionHandler.error(connectionResult);

                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                            System.out.println("onConnected bundle = " + bundle);
                            // Every successful connect flags the connected achievement, which
                            // pushAccomplishments then unlocks and clears when the outbox is not
                            // empty.
                            if (!AccomplishmentsOutbox.getInstance().mConnectedAchivement) {
                                AccomplishmentsOutbox.getInstance().mConnectedAchivement = true;
                            }
                            if (!AccomplishmentsOutbox.getInstance().isEmpty()) {
                                pushAccomplishments();
                            }
                            // The handler hears of success only after the push has been issued.
                            if (completionHandler != null)
                                completionHandler.success(bundle);

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            System.out.println("onConnectionSuspended i = " + i);
                            // A suspended connection is reconnected right away, unless the client
                            // was dropped meanwhile.
                            if (mGoogleApiClient != null) mGoogleApiClient.connect();

                        }
                    })
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }
        // Runs on every call, whether the client is newly built or reused.
        mGoogleApiClient.connect();
    }

    private void silentLogin() {

        // Tries sign-in without UI; a result that is already done is handled at once, and
        // otherwise it is handled in the callback.
        OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (pendingResult != null) {
            if (pendingResult.isDone()) {
                // There's immediate result available.
                Log.d(TAG, " ----------------  CACHED SIGN-IN ------------");
                System.out.println("pendingResult is done = ");
                GoogleSignInResult signInResult = pendingResult.get();
                onSilentLoginFinished(signInResult);
            } else {
                // There's no immediate result ready, waits for the async callback.
                System.out.println("Setting result callback");
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        System.out.println("googleSignInResult = " + googleSignInResult);
                        GoogleManager.this.onSilentLoginFinished(googleSignInResult);
                    }
                });
            }
        } else {
            // A null pending result is passed on as a null sign-in result, which
            // onSilentLoginFinished ignores.
            onSilentLoginFinished(null);
        }

        // blockingConnect holds the calling thread until the connection finishes, so this must not
        // run on the main thread.
        mGoogleApiClient.blockingConnect();

    }

    /**
     * Only prints the account's email and ID token; nothing is stored.
     */
    private void onSilentLoginFinished(GoogleSignInResult signInResult) {
        System.out.println("GoogleLoginIdToken.onSilentLoginFinished");

        if (signInResult != null) {
            GoogleSignInAccount signInAccount = signInResult.getSignInAccount();

            if (signInAccount != null) {
                String emailAddress = signInAccount.getEmail();
                String token = signInAccount.getIdToken();
                System.out.println("token = " + token);
                System.out.println("emailAddress = " + emailAddress);
            }
        }
    }

    public void setGoogleUser(Context context, SmartGoogleUser user) {
        // Storage is handed to a new UserSessionManager on each call, and this class keeps no copy
        // of the user.
        UserSessionManager session = new UserSessionManager();
        session.setGoogleUser(context, user);
    }

    public SmartGoogleUser getGoogleUser(Context context) {
        UserSessionManager session = new UserSessionManager();
        return session.getGoogleUser(context);
    }

    /**
     * context must be a BaseActivity, since both failure paths cast it to clear its window-popped
     * flag.
     */
    public void showAchievements(Activity context) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            try {
                // The achievements screen's result comes back to the activity's onActivityResult
                // under REQUEST_ACHIEVEMENTS.
                context.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), ActivityConstants.REQUEST_ACHIEVEMENTS);
            } catch (Exception ex) {
                ((BaseActivity) context).setWindowPopped(false);
                // A "Not signed" error drops the client so the next createGoogleClient builds a
                // fresh one; other errors only clear the flag.
                if (ex.getMessage().contains("Not signed")) {
                    mGoogleApiClient = null;
                    DialogHelper.displayConfirmationWithTitle("Google Services not connected!", "Please try again.", context, "OK", null, null);
                }
            }
        } else {
            ((BaseActivity) context).setWindowPopped(false);
            // Starts a reconnect in the background while the dialog asks the user to try again.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
            DialogHelper.displayConfirmationWithTitle("Google Services not connected!", "Please try again.", context, "OK", null, null);
        }
    }

    public void pushAccomplishments() {


        AccomplishmentsOutbox mOutbox = AccomplishmentsOutbox.getInstance();
        // Without a connection the flags stay set and are saved, so the push in the next
        // onConnected can send them.
        if (!isLoggedIn()) {
            mOutbox.saveLocal();
        } else {
            if (mOutbox.mConnectedAchivement) {
                // Games.Achievements.unlock returns nothing, so each flag is cleared once the call
                // is issued, not when the server confirms it.
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_connected));
                mOutbox.mConnectedAchivement = false;
            }

            if (mOutbox.mFriendAchivement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_friend));
                mOutbox.mFriendAchivement = false;
            }

            if (mOutbox.mFiverAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_fiver));
                mOutbox.mFiverAchievement = false;
            }
            if (mOutbox.m360DegreeAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_360degree));
                mOutbox.m360DegreeAchievement = false;
            }
            if (mOutbox.mMatchTAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_matcht));
                mOutbox.mMatchTAchievement = false;
            }
            if (mOutbox.mOddMasterAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_oddmaster));
                mOutbox.mOddMasterAchievement = false;
            }
            if (mOutbox.mJustMissedAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_justmissed));
                mOutbox.mJustMissedAchievement = false;
            }
            if (mOutbox.m10KAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_score10k));
                mOutbox.m10KAchievement = false;
            }
            if (mOutbox.m8FliesAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_8numberflies));
                mOutbox.m8FliesAchievement = false;
            }
            if (mOutbox.mFullJarAchievement) {
                Games.Achievements.unlock(mGoogleApiClient,
                        mContext.getResources().getString(R.string.achievement_fulljar));
                mOutbox.mFullJarAchievement = false;
            }

            // Save the cleared outbox state
            mOutbox.saveLocal();
        }
    }

    /**
     * success receives the connection Bundle, which may be null, and error receives the
     * ConnectionResult from a failed connect.
     */
    public interface GCompletionHandler<T> {
        public void success(Object result);

        public void error(ConnectionResult error);

    }

}
