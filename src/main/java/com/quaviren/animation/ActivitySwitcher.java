package com.quaviren.animation;

import android.view.View;
import android.view.WindowManager;

/**
 * Turns a screen away about its vertical axis before the next activity starts.
 */
public class ActivitySwitcher {

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationOut(View container, WindowManager windowManager, final AnimationFinishedListener listener) {
        container.animate().rotationY(-90).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationFinished();
            }
        });
    }
}
