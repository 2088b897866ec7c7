/*
 * Holds one Google account's id, ID token, email, display name and photo URL, set only through
 * setters. It is Serializable with a fixed version id, and UserSessionManager stores it as Gson
 * JSON, which reads these private fields directly.
 */
package com.quaviren.models;

import java.io.Serializable;

/**
 * A Google account's data, as UserUtil.populateGoogleUser copies it from the signed-in account.
 */
public class SmartGoogleUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String idToken;
    private String email;
    private String displayName;
    private String photoUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
