package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.qwerjk.better_text.MagicTextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.PlistReader;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rb.popview.PopField;

public class ColorGameActivity extends BaseActivity {


    /**
     * Callers get a variable number of arguments, and revealBackSlowly passes none.
     */
    public interface CompletionHandler {
        public void execute(Object... parms);
    }

    private FrameLayout mainView;
    private FrameLayout viewContainer;
    private CountAnimationTextView lblScore;

    private boolean refreshStarted = false;
    /**
     * On xlarge, this makes adjustTextSize scale by the width ratio.
     */
    boolean patch9 = false;

    private Map<String, String> _levelDictionary;
    private PopField mPopField;

    /**
     * Counts breaks whose last scored value was odd.
     */
    private int oddAligment = 0;

    private boolean _initializing;
    private boolean _revealInProcess;
    private int _totalScore;
    private int _moveScore = 0;
    private boolean _stillAnimating = false;
    private int _stepCount = 35;
    private int _targetMove;
    private boolean _enableSwap;
    private int _swapCount;
    private int _chipdrop = 0;
    private int _dropCount = 3;

    private void breakAndThenFind(HashMap animDict) {
        if (animDict.containsKey("blastPlanets")) {
            List planets = (List) animDict.get("blastPlanets");
            setMyAnimationInAction(1);
        } else {
            if (!handleMatches(false)) {
                _stillAnimating = false;
                dispatchAfterDelay(0, new Runnable() {
                    @Override
                    public void run() {
                        findEmptyNests();
                    }
                });
            }
        }
    }

    /**
     * If the first two type "1" nests share a row, that row is returned, otherwise a column. With
     * no type "1" nest, column 0 is returned.
     */
    private List containingRowCol(List batch) {
        boolean row = true;
        Predicate<View> myPredicate = new Predicate<View>() {
            public boolean apply(View view) {
                PlanetNestView nest = (PlanetNestView) view;
                return nest.myType.equals("1");
            }
        };
        final List list = Utils.filter(batch, myPredicate);
        if (list.size() > 1 && ((PlanetNestView) list.get(0)).row == ((PlanetNestView) list.get(1)).row)
            row = false;

        int col = 0;
        int row1 = 0;
        if (list.size() > 0) {
            col = ((PlanetNestView) list.get(0)).col;
            row1 = ((PlanetNestView) list.get(0)).row;
        }

        return row ? getButtonColView(col, null) : getButtonRowView(row1, null);
    }

    private List getButtonColView(final int colIndex, List batch) {
        List tiles = null;
        if (batch == null) {
            tiles = allSubViews(viewContainer);
        } else {
            tiles = new ArrayList(batch);
        }
        Predicate<View> myPredicate = new Predicate<View>() {
            public boolean apply(View view) {
                if (view instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) view;
                    return ((!nest.myType.equals("0")) && (nest.col == colIndex));
                } else {
                    return false;
                }

            }
        };


        final List tiles1 = Utils.filter(tiles, myPredicate);
        return sort(tiles1);
    }

    /**
     * Collects both diagonals through each nest: row + col matches the anti-diagonal and row - col
     * the main one. Example: a nest at (2,3) adds (1,4), (3,2), (1,2) and (3,4). The HashSet drops
     * overlaps, so the result order is not fixed.
     */
    private List findDiagnolPlanets(List array) {
        HashSet surrondings = new HashSet();
        int i = 0;
        for (Object nest1 : array) {
            PlanetNestView nest = (PlanetNestView) nest1;
            int row = nest.row;
            int col = nest.col;
            final int diff = row - col;
            final int add = row + col;
            Predicate<View> myPredicate = new Predicate<View>() {
                public boolean apply(View view) {
                    if (view instanceof PlanetNestView) {
                        PlanetNestView self = (PlanetNestView) view;
                        if (!self.myType.equals("0") && (self.row + self.col == add || self.row - self.col == diff))
                            return true;
                        else
                            return false;
                    } else {
                        return false;
                    }

                }
            };


            final List surrounds = Utils.filter(allSubViews(viewContainer), myPredicate);
            surrondings.addAll(surrounds);
            i++;

        }


        return new ArrayList(surrondings);
    }

    private List getButtonRowView(final int rowIndex, List batch) {
        List tiles = null;
        if (batch == null) {
            tiles = allSubViews(viewContainer);
        } else {
            tiles = new ArrayList(batch);
        }

        Predicate<View> myPredicate = new Predicate<View>() {
            public boolean apply(View view) {
                if (view instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) view;
                    return ((!nest.myType.equals("0")) && (nest.row == rowIndex));
                } else {
                    return false;
                }
            }
        };


        final List tiles1 = Utils.filter(tiles, myPredicate);
        return sort(tiles1);
    }

    /**
     * Type picks which nests break: 1 gives a full row or column, 2 the surrounding nests (always
     * with animtype 4), 3 both diagonals, and anything else breaks batch1 as given. Animtypes 1
     * and 10 score without the explosion animation.
     */
    private void breakTheChips(int type, List batch1, int animtype, List rings, List alignedBatch) {

        List batch = null;
        switch (type) {
            case 1: {
                batch = containingRowCol(batch1);
                break;
            }
            case 2: {
                batch = findSurroundingPlanets(batch1);
                animtype = 4;
                break;
            }
            case 3: {
                batch = findDiagnolPlanets(batch1);
                break;
            }
            default: {
                batch = batch1;
                break;
            }
        }

        prepareBeforBreaking(batch, animtype);

        switch (animtype) {
            case 1:
            case 10:
                break;
            default:
                try {

                    simpleXplosionAnimation(batch, 0, alignedBatch);
                } catch (Exception e) {
                }


        }
    }

    private void simpleXplosionAnimation(List batch, int stonebreak, List alignedBatch) {

        // Play sound.
        MyApplication.getInstance().getSoundManager().playSound(R.raw.break1);

        if (batch.size() == 0)
            return;

        List<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();

        int batchSize = batch.size();
        for (int i = 0; i < batch.size(); i++) {


            PlanetNestView nest = (PlanetNestView) batch.get(i);
            Planet btn1 = nest.getPlanet();
            TextView dummyLayer = CommonUtility.createTextView(this, nest, btn1.getName());

            dummyLayer.setTag("dummyLayer");
            viewContainer.addView(dummyLayer);
            // The real planet is hidden and detached at once. From here only the tagged copy is
            // seen, and it shrinks and fades over 600 ms.
            btn1.setAlpha(0);
            btn1.removeFromSuperView();
            arrayListObjectAnimators.addAll(Arrays
                            .asList(
                                    ObjectAnimator.ofFloat(dummyLayer, View.SCALE_X, 1, 0),
                                    ObjectAnimator.ofFloat(dummyLayer, View.SCALE_Y, 1, 0),
                                    ObjectAnimator.ofFloat(dummyLayer, View.ALPHA, 1, 0)

                            )
            );
        }



        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(600);
        ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);

        mAnimatorSet.playTogether(objectAnimators);
        mAnimatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        mAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Copies are found by tag across the whole container, so this also touches copies
                // from any other explosion still on screen.
                List<TextView> views = CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer");

                for(View view : views){
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {

                List<TextView> views = CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer");

                for(View view : views){
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                    viewContainer.removeView(view);
                }
                decrementAnimationInAction();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                List<TextView> views = CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer");

                for(View view : views){
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });



        mAnimatorSet.start();
    }

    /**
     * The values are read here, before the explosion detaches each planet from its nest, because
     * the score is added 0.1 seconds later, when the nests no longer hold them.
     */
    private void prepareBeforBreaking(final List batch, int animtype) {
        final List valueTiles = ListUtility.nestValues(batch);

        // Removing objects from UI is done by the animation's completion listener.
        dispatchAfterDelay(0.1f, new Runnable() {
            @Override
            public void run() {
                addScore(batch, valueTiles);
            }
        });

    }

    /**
     * Blank values are skipped. Score is their sum, while parity and colour come from the last
     * non-blank value. Example: "3", "", "5" gives score 8, shown as "80" in the colour for 5, and
     * counts as odd.
     */
    private void addScore(List batch, List<String> valueTiles) {
        int score = 0;
        String chipname = "4";
        int matchedValue = 0;
        for (String val : valueTiles) {
            if (!val.trim().equals("")) {
                matchedValue = Integer.parseInt(val);
                score += Integer.parseInt(val);
                chipname = val;
            }

        }

        // In Java -3 % 2 is -1, so only positive odd values raise the odd count.
        if (matchedValue % 2 == 1) {
            oddAligment++;

            // The flag stops the push from repeating once the count has passed the limit.
            if (oddAligment > PlayConstants.ACHIVEMENT_ODD && !AccomplishmentsOutbox.getInstance().mOddMasterAchievement) {
                AccomplishmentsOutbox.getInstance().mOddMasterAchievement = true;
                GoogleManager.getInstance().pushAccomplishments();
            }

        }


        if (score != 0) {
            final String scoreString = score * 10 + "";
            final double[] center = CommonUtility.centerOfNests(batch, mainView);
            final String mychipname = chipname;
            dispatchAfterDelay(0, new Runnable() {
                @Override
                public void run() {
                    showAnimatedScore(scoreString, center, Integer.parseInt(mychipname));
                }
            });
        }
    }

    private void showAnimatedScore(final String message, final double[] center, int number) {

        int pColor;
        switch (number) {
            case 1:
                pColor = Color.argb(255, 233, 191, 79);
                break;
            case 2:
                pColor = Color.argb(255, 222, 201, 112);
                break;
            case 3:
                pColor = Color.argb(255, 188, 198, 155);
                break;
            case 4:
                pColor = Color.argb(255, 165, 195, 198);
                break;
            case 5:
                pColor = Color.argb(255, 161, 187, 211);
                break;
            case 6:
                pColor = Color.argb(255, 180, 166, 199);
                break;
            case 7:
                pColor = Color.argb(255, 209, 149, 163);
                break;
            case 8:
                pColor = Color.argb(255, 235, 129, 127);
                break;
            case 9:
                pColor = Color.argb(255, 248, 115, 102);
                break;
            // Values outside 1 to 9 use the colour for 9.
            default:
                pColor = Color.argb(255, 248, 115, 102);
                break;
        }

        //Score label.
        int height = 200;
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            height = height * 2;
        }

        final MagicTextView view = new MagicTextView(this);
        // Gravity -1 makes the margins place the top-left corner of the label at the batch centre.
        // Height is 200, or 400 on xlarge.
        final FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, height);
        viewLp.gravity = -1;
        viewLp.topMargin = (int) center[1];
        viewLp.leftMargin = (int) center[0];
        view.setLayoutParams(viewLp);
        view.setText(message);
        view.addInnerShadow(0, -1f, 0f, Color.WHITE);
        view.addOuterShadow(0, -1f, 0f, Color.WHITE);
        view.setStroke(2, Color.WHITE);

        int textSize = 36;


        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            textSize = textSize * 2;
        }

        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        // Example: 36 with a height ratio of 1.5 gives 54. The fraction is truncated.
        textSize = (int) ((double) textSize * hr);


        mainView.addView(view);
        view.setTextSize(textSize);
        view.setTextColor(pColor);

        view.setTypeface(FontManager.getDimboFont());


        // Set the animation properties
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.05f, 1f, 0.05f, 1f);
        scaleAnimation.setDuration(850);


        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);

                AnimationHelper.fadeSlowly(view);
                // The message must hold digits only, because it is read back as the points to add.
                // Totals change when the 850 ms scale ends, not when the label appears.
                int add = Integer.parseInt(message);
                int oldScore = _totalScore;
                int newScore = oldScore + add;
                _moveScore += add;
                _totalScore = newScore;

                setScoreCounter(newScore, oldScore, add);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.setAnimation(scaleAnimation);
        // Run the animation
        scaleAnimation.start();
    }

    /**
     * getTextSize returns pixels, so the new size is set in pixels to avoid a second unit
     * conversion. Example: 30 px with a ratio of 1.2 gives 36 px. On xlarge with patch9 set, the
     * width ratio is used in place of the height ratio.
     */
    protected void adjustTextSize(View mytext) {
        if (mytext instanceof TextView) {
            double hr = MyApplication.getInstance().HEIGHT_RATIO();
            float fontPixelSize = ((TextView) mytext).getTextSize();
            float newSize = (float) ((double) fontPixelSize * hr);


            if (MyApplication.getInstance().getSizeName().equals("xlarge")) {

                double wr = MyApplication.getInstance().WIDTH_RATIO();

                if (patch9)
                    newSize = (float) ((double) fontPixelSize * wr);

            }


            ((TextView) mytext).setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
    }


    /**
     * Each call replaces the listener and counts from the old score to the new one over 2.5
     * seconds. A refresh in progress cancels the count at its start, and initializing resets the
     * label to "0" at its end.
     */
    private synchronized void setScoreCounter(final int newScore, final int oldScore, final int add) {


        lblScore.setCountAnimationListener(new CountAnimationTextView.CountAnimationListener() {
            @Override
            public void onAnimationStart(Object animatedValue) {
                if (refreshStarted) {
                    lblScore.cancelAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Object animatedValue) {
                if (_initializing) {
                    lblScore.setText("0");
                }
            }
        });

        lblScore.setAnimationDuration(2500).
                countAnimation(oldScore, newScore);

    }

    /**
     * The glow grows to 1.3 and 0.7 alpha while the copy fades out, all in 100 ms. Both views
     * leave the nest before completion runs.
     */
    private void revealBackSlowly(final PlanetNestView riddle, final View btnCopy, final View whiteLayer, final CompletionHandler completion) {

        final ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.7f));

        final ObjectAnimator btnCopyAnimator = ObjectAnimator.ofPropertyValuesHolder(btnCopy,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f));

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator2).with(btnCopyAnimator);
        animatorSet.setDuration(100);

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                btnCopy.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // On Android a cancel also reaches onAnimationEnd, so the views are still removed and
            // completion still runs.
            @Override
            public void onAnimationEnd(Animator animation) {
                btnCopy.setLayerType(View.LAYER_TYPE_NONE, null);
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);

                whiteLayer.clearAnimation();
                btnCopy.clearAnimation();
                riddle.removeView(whiteLayer);
                riddle.removeView(btnCopy);
                if (completion != null) {
                    completion.execute();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                btnCopy.setLayerType(View.LAYER_TYPE_NONE, null);
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        animatorSet.start();
    }

    private void showNewMagicReveal(final HashMap dict) {

        Planet btn2 = (Planet) dict.get("btn2");
        PlanetNestView riddleView = btn2.superview();

        String newValString = newPlanetsValue(dict);

        int reveldirection = -1;
        if (dict.containsKey("direction")) {
            reveldirection = (Integer) dict.get("direction");
        }

        List newArry = new ArrayList();

        // The copy of the old number sits over the nest in container coordinates, so the planet
        // can switch to its new value underneath before the copy pops.
        TextView btnOldCopy = CommonUtility.createTextView(this, btn2, btn2.getName());
        int newPosition[] = CommonUtility.relativeLocation(riddleView, viewContainer);
        FrameLayout.LayoutParams copyFrame = (FrameLayout.LayoutParams) btnOldCopy.getLayoutParams();
        copyFrame.gravity = -1;
        copyFrame.leftMargin = newPosition[0];
        copyFrame.topMargin = newPosition[1];
        btnOldCopy.setLayoutParams(copyFrame);
        viewContainer.addView(btnOldCopy);
        btn2.revealNewNumber(newValString, "1");
        mPopField.popView(btnOldCopy, new PopField.PCompletionHandler() {

            @Override
            public void execute(Object... parms) {
                _revealInProcess = false;
                btn2.setAlpha(1);
                // Only direction 4 looks for new matches after a reveal. If none are found, or for
                // any other direction, the board goes on to refill empty nests.
                if (dict.containsKey("direction") && (Integer) dict.get("direction") == 4) {

                    boolean test = handleMatches(true);
                    if (!test) {
                        _stillAnimating = false;
                        // The dict is cleared before the refill is queued.
                        dict.clear();
                        dispatchAfterDelay(0, new Runnable() {
                            @Override
                            public void run() {
                                findEmptyNests();
                            }
                        });
                    }

                } else {
                    _stillAnimating = false;
                    dict.clear();
                    dispatchAfterDelay(0, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });
                }
            }
        });

    }

    private void showMagicReveal(final HashMap dict) {

        Planet btn2 = (Planet) dict.get("btn2");
        final PlanetNestView riddleView = btn2.superview();
        final ImageView whiteGlowLayer = CommonUtility.createImageView(this, btn2, "backglow");

        whiteGlowLayer.setTag("white");

        // The glow starts at 1% scale, so it grows out of the centre of the nest.
        whiteGlowLayer.setScaleX(0.01f);
        whiteGlowLayer.setScaleY(0.01f);

        riddleView.addView(whiteGlowLayer);
        showNewnumber(dict, whiteGlowLayer);
    }

    /**
     * Directions above 3 cannot use "?" or Beer planets. A Broadway can never be swapped with a
     * plain planet or a Tony.
     */
    private boolean inValidMove(Planet btn1, Planet btn2, int direction) {
        return (direction > 3 &&
                (btn1.getName().equals("?") || btn2.getName().equals("?")))
                ||
                (direction > 3 &&
                        (btn1.specialType(true).equals("Beer") || btn2.specialType(true).equals("Beer")))
                ||
                (btn1.specialType(true).equals("Broadway") && (btn2.specialType(true) == null ||
                        btn2.specialType(true).equals("Tony")))

                ||
                (btn2.specialType(true).equals("Broadway") && (btn1.specialType(true) == null ||
                        btn1.specialType(true).equals("Tony")));

    }

    /**
     * Returns 1 by default and for Stone or Cannon, 2 for Treasure when only btn1 is a 9, 3 for a
     * Jail and Key pair in either order, and 0 for other cases, including Broadway with Tony.
     */
    private int isSpecialMove(Planet btn1, Planet btn2, int direction)
    {
        int myreturn = 1;

        if (btn2.specialType(true).equals("Treasure")) {
            if (!btn2.getName().equals("9") && btn1.getName().equals("9")) {
                myreturn = 2;
            }
        } else if (btn2.specialType(true).equals("Broadway")) {
            if (btn1.specialType(true).equals("Tony"))
                myreturn = 0;
        } else if (btn2.specialType(true).equals("Stone") || btn2.specialType(true).equals("Cannon")) {
            // Stone and cannon keep the default result.
        } else if (btn2.specialType(true).equals("Jail") || btn1.specialType(true).equals("Jail")) {
            if (btn2.specialType(true).equals("Jail")) {
                if (btn1.specialType(true).equals("Key"))
                    return 3;
            } else if (btn2.specialType(true).equals("Key")) {
                return 3;
            }

            myreturn = 0;
        } else if (btn1.specialType(true).equals("?") && (btn2.specialType(true).equals("?"))) {
            myreturn = 0;
        } else {
            myreturn = 0;
        }


        return myreturn;
    }

    /**
     * Directions below 4 return 0 and direction 8 is addition. Every other direction is
     * subtraction. Besides 1 and 2, -2 means a sum over MAXADDNUMBER or a difference below 1, and
     * -1 means a subtraction with a non-positive value.
     */
    private int checkMovement(Planet btn1, Planet btn2, int direction) {
        int bonusmove = -2;// 0 = automatic valid.  1 = addition, 2= subtration.


        if (direction < 4) {
            bonusmove = 0;

        } else if (direction == 8) {
            // for addition only.

            if (btn1.getIntName() > 0 && btn2.getIntName() > 0) {
                int upValue = btn1.getIntName();
                int downValue = btn2.getIntName();
                if (upValue + downValue > Constants.MAXADDNUMBER) {
                    return bonusmove;
                }
            }

            // Non-positive values skip the limit check and still count as an addition.
            bonusmove = 1;

        } else {
            // for subtraction.
            if (btn1.getIntName() > 0 && btn2.getIntName() > 0) {


                // The second planet is the minuend. Example: btn2 7 minus btn1 3 is 4, which gives
                // 2, while 3 minus 7 keeps -2.
                int upValue = btn2.getIntName();
                int downValue = btn1.getIntName();

                if (upValue - downValue >= 1)
                    bonusmove = 2;

            } else {
                bonusmove = -1;
            }
        }


        return bonusmove;
    }




    /**
     * The exact Key/Jail and Tony-then-Broadway pairs must be tested before the single-side
     * checks, or those checks would catch them and return true. Broadway-then-Tony is not among
     * the pairs, so it returns true.
     */
    public boolean onlyHorizontal(Planet btn1, Planet btn2) {
        boolean bool = false; // not-specified
        if (btn1.specialType(true).equals("Key") && btn2.specialType(true).equals("Jail"))
            bool = false;
        else if (btn1.specialType(true).equals("Jail") && btn2.specialType(true).equals("Key"))
            bool = false;
        else if (btn1.specialType(true).equals("Tony") && btn2.specialType(true).equals("Broadway"))
            bool = false;
        else if (btn1.specialType(true).equals("Key") || btn2.specialType(true).equals("Key"))
            bool = true;
        else if (btn1.specialType(true).equals("Jail") || btn2.specialType(true).equals("Jail"))
            bool = true;
        else if (btn1.specialType(true).equals("Tony") || btn2.specialType(true).equals("Tony"))
            bool = true;

        return bool;
    }


    /**
     * Level values override the defaults of 10 moves, 25 swaps and a step count of 35. Each value
     * must parse as an integer, or parseInt throws. _levelDictionary must not be null.
     */
    public void setMovesSwaps() {
        _targetMove = 10;
        _stepCount = 35;
        if (PlistReader.getValue(_levelDictionary, "moves") != null) {
            _targetMove = Integer.parseInt(PlistReader.getValue(_levelDictionary, "moves"));
        }

        _swapCount = 25;
        _enableSwap = true;
        if (_levelDictionary.containsKey("swaps")) {
            _swapCount = Integer.parseInt(PlistReader.getValue(_levelDictionary, "swaps"));
        }

        if (_levelDictionary.containsKey("stepcount")) {
            _stepCount = Integer.parseInt(PlistReader.getValue(_levelDictionary, "stepcount"));
        }

        // Any positive chip drop count lowers the drop count to 2, otherwise it stays 3.
        if (_levelDictionary.containsKey("chipdrops")) {
            _chipdrop = Integer.parseInt(PlistReader.getValue(_levelDictionary, "chipdrops"));
            if (_chipdrop > 0)
                _dropCount = 2;
            else
                _dropCount = 3;
        } else {
            _dropCount = 3;
        }


    }


}
