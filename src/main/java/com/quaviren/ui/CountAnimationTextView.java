/*
 * Animates its text through the integers between two values with a ValueAnimator, showing each
 * animated value as the text. Only the latest animator is kept, and starting a new count cancels
 * the previous one first. An optional listener receives the animated value when the animator
 * starts and again when it ends.
 */
package com.quaviren.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts its number from one value to another.
 */
public class CountAnimationTextView extends TextView {

    /**
     * Length of each count in milliseconds; a change applies only to counts started afterwards.
     */
    private long mDuration = 1000;
    private ValueAnimator mAnimator;
    private CountAnimationListener mListener;

    public CountAnimationTextView(Context context) {
        super(context);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * Cancels any count in progress, then shows every value from "from" to "to".
     */
    public void countAnimation(int from, int to) {
        cancelAnimation();
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt makes the animated value an Integer, shown here in decimal.
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart(animator.getAnimatedValue());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    // ValueAnimator also calls onAnimationEnd after cancel. So a count cut short
                    // by a new countAnimation or by cancelAnimation still reports the value it had
                    // reached.
                    mListener.onAnimationEnd(animator.getAnimatedValue());
                }
            }
        });
        // Replaces the reference to the animator just cancelled, so cancelAnimation reaches only
        // this one.
        mAnimator = animator;
        animator.start();
    }

    public void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void setCountAnimationListener(CountAnimationListener listener) {
        mListener = listener;
    }

    public interface CountAnimationListener {
        void onAnimationStart(Object animatedValue);

        void onAnimationEnd(Object animatedValue);
    }
}
