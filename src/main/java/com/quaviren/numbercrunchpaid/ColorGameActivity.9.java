package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.mopub.mobileads.MoPubView;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AdHelperManager;
import com.quaviren.managers.AnalyticsEventLogger;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorGameActivity extends BaseActivity {

    public boolean viewEnabled;
    private FrameLayout viewContainer;

    private FrameLayout topView;
    private FrameLayout viewGridOuter;
    private FrameLayout viewGrid;
    private FrameLayout viewMeter;
    private ImageButton btnRefresh;
    private ImageView jarCap;
    private ImageView butterflyJar;
    private AutoResizeTextView lblButterflyScore;
    private TextView lblButterflyBest;

    private FrameLayout mainView;

    private boolean movingToGO = false;

    private Bitmap _gameSnapShot;
    private boolean _initializing;
    private boolean _gameStarted;

    private boolean _readyToPlay;

    private int myLevel;
    private MoPubView moPubView;

    private int _autoAligment = 0;
    private int _moveScore = 0;

    private int _swipeFromColumn = 0;

    private boolean _gameCompleted;

    private boolean _teachingStep;
    private boolean _slidingDone;
    private boolean _killingFlower;
    private boolean _popAlignStep;
    private int totalUsedMoves;
    private int _totalScore;

    private ArrayList<String[]> displayArray;
    private boolean _targetCompleted = false;

    private boolean _finishingStarted;

    private boolean _noRedistribute;
    private boolean cancelledPressed = false;

    public boolean closingStarted = false;

    /**
     * On the refresh-purchases broadcast, ads are removed and powers redrawn. displayGameOver
     * unregisters it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (intent.getAction().equals("com.quaviren.numbercrunch.refreshPurchases")) {
                stopAds();
                displayPowers();
            }
        }
    };

    /**
     * Callback run when an animation finishes; the callers shown pass no arguments.
     */
    public interface CompletionHandler {

        public void execute(Object... parms);
    }

    /**
     * Rotation and both translations run together. The hardware layer is dropped on both end and
     * cancel, but completion runs only on a normal end.
     */
    private void animateFall3(int deltaX, int deltaY, final View dummyLayer, final CompletionHandler completion) {
        final AnimatorSet mAnimatorSet = new AnimatorSet();
        final Random mRandom = new Random();
        ArrayList<ValueAnimator> arrayListObjectAnimators = new ArrayList<ValueAnimator>();

        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 1);
        rotateAnimator.setDuration(PlayConstants.FALL_DURATION);
        rotateAnimator.setInterpolator(new OvershootInterpolator());

        final int[] rotation = new int[1];
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            boolean clockwise = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long CurrentPlayTime = animation.getCurrentPlayTime();
                if (CurrentPlayTime <= animation.getDuration()) {
                    float percentComplete = animation.getAnimatedFraction();
                    // The step is 40, 80 or 120 degrees. The first frame flips clockwise to true
                    // and sets the negated start value, 0; from then on every frame takes the
                    // first branch and sets -40, -80 or -120.
                    int deltaR = (mRandom.nextInt(3) + 1) * 40;

                    if (clockwise) {
                        deltaR *= -1;
                        rotation[0] = deltaR;
                    } else {
                        clockwise = !clockwise;
                        deltaR = rotation[0] * -1;
                    }
                    dummyLayer.setRotation(deltaR);
                }
            }
        });
        arrayListObjectAnimators.add(rotateAnimator);
        // A single value animates from the view's current translation to deltaY.
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(dummyLayer, "translationY", deltaY));
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(dummyLayer, "translationX", deltaX));

        ValueAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ValueAnimator[arrayListObjectAnimators.size()]);

        mAnimatorSet.playTogether(objectAnimators);
        mAnimatorSet.setDuration (PlayConstants.FALL_DURATION);
        Interpolator mInterpolator = new LinearInterpolator();
        // Setting the interpolator on the set applies it to every child, so the rotation runs
        // linearly, not with the OvershootInterpolator given above; setDuration likewise overrides
        // each child's duration with FALL_DURATION.
        mAnimatorSet.setInterpolator(mInterpolator);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        mAnimatorSet.start();
    }

    /**
     * Only runs while the board is initializing and never for the blank " " tile. It compares the
     * new tile with nests exactly two rows away in the same column and two columns away in the
     * same row, not the ones in between.
     */
    private void changeIfSame(PlanetNestView nest, Planet p) {
        if (_initializing && !p.getName().equals(" ")) {
            final int row = nest.row;
            final int col = nest.col;
            Predicate colFilter = new Predicate() {
                @Override
                public boolean apply(Object obj) {

                    if (obj instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) obj;
                        List rows = Arrays.asList(row-2, row+2);
                        boolean result = (rows.contains(nest.row) && nest.col == col);
                        return result;
                    } else {
                        return false;
                    }
                }
            };
            List colNests = (List) Utils.filter(allSubNests(viewContainer), colFilter);
            int mycolIndex = colNests.indexOf(nest);
            List<String> colValue = ListUtility.nestValues(colNests);
            colValue.set(mycolIndex, p.getName());

            Predicate rowFilter = new Predicate() {
                @Override
                public boolean apply(Object obj) {

                    if (obj instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) obj;
                        List cols = Arrays.asList(col - 2, col + 2);
                        boolean result = (cols.contains(nest.col) && nest.row == row);
                        return result;
                    } else {
                        return false;
                    }
                }
            };
            List rowNests = (List) Utils.filter(allSubNests(viewContainer), rowFilter);
            List<String> rowValue = ListUtility.nestValues(rowNests);
            int myrowIndex = rowNests.indexOf(nest);
            rowValue.set(myrowIndex, p.getName());
            List<List<String>> allValues = new ArrayList<List<String>>(Arrays.asList(colValue, rowValue));

            for (List<String> values : allValues) {
                String joined = TextUtils.join("", values);
                // three or more equal digits in a row
                String pattern = "(\\d)\\1{2,}";
                Pattern regex = Pattern.compile(pattern);
                Matcher matcher = regex.matcher(joined);
                if (matcher.find()) {
                    String newName = randomTileName();
                    // Rerolls until randomTileName gives something other than p.getMap(). The
                    // column and the row are each checked, so a tile can be rerolled twice.
                    while (newName.equals(p.getMap())) {
                        newName = randomTileName();
                    }
                    p.setNewNumber(newName);
                }
            }
        };
    }

    /**
     * 4 when specialTags contains "4", otherwise 0.
     */
    private int checkNestType(PlanetNestView nest) {
        if (nest.specialTags.contains("4")) {
            return 4;
        }
        return 0;
    }

    /**
     * displayArray is indexed by row first, then by column.
     */
    private String displayAtRow(int _row, int _col) {
        return displayArray.get(_row)[_col];
    }

    private String displayAt(PlanetNestView view) {
        return displayAtRow(view.row, view.col);
    }

    /**
     * Checks only accumulate, so their order does not matter. Ring, "?", Tony and any special nest
     * count as fixed only while initializing.
     */
    private boolean weArefixed(PlanetNestView nest) {
        boolean fixed = false;

        if (checkNestType(nest) == 4) {
            fixed = true;
        }
        if (displayAt(nest).equals("0")) {
            fixed = true;
        }

        if (nest.specialType(true).equals("Broadway")) {
            fixed = true;
        }

        if (nest.specialType(true).equals("Treasure")) {
            fixed = true;
        }

        if (nest.specialType(true).equals("Stone")) {
            fixed = true;
        }

        if (nest.specialType(true).equals("Cannon")) {
            fixed = true;
        }

        if (_initializing) {
            if (nest.specialType(true).endsWith("ring")) {
                fixed = true;
            }
            if (nest.getPlanet().getName().equals("?")) {
                fixed = true;
            }
            if (nest.specialType(true).equals("Tony")) {
                fixed = true;
            }
            if (nest.isSpecial(true)) {
                fixed = true;
            }
        }

        return fixed;
    }

    /**
     * Highest row index among nests in this column whose myType is "1".
     */
    private int bottomRow(final int col) {
        Predicate bottomFilter = new Predicate() {
            @Override
            public boolean apply(Object obj) {
                if (obj instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) obj;
                    if (nest.col == col && nest.myType.equals("1")) {
                        return true;
                    }
                }

                return false;
            }
        };
        List<PlanetNestView> bottom = (List<PlanetNestView>) Utils.filter(allSubViews(viewContainer), bottomFilter);
        int maxrow = ListUtility.maxRow(bottom);
        return maxrow;
    }

    /**
     * Collects nests holding a Beer, Tony, Key or Jail planet that sit on the bottom row of their
     * column, are not in a Frozen nest and are not "?". bottomRow rescans all views for each
     * candidate nest.
     */
    private List isThereFlowerMove() {
        Predicate flowerFilter = new Predicate() {
            @Override
            public boolean apply(Object obj) {
                boolean result = false;
                if (obj instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) obj;
                    Planet planet = nest.getPlanet();

                    if (planet != null && !nest.getPlanet().getName().equals("?")) {
                        if (planet.specialType(false).equals("Beer")) {
                            if (nest.specialType(true).equals("Frozen")) {
                                return result;
                            }
                            if (nest.row == bottomRow(nest.col)) {
                                return true;
                            }
                        }
                        if ((planet.specialType(false).equals("Tony") || planet.specialType(false).equals("Key") || planet.specialType(false).equals("Jail")) && (!nest.specialType(true).equals("Frozen")) && nest.row == bottomRow(nest.col)) {
                            result = true;
                        }
                    }
                }
                return result;
            }
        };
        List flowers1 = Utils.filter(allSubViews(viewContainer), flowerFilter);
        return (flowers1);
    }

    /**
     * Skipped while a kill is in progress. With no flower to remove it goes on to match handling;
     * otherwise it removes them, and any exception from that is swallowed.
     */
    public void checkFlowerDown() {

        if (!_killingFlower) {
            List flowers = isThereFlowerMove();
            if (flowers.size() < 1) {
                if (checkTargetReached()) {
                    _targetCompleted = true;
                }
                handleMatches(false);
            } else {
                try {
                    _killingFlower = true;
                    killFlowerTiles(flowers);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * _killingFlower is cleared as soon as a non-empty list arrives, before any catch animation
     * ends, so checkFlowerDown can run again meanwhile. Only nests tagged M or R that are not
     * Frozen are animated.
     */
    private void killFlowerTiles(List<PlanetNestView> array) {
        boolean runFindEmpty = false;

        if (array.size() > 0) {
            _killingFlower = false;
            for (PlanetNestView nest : array) {
                String code = nest.getTagValue();
                if ((code.equals("M") || code.equals("R")) && !nest.specialType(false).equals("Frozen")) {
                    runFindEmpty = true;
                    View targetView = butterflyJar;
                    int butterflyCode = Integer.parseInt(lblButterflyScore.getText().toString());
                    try {
                        // butterflyCode is the count before this catch. Each finished catch adds
                        // one to the score label and then queues findEmptyNests, unless closing
                        // has started.
                        nest.animateCatchAnimal(this, butterflyCode, targetView, jarCap, new PlanetNestView.CompletionHandler() {
                            @Override
                            public void execute(Object... parms) {
                                if (!closingStarted) {
                                    updateButterfly();
                                    dispatchAfterDelay(0, new Runnable() {
                                        @Override
                                        public void run() {
                                            findEmptyNests();
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
            if (!runFindEmpty) {
                if (runFindEmpty) {
                    dispatchAfterDelay(0, new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    });
                }
            }
        }
    }

    /**
     * The label text is the butterfly count, so it must stay a plain integer or parseInt throws.
     * For example, "3" becomes "4".
     */
    private void updateButterfly() {
        String oldStatus = lblButterflyScore.getText().toString();
        Integer oldCount = Integer.parseInt(oldStatus);

        lblButterflyScore.setVisibility(View.VISIBLE);
        lblButterflyScore.bringToFront();

        int newCount = oldCount + 1;
        lblButterflyScore.setText(String.valueOf(newCount));
    }

    private void afterInitialSlide() {
        _initializing = false;
        _slidingDone = true;
        _readyToPlay = false;

        startBasedOnMessages();
    }

    /**
     * On the first pass it shows the align popup. continueAfterPopupAlignMessage sets
     * _popAlignStep and calls back in, which reaches the branch that starts play.
     */
    private void startBasedOnMessages() {
        _teachingStep = true;
        if (!_popAlignStep) {
            popupAlignMessage();
        } else {
            _popAlignStep = true;
            _readyToPlay = true;
            _gameStarted = true;

            setHintPreference();
            nextUserTurn(true);
        }
    }

    /**
     * Always returns true; the message text is empty and the result flag false.
     */
    private boolean popupAlignMessage() {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.windowinout);

        Bundle bundle = new Bundle();
        bundle.putString("message", "");
        bundle.putBoolean("result", false);
        Fragment next = new MessageFragment();
        ActivityHelper.loadMyFragment(this, bundle, next, ActivityConstants.PopupWindowMessage, false);

        return true;
    }

    public void continueAfterPopupAlignMessage() {
        _popAlignStep = true;
        startBasedOnMessages();
    }

    /**
     * _finishingStarted makes this run once per game. The music follows the butterfly count
     * against Constants.butterflymilestone, not isWin.
     */
    private void gameFinished(boolean isWin) {
        if (!_finishingStarted) {
            _finishingStarted = true;

            int numButterfly = Integer.parseInt(lblButterflyScore.getText().toString());
            MusicManager.pause();
            if (numButterfly >= Constants.butterflymilestone) {
                movingToGO = true;
                MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.win, true);
            } else {
                movingToGO = true;
                MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.levelfailed, true);
            }

            stopAds();
            viewEnabled = false;

            // showWinOrLoss reads this "Win" attribute back and casts it to boolean, so it must be
            // set before the panels animate away.
            SessionHelper.setAttribute(isWin, "Win");

            int score = _totalScore;
            // Each achievement flag is set before the push, so each one is pushed at most once.
            // JustMissed needs exactly ACHIVEMENT_7N. The 8-flies range stops below
            // ACHIVEMENT_16N, where the full-jar achievement takes over.
            if (numButterfly == PlayConstants.ACHIVEMENT_7N) {
                if (!AccomplishmentsOutbox.getInstance().mJustMissedAchievement) {
                    AccomplishmentsOutbox.getInstance().mJustMissedAchievement = true;
                    GoogleManager.getInstance().pushAccomplishments();
                }
            }
            if (_totalScore >= PlayConstants.ACHIVEMENT_10K) {
                if (!AccomplishmentsOutbox.getInstance().m10KAchievement) {
                    AccomplishmentsOutbox.getInstance().m10KAchievement = true;
                    GoogleManager.getInstance().pushAccomplishments();
                }
            }
            if (numButterfly >= PlayConstants.ACHIVEMENT_8N && numButterfly < PlayConstants.ACHIVEMENT_16N) {
                if (!AccomplishmentsOutbox.getInstance().m8FliesAchievement) {
                    AccomplishmentsOutbox.getInstance().m8FliesAchievement = true;
                    GoogleManager.getInstance().pushAccomplishments();
                }
            }
            if (numButterfly >= PlayConstants.ACHIVEMENT_16N) {
                if (!AccomplishmentsOutbox.getInstance().mFullJarAchievement) {
                    AccomplishmentsOutbox.getInstance().mFullJarAchievement = true;
                    GoogleManager.getInstance().pushAccomplishments();
                }
            }
            letThemFall(isWin);
        }
    }

    /**
     * Always 3.
     */
    private int calculateStars() {
        return 3;
    }

    /**
     * Both branches save the level's moves, best stats and completion. Best stats are saved only
     * with at least one butterfly and a captured snapshot. The bitmap is recycled after saving, so
     * _gameSnapShot must not be drawn again. Both branches end in keepThePanelsHiddenAnimated, the
     * loss branch by way of moveNext(2).
     */
    private void letThemFall(final boolean isWin) {
        viewEnabled = false;
        if (isWin) {
            int butterflies = Integer.parseInt(lblButterflyScore.getText().toString());
            DBHelper.updateLevelMoves(myLevel, totalUsedMoves, calculateStars(), _totalScore, butterflies);
            FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
            _gameSnapShot = CommonUtility.croppedBitMap(topView, clp.topMargin, clp.leftMargin);
            if (butterflies > 0 && _gameSnapShot != null) {
                DBHelper.updateBestStats(myLevel, totalUsedMoves, _totalScore, butterflies, _gameSnapShot);
            }
            DBHelper.updateLevelCompletion(myLevel);

            if (_gameSnapShot != null) {
                CommonUtility.saveImage(_gameSnapShot, this);
                _gameSnapShot.recycle();
            }
            keepThePanelsHiddenAnimated();
        } else {
            int butterflies = Integer.parseInt(lblButterflyScore.getText().toString());
            FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
            _gameSnapShot = CommonUtility.croppedBitMap(topView, clp.topMargin, clp.leftMargin);

            DBHelper.updateLevelMoves(myLevel, totalUsedMoves, calculateStars(), _totalScore, butterflies);
            if (butterflies > 0 && _gameSnapShot != null) {
                DBHelper.updateBestStats(myLevel, totalUsedMoves, _totalScore, butterflies, _gameSnapShot);
            }

            if (_gameSnapShot != null) {
                CommonUtility.saveImage(_gameSnapShot, this);
                _gameSnapShot.recycle();
            }
            DBHelper.updateLevelCompletion(myLevel);
            moveNext(2);
        }
    }

    /**
     * Only option 2 acts.
     */
    public void moveNext(int option) {
        switch (option) {
            case 2:
                keepThePanelsHiddenAnimated();
                break;
            default:
                break;
        }
    }

    /**
     * Moves each view's translationX to Constants.SCREENWIDTH. Completion runs only when the set
     * ends.
     */
    private void slideMe(List<View> views, final CompletionHandler completion) {
        List<Animator> list1 = new ArrayList<>();
        for (View view : views) {

            ObjectAnimator leftAnim = ObjectAnimator.ofPropertyValuesHolder(view,PropertyValuesHolder.ofFloat(View.TRANSLATION_X, Constants.SCREENWIDTH));
            list1.add(leftAnim);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(list1);
        set.setDuration(PlayConstants.GAMEOVER_SLIDE);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (completion != null) {
                    completion.execute();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Slides the meter down 400 px and the refresh button down 600 px over 300 ms. Only when that
     * ends do the grid views slide away and the result screen follow.
     */
    private void keepThePanelsHiddenAnimated() {
        ArrayList<ValueAnimator> arrayListObjectAnimators = new ArrayList<ValueAnimator>();
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(viewMeter, View.TRANSLATION_Y, 400));
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(btnRefresh, View.TRANSLATION_Y, 600));

        ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(objectAnimators);
        animSetXY.setDuration(300);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                viewMeter.clearAnimation();
                btnRefresh.clearAnimation();

                ArrayList<View> gridView = new ArrayList<>(Arrays.asList((View) viewContainer.getParent(), viewGrid, viewGridOuter));
                slideViews(gridView, false, new CompletionHandler() {
                    @Override
                    public void execute(Object... parms) {

                        // Posting with zero delay runs showWinOrLoss in a later main-thread pass,
                        // after this slide callback has returned.
                        mainView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showWinOrLoss();
                            }
                        }, 0);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSetXY.start();
    }

    /**
     * Both labels are parsed as integers. The dictionary is stored as "GameStatus" for the next
     * screen; analytics gets the values as strings.
     */
    private void showWinOrLoss() {
        boolean won = (boolean)SessionHelper.getAttribute("Win");
        int score = _totalScore;
        Integer oldBestScore = Integer.parseInt(lblButterflyBest.getText().toString());
        int butterflies = Integer.parseInt(lblButterflyScore.getText().toString());

        HashMap dictionary = new HashMap();
        dictionary.put("myLevel", myLevel);
        dictionary.put("score", score);
        dictionary.put("oldBestScore", oldBestScore);
        dictionary.put("butterflies", butterflies);

        HashMap logDictionary = new HashMap();
        logDictionary.put("score", String.valueOf(score));
        logDictionary.put("butterflies", String.valueOf(butterflies));
        AnalyticsEventLogger.getInstance().logAnalyticsEvent("Level_Score", logDictionary);

        SessionHelper.setAttribute(dictionary, "GameStatus");

        displayGameOver(butterflies, dictionary);
    }

    public void stopAds() {
        if (moPubView != null) {
            moPubView.destroy();
        }
    }

    /**
     * closingStarted makes this run once. It also stops pending catch callbacks from touching the
     * board.
     */
    private void displayGameOver(int butterFly, HashMap dictionary) {
        if (!closingStarted) {
            closingStarted = true;
            stopAds();
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            AdHelperManager.getInstance().unRegisterShownDelegate();
            BaseUtility.startNextActivity(this, ActivityConstants.PopupWindowLevelFailed);
        }
    }

    /**
     * Always false, so checkFlowerDown never sets _targetCompleted.
     */
    private boolean checkTargetReached() {
        return false;
    }

    /**
     * Does nothing once cancel was pressed. When turns are re-enabled after the game completes, it
     * finishes the game, using _targetCompleted as the win flag, instead of starting a turn.
     */
    private void nextUserTurn(boolean enable) {
        if (!cancelledPressed) {
            if (enable && _gameCompleted && !_finishingStarted) {
                gameFinished(_targetCompleted);
            } else {
                if (enable) {
                    int nextOption = checkBeforNextTurn();
                    // Option 2 leaves the board disabled and returns before the per-move counters
                    // below are reset.
                    switch (nextOption) {
                        case 2:
                            viewEnabled = false;
                            return;

                        default:
                            break;
                    }
                }
                if (enable) {
                    copyMatrixState();
                }
                viewEnabled = enable;
                if (enable && !_initializing) {
                    resetHintTimer();
                }
                _noRedistribute = false;
                _autoAligment = 0;
                _moveScore = 0;
                // -1 here, while the field starts at 0.
                _swipeFromColumn = -1;

            }
        }
    }
}
