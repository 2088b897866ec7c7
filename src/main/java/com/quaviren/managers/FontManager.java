/*
 * Loads bundled typefaces from assets and can apply the steelfish face to every text view in a
 * view tree.
 */
package com.quaviren.managers;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaviren.MyApplication;

public class FontManager {


    public static void setAllTextView(ViewGroup viewTree) {

        int childCount = viewTree.getChildCount();

        // Walks the children from last to first and recurses into ViewGroups; children that are
        // neither a ViewGroup nor a TextView are left as they are.
        for (int i = childCount - 1 ; i >= 0; i--) {
            final View child = viewTree.getChildAt(i);

            if (child instanceof ViewGroup) {
                setAllTextView((ViewGroup) child);
            } else if (child instanceof TextView) {

                ((TextView) child).setTypeface(getFont());
            } else if (child instanceof Button) {
                ((TextView) child).setTypeface(getFont());
            }
        }

    }

    /**
     * Each call reads the asset again and builds a new Typeface, which happens once per TextView
     * when called from setAllTextView.
     */
    public static Typeface getFont() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "steelfish-rg.ttf");
    }

    public static Typeface getDimboFont() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "dimbo-regular.ttf");
    }

    public static Typeface getDimboItalicFont() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "dimbo-Italic.ttf");
    }

    public static Typeface getCoolFont() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "coolvetica_rg.ttf");
    }
}
