/*
 * Shows an about screen with the app name and version and three tappable rows. The rows share the
 * store link through a Facebook share dialog, send it as plain text to one specific app found
 * among the share targets, or open an email chooser. onCreateView wires the views and then runs
 * font setup, layout scaling and text scaling in that order. onClick routes taps by view id to the
 * do* handlers, and doClose pops this fragment off the back stack.
 */
package com.quaviren.numbercrunchpaid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.quaviren.MyApplication;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.ui.AutoResizeTextView;

import java.util.List;

public class AboutusFragment extends BaseFragment implements View.OnClickListener {
    private Button like_us;
    private Button follow_us;
    private Button email_us;
    /**
     * Row containers that receive the clicks for the three actions; the matching Button fields are
     * only used for text sizing and margin scaling.
     */
    private View viewLikeus, viewFollowus, viewEmailus;
    private Button other_great_apps;
    private Button btn_close;
    private View layout;
    private AutoResizeTextView lblVersion;
    private String TAG = "AboutusFragment";

    /**
     * Replaced with a fresh manager on each like tap in doLikeUs; the share dialog's callback is
     * registered on it.
     */
    CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_aboutus, container, false);

        like_us = (Button) layout.findViewById(R.id.like_us);
        follow_us = (Button) layout.findViewById(R.id.follow_us);
        email_us = (Button) layout.findViewById(R.id.email_us);
        viewLikeus = layout.findViewById(R.id.viewLikeUs);
        viewFollowus = layout.findViewById(R.id.viewFollowUs);
        viewEmailus = layout.findViewById(R.id.viewEmailUs);
        lblVersion = (AutoResizeTextView) layout.findViewById(R.id.lbl_version);
        String versionName = "1.2";
        // Builds "<app name> v<version>" from the app_name string resource and the fixed version
        // string above.
        String versionText = String.format("%s v%s", getResources().getString(R.string.app_name), versionName);
        lblVersion.setText(versionText);
        btn_close = (Button) layout.findViewById(R.id.btnClose);
        // Listeners are set on the row containers, so onClick sees the ids viewLikeUs,
        // viewFollowUs and viewEmailUs; the inner buttons get no listener here.
        viewLikeus.setOnClickListener(this);
        viewFollowus.setOnClickListener(this);
        viewEmailus.setOnClickListener(this);
        btn_close.setOnClickListener(this);


        // adjustTextSize multiplies whatever size like_us currently has, so it must run only once
        // per inflation or the scaling compounds.
        setFonts(layout);
        setMyLayout(layout);
        adjustTextSize();

        return layout;
    }

	protected void adjustMarginSize() {

	}

	protected void adjustTextSize() {
		// Example: 40 px button text with a height ratio of 1.25 becomes 50 px. All three buttons
		// take the size read from like_us, so they end up equal even if their layout sizes
		// differed.
		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		float fontPixelSize = like_us.getTextSize();
		float newSize = (float) (fontPixelSize * hr);
		like_us.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		follow_us.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		email_us.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		adjustView(like_us);
		adjustView(follow_us);
		adjustView(email_us);
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // empty
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through to default and the tap is ignored.
        switch (v.getId()) {
            case R.id.btnClose:
                doClose(v);
                break;
            case R.id.viewLikeUs:
                doLikeUs(v);
                break;
            case R.id.viewFollowUs:
                doFollowUs(v);
                break;
            case R.id.viewEmailUs:
                doEmailUs(v);
                break;
            default:
                break;
        }
    }


    public void doLikeUs(View v) {
        try {
            // A new manager and dialog are built on every tap; the callback only logs the outcome
            // and changes no state.
            callbackManager = CallbackManager.Factory.create();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    callbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.d(TAG, "success");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d(TAG, "error");
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "cancel");
                        }
                    }
            );
            // market_url is a format string whose placeholder takes this app's package name,
            // giving the store page of the running package.
            Uri url = Uri.parse(String.format(getResources().getString(R.string.market_url), getActivity().getPackageName()));
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(url).build();
            shareDialog.show(content);
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only printed, so the tap then
            // has no visible effect.
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of all installed applications; returns true on the first exact package-name
     * match, false when none matches or the list is empty.
     */
    public boolean doesPackageExist(String targetPackage) {
        boolean found = false;
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void doFollowUs(View v) {
        try {
            // Sends the store link as plain text to one chosen app rather than through a chooser.
            final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            String url = String.format(getResources().getString(R.string.market_url), getActivity().getPackageName());
            tweetIntent.putExtra(Intent.EXTRA_TEXT, url);
            tweetIntent.setType("text/plain");
            // look for the Twitter app among the activities that handle the share intent
            final List<ResolveInfo> resolvedInfoList = getActivity().getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean resolved = false;
            for (final ResolveInfo resolveInfo : resolvedInfoList) {
                // Prefix match, so any package name starting with this string qualifies; the first
                // match in query order wins and becomes the intent's explicit component.
                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                    tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            if (resolved) {
                startActivity(tweetIntent);
            } else {
                // With no matching activity the user sees an error dialog instead of a generic
                // share sheet.
                DialogHelper.displayConfirmationWithTitle(getString(R.string.error), "Twitter app isn't found",
                        getActivity(), getString(R.string.ok), null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void follow(Intent tweetIntent ) {
        // Puts a follow URL in the text extra and starts the given intent unchanged, so the caller
        // must pass an intent that resolves to an activity.
        String url = String.format("https://twitter.com/intent/follow?user_id=%s", "SampleAccount123");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(tweetIntent);
    }

    public void doEmailUs(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@numbergame.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // If no activity can handle the chooser, ActivityNotFoundException is caught below and
            // an error dialog is shown.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            Log.d(TAG, "Finished sending email...");
        } catch (android.content.ActivityNotFoundException ex) {
            DialogHelper.displayConfirmationWithTitle(getString(R.string.error), "There is no email client installed.",
                    getActivity(), getString(R.string.ok), null, null);
        }
    }

    public void doSettings(View v) {

    }

    @Override
    public void doClose(View v) {
        // Same steps as BaseFragment.doClose: tell the activity a window is closing, then pop the
        // top back-stack entry. An IllegalStateException from either step is swallowed.
        try {
            ((BaseActivity)getActivity()).setWindowPopped(false);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public void onDestroyView() {
        // Drawables are unbound from this fragment's view tree before the base teardown runs, and
        // a garbage collection is requested.
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }
}
