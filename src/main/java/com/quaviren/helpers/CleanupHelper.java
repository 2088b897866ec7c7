package com.quaviren.helpers;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Releases drawables so views being thrown away no longer hold them.
 */
public class CleanupHelper {

    // Detaches the drawables down a view tree; a null root is ignored.
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    // Setting null also detaches the old drawable's callback.
    public static void cleanupDrawable(ImageView view) {
        view.setImageDrawable(null);
    }

    // Stops a frame animation held as background or image, then drops both.
    public static void cleanupAnimationDrawable(ImageView view) {
        for (Drawable d : new Drawable[] {view.getBackground(), view.getDrawable()}) {
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
        }
        view.setBackground(null);
        view.setImageDrawable(null);
    }

    public static void cleanupBitmapDrawable(ImageView view) {
        cleanupDrawable(view);
    }
}
