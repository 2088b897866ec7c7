/*
 * Wraps a view's Drawable.Callback so that each invalidation during an AnimationDrawable also
 * reports frame changes. Scheduling calls pass straight through to the wrapped callback.
 * invalidateDrawable forwards first, then finds the index of the drawable's current frame and
 * fires onAnimationAdvanced, plus onAnimationCompleted when that index is the last one.
 */
package com.quaviren.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Set as an AnimationDrawable's callback: forwards every call to the callback it wraps (the view
 * that shows the drawable) and reports each new frame and the arrival at the last one.
 */
public abstract class AnimationDrawableCallback implements Drawable.Callback {

    private final AnimationDrawable mAnimation;
    private final Drawable.Callback mWrapped;
    /**
     * Holds the index last reported; it starts at -1 so the first frame shown, index 0 included,
     * gets reported.
     */
    private int mCurrentFrame = -1;

    public AnimationDrawableCallback(AnimationDrawable animation, Drawable.Callback wrapped) {
        mAnimation = animation;
        mWrapped = wrapped;
    }

    public abstract void onAnimationAdvanced(int currentFrame, int totalFrames);

    public abstract void onAnimationCompleted();

    @Override
    public void invalidateDrawable(Drawable who) {
        if (mWrapped != null) {
            mWrapped.invalidateDrawable(who);
        }
        int total = mAnimation.getNumberOfFrames();
        Drawable current = mAnimation.getCurrent();
        for (int i = 0; i < total; i++) {
            // Repeated invalidations of the same frame are ignored. In a looping animation, moving
            // back to index 0 counts as a change, so each pass reports its frames again and each
            // pass over the last frame reports completion again.
            if (mAnimation.getFrame(i) == current && i != mCurrentFrame) {
                mCurrentFrame = i;
                onAnimationAdvanced(i, total);
                if (i == total - 1) {
                    onAnimationCompleted();
                }
                break;
            }
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (mWrapped != null) {
            mWrapped.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (mWrapped != null) {
            mWrapped.unscheduleDrawable(who, what);
        }
    }
}
