/*
 * Compound view that inflates an image child and a text child into itself and forwards image and
 * text calls to them, so callers can treat it as one image-with-label widget. The two children are
 * looked up once in the constructor. Every other method is a one-line delegate: image setters and
 * getters go to imageView, and text, typeface, padding, paint and spacing calls go to textView.
 */
package com.quaviren.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviren.numbercrunchpaid.R;

public class MyPlanet extends RelativeLayout {

    View layout;
    TextView textView;
    ImageView imageView;

    public MyPlanet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated and the child fields are set only when the context is an
        // Activity. Otherwise textView and imageView stay null, so every delegate below depends on
        // the Activity case.
        if (context instanceof Activity) {
            // Passing this as the root attaches the inflated children to this RelativeLayout. As a
            // result, layout is this view itself, and the lookups below search its children.
            layout = inflate(getContext(), R.layout.myplanet, this);
            textView = (TextView) layout.findViewById(R.id.ptext);
            imageView = (ImageView) layout.findViewById(R.id.pimage);
        }
    }

    public void setText(CharSequence s) {
        textView.setText(s);
    }

    public void setImageDrawable(Drawable d) {
        imageView.setImageDrawable(d);
    }

    public void setImageResource(int image_resource_id) {
        imageView.setImageResource(image_resource_id);
    }

    /**
     * Overrides the view's own background handling: the resource becomes the image child's
     * drawable rather than this layout's background.
     */
    @Override
    public void setBackgroundResource(int image_resource_id) {
        imageView.setImageResource(image_resource_id);
    }

    public void setAdjustViewBounds(boolean adjust) {
        imageView.setAdjustViewBounds(adjust);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * Returns the image child's drawable, the same object getImageResource returns, because
     * setBackgroundResource writes there too.
     */
    public Drawable getBackgroundResource() {
        return imageView.getDrawable();
    }

    public Drawable getImageResource() {
        return imageView.getDrawable();
    }

    /**
     * i is the size unit and p the size, in the order TextView.setTextSize(int, float) takes them.
     */
    public void setTextSize(int i, float p) {
        textView.setTextSize(i, p);

    }

    public void setTypeface(Typeface tf) {
        textView.setTypeface(tf);
    }

    public void setTextColor(int mycolor) {
        textView.setTextColor(mycolor);
    }

    /**
     * These padding getters report the text child's compound padding, not this layout's own
     * padding.
     */
    public int getCompoundPaddingLeft() {
        return textView.getCompoundPaddingLeft();
    }

    public int getCompoundPaddingRight() {
        return textView.getCompoundPaddingRight();
    }

    public int getCompoundPaddingBottom() {
        return textView.getCompoundPaddingBottom();
    }

    public int getCompoundPaddingTop() {
        return textView.getCompoundPaddingTop();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public TransformationMethod getTransformationMethod() {
        return textView.getTransformationMethod();

    }

    public TextPaint getPaint() {
        return textView.getPaint();

    }

    public void setLineSpacing(float add, float mult) {
        textView.setLineSpacing(add, mult);

    }
}
