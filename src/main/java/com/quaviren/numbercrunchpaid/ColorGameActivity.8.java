package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.ReverseInterpolator;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Runs the falling-tile phase of the colour game: finds gaps, pulls planets down column by column
 * with animated copies, and fills from above with new tiles.
 */
public class ColorGameActivity extends BaseActivity {
    private int blockWidth, blockHeight;
    private int buttonWidth, buttonHeight;
    private int tileWidth, tileHeight;
    private boolean cancelledPressed = false;
    private ArrayList<String> _fallingChipsArray;
    private HashMap _chipsMoved;
    private FrameLayout viewContainer, mainView;
    /**
     * Holds at most one column at a time, since slideDownAnimation waits until it is empty before
     * adding one.
     */
    private HashMap _colAnimationProcessing;
    /**
     * Columns with a fall in progress, keyed by the column as a String.
     */
    private HashMap processCols;
    private boolean _initializing;
    /**
     * Above 0, findEmptyNests keeps deferring its scan.
     */
    private int _animationInAction = 0;



    /**
     * Collects the nests in the given row from the container's children; other views never match.
     */
    public List allNestMatchingRow(final int row) {
        final ArrayList<View> subviews = allSubViews(viewContainer);

        Predicate sameRow = new Predicate() {
            public boolean apply(Object obj) {
                if (obj instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) obj;
                    if (nest.row == row) {
                        return true;
                    }
                }
                return false;
            }
        };
        ArrayList<PlanetNestView> matchedNestTiles = (ArrayList<PlanetNestView>) Utils.filter(subviews, sameRow);
        return matchedNestTiles;
    }

    /**
     * Scans every column, then every row, through changeTriplets; returns true if any line
     * changed.
     */
    public boolean removeNumberAlign(boolean initial) {
        boolean found = false;
        ArrayList<View> subviews = allSubViews(viewContainer);

        for (int i = 0; i < tileWidth; i++) {
            List<PlanetNestView> matchedNestTiles = allNestMatchingCol(i);
            if (changeTriplets(matchedNestTiles, false))
                found = true;
        }
        for (int i = 0; i < tileHeight; i++) {
            List<PlanetNestView> matchedNestTiles = allNestMatchingRow(i);
            if (changeTriplets(matchedNestTiles, true))
                found = true;
        }

        return found;
    }

    public void removeAllTriplets() {
        // Repeats whole passes until one finds nothing; ends only once changeTriplets returns
        // false for every row and column.
        while (removeNumberAlign(true)) { }
    }

    public void deleteFaltuLayers() {
        ArrayList<View> fallenViews = new ArrayList<View>();

        int count = viewContainer.getChildCount();
        // walk backwards so removing a child does not skip the next one
        for (int i = count - 1; i >= 0; i--) {
            View subView = (View) viewContainer.getChildAt(i);
            if (!(subView instanceof PlanetNestView)) {
                viewContainer.removeView(subView);
            }
        }
    }

    /**
     * Rescans the board for nests that have a planet right above them and none of their own, and
     * starts a fall for each affected column; with no gaps left it either finishes setup or moves
     * on to checkFlowerDown.
     */
    public void findEmptyNests() {
        if (cancelledPressed)
            return;

        // While any animation is running, the scan is deferred and retried instead of reading a
        // board that is still moving.
        if (_animationInAction > 0) {
            dispatchAfterDelay(0.01, new Runnable() {
                @Override
                public void run() {
                    findEmptyNests();
                }
            });
        } else {

            // Removes leftover falling copies first, so the scan below sees only nests among the
            // container's direct children.
            deleteFaltuLayers();

            Predicate<View> predicateEmpty = new Predicate<View>() {
                public boolean apply(View nv) {
                    PlanetNestView nest = (PlanetNestView) nv;
                    boolean include = false;
                    if (nest instanceof PlanetNestView) {
                        // Row 0 has no nest above it, so it is never counted as a gap.
                        if (nest.row > 0) {
                            PlanetNestView upparKaNest = getPlanet(nest.row - 1, nest.col);
                            if (upparKaNest.getPlanet() != null && nest.getPlanet() == null) {
                                include = true;
                            }
                        }
                    }
                    return include;
                }
            };

            // find all emptyChips
            // find the highest emptyChip row in each column
            // find all chips in that column with number lesser then that
            // set the animation for those chips to fall

            ArrayList<View> subviews = allSubViews(viewContainer);
            final ArrayList<View> emptyNests = (ArrayList<View>) Utils.filter(subviews, predicateEmpty);

            if (emptyNests.size() < 1) {
                // During setup, all existing triplets are cleared before afterInitialSlide runs.
                if (this._initializing) {
                    removeAllTriplets();
                    this.afterInitialSlide();
                } else {
                    this.checkFlowerDown();
                }
            } else {

                for (int i = 0; i < tileWidth; i++) {
                    final int col = i;
                    ArrayList<View> tilesOfCol = filterList(emptyNests, col);

                    if (tilesOfCol.size() >= 1) {
                        final Integer maxrow = ListUtility.maxRow((List) tilesOfCol);

                        HashMap dictionary = new HashMap<String, Integer>() {{
                            put("col", col);
                            put("row", maxrow);
                        }};
                    }
                }

                if (_colAnimationProcessing == null) {
                    _colAnimationProcessing = new HashMap();
                }

                for (Integer col = 0; col < tileWidth; col++) {
                    // A column already in processCols still has a fall running; starting another
                    // would animate it twice.
                    if (processCols.containsKey(col.toString())) {
                        // this column is already being processed
                        continue;
                    }
                    ArrayList<View> tilesOfCol = filterList(emptyNests, col);

                    if (tilesOfCol.size() >= 1) {
                        final Integer maxrow = ListUtility.maxRow((List) tilesOfCol);
                        final int column = col;

                        final HashMap dictionary = new HashMap<String, Integer>() {{
                            put("col", column);
                            put("row", maxrow);
                        }};

                        // The key is the column as a String, the value is the lowest gap row;
                        // animSliding removes it when the column is done.
                        processCols.put(col.toString(), maxrow);
                        slideDownAnimation(dictionary);
                    }
                }
            }
        }
    }
    /**
     * Runs one column's fall at a time: while _colAnimationProcessing holds any column, the call
     * re-posts itself with zero delay, so columns queue behind each other on the main looper
     * instead of animating together.
     */
    private void slideDownAnimation(final HashMap<String, Integer> dict) {
        final Integer col = dict.get("col");
        // One is added so the filter below (row < this value) also takes in the empty nest itself,
        // not just the nests above it.
        final int row = dict.get("row") + 1;


        if (!_colAnimationProcessing.isEmpty()) {

            mainView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    slideDownAnimation(dict);
                }
            }, 0);

        } else {
            _colAnimationProcessing.put(String.valueOf(col), col);

            if (processCols.containsKey(col.toString())) {
                Predicate pTo = new Predicate() {
                    @Override
                    public boolean apply(Object o) {
                        if (o instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) o;
                            if (col == nest.col && nest.row < row) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                List unsortedfallingTiles = Utils.filter(allSubViews(viewContainer), pTo);
                List sortedTiles = sort((List<PlanetNestView>)unsortedfallingTiles);
                List<PlanetNestView> fallingTiles1 = new ArrayList();

                boolean topNonPlanetTilefound = false;

                // Nests before the first one holding a planet, in sort order, are dropped; from
                // that nest on every nest is kept, empty or not.
                for (int i = 0; i < sortedTiles.size(); i++) {
                    PlanetNestView nest = (PlanetNestView) sortedTiles.get(i);
                    if (topNonPlanetTilefound) {
                        fallingTiles1.add(nest);
                    } else {
                        if (nest.getPlanet() != null) {
                            fallingTiles1.add(nest);
                            topNonPlanetTilefound = true;
                        }
                    }
                }

                List fallingTiles = sort(fallingTiles1);

                final Integer tileCount =  fallingTiles.size();
                final HashMap newDict = new HashMap(dict);
                // animSliding walks fallingTiles from this last index down to 0 and treats a
                // counter below 0 as the end of the column.
                newDict.put("counter", tileCount - 1);
                newDict.put("fallingTiles", fallingTiles);
                _chipsMoved.put("falling", fallingTiles);

                mainView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animSliding(newDict);
                    }
                }, 0);

            }

        }
    }

    /**
     * Adds nests to newFallings from the bottom up; with no special nest it stops and returns
     * false at the first empty nest, otherwise it routes around the special nest through a
     * neighbour from findNext and continues up that neighbour's column recursively.
     */
    private boolean rebuildFallingTiles(List fallingTiles, List newFallings , int col) {
        boolean result = false;

        Integer treasureIndex = getTreasureIndex(fallingTiles);

        if (treasureIndex == -1) {
            for (Integer i=fallingTiles.size()-1; i >=0; i--) {
                PlanetNestView nest = (PlanetNestView)fallingTiles.get(i);
                if (nest.getPlanet() == null) {
                    return result;
                }
                newFallings.add(nest);
            }

        } else {
            Integer tileCount = fallingTiles.size();
            Integer firstIndex;
            List unsortedfallingTiles = null;

            if (treasureIndex == fallingTiles.size() - 1) {
                firstIndex = 0;
            }

            for (Integer i=fallingTiles.size()-1; i >=0; i--) {
                final PlanetNestView nest = (PlanetNestView)fallingTiles.get(i);
                if (i > treasureIndex) {
                    newFallings.add(nest);
                } else if (i == treasureIndex) {
                    final PlanetNestView next = findNext(nest, newFallings);

                    if (next == null) {
                        return result;
                    }

                    newFallings.add(next);

                    final Predicate xP = new Predicate() {
                        @Override
                        public boolean apply(Object o) {
                            if (o instanceof PlanetNestView) {
                                PlanetNestView xn = (PlanetNestView) o;
                                if (xn.col == next.col && xn.row < nest.row) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    };

                    unsortedfallingTiles = Utils.filter(allSubViews(viewContainer), xP);
                    fallingTiles = sort((List<PlanetNestView>) unsortedfallingTiles);

                    if (next.col != col && nest.col != next.col) { // when nest.col == next.col meaning moving in the same column
                        if(processCols.containsKey(next.col)) {
                            processCols.remove(next.col);
                        }
                    }

                    boolean isOK = rebuildFallingTiles(fallingTiles, newFallings, col);
                    if (!isOK) {
                        return result;
                    }
                }
            }
        }

        return true;


    }

    /**
     * True for an empty nest, a planet of type "0", or one of the five special types; a null nest
     * reaches the final false.
     */
    private boolean isObstructionType(PlanetNestView nest) {
        boolean result = true;

        if (nest instanceof PlanetNestView) {
            Planet p = nest.getPlanet();
            if (p == null || p.myType.equals("0") ||
                    nest.specialType(true).equals("Treasure") ||
                    nest.specialType(true).equals("Stone") ||
                    nest.specialType(true).equals("Frozen") ||
                    nest.specialType(true).equals("Cannon") ||
                    nest.specialType(true).equals("Broadway")) {
                return result;
            }
        }
        return false;
    }

    private PlanetNestView findNext(PlanetNestView nest, List newFalling) {
        PlanetNestView next;

        int right = 1;
        int left = 0;
        int i = 0;

        next = getPlanet(nest.row, nest.col + right);

        // Search order, with row r and column c: (r, c+1), (r, c-1), then one row lower (r+1,
        // c+1), (r+1, c-1), (r+1, c+1) again, then widening by one on each failed step: (r+1,
        // c-2), (r+1, c+3), (r+1, c-4) and so on.
        while (next == null || isObstructionType(next)) {

            right = right * -1;

            next = getPlanet(nest.row + left, nest.col + right);

            if (next == null || isObstructionType(next)) {
                left = 1;

                if (i > 2) {
                    if (right < 0) {
                        right--;
                    } else {
                        right++;
                    }
                }
            }

            // Gives up with null once the sideways offset passes tileWidth, which keeps the loop
            // finite.
            if (Math.abs(right) > tileWidth) {
                next = null;
                break;
            }

            // A candidate already taken for another fall is dropped; the null keeps the loop
            // searching.
            if (newFalling.contains(next)) {
                next = null;
            }

            i++;
        }
        return next;

    }

    private Integer getTreasureIndex(List fallingTiles) {
        Predicate predicateTreasure = new Predicate() {
            public boolean apply(Object xx) {
                boolean result = true;
                if (xx instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) xx;
                    if (nest.specialType(true).equals("Treasure") ||
                            nest.specialType(true).equals("Stone") ||
                            nest.specialType(true).equals("Frozen") ||
                            nest.specialType(true).equals("Cannon") ||
                            nest.specialType(true).equals("Broadway")) {
                        return result;
                    }
                }
                return false;
            }
        };

        List treasures = Utils.filter(fallingTiles, predicateTreasure);
        Integer index = -1;

        if (treasures.size() > 0) {
            // The index is a position in _fallingChipsArray, not in fallingTiles; -1 when no
            // special nest is present.
            index = _fallingChipsArray.indexOf(treasures.get(treasures.size() - 1));
        }

        return index;
    }
    private void animSliding(HashMap dict) {

        try {
            final HashMap newDict = new HashMap(dict);
            List fallingTiles = (List) newDict.get("fallingTiles");
            final PlanetNestView view1 = (PlanetNestView) fallingTiles.get(0);

            int j = (Integer) newDict.get("counter");
            final int k;
            Integer mycol;

            // all tiles of this column are done
            if (j < 0) {
                Integer thiscol = (Integer)newDict.get("col");
                mycol = (Integer) newDict.get("col");

                if(this.processCols.containsKey(mycol.toString())) {
                    processCols.remove(mycol.toString());
                }

                if (_colAnimationProcessing != null)
                    _colAnimationProcessing.remove(String.valueOf((Integer) newDict.get("col")));

                if (processCols.keySet().size() == 0) {
                    dispatchAfterDelay(0.02, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });
                }

            } else {
                final PlanetNestView firstView = (PlanetNestView)fallingTiles.get(j);

                // A fixed nest neither receives nor gives a planet; it is skipped and the next
                // index is tried.
                if (weArefixed(firstView)) {
                    newDict.put("counter", --j);
                    dispatchAfterDelay(0.01, new Runnable() {
                        @Override
                        public void run() {
                            animSliding(newDict);
                        }
                    });
                } else {
                    PlanetNestView secondView = null;

                    // find secondNonEmpty under firstView so it can fall
                    Planet btn1 = null;

                    int i = 1;
                    int[] newPosition = {0, 0};
                    // find the left-top position where the new chip will be created

                    mycol = (Integer)newDict.get("col");

                    // Only columns still listed in processCols animate; a column dropped from it
                    // gets no further steps from here on.
                    if (processCols.containsKey(mycol.toString())) {

                        if (firstView.row > 0) {
                            if (j > 0) {
                                secondView = (PlanetNestView) fallingTiles.get(j - i);  // the nest above firstView

                                // Walks upward past fixed nests; secondView stays null when the
                                // walk passes row 0.
                                while (weArefixed(secondView)) {
                                    secondView = null;

                                    i++;
                                    if (firstView.row - i < 0) {
                                        break;
                                    }
                                    secondView = (PlanetNestView) fallingTiles.get(j - i);

                                }

                                btn1 = secondView.getPlanet();

                                // Keeps climbing while the source is empty or of type "0"; once it
                                // passes the top row, a newly generated tile for this column is
                                // used and its start point is set above the board.
                                if (btn1 == null || btn1.myType.equals("0")) {
                                    while (btn1 == null || btn1.myType.equals("0")) {
                                        i++;
                                        if (firstView.row - i < 0) {
                                            btn1 = generateNewTile(firstView.col);
                                            int[] newPosition1 = {0, 0};

                                            if (secondView == null) {
                                                FrameLayout.LayoutParams point = (FrameLayout.LayoutParams) firstView.getLayoutParams();
                                                newPosition1 = CommonUtility.relativeLocation(
                                                        new int[] {point.leftMargin, - blockHeight/2},
                                                        (ViewGroup)firstView.getParent());
                                            } else {
                                                newPosition1 = CommonUtility.relativeLocation(secondView, viewContainer);
                                            }

                                            newPosition = new int[2];
                                            newPosition[0] = newPosition1[0];
                                            // The generated tile starts blockWidth above the found
                                            // point, that is, one block higher, so it falls in
                                            // from outside.
                                            newPosition[1] = newPosition1[1] - blockWidth;
                                            break;
                                        }

                                        if (j >= i) {

                                            secondView = (PlanetNestView) fallingTiles.get(j - i);

                                            while (weArefixed(secondView)) {
                                                secondView = null;

                                                i++;
                                                if (firstView.row - i < 0) {
                                                    break;
                                                }
                                                secondView = (PlanetNestView) fallingTiles.get(j - i);
                                            }

                                            btn1 = secondView.getPlanet();
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }

                            // set center for animation
                            if (newPosition[0] == 0) {
                                if (secondView == null) {
                                    FrameLayout.LayoutParams point = (FrameLayout.LayoutParams) firstView.getLayoutParams();
                                    newPosition[0] = point.leftMargin;
                                    newPosition[1] = - blockHeight/2;
                                } else {
                                    newPosition = CommonUtility.relativeLocation(secondView, viewContainer);
                                }

                                if (btn1 != null) {
                                    // The planet is detached from its source nest here; it is
                                    // added to the target nest only when the fall ends.
                                    btn1.removeFromSuperView();
                                }
                            }
                        }

                        // Nothing to pull down into this nest, so the walk moves on to the next
                        // index.
                        if (btn1 == null) {
                            newDict.put("counter", j - 1);
                            mainView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    animSliding(newDict);
                                }
                            }, 0);
                        } else {
                            changeIfSame(firstView, btn1);

                            // to be able to work both with image as well as text

                            View dummyLayer1;
                            if (btn1.getName().length() > 0) {
                                dummyLayer1 = CommonUtility.createTextView(this, btn1, btn1.getName());
                            } else {
                                String imageName = CommonUtility.getAnimalImage(getButCode());
                                dummyLayer1 = CommonUtility.createImageView(this, btn1, imageName);
                            }

                            // The real planet stays hidden while a copy (text or image) makes the
                            // visible fall; both share the same layout params.
                            btn1.setAlpha(0);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                            lp.topMargin = newPosition[1];
                            lp.leftMargin = newPosition[0];
                            // FrameLayout treats -1 as unspecified gravity, so the margins alone
                            // set the start position.
                            lp.gravity = -1;
                            btn1.setLayoutParams(lp);
                            dummyLayer1.setLayoutParams(lp);

                            viewContainer.addView(dummyLayer1);

                            // Code to animate using Animation.
                            int[] afterPosition = CommonUtility.relativeLocation(firstView, viewContainer);

                            int deltaX = afterPosition[0] - newPosition[0];
                            int deltaY = afterPosition[1] - newPosition[1];

                            final Planet newbtn1 = btn1;
                            k = j;

                            final View dummyLayer = dummyLayer1;
                            animateFall3(deltaX, deltaY, dummyLayer1, new CompletionHandler() {
                                public void execute(Object... parms) {
                                    dummyLayer.clearAnimation();

                                    FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(
                                            buttonWidth,
                                            buttonHeight, Gravity.CENTER);

                                    newbtn1.setLayoutParams(nlp);
                                    // Once the copy lands, the real planet is centred in the
                                    // target nest at button size and shown again.
                                    firstView.addView(newbtn1);

                                    newbtn1.setAlpha(1);

                                    viewContainer.removeView(dummyLayer);

                                    // Each landed tile schedules the next index, so the tiles of a
                                    // column fall one after another, never together.
                                    newDict.put("counter", k - 1);

                                    MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);

                                    mainView.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            animSliding(newDict);
                                        }
                                    }, 0);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Rotation (20 ms, repeated 5 times, reversing) and a 100 ms move run as one set; the move is
     * kept at its end position until the completion clears it.
     */
    private void animateFall2(final int deltaX, final int deltaY, final View dummyLayer, final CompletionHandler completion) {
        AnimationSet anim = new AnimationSet(true);

        float fromDegrees = (float)Math.random() * 20;
        float toDegrees = (float) Math.random() * -20;

        RotateAnimation animation3 =
                new RotateAnimation((float) Math.random() * 20, (float) Math.random() * -20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation3.setDuration(20L);
        animation3.setRepeatCount(5);
        animation3.setRepeatMode(Animation.REVERSE);
        animation3.setFillAfter(false);


        anim.addAnimation(animation3);


        TranslateAnimation trans1 = new TranslateAnimation(0, deltaX, 0, deltaY);
        trans1.setDuration(100L);
        trans1.setFillAfter(true);
        anim.addAnimation(trans1);

        anim.addAnimation(animation3);

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Hardware layer only for the length of the fall; it is reset when the animation
                // ends.
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null) {
                    completion.execute();
                }
            }
        });

        dummyLayer.startAnimation(anim);
    }

    private void animateFall1(final int deltaX, final int deltaY, final View dummyLayer, final CompletionHandler completion) {
        AnimatorSet mSwingFallAnimator = new AnimatorSet();
        int ROTATION_DEGREES = 20;
        Random mRandom = new Random();
        int ROTATION_TIME_PER_SIDE = 20;

        int wobbleX = ROTATION_DEGREES * (mRandom.nextInt(5) - 1);
        int wobbleY = ROTATION_DEGREES * (mRandom.nextInt(5) - 1);

        ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();

        //Animation of falling movements
        ObjectAnimator translateAnimatorY = ObjectAnimator.ofFloat(dummyLayer,
                View.TRANSLATION_Y,
                new float[]{deltaY }
        );
        translateAnimatorY.setDuration(100);

        ObjectAnimator translateAnimatorX = ObjectAnimator.ofFloat(dummyLayer,
                View.TRANSLATION_X,
                new float[]{deltaX}
        );
        translateAnimatorX.setDuration(100);
        arrayListObjectAnimators.add(translateAnimatorY);
        arrayListObjectAnimators.add(translateAnimatorX);

        // Add rotation
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(dummyLayer,
                View.ROTATION,
                new float[]{(float) (mRandom.nextInt(3) - 1) * -ROTATION_DEGREES, (float) (mRandom.nextInt(3) - 1) * ROTATION_DEGREES}
        );
        rotateAnimator.setDuration(ROTATION_TIME_PER_SIDE);
        rotateAnimator.setInterpolator(new ReverseInterpolator());
        // Six runs of 20 ms make the rotation last about 120 ms, longer than the 100 ms move, so
        // the end callback waits for the rotation.
        rotateAnimator.setRepeatCount(5);
        arrayListObjectAnimators.add(rotateAnimator);

        ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);

        AnimatorSet slidingAnimatorSet = new AnimatorSet();

        int durationSteps = deltaY / 100;

        mSwingFallAnimator.playTogether(objectAnimators);

        mSwingFallAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null) {
                    completion.execute();
                }
            }

            // A cancelled fall resets the layer but never calls completion, so the chain of falls
            // stops there.
            @Override
            public void onAnimationCancel(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        mSwingFallAnimator.start();
    }


    // completion to facilitate async Working
    public interface CompletionHandler {
        /**
         * The fall animations call this with no arguments once they end.
         */
        public void execute(Object... args);
    }
}
