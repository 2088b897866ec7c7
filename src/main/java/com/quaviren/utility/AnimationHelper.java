package com.quaviren.utility;

import android.view.View;
import android.view.ViewGroup;

public class AnimationHelper {

    /**
     * Fades the label out over a second, then removes it from its parent.
     */
    public static void fadeSlowly(final View view) {
        view.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        });
    }
}
