/*
 * Shared names and numbers kept in one place, so the code that starts activities, shows fragments
 * and waits for results all uses the same values.
 */
package com.quaviren.constants;

public class ActivityConstants {

    // Activity simple names, resolved by BaseUtility.startNextActivity in the app's package
    public static final String COLORGAMECONTROLLER = "ColorGameActivity";
    public static final String MAINCCONTROLLER = "LoginActivity";
    public static final String PopupWindowLevelFailed = "GameOverActivity";

    // Fragment tags and back-stack names
    public static final String PopupWindowHowto = "PopupWindowHowto";
    /**
     * Each fragment tag's value equals its field name, so a tag read back from a fragment or
     * back-stack entry matches these fields directly.
     */
    public static final String PopupWindowFacebook = "PopupWindowFacebook";
    public static final String PopupWindowLeaders = "PopupWindowLeaders";
    public static final String PopupWindowConsole = "PopupWindowConsole";
    public static final String PopupWindowPurchase = "PopupWindowPurchase";
    public static final String PopupWindowSettings = "PopupWindowSettings";
    public static final String PopupWindowAboutUs = "PopupWindowAboutUs";
    public static final String PopupWindowDemo = "PopupWindowDemo";
    public static final String PopupWindowGoogle = "PopupWindowGoogle";
    public static final String PopupWindowMyBest = "PopupWindowMyBest";
    public static final String PopupWindowMessage = "PopupWindowMessage";
    public static final String PopupWindowChose = "PopupWindowChose";

    // Request codes
    public static final int REQUEST_ACHIEVEMENTS = 5001;
    /**
     * The two request codes differ, so a result callback can tell the achievements request from
     * this one by its code alone.
     */
    public static final int RC_RESOLVE = 9001;
}
