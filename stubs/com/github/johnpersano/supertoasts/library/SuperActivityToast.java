// Replacement for the SuperToasts library's SuperActivityToast: a progress circle with text over the activity's content.
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SuperActivityToast {
    private final Activity mActivity;
    private final LinearLayout mView;
    private final ProgressBar mProgress;
    private final TextView mText;
    private final FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    private SuperActivityToast(Activity activity) {
        mActivity = activity;
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        bg.setCornerRadius(12 * activity.getResources().getDisplayMetrics().density);
        mView.setBackground(bg);
        mProgress = new ProgressBar(activity);
        mProgress.setIndeterminate(true);
        mText = new TextView(activity);
        mText.setTextColor(0xFFFFFFFF);
        mText.setGravity(Gravity.CENTER);
        mView.addView(mProgress);
        mView.addView(mText);
    }

    /**
     * The type is ignored, so every toast gets the spinning progress circle, whereas the library
     * shows a progress circle only for its progress types.
     */
    public static SuperActivityToast create(Activity activity, int type) {
        return new SuperActivityToast(activity);
    }

    public void setGravity(int gravity) {
        mParams.gravity = gravity;
    }

    public void setHeight(int height) {
        mParams.height = height;
    }

    public void setWidth(int width) {
        mParams.width = width;
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextSize(int size) {
        mText.setTextSize(size);
    }

    public void setProgressBarColor(int color) {
        mProgress.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void show() {
        if (mView.getParent() == null) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mView, mParams);
        }
    }

    public void dismiss() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
