/*
 * Shows one shared MoPub interstitial for the whole app, and only while canShowAd finds both
 * MyApplication's NOADS() and SessionHelper's IamAdfree() false. prepareAd builds and loads the
 * interstitial with an activity as its context. showAd later displays it and records the calling
 * activity in shownFrom. The listener callbacks read shownFrom: a LoginActivity gets disissPD
 * called and its window-popped flag cleared on a failed load or a show, and a GameOverActivity
 * gets AD_Closed when the ad is dismissed. showAd reads mInterstitial directly, so prepareAd must
 * have run first.
 */
package com.quaviren.managers;

import android.app.Activity;
import android.content.res.Configuration;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.quaviren.MyApplication;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.numbercrunchpaid.GameOverActivity;
import com.quaviren.numbercrunchpaid.LoginActivity;
import com.quaviren.numbercrunchpaid.R;

public class AdHelperManager implements MoPubInterstitial.InterstitialAdListener {

    private static AdHelperManager ourInstance    = new AdHelperManager();
    /**
     * Activity used as the context for building the interstitial; it is kept across calls so that
     * prepareAd(null) can rebuild with it.
     */
    private Activity               delegate;
    private MoPubInterstitial      mInterstitial;
    /**
     * Activity that last called showAd, even when nothing was shown; only unRegisterShownDelegate
     * sets it back to null.
     */
    private Activity               shownFrom;

    public static AdHelperManager getInstance() {
        return ourInstance;
    }

    private AdHelperManager() {
    }


    public boolean canShowAd() {
        return !MyApplication.getInstance().NOADS() && !SessionHelper.IamAdfree();
    }

    public boolean isReady() {
        if (canShowAd() && mInterstitial != null) {
            return mInterstitial.isReady();
        }
        return false;
    }

    public void prepareAd(Activity delegate) {
        if (canShowAd()) {
            // The latest non-null activity passed in is kept as the delegate.
            if (delegate != null) {
                this.delegate = delegate;
            }
            loadInterstitial(this.delegate);
        }
    }

    public void unRegisterDelegate() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

    public void unRegisterShownDelegate() {
        shownFrom = null;
    }

    public void loadInterstitial(Activity delegate) {
        String mopubID = delegate.getResources().getString(R.string.interstitial_id);
        // With Configuration's size constants, large (3) and xlarge (4) are above normal (2) and
        // get the tablet ad unit, while a normal screen (2) keeps the phone unit.
        if (MyApplication.getInstance().getSizeNumber() > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            mopubID = delegate.getResources().getString(R.string.interstitial_tablet_id);
        }
        mInterstitial = new MoPubInterstitial(delegate, mopubID);
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
    }

    public boolean showAd(Activity from) {
        // Stays false when ads are disabled or the interstitial isn't loaded yet; it becomes true
        // only when show() is called.
        boolean retVal = false;
        if (!canShowAd()) {
            retVal = false;
        } else {
            shownFrom = from;
            if (mInterstitial.isReady()) {
                mInterstitial.show();
                retVal = true;
            }
        }
        return retVal;
    }

    // Delegate Start
    @Override
    public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        if (shownFrom instanceof LoginActivity) {
            MyApplication.getInstance().disissPD();
            if (shownFrom != null) {
                ((LoginActivity) shownFrom).setWindowPopped(false);
            }
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (shownFrom instanceof LoginActivity) {
            MyApplication.getInstance().disissPD();
            if (shownFrom != null) {
                ((LoginActivity) shownFrom).setWindowPopped(false);
            }
        }
        // Reloading right after display is what lets the next showAd find the interstitial ready.
        interstitial.load();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (shownFrom instanceof GameOverActivity) {
            GameOverActivity activity = (GameOverActivity) shownFrom;
            activity.AD_Closed();
        }
    }

}
