/*
 * Shrinks the font at layout time until the text fits inside the view's content box. The starting
 * size is the one set at construction or by the latest setTextSize call. onLayout steps down one
 * pixel at a time, measures the text with a StaticLayout at each size, and applies the result in
 * pixels through super.
 */
package com.quaviren.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to 8sp, until it fits.
 */
public class AutoResizeTextView extends TextView {

    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Text changes request a new layout pass so that onLayout fits the size again.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Sizes are tried only while above the 8sp floor; if none fits, the loop ends on the first
        // value at or below the floor. For example, starting at 40px with a 16px floor, it tests
        // 40 through 17 and settles on 16.
        while (size > min) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            // When maxLines is 1 or less, the text must also fit on a single line; otherwise
            // height alone decides.
            if (layout.getHeight() <= height && (getMaxLines() > 1 || layout.getLineCount() <= 1)) {
                break;
            }
            size -= 1;
        }
        if (size != getTextSize()) {
            // Going through super leaves mMaxTextSize at the original size, so later layouts can
            // grow the text back.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
