package com.quaviren.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

/**
 * Draws a path; phase 1 hides it and 0 shows all of it, so animating phase from 1 to 0 draws the
 * line from its start.
 */
public class PathView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;
    private float length;

    public PathView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setPath(Path path) {
        this.path = path;
        length = new PathMeasure(path, false).getLength();
        setPhase(1);
    }

    public void setPhase(float phase) {
        paint.setPathEffect(new DashPathEffect(new float[] {length, length}, phase * length));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
