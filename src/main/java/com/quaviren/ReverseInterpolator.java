/*
 * Reverses animation progress: 0 maps to 1, 0.25 to 0.75, 1 to 0.
 */
package com.quaviren;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float paramFloat) {
        return Math.abs(paramFloat -1f);
    }
}
