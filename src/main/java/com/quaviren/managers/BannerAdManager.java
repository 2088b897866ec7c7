/*
 * Points a MoPubView at the banner ad unit and loads it, only when the same NOADS()/IamAdfree()
 * check used for interstitials allows ads. Every banner listener callback is empty, so load
 * results trigger nothing here.
 */
package com.quaviren.managers;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quaviren.MyApplication;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.numbercrunchpaid.R;

public class BannerAdManager implements MoPubView.BannerAdListener {
    private static BannerAdManager ourInstance = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return ourInstance;
    }

    private BannerAdManager() {
    }

    public void setUpBnnerAd(Activity delegate,MoPubView moPubView) {
        if (canShowAd()) {
            String mOPUBID = delegate.getResources().getString(R.string.banner_id);
            // Only the size name "xlarge" switches to the tablet unit, so a "large" screen keeps
            // the phone banner, unlike the interstitial's size-number test, which also counts
            // large.
            if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
                mOPUBID = delegate.getResources().getString(R.string.banner_table_id);
            }
            moPubView.setAdUnitId(mOPUBID);
            moPubView.loadAd();
            moPubView.setBannerAdListener(this);
        }
    }

    public boolean canShowAd() {
        return !MyApplication.getInstance().NOADS() && !SessionHelper.IamAdfree();
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {

    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }
}
