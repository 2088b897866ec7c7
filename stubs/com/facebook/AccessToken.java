// Stand-in for the Facebook SDK access token; the current one is kept in the app's default preferences.
package com.facebook;

public class AccessToken {
    private static final String KEY = "com.facebook.access_token";
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = FacebookSdk.preferences().getString(KEY, null);
        return token == null ? null : new AccessToken(token);
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        if (accessToken == null) FacebookSdk.preferences().edit().remove(KEY).commit();
        else FacebookSdk.preferences().edit().putString(KEY, accessToken.token).commit();
    }
}
