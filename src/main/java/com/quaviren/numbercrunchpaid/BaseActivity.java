/*
 * Base for the app's activities: it locks them to portrait, finishes the activity on back, and
 * forwards activity results to the fragment on top of the back stack. It also tracks whether a
 * popup window is open, handing that flag to the fragment underneath when fragments are stacked.
 */
package com.quaviren.numbercrunchpaid;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.managers.FontManager;

public abstract class BaseActivity extends AppCompatActivity {
    Point SCREENSIZE;
    /**
     * Activity-level popup flag; cleared when the achievements request returns, or set from
     * setWindowPopped when at most one fragment is stacked.
     */
    protected boolean _windowPopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole activity instead of popping the fragment back stack.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityConstants.REQUEST_ACHIEVEMENTS) {
            _windowPopped = false;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragCount = fragmentManager.getBackStackEntryCount();
        if (fragCount > 0) {
            // Fragments must be added with a tag equal to their back-stack entry name, because
            // that name is the lookup key here.
            String fragName = fragmentManager.getBackStackEntryAt(fragCount - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setWindowPopped(boolean isPopped) {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragCount = fragmentManager.getBackStackEntryCount();
        // Example: with 3 entries, the fragment at index 1 (shown once the top is popped) gets its
        // flag cleared and isPopped is unused. With 0 or 1 entries the activity's own flag takes
        // isPopped.
        if (fragCount > 1) {
            String fragName = fragmentManager.getBackStackEntryAt(fragCount - 2).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
            ((BaseFragment) fragment).setWindowPopped(false);
        }
        else {
            _windowPopped = isPopped;
        }

    }

    public void setFonts() {
        View v = getWindow().getDecorView().findViewById(android.R.id.content);
        FontManager.setAllTextView((ViewGroup) v);
    }
}
