package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.quaviren.models.MatrixState;
import com.quaviren.models.PathView;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.MyStringUtil;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorGameActivity extends BaseActivity {

    private FrameLayout viewContainer;
    private AutoResizeTextView lblButterflyScore;

    private Stack<MatrixState> matrixStates = new Stack<MatrixState>();
    private MatrixState currentState;

    private int _totalScore;

    private int _chipCount = 0;

    private int tileWidth;
    private int tileHeight;

    private boolean _initializing;

    private FrameLayout mainView;

    private boolean _isSwapping = false;

    List<List<PlanetNestView>> _swapsHints = new ArrayList<List<PlanetNestView>>();
    List<List<PlanetNestView>> _movesHints = new ArrayList<List<PlanetNestView>>();
    List<List<PlanetNestView>> _movesPlusHints = new ArrayList<List<PlanetNestView>>();//ALL MOVES WHEN ADDED TOGETHER EQ. SWAP
    List<List<PlanetNestView>> _movesMinusHints = new ArrayList<List<PlanetNestView>>();//ALL MOVES WHEN DIFFERENCE EQ. SWAP


    private List findRowCorner(List<PlanetNestView> array) {
        HashSet surrondings = new HashSet<>();
        List swaps = new ArrayList<>(array);
        boolean radialBReak = false;
        // More than one tile enables the directional filter below. After sorting, the first tile
        // only looks at neighbours to its left, and every later tile only looks to its right.
        if (array.size() > 1) {
            radialBReak = true;
            if (array.get(0).row == array.get(1).row) {
                //these are row mathcing numbers
            }
        }
        int i = 0;
        for (PlanetNestView cellx : (List<PlanetNestView>) sort(array)) {
            final int row = cellx.row;
            final int col = cellx.col;
            final List rowS = Arrays.asList(row - 1, row, row + 1);
            final List colS = Arrays.asList(col - 1, col + 1);
            Predicate<View> p1 = new Predicate<View>() {
                public boolean apply(View view) {
                    PlanetNestView nest = (PlanetNestView) view;
                    // Neighbours must be of type "1", in the rows above, at or below, and in the
                    // columns directly left or right, never the same column.
                    return nest instanceof PlanetNestView && nest.myType.equals("1") && rowS.contains(nest.row) && colS.contains(nest.col);
                }
            };
            Predicate<PlanetNestView> p2 = null;
            if (radialBReak) {
                if (i == 0) {
                    p2 = new Predicate<PlanetNestView>() {
                        public boolean apply(PlanetNestView view) {
                            return view instanceof PlanetNestView && view.col < col;
                        }
                    };
                } else {
                    p2 = new Predicate<PlanetNestView>() {
                        public boolean apply(PlanetNestView view) {
                            return view instanceof PlanetNestView && view.col > col;
                        }
                    };
                }
            }
            Predicate cp = p2 != null ? Predicates.<PlanetNestView>and(p1, p2) : p1;
            List surrounds = Utils.filter(allSubViews(viewContainer), cp);
            if (surrounds.size() > 0) {
                surrondings.add(surrounds);
            }
            i++;
        }

        // surrondings is a set of lists, so equal neighbour lists found from different tiles are
        // kept once.
        return new ArrayList(Arrays.asList(surrondings.toArray()));
    }

    private boolean canMove(PlanetNestView cellx) {
        // Empty nests and the listed special types cannot move.
        return !(cellx.getPlanet() == null || cellx.specialType(true).equals("Frozen") || cellx.specialType(true).equals("Treasure") || cellx.specialType(true).equals("Broadway") || cellx.specialType(true).equals("Stone") || cellx.specialType(true).equals("Cannon"));
    }

    private void findHints() {

        int i = 0;

        // Columns are scanned for runs, middle-tile combos and special hints. Rows are scanned
        // bottom-up and skip the middle-tile combos.
        for (i = 0; i < tileWidth; i++) {

            List matchedNestTiles = allNestMatchingCol(i);
            matchedNestTiles = sort(matchedNestTiles);

            //3 or more in to matche
            findHintsForRow(matchedNestTiles, false);
            findMidHintsForRow(matchedNestTiles, false);
            findSpecialHint(matchedNestTiles, false);
        }

        for (i = tileHeight - 1; i >= 0; i--) {

            List matchedNestTiles = allNestMatchingRow(i);
            matchedNestTiles = sort(matchedNestTiles);

            //3 or more in to matche
            findHintsForRow(matchedNestTiles, true);
            findSpecialHint(matchedNestTiles, true);
        }

        //addition cases are pre-fetched
        _movesHints.addAll(_movesPlusHints);
        _movesHints.addAll(_movesMinusHints);
    }

    private void findSpecialHint(List tileButtons, boolean isROW) {

        List valueTiles = ListUtility.nestValues(tileButtons);
        String string = TextUtils.join("", valueTiles);
        // Digits 1 are rewritten as 0 before matching, so the pattern treats both values as the
        // same symbol.
        string = string.replace("1", "0");

        String pattern;
        if (!isROW)
            pattern = "(\\d)[^\\1]{1,2}\\1";
        else
            pattern = "(\\d)[^\\D\\1]{1,2}\\1";

        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(string);
        int len = string.length();

        if (m.find()) {

            if (!isROW)
                do {

                    findSpecialMidCol(m, tileButtons);

                    // groupCount() is 1 for both patterns, so findSpecialMidCol and
                    // findSpecialMidRow only visit group 0, the whole match, whose offsets index
                    // straight into tileButtons.
                    int s = m.start(0);
                    int e = m.end(0);

                    // The next search starts one character after this match's start, so
                    // overlapping runs are found as well.
                    int index = s + 1;
                    String rstring = string.substring(index);
                    // The remainder is padded back to the full length so offsets in the new
                    // matcher still line up with tileButtons. With len 6 and a match starting at
                    // 2, the search resumes on characters 3 to 5, and a hit there still reports
                    // offsets 3 to 5.
                    rstring = MyStringUtil.padLeft(rstring, len);

                    m = r.matcher(rstring);
                } while (m.find());
            else
                do {

                    findSpecialMidRow(m, tileButtons);

                    int s = m.start(0);
                    int e = m.end(0);

                    int index = s + 1;
                    String rstring = string.substring(index);
                    rstring = MyStringUtil.padLeft(rstring, len);

                    m = r.matcher(rstring);
                } while (m.find());
        }

    }

    private void findSpecialMidCol(Matcher m, List<PlanetNestView> tileButtons) {
        for (int i = 0; i < m.groupCount(); i++) {
            int s = m.start(i);
            int e = m.end(i);

            List<PlanetNestView> matchedTiles = new ArrayList(tileButtons.subList(s, e));

            if (matchedTiles.size() < 3 || matchedTiles.get(0).getPlanet() == null) {
                continue;
            }

            final int matchingNumber = matchedTiles.get(0).getIntValue();
            // A run of four holds the matched end values with two tiles between them. The pair at
            // positions 1 and 2 is always tested. The pair at 2 and 3 is tested only when tile 1
            // already equals the end value. With ends of 5, the middle pair 2 and 3 qualifies by
            // sum, and 8 and 3 qualifies by difference.
            if (matchedTiles.size() == 4) {
                List<List<PlanetNestView>> middle2s = new ArrayList<>();
                middle2s.add(matchedTiles.subList(1, 3));
                if (matchedTiles.get(1).getIntValue() == matchingNumber) {
                    middle2s.add(matchedTiles.subList(2, 4));
                }
                for (List<PlanetNestView> middle2 : middle2s
                        ) {
                    int middle2Sum = ListUtility.sumValue(middle2);
                    // Pairs containing a zero never qualify.
                    if (middle2.get(0).getIntValue() != 0 && middle2.get(1).getIntValue() != 0 && (middle2.get(0).getIntValue() - middle2.get(1).getIntValue() == matchingNumber || middle2Sum == matchingNumber)) {
                        if (middle2Sum == matchingNumber)
                            _movesPlusHints.add(matchedTiles);
                        else
                            _movesPlusHints.add(matchedTiles);
                    }
                }
            } else {
                //SWAP VERTICALE
                final PlanetNestView tobeSwapped = matchedTiles.get(1);
                if (tobeSwapped.getPlanet() == null) {
                    continue;
                }
                // For a run of three, a tile in the same row, one column either side of the middle
                // tile, that carries the end value gives a swap hint.
                final List allC = new ArrayList<Integer>(Arrays.asList(tobeSwapped.col - 1, tobeSwapped.col + 1));

                Predicate<PlanetNestView> p = new Predicate<PlanetNestView>() {
                    public boolean apply(PlanetNestView input) {
                        return input.row == tobeSwapped.row && allC.contains(input.col);
                    }
                };
                List<PlanetNestView> topSides = Utils.filter(allSubNests(viewContainer), p);
                if (topSides.size() > 0) {
                    for (PlanetNestView side : topSides
                            ) {
                        if (side.getPlanet() != null && side.getIntValue() == matchingNumber) {
                            List<PlanetNestView> array = new ArrayList<PlanetNestView>();
                            array.addAll(matchedTiles);
                            array.add(side);
                            _swapsHints.add(array);
                        }
                    }
                }
            }

        }
    }

    private void findSpecialMidRow(Matcher m, List<PlanetNestView> tileButtons) {
        for (int i = 0; i < m.groupCount(); i++) {
            int s = m.start(i);
            int e = m.end(i);

            List<PlanetNestView> matchedTiles = new ArrayList(tileButtons.subList(s, e));

            if (matchedTiles.size() == 3 && matchedTiles.size() != 0 && matchedTiles.get(0).getPlanet() != null) {
                final int matchingNumber = matchedTiles.get(0).getIntValue();
                final PlanetNestView tobeSwapped = matchedTiles.get(1);
                if (tobeSwapped == null || tobeSwapped.getPlanet() == null) {
                    continue;
                }

                //SWAP HORIZONTALLY
                final List allC = new ArrayList<Integer>(Arrays.asList(tobeSwapped.row - 1, tobeSwapped.row + 1));

                Predicate<PlanetNestView> p = new Predicate<PlanetNestView>() {
                    public boolean apply(PlanetNestView input) {
                        return input.col == tobeSwapped.col && allC.contains(input.row);
                    }
                };
                List<PlanetNestView> updowns = Utils.filter(allSubNests(viewContainer), p);
                if (updowns.size() > 0) {
                    for (PlanetNestView side : updowns
                            ) {
                        if (side.getPlanet() == null) {
                            continue;
                        }
                        // sumtop and difftop are set only when the side tile is above tobeSwapped,
                        // and diffbottom only when it is below. The values left at zero never
                        // produce a hint unless matchingNumber is 0. With ends of 5 and a middle
                        // of 2, a 3 above gives sumtop 5, which is a plus hint. With a middle of
                        // 8, a 3 below gives diffbottom 5, which is a minus hint.
                        int sumtop = 0;
                        int difftop = 0;
                        int diffbottom = 0;
                        boolean bot = false;
                        if (side.getIntValue() != 0 && tobeSwapped.getIntValue() != 0) {
                            if (side.row < tobeSwapped.row) {
                                sumtop = side.getIntValue() + tobeSwapped.getIntValue();
                                difftop = side.getIntValue() - tobeSwapped.getIntValue();
                            }
                            PlanetNestView falldown = null;
                            if (side.row > tobeSwapped.row) {
                                bot = true;
                                diffbottom = tobeSwapped.getIntValue() - side.getIntValue();
                                // When the lower tile is subtracted, the tile above tobeSwapped is
                                // also checked. It is only looked up when a row above exists.
                                if (diffbottom > 0 && tobeSwapped.row > 0) {
                                    falldown = getPlanet(tobeSwapped.row - 1, tobeSwapped.col);
                                }
                            }
                            int falldownNum=0;
                            if (falldown != null) {
                                falldownNum = falldown.getIntValue();
                            }
                            if (sumtop == matchingNumber) {
                                List<PlanetNestView> array = new ArrayList<PlanetNestView>();
                                array.addAll(matchedTiles);
                                array.add(side);
                                _movesPlusHints.add(array);
                            }
                            if ((!bot && difftop == matchingNumber) || (diffbottom == matchingNumber)) {
                                List<PlanetNestView> array = new ArrayList<PlanetNestView>();
                                array.addAll(matchedTiles);
                                array.add(side);
                                _movesMinusHints.add(array);
                            }
                            if (bot && diffbottom > 0 && falldownNum == matchingNumber) {
                                List<PlanetNestView> array = new ArrayList<PlanetNestView>();
                                array.addAll(matchedTiles);
                                array.add(falldown);
                                _movesMinusHints.add(array);
                            }
                        }

                    }
                }
            }

        }
    }


    private void findMidComboForCol(Matcher m, List<PlanetNestView> tileButtons) {
        for (int i = 0; i < m.groupCount(); i++) {
            int s = m.start(i);
            int e = m.end(i);

            List<PlanetNestView> matchedTiles = new ArrayList(tileButtons.subList(s, e));

            if (matchedTiles.size() < 3 || matchedTiles.size() == 0 || matchedTiles.get(0).getPlanet() == null) {
                continue;
            }

            final int matchingNumber = matchedTiles.get(0).getIntValue();
            final PlanetNestView tobeSwapped = matchedTiles.get(1);
            if (tobeSwapped == null || tobeSwapped.getPlanet() == null || tobeSwapped.specialType(true).equals("Frozen")) {
                continue;
            }

            final List allCols = new ArrayList<Integer>(Arrays.asList(tobeSwapped.col - 1, tobeSwapped.col + 1));

            Predicate<PlanetNestView> p1 = new Predicate<PlanetNestView>() {
                public boolean apply(PlanetNestView input) {
                    return input.row == tobeSwapped.row && allCols.contains(input.col);
                }
            };
            List<PlanetNestView> bothSides = Utils.filter(allSubNests(viewContainer), p1);
            List<PlanetNestView> matchingSides = ListUtility.matching(bothSides, String.valueOf(matchingNumber));

            List removalCase = new ArrayList();

            // The swap target is the tile in the matched column on the side tile's row. Sides
            // whose target cannot move, or that are Frozen themselves, are dropped, and only the
            // first remaining side becomes a hint.
            int colOfSwap = matchedTiles.get(0).col;
            for (PlanetNestView nest : matchingSides
                    ) {
                int rowOfSwap = nest.row;
                PlanetNestView swapWith = getPlanet(rowOfSwap, colOfSwap);
                if (!canMove(swapWith)) {
                    removalCase.add(nest);
                }
                //Frozen Planets cannot be swaped
                if (nest.specialType(true).equals("Frozen")) {
                    removalCase.add(nest);
                }
            }

            matchingSides.removeAll(removalCase);

            if (matchingSides.size() > 0) {

                List array = new ArrayList<PlanetNestView>();
                array.addAll(matchedTiles);
                array.add(matchingSides.get(0));

                _swapsHints.add(array);

            }
        }
    }

    private void displayAddHint(List<PlanetNestView> batch) {

        Path trackPath = new Path();
        int i = 0;
        for (PlanetNestView remNest : batch
                ) {//add nests remaining around angle
            int[] cPoint = CommonUtility.relativeLocation(remNest, mainView);
            if (i == 0) {
                trackPath.moveTo(cPoint[0], cPoint[1]);
            } else {
                trackPath.lineTo(cPoint[0], cPoint[1]);
            }
            i++;
        }
        animateDrawingLine(trackPath);
    }

    private void displayHint(final List batch) {
        List<Object> rows = ListUtility.valueKeys(batch, "getRow");
        List<Object> cols = ListUtility.valueKeys(batch, "getCol");

        // The most frequent row and the most frequent column in the batch decide which line the
        // hint runs along. The longer of the two is kept fixed, and a tie goes to the row.
        int row = (int) ListUtility.findMaxOccurance(rows);
        int col = (int) ListUtility.findMaxOccurance(cols);

        List rowBatch = getButtonRowView(row, batch);
        List colBatch = getButtonColView(col, batch);
        final boolean HorZ;
        List fixedBatch;
        if (colBatch.size() > rowBatch.size()) {
            HorZ = false;
            fixedBatch = colBatch;
        } else {
            HorZ = true;
            fixedBatch = rowBatch;
        }
        final List list = fixedBatch;

        Predicate<PlanetNestView> interset = new Predicate<PlanetNestView>() {
            public boolean apply(PlanetNestView input) {
                return !list.contains(input);
            }
        };

        // Tiles off the fixed line are the ones to swap in. The path starts at the last of them
        // and then visits the line's tiles, nearest first.
        List<PlanetNestView> swappables = Utils.filter(batch, interset);
        List<PlanetNestView> remains = Utils.filter(batch, Predicates.not(interset));
        PlanetNestView nest = null;
        if (swappables.size() > 0) {
            nest = swappables.get(swappables.size() - 1);
        }
        Path trackPath = new Path();
        if (swappables.size() > 0) {
            int[] cPoint = CommonUtility.relativeCenter(nest, mainView);

            trackPath.moveTo(cPoint[0], cPoint[1]);


            List<PlanetNestView> sortedRems = sortByDistance(remains, nest);

            // With fewer than three tiles on the line, the gap is filled by the cell on the fixed
            // line at the swappable tile's column (or row). It is inserted first, so the path
            // passes through it before the rest.
            if (sortedRems.size() < 3) {
                PlanetNestView missingNest;
                if (HorZ) {
                    int ccol = nest.col;
                    missingNest = getPlanet(row, ccol);
                } else {
                    int crow = nest.row;
                    missingNest = getPlanet(crow, col);
                }
                sortedRems.add(0, missingNest);
            }


            for (PlanetNestView remNest : sortedRems
                    ) {//add nests remaining around angle
                int[] cPoint1 = CommonUtility.relativeCenter(remNest, mainView);
                trackPath.lineTo(cPoint1[0], cPoint1[1]);
            }
        } else {

            List<PlanetNestView> sortedRems = sort(remains);

            int i = 0;
            for (PlanetNestView remNest : sortedRems
                    ) {//add nests remaining around angle
                int[] cPoint = CommonUtility.relativeCenter(remNest, mainView);
                if (i == 0) {
                    trackPath.moveTo(cPoint[0], cPoint[1]);
                } else {
                    trackPath.lineTo(cPoint[0], cPoint[1]);
                }
                i++;
            }
        }

        animateDrawingLine(trackPath);

    }

    private List sortByDistance(List holes, final PlanetNestView nest) {

        // Sorts the given list in place by distance from nest's top corner, nearest first, and
        // returns that same list.
        Collections.sort(holes, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView a, PlanetNestView b) {
                int[] from = nest.getTopCorner();
                int[] ap = a.getTopCorner();
                int[] bp = b.getTopCorner();

                double to1 = CommonUtility.distance(from, ap);
                double to2 = CommonUtility.distance(from, bp);
                boolean t2Greater = (to2 > to1);
                return t2Greater ? -1 : 1;
            }

        });
        return holes;
    }

    private void animateDrawingLine(Path bezier) {

        final PathView view = new PathView(this);
        ViewGroup.LayoutParams lp = mainView.getLayoutParams();
        view.setLayoutParams(lp);

        mainView.addView(view);
        view.setPath(bezier);
        // phase runs from 1 to 0 over 3000 ms. On a cancel, Android also calls onAnimationEnd, so
        // the overlay is removed either way.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "phase", 1.0f, 0.0f);

        anim.setDuration(3000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mainView.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();

    }

    private void copyMatrixState() {
        if (matrixStates == null)
            matrixStates = new Stack<MatrixState>();

        // The previous state is pushed before the new one is built, so the stack never contains
        // currentState. On the first call nothing is pushed.
        if (currentState != null)
            matrixStates.push(currentState);

        String currScore = String.valueOf(_totalScore);
        String currBut = lblButterflyScore.getText().toString();

        currentState = new MatrixState(currScore, currBut, allSubNests(viewContainer));
        currentState.setChipCount(_chipCount);
    }

    public class MyTouchListener implements View.OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            _initializing = false;
            // Returning true consumes the touch. While a swap is running the touch is passed on
            // instead, but any touch still clears _initializing.
            return _isSwapping ? false : true;
        }
    }


    public interface CompletionHandler {
        void execute(Object... params);
    }
}
