// Stand-in for Google Play services Auth: no Google account is ever signed in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class Auth {
    public static final class GoogleSignInApi {
        public static OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            return null;
        }

        public static GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null);
        }
    }
}
