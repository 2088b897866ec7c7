// Replacement for the better_text library's MagicTextView: a TextView drawn with outer and inner shadows and a stroke.
package com.qwerjk.better_text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MagicTextView extends TextView {
    private static class Shadow {
        final float r, dx, dy;
        final int color;

        Shadow(float r, float dx, float dy, int color) {
            this.r = r;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }

    private final List<Shadow> mOuterShadows = new ArrayList<>();
    private final List<Shadow> mInnerShadows = new ArrayList<>();
    private float mStrokeWidth;
    private int mStrokeColor;
    private boolean mFrozen;

    /**
     * Only this constructor exists here, while the library's MagicTextView also takes an
     * AttributeSet and reads its shadow and stroke attributes from it, so this view can't be
     * inflated from a layout.
     */
    public MagicTextView(Context context) {
        super(context);
    }

    public void addOuterShadow(float r, float dx, float dy, int color) {
        mOuterShadows.add(new Shadow(r, dx, dy, color));
        invalidate();
    }

    public void addInnerShadow(float r, float dx, float dy, int color) {
        mInnerShadows.add(new Shadow(r, dx, dy, color));
        invalidate();
    }

    public void setStroke(float width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!mFrozen) super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList colors = getTextColors();
        TextPaint paint = getPaint();
        mFrozen = true;
        for (Shadow s : mOuterShadows) {
            drawCopy(canvas, s.color, s.r, s.dx, s.dy);
        }
        setTextColor(colors);
        super.onDraw(canvas);
        for (Shadow s : mInnerShadows) {
            int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            drawCopy(canvas, s.color, 0, 0, 0);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            drawCopy(canvas, 0xFF000000, s.r, s.dx, s.dy);
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        }
        if (mStrokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mStrokeWidth);
            drawCopy(canvas, mStrokeColor, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
        }
        setTextColor(colors);
        mFrozen = false;
    }

    private void drawCopy(Canvas canvas, int color, float r, float dx, float dy) {
        setTextColor(color);
        getPaint().setMaskFilter(r > 0 ? new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.save();
        canvas.translate(dx, dy);
        super.onDraw(canvas);
        canvas.restore();
        getPaint().setMaskFilter(null);
    }
}
