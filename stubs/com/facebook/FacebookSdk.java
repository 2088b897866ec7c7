// Stand-in for the Facebook SDK: setup, and the one account read from stubs/facebook-account.json (-Dfacebook.account).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    static SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The public FacebookSdk has no such method; it reads an account from a JSON file.
     */
    public static JSONObject getAccount() throws IOException, JSONException {
        File file = new File(System.getProperty("facebook.account", "stubs/facebook-account.json"));
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
