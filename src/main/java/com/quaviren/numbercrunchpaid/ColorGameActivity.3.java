package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.utility.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Board activity that runs the swap, slide, reveal and invalid-move animations over viewContainer.
 */
public class ColorGameActivity extends BaseActivity {

    private TextView promptLabel;
    private FrameLayout promptContainer;
    private FrameLayout viewContainer;

    /**
     * These are the size given to planets when they re-enter a nest after a swap.
     */
    private int buttonHeight, buttonWidth;
    private boolean _revealInProcess;
    /**
     * This flag is cleared when a reveal finishes without further matches.
     */
    private boolean _stillAnimating = false;
    private boolean _noRedistribute;
    private AutoResizeTextView lblButterflyScore;

    //
    // Animates an invalid move: the planet moves toward the other nest and bounces back,
    // then the invalid sum is shown as a message.
    //
    private void makeSpecialMove(HashMap dict, final ImageView whiteLayer, final View imageview) {
        final Planet btn1 = (Planet)dict.get("btn1");
        Planet btn2 = (Planet)dict.get("btn2");
        PlanetNestView firstView = (PlanetNestView)dict.get("firstView");
        final PlanetNestView secondView = (PlanetNestView)dict.get("secondView");
        final int direction = (Integer)dict.get("direction");

        int[] position1 = CommonUtility.relativeLocation(firstView, viewContainer);
        int[] newposition1 = CommonUtility.relativeLocation(secondView, viewContainer);
        // The deltas are the offset between the two nests in viewContainer coordinates.
        // Translating by them puts the copy over the second nest.
        final int deltaX = newposition1[0] - position1[0];
        final int deltaY = newposition1[1] - position1[1];

        ObjectAnimator fallanimation = ObjectAnimator.ofPropertyValuesHolder(imageview,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX));

        fallanimation.setDuration( 160 );
        ObjectAnimator whiteAnimation = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, .5f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.f));

        //Plays several animations at once
        AnimatorSet s = new AnimatorSet();
        s.play(whiteAnimation).with(fallanimation);
        s.setDuration(160);
        s.addListener( new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator p1) {
                //dont forget to disable hardware layer at the end of animation
                whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator p1) {
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);
                // Both targets are absolute translations, so the copy moves from +deltaX to
                // -deltaX and from deltaY to -deltaY/2. Integer division truncates toward zero:
                // deltaX=120 and deltaY=-81 give targets X=-120 and Y=40.
                final ObjectAnimator reverseTranslation = ObjectAnimator.ofPropertyValuesHolder(imageview,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY * -1 / 2),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX * -1));
                reverseTranslation.setDuration( 160 );

                //Clean up and report the invalid move once the bounce back ends
                reverseTranslation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                        whiteLayer.clearAnimation();
                        imageview.clearAnimation();
                        // The real planet becomes visible again once its moving copy and glow are
                        // gone.
                        btn1.setAlpha(1);
                        viewContainer.removeView(whiteLayer);
                        viewContainer.removeView(imageview);
                        // The flag is set before the empty-nest search that is scheduled below.
                        ColorGameActivity.this._noRedistribute=true;

                        //Build the invalid operation message
                        int newValue;
                        int op1=0;
                        int op2=0;
                        String op = "+";
                        String invalidOp = ColorGameActivity.this.getString(R.string.demo_invalid_move);
                        op1 = btn1.getIntName();
                        op2 = btn2.getIntName();
                        newValue = op1+op2;
                        // Direction 4 flips the operands and subtracts, so btn1=3 and btn2=5 give
                        // "5-3=2". Every other direction adds them in btn1, btn2 order, giving
                        // "3+5=8".
                        if(direction == 4) {
                            op1 = btn2.getIntName();
                            op2 = btn1.getIntName();
                            newValue = op1-op2; //subtraction
                            op="-";
                        }
                        invalidOp = String.format(java.util.Locale.US,"%d%s%d=%d", op1,op,op2,newValue);
                        if(newValue == 0) { //for zero, format as 3-3= 0 (0 is shifted to the right by just 1 char)
                            invalidOp = String.format(java.util.Locale.US,"%d%s%d= %d", op1,op,op2,newValue);
                        }
                        String invalidSum = ColorGameActivity.this.getString(R.string.demo_invalid_sum);
                        String invalidMessage = String.format(java.util.Locale.US,"%s, %s", invalidOp, invalidSum);
                        ColorGameActivity.this.setInvalidMessage(invalidMessage);

                        // The empty-nest search runs only after the invalid message has been set.
                        ColorGameActivity.this.dispatchAfterDelay(0.10f, new Runnable() {
                            @Override
                            public void run() {
                                //wait and then start the find empty nests magic
                                ColorGameActivity.this.findEmptyNests();
                            }
                        });
                    }

                    @Override public void onAnimationCancel(Animator animation) { whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);}

                    @Override public void onAnimationRepeat(Animator animation) {}

                });

                reverseTranslation.start();
            }

            @Override public void onAnimationCancel(Animator p1) { whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);}

            @Override public void onAnimationRepeat(Animator p1) {}

        });

        s.start();
    }

    private void clearMessage() {
        AlphaAnimation alphaAnimation= new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);
        // The message stays for 3000 ms and then fades over 500 ms. fillAfter keeps it transparent
        // until cancelInvalidAnim clears the animation.
        alphaAnimation.setStartOffset(3000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationRepeat(final Animation animation) {}

            @Override public void onAnimationStart(final Animation animation) {
                promptContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override public void onAnimationEnd(final Animation animation) {
                promptContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                try {
                    // Any exception while clearing the text is ignored.
                    promptLabel.setText("");
                } catch (Exception e) {
                }
            }
        });
        // setAnimation does not start the animation at once. It runs from the container's next
        // draw.
        promptContainer.setAnimation(alphaAnimation);
    }

    private void cancelInvalidAnim() {
        // Clearing the animation also drops the fillAfter transparency, so a new message shows at
        // full opacity.
        promptContainer.clearAnimation();
    }

    private void setInvalidMessage(String mesage) {
        //stop any existing animation
        cancelInvalidAnim();

        //set new animation
        promptLabel.setText(mesage);
        // Full alpha is restored so the new message is visible before its own fade begins.
        promptContainer.setAlpha(1);
        clearMessage();
    }

    public static boolean canCancelAnimation() {
        //cancelling animations needs API level 14 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }


    /**
     * Callbacks receive any number of arguments, and nowReveal's handler ignores them.
     */
    public static interface CompletionHandler{
        public void execute(Object... objects);
    }

    private int getButCode() {
        int mcode =1;
        // The label must hold a plain integer, or parseInt throws NumberFormatException. The
        // result is 2 once the score reaches Constants.butterflymilestone and 1 below it.
        int numButterfly = Integer.parseInt(lblButterflyScore.getText().toString());
        if(numButterfly >= Constants.butterflymilestone) {
            mcode = 2;
        }
        return mcode;
    }

    private void prepareSwap(Planet btn1, Planet btn2, int mtype, int direction, boolean rev) {
        PlanetNestView firstView = btn1.superview();
        PlanetNestView secondView = btn2.superview();

        //create two duplicate views for the pair and animate
        int[] newPosition1 = CommonUtility.relativeLocation(btn1, viewContainer);
        int[] newPosition2 = CommonUtility.relativeLocation(btn2, viewContainer);

        //create uiview for btn2
        View dummyLayer2;
        // A planet with an empty name is drawn as an animal image chosen by getButCode. Any other
        // planet gets a text copy of its name.
        if (btn2.getName().length()>0 ) {
            dummyLayer2 = CommonUtility.createTextView(this, btn2, btn2.getName());
        }
        else {
            String imageName = CommonUtility.getAnimalImage(getButCode());
            dummyLayer2 = CommonUtility.createImageView(this, btn2, imageName);
        }

        // The cast requires the created view to carry FrameLayout params. Its margins then pin the
        // copy over the real planet in viewContainer coordinates.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)dummyLayer2.getLayoutParams();
        lp.leftMargin = newPosition2[0];
        lp.topMargin = newPosition2[1];

        dummyLayer2.setLayoutParams(lp);

        //create uiview for btn1
        View dummyLayer1;
        if (btn1.getName().length()>0 ) {
            dummyLayer1 = CommonUtility.createTextView(this, btn1, btn1.getName());
        }
        else {
            String imageName = CommonUtility.getAnimalImage(getButCode());
            dummyLayer1 = CommonUtility.createImageView(this, btn1, imageName);
        }

        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)dummyLayer1.getLayoutParams();
        lp1.leftMargin = newPosition1[0];
        lp1.topMargin = newPosition1[1];

        dummyLayer1.setLayoutParams(lp1);

        //Hide the real buttons while the copies animate
        btn1.setAlpha(0);
        btn2.setAlpha(0);

        // Glows are added before the copies so they draw underneath them. A reverse swap gets no
        // glow.
        if(!rev) {

            //add the whiteLayers to base view
            if(!btn1.specialType(false).equals("Beer")) { //beer does not have backglow
                ImageView whiteLayer = CommonUtility.createImageView(ColorGameActivity.this, dummyLayer1, "backglow");
                whiteLayer.setTag("whiteCircle");
                viewContainer.addView(whiteLayer);
            }
            if(!btn2.specialType(false).equals("Beer")) { //beer does not have backglow
                ImageView whiteLayer1 = CommonUtility.createImageView(ColorGameActivity.this, dummyLayer2, "backglow");
                whiteLayer1.setTag("whiteCircle");
                viewContainer.addView(whiteLayer1);
            }
        }

        //add the dummy views to base view
        viewContainer.addView(dummyLayer2);
        viewContainer.addView(dummyLayer1);

        final HashMap dict = new HashMap<>();
        dict.put("btn1", btn1);
        dict.put("btn2", btn2);

        //create the swapping dict and pass it along
        dict.put("firstView", firstView);
        dict.put("secondView", secondView);
        dict.put("btn1", btn1);
        dict.put("dummyLayer1", dummyLayer1);
        dict.put("dummyLayer2", dummyLayer2);
        dict.put("direction", direction);
        dict.put("mtype", mtype);
        dict.put("rev", rev);

        // The copies get one layout pass at their margins before swapMeOver animates them.
        dispatchAfterDelay(0.1, new Runnable() {
            @Override
            public void run() {
                ColorGameActivity.this.swapMeOver(dict);
            }
        });
    }

    private void swapMeOver(final HashMap dict) {
        final HashMap dictF = dict;
        Planet btn1 = (Planet)dict.get("btn1");
        Planet btn2 = (Planet)dict.get("btn2");

        final long duration = 160;
        PlanetNestView firstView = (PlanetNestView)dict.get("firstView");
        PlanetNestView secondView = (PlanetNestView)dict.get("secondView");
        final View dummyLayer1 = (View)dict.get("dummyLayer1");
        final View dummyLayer2 = (View)dict.get("dummyLayer2");
        Integer integer = (Integer)dict.get("direction");
        Integer integer1 = (Integer)dict.get("mtype");
        final int mtype = integer1.intValue();
        Boolean boolean1 = (Boolean)dict.get("rev");
        final boolean rev = boolean1.booleanValue();

        // The glows are found by tag across the whole container, in child order. Only the first
        // two are animated and removed, and they are the ones prepareSwap added. With rev set or
        // two Beer planets the list can be empty.
        final List whiteLayers = CommonUtility.viewWithTags(allSubViews(viewContainer), "whiteCircle");
        ImageView whiteLayer =null, whiteLayer1=null;
        if(whiteLayers.size()>0) {
            whiteLayer = (ImageView)whiteLayers.get(0);
        }
        if(whiteLayers.size()>1) {
            whiteLayer1 = (ImageView)whiteLayers.get(1);
        }
        int[] position1 = firstView.getTopCorner();
        int[] newposition1 = secondView.getTopCorner();

        int[] position2 = secondView.getTopCorner();
        int[] newposition2 = firstView.getTopCorner();

        ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<>();

        // Corner deltas send each copy onto the other nest. With the first nest at (0,0) and the
        // second at (120,0), dummyLayer1 moves +120 and dummyLayer2 moves -120.
        int deltaX = newposition1[0] - position1[0];
        int deltaY = newposition1[1] - position1[1];

        ObjectAnimator dummy1Anim = ObjectAnimator.ofPropertyValuesHolder(dummyLayer1,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY));
        arrayListObjectAnimators.add(dummy1Anim);

        int deltaX2 = newposition2[0] - position2[0];
        int deltaY2 = newposition2[1] - position2[1];

        ObjectAnimator dummy2Anim = ObjectAnimator.ofPropertyValuesHolder(dummyLayer2,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX2),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY2));

        // A child's start delay survives the set-wide setDuration. dummyLayer2 and the glows
        // therefore start 10 ms after dummyLayer1 but still run for 160 ms.
        dummy2Anim.setStartDelay(10);
        arrayListObjectAnimators.add(dummy2Anim);

        if(whiteLayer != null) {
            ObjectAnimator white1Anim = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, .5f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.f));
            white1Anim.setStartDelay(10);
            arrayListObjectAnimators.add(white1Anim);
        }
        if(whiteLayer1 != null) {
            ObjectAnimator white2Anim = ObjectAnimator.ofPropertyValuesHolder(whiteLayer1,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, .5f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.f));
            white2Anim.setStartDelay(10);
            arrayListObjectAnimators.add(white2Anim);
        }

        // sound effect
        MyApplication.getInstance().getSoundManager().playSound(R.raw.swap);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration( duration );
        ObjectAnimator[] animators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.addListener( new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator p1) {
            }

            @Override
            public void onAnimationEnd(Animator p1) {
                dummyLayer1.clearAnimation();
                dummyLayer2.clearAnimation();

                //now remove white layer
                if (whiteLayers.size()>0) {
                    ((View)whiteLayers.get(0)).clearAnimation();
                    viewContainer.removeView((View)whiteLayers.get(0));
                }
                if (whiteLayers.size()>1) {
                    ((View)whiteLayers.get(1)).clearAnimation();
                    viewContainer.removeView((View)whiteLayers.get(1));
                }

                // The planets re-enter their new nests centred and sized to the button size,
                // replacing the margin-based params of their old position.
                FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams( buttonWidth, buttonHeight, Gravity.CENTER);
                //Swap the planets between the two nests
                btn2.removeFromSuperView();
                btn1.removeFromSuperView();
                btn2.setLayoutParams(nlp);
                btn1.setLayoutParams(nlp);
                firstView.addPlanet(btn2);
                secondView.addPlanet(btn1);

                //Restore UI
                btn1.setAlpha(1);
                btn2.setAlpha(1);
                viewContainer.removeView(dummyLayer1);
                viewContainer.removeView(dummyLayer2);
                // The dict is emptied here, so nothing can read the swap data after this point.
                dictF.clear();

                // Check the board for matches
                handleMatches(false);

            }

            @Override public void onAnimationCancel(Animator p1) { }

            @Override public void onAnimationRepeat(Animator p1) { }

        });

        mAnimatorSet.start();
    }

    /**
     * Slides btn1 from nest1 toward nest2 along Y only, then hands the dict to showMagicReveal.
     */
    private void slideMeOver(final HashMap dict) {
        final HashMap btnDict = dict;
        final Planet btn1 = (Planet)dict.get("btn1");
        Planet planet1 = (Planet)dict.get("btn2");
        PlanetNestView nest2 = (PlanetNestView)dict.get("secondView");
        PlanetNestView nest1 = (PlanetNestView)dict.get("firstView");
        Integer integer = (Integer)dict.get("direction");
        int direction = integer.intValue();

        final long duration = 140; //shorter for drop animation
        int[] relativePos = CommonUtility.relativeLocation(nest1, viewContainer);
        // This is nest1's own params object, moved to nest1's position in viewContainer. Both the
        // glow and btn1 are then added with it, so they start exactly over nest1.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)nest1.getLayoutParams();
        lp.leftMargin = relativePos[0];
        lp.topMargin = relativePos[1];

        // btn1 has to leave nest1 before it can be re-added to viewContainer.
        nest1.removeView(btn1);
        //Add whiteLayers to base view
        final ImageView whiteLayer = CommonUtility.createImageView(this, btn1, "backglow");
        whiteLayer.setTag("whiteCircle");
        viewContainer.addView(whiteLayer, lp);
        viewContainer.addView(btn1, lp);

        int[] position = CommonUtility.relativeLocation (nest1, viewContainer);
        int[] newposition = CommonUtility.relativeLocation (nest2, viewContainer);

        int deltaX = newposition[0] - position[0];
        int deltaY = newposition[1] - position[1];

        //add animations to set
        AnimatorSet s = new AnimatorSet();
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY);
        ObjectAnimator animator =  ObjectAnimator.ofPropertyValuesHolder(btn1, translateY, PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f)); //begin greying animation
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(whiteLayer, PropertyValuesHolder.ofFloat(View.SCALE_X, .5f), PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f), PropertyValuesHolder.ofFloat(View.ALPHA, 0.f));
        final ImageView myWhiteLayer = whiteLayer;
        //Plays the slide, then the glow fade
        s.play(animator.setDuration(duration)).before(scaleDown.setDuration(duration));
        s.setInterpolator(new AnticipateOvershootInterpolator());
        Animator.AnimatorListener animListener  = new Animator.AnimatorListener(){
            @Override public void onAnimationStart(Animator p1) { myWhiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null); }

            @Override public void onAnimationEnd(Animator p1) {
                //dont forget to disable hardware layer at the end of animation
                myWhiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                viewContainer.removeView(myWhiteLayer);
                // At this point btn1's parent is viewContainer, where it was added above.
                ViewGroup parent = (ViewGroup)btn1.getParent();
                parent.removeView(btn1);
                myWhiteLayer.clearAnimation();
                btn1.clearAnimation();
                btn1.removeFromSuperView();
                // btn1 is left invisible, and showMagicReveal takes over from here. Any exception
                // it throws is swallowed.
                btn1.setAlpha(0);
                //Magic Reveal
                MyApplication.getInstance().getSoundManager().playSound(R.raw.move);
                try {
                    showMagicReveal(btnDict);
                }
                catch (Exception e) { }
            }

            @Override public void onAnimationCancel(Animator p1) {
                //dont forget to disable hardware layer at the end of animation
                myWhiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override public void onAnimationRepeat(Animator p1) { }

        };
        s.addListener(animListener);
        s.start();

    }

    //Work out the new value of the second planet
    private String newPlanetsValue(HashMap animDict) {
        Planet btn1 = (Planet)animDict.get("btn1");
        Planet btn2 = (Planet)animDict.get("btn2");
        int direction = (Integer)animDict.get("direction");
        int newValue;

        //A "Key" special gets a random tile value
        if(btn1.specialType(true).equals("Key") || btn2.specialType(true).equals("Key")) {
            // randomTileName must return an integer string, or parseInt throws.
            newValue = Integer.parseInt(randomTileName());
            String newValString = String.format(java.util.Locale.US,"%d", newValue);
            return newValString;
        }

        //A "Tony" special gets a random tile value too
        if(btn1.specialType(true).equals("Tony") || btn2.specialType(true).equals("Tony")) {
            newValue = Integer.parseInt(randomTileName());
            String newValString = String.format(java.util.Locale.US,"%d", newValue);
            return newValString;
        }

        //process non-special numbers
        String btn1Title = btn1.getName();
        // Names must be integer strings here. An empty name, as used for image planets in
        // prepareSwap, makes parseInt throw.
        int btn1Val = Integer.parseInt(btn1Title);
        String btn2Title = btn2.getName();
        int btn2Val = Integer.parseInt(btn2Title);

        // add or subtract
        if(direction == 8) {
            newValue = btn2Val+btn1Val;
        }
        else {
            newValue = btn2Val - btn1Val; //subtraction
        }

        String newValString = String.format(java.util.Locale.US,"%d", newValue);
        return newValString;
    }


    //Reveal number with a twinkle of the eye!
    private void showNewnumber(final HashMap animDict, final ImageView whiteGlow) {
        Planet btn2 = (Planet)animDict.get("btn2");
        final long singleDuration = 200;
        int delay = 10;

        PlanetNestView riddleView    = btn2.superview();
        //Bring to front
        whiteGlow.setAlpha(0.1f);
        whiteGlow.bringToFront();

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(whiteGlow, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f), PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        animator2.setDuration(singleDuration);
        animator2.setStartDelay(delay);

        //add final animator
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator2);
        animatorSet.addListener( new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator p1) {
                whiteGlow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator p1) {
                whiteGlow.setLayerType(View.LAYER_TYPE_NONE, null);
                whiteGlow.clearAnimation();
                whiteGlow.bringToFront();
                //execute the nowReveal after final animation ends
                try {
                    // Any exception from the reveal is swallowed, so the chain can stop silently
                    // here.
                    nowReveal(animDict, whiteGlow);
                }
                catch (Exception e) { }
            }

            @Override public void onAnimationCancel(Animator p1) { whiteGlow.setLayerType(View.LAYER_TYPE_NONE, null);}

            @Override public void onAnimationRepeat(Animator p1) {}

        });

        animatorSet.start();
    }

    /**
     * Sets btn2's new value, reveals it through a copy, and then either continues a match chain or
     * starts the empty-nest search.
     */
    private void nowReveal(final HashMap animDict, final ImageView whiteGlow) {
        Planet btn2 = (Planet)animDict.get("btn2");
        PlanetNestView riddleView    = btn2.superview();

        //Animation complete, set the value to the second TextView
        String newValString = newPlanetsValue(animDict);
        int direction = 0;
        // When the dict has no direction it defaults to 0 and takes the else branch below.
        if(animDict.containsKey("direction")) {
            direction = (Integer)animDict.get("direction");
        }

        ArrayList<String> specialTags = new ArrayList<>( );

        String combinedTags = TextUtils.join("", specialTags);

        // The real planet takes the new value but stays hidden. A text copy inside its nest is
        // used for the reveal.
        btn2.revealNewNumber(newValString, "1");
        btn2.setAlpha(0);
        final TextView btn2Copy  = CommonUtility.createTextView(this, btn2, newValString);
        riddleView.addView(btn2Copy);

        //Bring whiteGlow to front
        whiteGlow.bringToFront();
        final Planet btn2F = btn2;

        revealBackSlowly(riddleView, btn2Copy, whiteGlow, new CompletionHandler() {
            @Override
            public void execute(Object... objects) {
                // The real planet shows again only after the slow reveal completes.
                _revealInProcess = false;
                btn2F.setAlpha(1);
                if (animDict.containsKey("direction") && (((Integer) animDict.get("direction")).intValue() == 4)) {
                    // finish here only when no new matches are found
                    if (!handleMatches(true)) {
                        _stillAnimating = false;
                        animDict.clear();
                        ColorGameActivity.this.dispatchAfterDelay(0f, new Runnable() {
                            @Override
                            public void run() {
                                //wait and then start the find empty nests magic
                                ColorGameActivity.this.findEmptyNests();
                            }
                        });
                    }
                } else {
                    _stillAnimating = false;
                    animDict.clear();
                    ColorGameActivity.this.dispatchAfterDelay(0f, new Runnable() {
                        @Override
                        public void run() {
                            //wait and then start the find empty nests magic
                            ColorGameActivity.this.findEmptyNests();
                        }
                    });
                }
            }
        });
    }

}
