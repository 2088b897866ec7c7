/*
 * Reads the name of the first Google account on the device. Access is gated on the GET_ACCOUNTS
 * runtime permission.
 */
package com.quaviren.helpers;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class DeviceUserDetail {

    // Returns null and asks for the accounts permission when it is not granted yet.
    public static String getEmail(Activity context) {
        String mail = null;
        String perm = Manifest.permission.GET_ACCOUNTS;
        int permission = ContextCompat.checkSelfPermission(context, perm);
        // When the permission is missing, the request is fired with code 23 and null is returned
        // at once. The answer arrives later in the activity's permission callback, so a caller has
        // to ask again after a grant.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.GET_ACCOUNTS
            };
            ActivityCompat.requestPermissions(context, permissions, 23);
        } else {
            Account account = getAccount(context);
            if (account != null) {
                mail = account.name;
            }
        }
        return mail;
    }

    /**
     * Checks the permission again itself, so it can be called on its own. It returns null without
     * the permission or without any account of type com.google. Otherwise it returns the first
     * account the AccountManager lists.
     */
    public static Account getAccount(Activity context) {
        String perm = Manifest.permission.GET_ACCOUNTS;
        Account account;
        AccountManager accountManager = AccountManager.get(context);
        int permission = ContextCompat.checkSelfPermission(context, perm);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = accountManager.getAccountsByType("com.google");
            account = accounts.length > 0 ? accounts[0] : null;
        } else {
            account = null;
        }
        return account;
    }
}
