/*
 * Shows one grid cell as a FrameLayout that holds at most one Planet child, along with its row,
 * column, display type and single-character special tags, which feed the map export, the
 * special-type checks and the sort order. Its main job is the catch animation. animateCatchAnimal
 * picks the butterfly or the cat sequence from the current animal. Each sequence puts overlay
 * copies on the activity's top view and hides the real views. It flies a copy of the cell along a
 * cubic curve with a particle trail, then puts an animal image in the jar, restores the real
 * views, removes the overlays and calls the caller's handler. The stages run in strict order, each
 * started from the previous stage's CompletionHandler.
 */
package com.quaviren.models;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.numbercrunchpaid.ColorGameActivity;
import com.quaviren.numbercrunchpaid.R;
import com.quaviren.ui.AnimationDrawableCallback;
import com.quaviren.utility.CommonUtility;
import com.jaldetra.droidparticle.ParticleSystem;
import com.jaldetra.droidparticle.ParticleSystemConfig;
import com.jaldetra.droidparticle.ParticleSystemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlanetNestView extends FrameLayout implements Comparable, Serializable {
    /**
     * Blend and particle-rate settings that loadEmitters applies to each particle system this view
     * creates.
     */
    OtherConfig mOtherConfig = new OtherConfig();
    /**
     * Built once per instance by createConfig when the view is constructed and shared by every
     * particle system the view creates, so the application instance must already exist.
     */
    ParticleSystemConfig mConfig = createConfig();
    Planet mPlanet;
    public int row;
    public int col;
    public boolean full;
    /**
     * Display type; addPlanet calls equals on it, so it must be set (through setDisplay) before
     * any planet is added.
     */
    public String myType;
    /**
     * Written by tagSingle as a decimal string.
     */
    public String specialValue;

    /**
     * Single-character codes matched by specialType and isSpecial and joined by getTagsValue; both
     * constructors create it empty.
     */
    public ArrayList<String> specialTags;

    /**
     * Builds a plain snapshot of the cell for export. The view tag is cast to int, so it must hold
     * an Integer. The "planet" key is present only when a Planet child exists, and it nests that
     * planet's own map.
     */
    public Map getMap()
    {
        HashMap <String, Object> m = new HashMap <String, Object> ();
        m.put("row", row);
        m.put("col",col);
        m.put("specialTags", specialTags);
        m.put("specialValue", specialValue);
        m.put("myType", myType);
        m.put("tag", (int) getTag());
        if (getPlanet() != null)
            m.put("planet", getPlanet().getMap());
        return m;
    }

    /**
     * Constructor used by layout inflation; it only prepares the empty tag list.
     */
    public PlanetNestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        specialTags = new ArrayList<>();
    }

    /**
     * Constructor for cells built in code. The passed LayoutParams object itself gets gravity TOP
     * before it is applied, so the caller's instance is changed.
     */
    public PlanetNestView(Context context, AttributeSet attrs, LayoutParams lp) {
        super(context, attrs);
        lp.gravity = Gravity.TOP;
        setLayoutParams(lp);
        setPadding(0, 0, 0, 0);
        specialTags = new ArrayList<>();
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public void setRowCol(int r, int c) {
        row = r;
        col = c;
    }
    /**
     * Joins the tags with no separator, so ["E","4"] gives "E4" and an empty list gives "".
     */
    public String getTagsValue() {
        return TextUtils.join("", specialTags);
    }

    public void setDisplay(String type) {myType = type;}

    /**
     * Splits a compound code with CommonUtility.breakToArray and applies each piece in order
     * through tagSingle. The first piece must be non-empty because charAt(0) is read from it.
     */
    public void tagSpecial(String code) {
        String[] codes = CommonUtility.breakToArray(code);
        String mycode = codes[0];
         char  ch = mycode.charAt(0);
        for(String code1 : codes)
            tagSingle(code1);
    }

    /**
     * Sorts a code by its first character. Codes from 48 to 58 ('0' through ':') are parsed as a
     * whole integer, so "7" gives 7. Any other code uses the character's value, so "E" gives 69.
     * Because the switch has only a default branch, every code leads to specialValue being set to
     * the formatted mValue.
     */
    public void tagSingle(String code1) {
        int mValue = 0;
        int asciiCode = code1.charAt(0);
        int type = 0;
        if (asciiCode >= 48 && asciiCode <= 58)
            type = Integer.parseInt(code1);
        else
            type = asciiCode;

        switch (type) {
            default:
                specialValue = String.format(Locale.US, "%d",mValue);
                break;
        }

    }

    /**
     * Scans the children in order and returns the first Planet, or null when the cell is empty.
     * Other children are skipped.
     */
    public Planet getPlanet() {
        Planet p = null;
        int count = getChildCount();

        for (int i = 0; i< count; i++) {
            View view = getChildAt(i);
            if (view instanceof Planet) {
                p = (Planet) view;
                break;
            }
        }
        return p;
    }

    /**
     * Adds the planet only when the cell is empty; a second call while a planet is present does
     * nothing. Index 0 puts the planet first in drawing order, below any other children.
     */
    public void addPlanet(Planet p) {
        if (getPlanet() == null){
            if (myType.equals("0"))
                p.setDisplay("0");
            // The planet's pending nest tag is applied once and then cleared, so adding the same
            // planet again later does not tag the cell twice.
            if (p.tagForNest != null && !p.tagForNest.equals("")) {
                tagSingle(p.tagForNest);
                p.tagForNest = null;
            }
            addView(p, 0);
            // A frame animation that was already running is stopped, hidden and started again, so
            // it restarts under its new parent.
            if (p.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable d = (AnimationDrawable) p.getBackground();
                if (d != null && d.isRunning()) {
                    d.stop();
                    d.setVisible(false, false);
                    d.start();
                }
            }
        }
    }

    /**
     * Returns the cell's left and top margins as {x, y}; the layout params must be
     * FrameLayout.LayoutParams.
     */
    public int[] getTopCorner() {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        return new int[] {lp.leftMargin, lp.topMargin};
    }

    /**
     * Uses the cell's own tags and falls back to the planet's tags when the cell has none. In that
     * case a planet must be present.
     */
    public String getTagValue() {
        String myTag = TextUtils.join("",specialTags);
        if (myTag.equals(""))
           myTag = TextUtils.join("",getPlanet().specialTags);
        return myTag;
    }

    /**
     * Reads the planet's name as a number. "12" gives 12, while no planet, an empty name or a name
     * like "A" all give 0 because the parse error is ignored.
     */
    public int getIntValue() {
        int i = 0;
        Planet p = getPlanet();
        if (p != null && p.getName().length() != 0)
            try {
                i = Integer.parseInt(getPlanet().getName());
            } catch (NumberFormatException exception) {

            }
        return i;
    }

    /**
     * Callback that links the animation stages together; every call in this file passes no
     * arguments.
     */
    public interface CompletionHandler {
        void execute(Object... parms);
    }

    /**
     * Animal 0 uses the butterfly sequence with the jar cap; any other value uses the cat sequence
     * with the hat.
     */
    public void animateCatchAnimal(final Activity activity, final int code, final View targetView, final View jarCap, final CompletionHandler completion) {
        if (AnimalConfig.getInstance().getCurrentANIMAL() == 0) {
            animateCatchButterfly(activity, code, targetView, jarCap, completion);
        }else {
            animateCatchCat(activity, code, targetView, jarCap, completion);
        }
    }
    /**
     * Cat sequence. It plays the sound, lays an animal image over this cell and a hat copy over
     * the target, and hides the real planet and target. It then flies the image to the hat and,
     * once the flight is nearly over, puts the animal in the jar. The hat bulge plays next, and
     * finally the target is restored, the overlays are removed and completion runs.
     */
    public void animateCatchCat(final Activity activity, final int code, final View targetView, final View jarCap, final CompletionHandler completion) {
        final ColorGameActivity controller = (ColorGameActivity) activity;
        final int[] endpoint = CommonUtility.relativeLocation(targetView, controller.getTopView());
        LayoutParams tvLP = (LayoutParams) targetView.getLayoutParams();
        Log.d("Catch", endpoint[0] + " --" + endpoint[1] + " "+ tvLP.width + ":" + tvLP.height);
        endpoint[0] = endpoint[0];
        // Raises the landing point by half the target's height; for example, y 800 with a height
        // of 200 becomes 700.
        endpoint[1] = endpoint[1] - targetView.getHeight()/2;
        MyApplication.getInstance().getSoundManager().playSound(R.raw.beer);

        final ViewGroup mainView = (ViewGroup) controller.getTopView();
        Planet p = getPlanet();
        final ImageView layer = CommonUtility.createEmptyLayer(activity, p);
        // getButCode chooses the first or the second animal image depending on whether code has
        // reached the milestone.
        String imageName = CommonUtility.getAnimalImage(getButCode(code));
        int iconId = CommonUtility.getResourceId(activity, imageName, "drawable");
        layer.setImageResource(iconId);
        layer.setAdjustViewBounds(true);
        layer.setScaleType(ImageView.ScaleType.FIT_XY);
        int width = getWidth();
        int height = getHeight();

        LayoutParams lp = (LayoutParams) layer.getLayoutParams();

        // Places the overlay exactly over this cell in the top view's coordinates.
        int[] newposition = CommonUtility.relativeLocation(this, mainView);
        lp.topMargin =  newposition[1];
        lp.leftMargin =  newposition[0];
        lp.gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
        lp.width = width;
        lp.height = height;
        // The X and Y translation is set as well as the margins, because catLayerToTarget reads
        // getX and getY as the start of the flight path.
        layer.setX(newposition[0]);
        layer.setY(newposition[1]);
        layer.setLayoutParams(lp);
        mainView.addView(layer);

        final ImageView targetLayer = CommonUtility.createCopyLayer(activity, targetView);
        // The bulge background must be an AnimationDrawable, because animateBulgeHat casts the
        // hat's background to one.
        targetLayer.setBackgroundResource(R.drawable.hat_bulge);
        int[] jarPosition = CommonUtility.relativeLocation(targetView, mainView);
        LayoutParams jarLayout = new FrameLayout.LayoutParams(targetView.getLayoutParams());
        jarLayout.topMargin = jarPosition[1];
        jarLayout.gravity = Gravity.CENTER_HORIZONTAL;

        targetLayer.setLayoutParams(jarLayout);
        // The real planet and target are hidden so that only the overlays are seen during the
        // flight.
        p.setVisibility(View.INVISIBLE);
        mainView.addView(targetLayer);

        targetView.setVisibility(View.INVISIBLE);
        // This callback runs once the flight reaches 95% or, if it never does, when the flight
        // ends.
        catLayerToTarget(activity, layer, targetLayer, endpoint, String.valueOf(code),new CompletionHandler() {
            @Override
            public void execute(Object... parms) {
                final int[] at = CommonUtility.relativeLocation(targetView, mainView);
                addButterfly(activity, targetView, at, code);
                animateBulgeHat(targetLayer, new CompletionHandler() {
                    @Override
                    public void execute(Object... parms) {
                        try {
                            targetLayer.clearAnimation();
                            targetView.setVisibility(View.VISIBLE);

                            // The hat overlay's frame animation is cleaned up before the overlay
                            // is taken out of the top view.
                            CleanupHelper.cleanupAnimationDrawable(targetLayer);

                            mainView.removeView(targetLayer);
                            mainView.removeView(layer);
                            if (completion != null) {
                                completion.execute();
                            }
                        } catch(Exception exception){

                        }
                    }
                });
            }
        });

    }

    /**
     * Flies the cat layer along the curve from its current X and Y to endpoint while it shrinks to
     * 40% scale. A full-size particle view is added to the top view, and the layer is brought in
     * front of it so the trail draws behind the animal. completion runs exactly once, when the
     * flight reaches 95% or at the end if that point was never reported, which lets the next stage
     * overlap the last 5%.
     */
    private void catLayerToTarget(Activity activity, final ImageView layer,ImageView hatView, int[] endpoint, String code, final CompletionHandler completion) {
        final ColorGameActivity controller = (ColorGameActivity) activity;
        final ViewGroup mainView = (ViewGroup) controller.getTopView();

        final float[] start = new float[2];
        start[0] = layer.getX();
        start[1] = layer.getY();

        ArrayList <ValueAnimator> arrayListObjectAnimators = new ArrayList <> ();
        float[] cp1 = new float[2];
        float[] cp2 = new float[2];


        final Path animationPath = pathForLayerTarget(start, endpoint, cp1, cp2);
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        pathAnimator.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
        final ParticleSystemView mPtcSysView = new ParticleSystemView(activity);

        LayoutParams ptcLP = new FrameLayout.LayoutParams(mainView.getWidth(), mainView.getHeight());
        ptcLP.gravity = Gravity.CENTER;
        mPtcSysView.setLayoutParams(ptcLP);
        mainView.addView(mPtcSysView);
        layer.bringToFront();
        final ParticleSystem mPtcSys = loadEmitters(mPtcSysView);
        // A one-element array so that both anonymous listeners can read and set the same flag.
        final boolean[] executeCompleted = new boolean[1];
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] point = new float[2];
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getCurrentPlayTime() <= animation.getDuration()) {

                    float val = animation.getAnimatedFraction();

                    // The distance along the path is the fraction times its length. For example,
                    // 0.5 of a 600 px path places the layer's top-left corner 300 px along the
                    // curve.
                    PathMeasure pathMeasure = new PathMeasure(animationPath, false);

                    pathMeasure.getPosTan(pathMeasure.getLength() * val, point, null);

                    layer.setX(point[0]);
                    layer.setY(point[1]);
                    // The trail starts at the layer's horizontal centre, two thirds of the way
                    // down its height. getWidth and getHeight ignore the scale animation.
                    mPtcSys.setPtcPosition((int) (point[0] + layer.getWidth()/2), (int) (point[1] + layer.getHeight()/1.5));
                    if (!executeCompleted[0] && val >= .95) {
                        executeCompleted[0] = true;
                        if (completion != null)
                            completion.execute();
                    }
                }
            }

        });

        arrayListObjectAnimators.add(pathAnimator);
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(layer, View.SCALE_X, 1.0F, 0.4F));
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(layer, View.SCALE_Y, 1.0F, 0.4F));

        AnimatorSet mAnimatorSet = new AnimatorSet();
        // The set's duration overrides each child's, so the path move and both scale animations
        // run for the same time.
        mAnimatorSet.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
        ValueAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ValueAnimator[arrayListObjectAnimators.size()]);
        mAnimatorSet.playTogether(objectAnimators);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mPtcSys.start();
                layer.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    layer.setAlpha(0.1f);
                    // While the activity is closing, the particles are stopped and released at
                    // once. The planet and the layer stay where they are, and completion is not
                    // called on this branch.
                    if (controller == null || controller.closingStarted) {
                        mPtcSys.stop();
                        mPtcSysView.releaseParticleSystem(mPtcSys);
                    } else {

                        // Takes the planet out of the cell. On the next frame the emitter stops,
                        // and its view is removed 1000 ms later.
                        Planet p = getPlanet();
                        p.removeFromSuperView();
                        mainView.post(new Runnable() {
                            @Override
                            public void run() {
                                stopEmitter(mPtcSys, mPtcSysView, mainView, 1000);
                            }
                        });

                        mainView.removeView(layer);
                        // Covers the case where no update reached the 95% mark.
                        if (!executeCompleted[0]) {
                            executeCompleted[0] = true;
                            if (completion != null)
                                completion.execute();
                        }
                    }
                } catch (Exception exception){}
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * Starts the hat's frame animation and calls completion once, either when the drawable reports
     * it has finished or after 1100 ms, whichever comes first; the shared flag blocks a second
     * call. If the cast or the setup throws, the exception is only printed and completion never
     * runs.
     */
    private void animateBulgeHat(ImageView hatView, final CompletionHandler completion) {
        try {
            AnimationDrawable frameAnimation = (AnimationDrawable) hatView.getBackground();
            final boolean[] completed = {false};
            frameAnimation.setCallback(new AnimationDrawableCallback(frameAnimation, hatView) {
                @Override
                public void onAnimationAdvanced(int currentFrame, int totalFrames) {

                }

                @Override
                public void onAnimationCompleted() {
                    if (!completed[0] && completion != null) {
                        completed[0] = true;
                        completion.execute();
                    }
                }
            });
            frameAnimation.start();
            // Fallback in case the frame animation never reports completion
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created on the calling thread's looper, so this method must
                    // run on a looper thread such as the UI thread. Clearing it drops anything
                    // else still posted to this handler.
                    handler.removeCallbacksAndMessages(null);
                    if (!completed[0] && completion != null) {
                        completed[0] = true;
                        completion.execute();
                    }
                }
            }, 1100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Butterfly sequence. It builds a flapping sprite overlay at this cell, copies the target jar
     * and its cap, and hides the real cap, planet and target. The stages are: open the cap copy,
     * fly the butterfly into the jar, put the butterfly image in the jar, close the cap, then
     * restore the real views, remove and clean up the three overlays, and call completion.
     */
    public void animateCatchButterfly(Activity activity, int code, View targetView,
                                      View jarCap, final CompletionHandler completion) {
        final ColorGameActivity controller = (ColorGameActivity) activity;

        final int[] endpoint = CommonUtility.relativeLocation(targetView, controller.getTopView());
        LayoutParams tvLP = (LayoutParams) targetView.getLayoutParams();
        Log.d("Catch", endpoint[0] + " --" + endpoint[1] + " "+ tvLP.width + ":" + tvLP.height);
        endpoint[0] = endpoint[0];
        endpoint[1] = endpoint[1];
        MyApplication.getInstance().getSoundManager().playSound(R.raw.beer);

        final ViewGroup mainView = (ViewGroup) controller.getTopView();
        Planet p = getPlanet();
        int[] layerLocation = CommonUtility.relativeLocation(p, mainView);

        final ImageView layer = CommonUtility.createEmptyLayer(activity,p);
        // These are the planet's own LayoutParams object, so the changes below also apply to the
        // planet's params.
        LayoutParams layerlp = (LayoutParams)p.getLayoutParams();
        layerlp.gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
        layerlp.width = getWidth();
        layerlp.height = getHeight();
        layerlp.topMargin =  layerLocation[1];
        layerlp.leftMargin =  layerLocation[0];
        layer.setLayoutParams(layerlp);
        mainView.addView(layer, layerlp);

        // Builds names such as "butterflysprite_01" below the milestone and "butterflysprite_02"
        // at or above it.
        final String spriteName = String.format(Locale.US, "butterflysprite_%02d", getButCode(code));
        List<Bitmap> sprites = CommonUtility.getSprites(activity, spriteName, 2, 4, 0, 7);
        final AnimationDrawable flapAnimation = new AnimationDrawable();
        layer.setAdjustViewBounds(true);
        layer.setScaleType(ImageView.ScaleType.FIT_XY);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < sprites.size(); i++) {
            Bitmap bitmap = sprites.get(i);
            Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
            // Each sprite frame shows for 60 ms, and the drawable loops because setOneShot(false)
            // is applied below.
            flapAnimation.addFrame(d, 60);
        }

        LayoutParams lp = (LayoutParams) layer.getLayoutParams();

        // Replaces the planet-based margins set above with this cell's position in the top view.
        int[] newposition = CommonUtility.relativeLocation(this, mainView);
        lp.topMargin =  newposition[1];
        lp.leftMargin =  newposition[0];
        lp.width = width;
        lp.height = height;
        layer.setLayoutParams(lp);
        flapAnimation.setOneShot(false);
        flapAnimation.setVisible(true, true);
        layer.setImageDrawable(flapAnimation);

        final ImageView targetLayer = CommonUtility.createCopyLayer(activity, targetView);
        int[] jarPosition = CommonUtility.relativeLocation(targetView, mainView);
        LayoutParams jarLayout = new FrameLayout.LayoutParams(targetView.getLayoutParams());
        jarLayout.topMargin = jarPosition[1];
        jarLayout.gravity = Gravity.CENTER_HORIZONTAL;

        targetLayer.setLayoutParams(jarLayout);

        // The cap copy is what rotates open and closed while the real cap is hidden.
        final ImageView capDummyLayer = CommonUtility.createCopyLayer(activity, jarCap);
        int[] capPosition = CommonUtility.relativeLocation(jarCap, mainView);
        LayoutParams capLayout = new FrameLayout.LayoutParams(capDummyLayer.getLayoutParams());
        capLayout.topMargin = capPosition[1];
        capLayout.gravity = Gravity.CENTER_HORIZONTAL;

        capDummyLayer.setLayoutParams(capLayout);
        mainView.addView(capDummyLayer);

        jarCap.setVisibility(View.INVISIBLE);
        p.setVisibility(View.INVISIBLE);
        mainView.addView(targetLayer);

        targetView.setVisibility(View.INVISIBLE);
        // Opening and closing each take 1000 ms; the flight starts only after the cap is fully
        // open.
        animateOpenCap(capDummyLayer, true, new CompletionHandler() {
            @Override
            public void execute(Object... parms) {

                animateLayerToTarget(activity, layer, endpoint, String.valueOf(code),new CompletionHandler() {
                    @Override
                    public void execute(Object... parms) {
                        final int[] at = CommonUtility.relativeLocation(targetView, mainView);
                        addButterfly(activity, targetView, at, code);
                        animateOpenCap(capDummyLayer, false, new CompletionHandler() {
                            @Override
                            public void execute(Object... parms) {
                                try {
                                    capDummyLayer.clearAnimation();
                                    targetLayer.clearAnimation();
                                    jarCap.setVisibility(View.VISIBLE);
                                    targetView.setVisibility(View.VISIBLE);
                                    mainView.removeView(capDummyLayer);
                                    mainView.removeView(targetLayer);
                                    mainView.removeView(layer);
                                    // Bitmaps and frames are cleaned up only after the overlays
                                    // have been taken out of the top view.
                                    CleanupHelper.cleanupBitmapDrawable(capDummyLayer);
                                    CleanupHelper.cleanupBitmapDrawable(targetLayer);
                                    CleanupHelper.cleanupAnimationDrawable(layer);

                                    if (completion != null)
                                        completion.execute();
                                } catch (Exception exception){}
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds the particle settings shared by this view's emitters. On screens whose size name is
     * "xlarge", the start and end scale values are doubled.
     */
    static ParticleSystemConfig createConfig() {
        int scale = 1;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            scale = 2;
        }
        ParticleSystemConfig config = new ParticleSystemConfig();

        config.duration.set(1667f, 200f);
        config.theta.set(264.6f, 36.7f);
        config.startVelocity.set(141.6f, 109.4f);
        config.endVelocity.set(0.0f, 0.0f);
        config.startAngularRate.set(79.0f, 0.0f);
        config.endAngularRate.set(0.0f, 0.0f);
        config.startSpinRate.set(19.7f, 0.0f);
        config.endSpinRate.set(0.0f, 0.0f);
        config.startScale.set(1.06f*scale, 0.0f*scale);
        config.endScale.set(0.28f*scale, 0.0f*scale);
        config.startAlpha.set(1.0f,0.445f);
        config.endAlpha.set( 0.28f, 0.0f);
        config.startRed.set(1.0f,1.0f);
        config.endRed.set(1.0f, 0.0f);
        config.startGreen.set(1.0f,0.0f);
        config.endGreen.set(0.01f,0.0f);
        config.startBlue.set(1.0f,0.0f);
        config.endBlue.set(0.011f,0.0f);

        return config;
    }

    /**
     * Creates a particle system in the given view. Animal 0 emits the feather image and animals 1
     * to 3 emit the star image; any other value sets no image here. It then applies the blend and
     * rates from mOtherConfig and the shared mConfig.
     */
    private ParticleSystem loadEmitters(ParticleSystemView mPtcSysView) {
        ParticleSystem mPtcSys = mPtcSysView.createParticleSystem();

        switch (AnimalConfig.getInstance().getCurrentANIMAL()) {
            case 0: {
                BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.feather_01);
                Bitmap img = drawable.getBitmap();
                mPtcSys.setPtcImage(img);
                break;
            }
            case 1:
            case 2:
            case 3: {
                BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.star_01);
                Bitmap img = drawable.getBitmap();
                mPtcSys.setPtcImage(img);
                break;
            }
        }

        mPtcSys.setPtcBlend(mOtherConfig.blend);
        mPtcSys.setConfig(mConfig);
        mPtcSys.setPps(mOtherConfig.fps);
        mPtcSys.setPps(mOtherConfig.pps);

        return mPtcSys;
    }

    /**
     * Butterfly flight. It moves the sprite layer along the curve while shrinking it to 40%, runs
     * the flap frames for the length of the flight, and trails particles from the bottom centre of
     * the layer. Unlike the cat flight, completion runs only at the end, and the emitter view is
     * removed 3000 ms after emission stops.
     */
    private void animateLayerToTarget(Activity activity, final ImageView layer, int[] endpoint, String code, final CompletionHandler completion) {
        final ColorGameActivity controller = (ColorGameActivity) activity;
        final ViewGroup mainView = (ViewGroup) controller.getTopView();

        final float[] start = new float[2];
        start[0] = layer.getX();
        start[1] = layer.getY();

        // The layer's drawable must be the AnimationDrawable set by animateCatchButterfly.
        final AnimationDrawable flapAnimation = (AnimationDrawable) layer.getDrawable();

        ArrayList <ValueAnimator> arrayListObjectAnimators = new ArrayList <> ();
        float[] cp1 = new float[2];
        float[] cp2 = new float[2];


        final Path animationPath = pathForLayerTarget(start, endpoint, cp1, cp2);
        ValueAnimator pathAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        pathAnimator.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
        final ParticleSystemView mPtcSysView = new ParticleSystemView(activity);

        LayoutParams ptcLP = new FrameLayout.LayoutParams(mainView.getWidth(), mainView.getHeight());
        ptcLP.gravity = Gravity.CENTER;
        mPtcSysView.setLayoutParams(ptcLP);
        mainView.addView(mPtcSysView);
        layer.bringToFront();
        final ParticleSystem mPtcSys = loadEmitters(mPtcSysView);

        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] point = new float[2];
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getCurrentPlayTime() <= animation.getDuration()) {

                    float val = animation.getAnimatedFraction();

                    PathMeasure pathMeasure = new PathMeasure(animationPath, false);

                    pathMeasure.getPosTan(pathMeasure.getLength() * val, point, null);

                    layer.setX(point[0]);
                    layer.setY(point[1]);
                    // Particles start from the horizontal centre of the layer's bottom edge.
                    mPtcSys.setPtcPosition((int) (point[0] + layer.getWidth()/2), (int) (point[1] + layer.getHeight()));

                }
            }

        });

        arrayListObjectAnimators.add(pathAnimator);
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(layer, View.SCALE_X, 1.0F, 0.4F));
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(layer, View.SCALE_Y, 1.0F, 0.4F));

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(PlayConstants.BUTTERFLY_FLYINGSPEED);
        ValueAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ValueAnimator[arrayListObjectAnimators.size()]);
        mAnimatorSet.playTogether(objectAnimators);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mPtcSys.start();
                flapAnimation.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    flapAnimation.stop();
                    // While the activity is closing, the particles are released at once and
                    // completion does not run.
                    if (controller == null || controller.closingStarted) {
                        mPtcSys.stop();
                        mPtcSysView.releaseParticleSystem(mPtcSys);
                    } else {
                        Planet p = getPlanet();
                        p.removeFromSuperView();
                        mainView.post(new Runnable() {
                            @Override
                            public void run() {
                                stopEmitter(mPtcSys, mPtcSysView, mainView, 3000);
                            }
                        });

                        mainView.removeView(layer);
                        if (completion != null)
                            completion.execute();
                    }
                } catch(Exception exception) {}
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * Stops emission at once, then releases the system and removes its view after delay ms. The
     * delayed task is posted to mainView, so it runs on the UI thread.
     */
    void stopEmitter(final ParticleSystem mPtcSys, final ParticleSystemView mPtcSysView, final ViewGroup mainView, int delay) {
        mPtcSys.stop();
        mainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtcSysView.releaseParticleSystem(mPtcSys);
                mainView.removeView(mPtcSysView);
            }
        }, delay);
    }
    /**
     * Builds a cubic Bézier curve from start to end. cp1 and cp2 are output arrays that
     * mycontrolPoints fills before the curve is drawn.
     */
    Path pathForLayerTarget(float[] start, int[] end, float[] cp1, float[] cp2) {
        Path particlePath = new Path();

        mycontrolPoints(start, end, cp1, cp2);

        particlePath.moveTo(start[0], start[1]);
        particlePath.cubicTo(cp1[0], cp1[1], cp2[0], cp2[1], end[0], end[1]);

        return particlePath;
    }

    /**
     * The first control point sits 30% of the screen width right of the start and 40% of the
     * screen height above it. For example, on 1080x1920 a start at (100, 900) gives (424, 132). A
     * start at x 900 would give 1224, which is past the width, so it is pulled in to 1060. The
     * second control point sits 20 px right of and 28 px above the endpoint, which sets the angle
     * of the final approach.
     */
    private void mycontrolPoints(float[] start, int[] endPoint, float[] p1, float[]p2) {
        float dx = start[0] - endPoint[0];
        float dy = start[1] - endPoint[1];
        float ScaleX = Constants.SCREENWIDTH / 2;
        float ScaleY = Constants.SCREENHEIGHT * -1 / 2;

        float t1 = start[0] + ScaleX * 0.6f;
        float t2 = start[1] + ScaleY * 0.8f;

        if (t1 > Constants.SCREENWIDTH)
            t1 = Constants.SCREENWIDTH - 20;

        p1[0] = t1;
        p1[1] = t2;

        p2[0] = endPoint[0] + 20;
        p2[1] = endPoint[1] - 28;
    }

    /**
     * Puts a single animal image in the jar container: images tagged "butteflyinJar" are removed
     * first, and the new one is added at index 0, behind the container's other children. It uses
     * code+1, so a catch that reaches the milestone already shows the second image. Its side is
     * three quarters of the container's layout width, for example 400 gives 300x300. That width
     * must be an explicit pixel value, because MATCH_PARENT (-1) gives (-3)/4 = 0.
     */
    public void addButterfly(Activity activity, View jarLayer, int[] at, int code) {
        final ColorGameActivity controller = (ColorGameActivity) activity;
        ViewGroup mainView = (ViewGroup) controller.getMainView();
        ViewGroup jarLayerParent = (ViewGroup) controller.findViewById(R.id.jarFull);
        List <View> oldButterflies = CommonUtility.viewWithTags(CommonUtility.allSubViews(jarLayerParent), "butteflyinJar");

        if (oldButterflies.size() > 0) {
            for (View old: oldButterflies)
                jarLayerParent.removeView(old);
        }

        String imageName = CommonUtility.getAnimalImage(getButCode(code+1));

        LayoutParams jarLP = (LayoutParams) jarLayerParent.getLayoutParams();
        int width = (jarLP.width * 3)/4;
        ImageView butterFly = CommonUtility.createImageLayer(activity, imageName, new int[] {width, width}, Gravity.CENTER);
        butterFly.setTag("butteflyinJar");
        jarLayerParent.addView(butterFly, 0);
    }

    /**
     * Returns 1 below Constants.butterflymilestone and 2 at or above it.
     */
    private int getButCode(int numButterfly) {
        int mcode = 1;
        if (numButterfly >= Constants.butterflymilestone)
            mcode = 2;

        return mcode;
    }

    /**
     * Rotates the cap about its left edge at half its height: 0° to -45° to open and -45° back to
     * 0° to close, each over 1000 ms. fillAfter keeps the open pose between stages. Before
     * closing, the held pose is cleared so the closing rotation starts from a clean state.
     */
    private void animateOpenCap(final View capView, boolean open, final CompletionHandler completion){
        RotateAnimation rotateAnimation;
        if (open) {
            rotateAnimation = new RotateAnimation(0, -45,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            capView.clearAnimation();
            rotateAnimation = new RotateAnimation(-45, 0,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }
            public void onAnimationEnd(Animation animation) {
                if (completion != null)
                    completion.execute();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        capView.startAnimation(rotateAnimation);

    }

    /**
     * Checks the tags in a fixed order of priority, and the first match wins, so ["S","E"] gives
     * "EasyNet". The planet is consulted only when the cell has no tags and checkDeep is set, and
     * it is asked with checkDeep false, so the lookup goes no deeper than one level. The result is
     * "" when nothing matches.
     */
    public String specialType(boolean checkDeep) {
        String s;
        if (specialTags.contains("/"))
            s = "Cannon";
        else if (specialTags.contains("E"))
            s = "EasyNet";
        else if (specialTags.contains("4"))
            s = "Frozen";
        else if (specialTags.contains("<"))
            s = "Broadway";
        else if (specialTags.contains("T"))
            s = "Treasure";
        else if (specialTags.contains("S"))
            s = "Stone";
        else {
            if ((specialTags == null || specialTags.size() < 1) && checkDeep) {
                Planet planet = getPlanet();
                if (planet != null)
                    return planet.specialType(false);
            }
            s = "";
        }
        return s;
    }
    /**
     * Sorts by integer view tag in ascending order; both tags must be Integers whose difference
     * fits in an int.
     */
    @Override
    public int compareTo(Object o) {
        PlanetNestView n = (PlanetNestView) o;
        return ((int) getTag() - (int) n.getTag());
    }

    /**
     * A cell with tags is special unless one of them is "5", so ["5","E"] gives false. A cell with
     * no tags is checked through its planet only when checkDeep is set, and then only one level
     * deep.
     */
    public boolean isSpecial(boolean checkDeep) {
        boolean special = false;
        if (specialTags != null && specialTags.size() > 0) {
            special = !specialTags.contains("5");
        } else if (checkDeep) {
            Planet planet = getPlanet();
            special = planet != null && planet.isSpecial(false);
        }
        return special;
    }
    /**
     * Emitter settings applied by loadEmitters to each particle system this view creates.
     */
    static class OtherConfig {
        public int image = 0;
        public int blend = 0;
        public int fps = 40;
        public int pps = 70;
    }
}
