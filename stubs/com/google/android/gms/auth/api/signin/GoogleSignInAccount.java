// Stand-in for Google Play services GoogleSignInAccount (none is ever signed in, so it holds nothing).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    public String getId() {
        return null;
    }

    public String getIdToken() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
