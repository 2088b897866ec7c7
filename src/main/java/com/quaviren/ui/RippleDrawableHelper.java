/*
 * Builds a press-feedback drawable from a view's current background and returns it for the caller
 * to apply; the view is changed only when it has no background on Lollipop and later. On Lollipop
 * and later it wraps the background in a RippleDrawable that draws the given color while pressed.
 * On older versions it builds a StateListDrawable whose pressed state shows the pressed drawable.
 * The two shorter overloads both funnel into the three-argument version.
 */
package com.quaviren.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class RippleDrawableHelper {
    public static Drawable createRippleDrawable(View v, int color){
        return createRippleDrawable(v, color, null);
    }

    public static Drawable createRippleDrawable(View v, int color, int drawableResource){
        return createRippleDrawable(v, color, v.getContext().getResources().getDrawable(drawableResource));
    }

    public static Drawable createRippleDrawable(View v, int color, Drawable pressed) {
        Drawable resultDrawable;
        Drawable background = v.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable rippleDrawable = null;

            if(background instanceof RippleDrawable){
                // An existing ripple is unwrapped to its first layer, so the new ripple does not
                // nest around the old one.
                background = ((RippleDrawable) background).getDrawable(0);
                // The color list maps the pressed state to color and its other entry to 0. No mask
                // is given, so the ripple is bounded by the content drawable.
                rippleDrawable = new RippleDrawable(new ColorStateList(
                        new int[][] {
                                new int[] {android.R.attr.state_pressed},
                                new int[] {0}
                        },
                        new int[] {color, 0}), background, null);

            } else if( background != null){
                rippleDrawable = new RippleDrawable(new ColorStateList(
                        new int[][] {
                                new int[] {android.R.attr.state_pressed},
                                new int[] {0}
                        },
                        new int[] {color, 0}), background, null);

            } else {
                // With no background, a transparent ColorDrawable is set on the view and used as
                // content, and an opaque white mask gives the ripple an area to draw in.
                background = new ColorDrawable(0);
                v.setBackground(background);
                rippleDrawable = new RippleDrawable(new ColorStateList(
                        new int[][] {
                                new int[] {android.R.attr.state_pressed},
                                new int[] {0}
                        },
                        new int[] {color, 0}), background, new ColorDrawable(0xFFFFFFFF));
            }
            resultDrawable = rippleDrawable;
        } else {
            StateListDrawable sld = new StateListDrawable();
            // Before Lollipop, a missing background is replaced by a plain drawable of the given
            // color. That drawable also becomes the pressed drawable when none is passed.
            if(background == null){
                background = new ColorDrawable(color);
            }
            if(pressed == null){
                pressed = background;
            }
            sld.addState(new int[] {android.R.attr.state_pressed}, pressed);
            // This rereads the view rather than the local, so the unpressed state is added only
            // when the view had a background of its own. A view with no background shows nothing
            // until it is pressed.
            if( v.getBackground() != null){
                sld.addState(new int[] {0}, background);
            }
            resultDrawable = sld;
        }
        return resultDrawable;
    }
}
