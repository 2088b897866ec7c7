// Stand-in for the Facebook SDK LoginManager: signs in as the account of the account file at once.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Answers on the main thread through the callback registered after this call, if any. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AccessToken token;
                try {
                    token = new AccessToken("token-" + FacebookSdk.getAccount().getString("id"));
                } catch (Exception e) {
                    if (callback != null) callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
