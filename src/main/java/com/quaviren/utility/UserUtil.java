/*
 * Builds a SmartGoogleUser from a Google sign-in account by copying its fields through setters;
 * nothing is kept between calls.
 */
package com.quaviren.utility;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quaviren.models.SmartGoogleUser;

public class UserUtil {

    /**
     * Copies the signed-in account's id, name, email, id token and photo address.
     */
    public SmartGoogleUser populateGoogleUser(GoogleSignInAccount account) {
        SmartGoogleUser user = new SmartGoogleUser();
        user.setUserId(account.getId());
        user.setDisplayName(account.getDisplayName());
        user.setEmail(account.getEmail());
        user.setIdToken(account.getIdToken());
        // The photo address may be null on the account, so it is copied only when present.
        if (account.getPhotoUrl() != null) {
            user.setPhotoUrl(account.getPhotoUrl().toString());
        }
        return user;
    }
}
