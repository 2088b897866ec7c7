/*
 * Saves the signed-in player and a Google user as Gson JSON strings in the app's default
 * SharedPreferences, under three fixed keys. setUserSession writes the player together with a type
 * flag, and getCurrentUser reads the player back. logout signs out of Facebook and then removes
 * the player and flag. The Google user is written and read separately, and logout leaves it in
 * place.
 */
package com.quaviren.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.quaviren.entities.Member;
import com.quaviren.models.SmartGoogleUser;

/**
 * The signed-in player and Google user, kept as JSON in the app's default preferences.
 */
public class UserSessionManager {

    private static final String USER = "com.quaviren.numbercrunch.user";
    private static final String USER_TYPE = "com.quaviren.numbercrunch.usertype";
    private static final String GOOGLE_USER = "com.quaviren.numbercrunch.googleuser";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setUserSession(Context context, Member member, String flag) {
        // commit writes synchronously, so a getCurrentUser call made right after this already sees
        // the new player.
        preferences(context).edit().putString(USER, new Gson().toJson(member)).putString(USER_TYPE, flag).commit();
    }

    // The stored player, or null
    public static Member getCurrentUser(Context context) {
        // With no stored value, Gson.fromJson receives null and returns null.
        return new Gson().fromJson(preferences(context).getString(USER, null), Member.class);
    }

    // Signs out of Facebook and forgets the player
    public void logout(Activity activity, Member user, SmartCustomLogoutListener listener, GoogleApiClient googleApiClient) {
        LoginManager.getInstance().logOut();
        preferences(activity).edit().remove(USER).remove(USER_TYPE).commit();
    }

    public void setGoogleUser(Context context, SmartGoogleUser user) {
        preferences(context).edit().putString(GOOGLE_USER, new Gson().toJson(user)).commit();
    }

    // Returns the stored Google user, or null
    public SmartGoogleUser getGoogleUser(Context context) {
        return new Gson().fromJson(preferences(context).getString(GOOGLE_USER, null), SmartGoogleUser.class);
    }
}
