/*
 * Shows pop-up screens by adding fragments on top of the activity's root content view. Each
 * fragment goes on the back stack under its own tag. The helper also maps in-app purchase SKUs to
 * the icon, name and description shown for them. Most loaders play the window sound first and use
 * the pull-down/pull-up animations. rateOurApp checks network reachability before opening the
 * rating flow, and clears the activity's popped-window flag on either path.
 */
package com.quaviren.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.sbstrm.appirater.Appirater;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.numbercrunchpaid.BaseActivity;
import com.quaviren.numbercrunchpaid.FacebookConnectFragment;
import com.quaviren.numbercrunchpaid.MenuFragment;
import com.quaviren.numbercrunchpaid.R;
import com.quaviren.numbercrunchpaid.TabLeaderFragment;
import com.quaviren.utility.CommonUtility;

public class ActivityHelper {

    /**
     * Adds rather than replaces, so the screen underneath stays in place. The same name is used as
     * both the fragment tag and the back-stack entry, so back removes just this fragment. The
     * bundle becomes the fragment's arguments before the commit.
     */
    public static void loadMyFragment(AppCompatActivity acivity, Bundle bundle, Fragment next, String name) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        FragmentManager fragmentManager = acivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        next.setArguments(bundle);
        // The four animations are enter, exit, pop-enter and pop-exit. So slide_pull_down plays
        // when the fragment appears, and slide_pull_up plays when back removes it.
        ft.setCustomAnimations(R.anim.slide_pull_down, R.anim.slide_pull_up, R.anim.slide_pull_down, R.anim.slide_pull_up);
        ft.add(android.R.id.content, next, name);
        ft.addToBackStack(name);
        ft.commit();
    }

    /**
     * Works like the four-argument form, except for the animations. The how-to pop-up always
     * slides in from the side, whatever animate says. Any other name is animated only when animate
     * is true. name.equals is called on it, so name must not be null.
     */
    public static void loadMyFragment(AppCompatActivity acivity, Bundle bundle, Fragment next, String name, boolean animate) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        FragmentManager fragmentManager = acivity.getSupportFragmentManager();
        // Any IllegalStateException from building or committing the transaction, such as a commit
        // after the activity has saved its state, is caught here. The screen then stays unchanged.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            next.setArguments(bundle);
            if (name.equals(ActivityConstants.PopupWindowHowto)) {
                ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                if (animate) {
                    ft.setCustomAnimations(R.anim.slide_pull_down, R.anim.slide_pull_up, R.anim.slide_pull_down, R.anim.slide_pull_up);
                }
            }
            ft.add(android.R.id.content, next, name);
            ft.addToBackStack(name);
            ft.commit();
        } catch (IllegalStateException ex) {

        }
    }


    /**
     * Unlike the other loaders, this one plays no window sound before adding its fragment.
     */
    public static void loadFacebookFragment(AppCompatActivity acivity, Bundle bundle) {

        FragmentManager fragmentManager = acivity.getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        FacebookConnectFragment next = new FacebookConnectFragment();
        next.setArguments(bundle);
        ft.setCustomAnimations(R.anim.slide_pull_down, R.anim.slide_pull_up, R.anim.slide_pull_down, R.anim.slide_pull_up);
        ft.
                add(android.R.id.content, next, ActivityConstants.PopupWindowFacebook);
        ft.addToBackStack(ActivityConstants.PopupWindowFacebook);
        ft.commit();
    }

    /**
     * The leaderboard constant is both the tag and the back-stack name, so the fragment manager
     * can find or pop the fragment by that string.
     */
    public static void loadLeaderboardFragment(AppCompatActivity acivity, Bundle bundle) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        FragmentManager fragmentManager = acivity.getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        TabLeaderFragment next = new TabLeaderFragment();
        next.setArguments(bundle);
        ft.setCustomAnimations(R.anim.slide_pull_down, R.anim.slide_pull_up, R.anim.slide_pull_down, R.anim.slide_pull_up);
        ft.
                add(android.R.id.content, next, ActivityConstants.PopupWindowLeaders);
        ft.addToBackStack(ActivityConstants.PopupWindowLeaders);
        ft.commit();
    }

    public static void loadMenuFragment(AppCompatActivity acivity, Bundle bundle) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        FragmentManager fragmentManager = acivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        MenuFragment next = new MenuFragment();
        next.setArguments(bundle);
        ft.setCustomAnimations(R.anim.slide_pull_down, R.anim.slide_pull_up, R.anim.slide_pull_down, R.anim.slide_pull_up);
        ft.
                add(android.R.id.content, next, ActivityConstants.PopupWindowConsole);
        ft.addToBackStack(ActivityConstants.PopupWindowConsole);
        ft.commit();
    }

    /**
     * Finds the drawable by name through CommonUtility. An SKU outside the three cases keeps 0,
     * which is not a valid resource id. A null sku throws in the string switch.
     */
    public static int boosterImage(Context context, String sku) {
        int iconId = 0;
        switch (sku) {
            case "hints":
                iconId = CommonUtility.getResourceId(context, "hinticon_iap_01", "drawable");
                break;
            case "undos":
                iconId = CommonUtility.getResourceId(context, "undoicon_iap_01", "drawable");
                break;
            case "no_ads":
                iconId = CommonUtility.getResourceId(context, "adicon_iap_01", "drawable");
                break;

            default:
                break;
        }
        return iconId;
    }

    /**
     * Unknown SKUs give an empty string. The no_ads item uses the purchase heading as its display
     * name.
     */
    public static String boosterName(Activity activity, String sku) {
        String name = "";
        switch (sku) {
            case "hints":
                name = activity.getString(R.string.hint);
                break;
            case "undos":
                name = activity.getString(R.string.undo);
                break;
            case "no_ads":
                name = activity.getString(R.string.purchase_heading);
                break;
            default:
                break;
        }
        return name;
    }

    public static String boosterDesc(Activity activity, String sku) {
        String desc = "";
        switch (sku) {
            case "hints":
                // The count 9 fills the template's format placeholder; for example, a template
                // with %d yields a text containing 9. The same 9 appears in the hint and undo
                // success messages.
                desc = String.format(activity.getString(R.string.hint_description), Integer.valueOf(9));
                break;
            case "undos":
                desc = String.format(activity.getString(R.string.undo_description), Integer.valueOf(9));
                break;
            case "no_ads":
                desc = activity.getString(R.string.purchase_text);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * With no connection, it shows a one-button dialog with no handler and returns. Otherwise
     * Appirater opens the rating page, and a missing store activity is ignored. In both branches
     * the windowPopped flag of the activity is reset to false.
     */
    public static void rateOurApp(Context mContext) {
        MyApplication appDelegate = MyApplication.getInstance();
        if (!appDelegate.checkReachability()) {
            String title = mContext.getString(R.string.no_internet_connection);
            String msg = mContext.getString(R.string.check_network_setting);
            DialogHelper.displayConfirmationWithTitle(title, msg, mContext, mContext.getString(R.string.ok), null, null);
            if (mContext instanceof Activity) {
                ((BaseActivity) mContext).setWindowPopped(false);
            }
            return;
        } else {
            try {
                Appirater.rateApp(mContext);
            } catch (android.content.ActivityNotFoundException anfe) {
            }
            if (mContext instanceof Activity) {
                ((BaseActivity) mContext).setWindowPopped(false);
            }
        }
    }
}
