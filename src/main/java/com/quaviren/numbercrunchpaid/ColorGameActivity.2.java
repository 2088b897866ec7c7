package com.quaviren.numbercrunchpaid;

import android.animation.AnimatorSet;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.common.base.Predicate;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ColorGameActivity extends BaseActivity {
    private FrameLayout topView;
    private FrameLayout mainView;
    private ImageView jarCap;
    private ImageView butterflyJar;
    private ImageView imgScorebutterfly;
    private FrameLayout viewContainer;
    private FrameLayout viewGridOuter;
    private FrameLayout viewGrid;
    private FrameLayout viewMeter;
    private FrameLayout viewUndo;
    private TextView lblUndo;
    private FrameLayout viewHint;
    private CountAnimationTextView lblScore;
    private AutoResizeTextView lblButterflyScore;
    private TextView lblButterflyBest;
    private TextView lblBestScoreHeading;
    private TextView lblScores;
    private Button btnMenu;
    private ImageButton btnRefresh;
    private ImageButton btnHint;
    private Button btnUndo;
    private TextView promptLabel;
    private FrameLayout promptContainer;
    private HashMap _chipsMoved;
    private boolean _initializing;

    private ArrayList<String[]> typesArray;
    private int _targetMove;
    private boolean _gameCompleted;
    private boolean _revealInProcess;

    private int blockHeight;
    private int blockWidth;
    private int tileHeight;
    private int tileWidth;

    public boolean viewEnabled;
    private float MIN_DISTANCE = 40.0F;
    AnimatorSet mglowAnimatorSet = new AnimatorSet();
    boolean patch9 = false;
    private boolean _isNumberSwapping = false;
    private boolean _stillAnimating = false;
    private int _moveDropped = 0;

    private int swipeFromColumn = -1;
    private int swipeFromRow = -1;

    public void linkViews() {
        topView = (FrameLayout)findViewById(R.id.topView);
        mainView = (FrameLayout)findViewById(R.id.mainView);
        jarCap = (ImageView)findViewById(R.id.jarCap);
        butterflyJar  = (ImageView)findViewById(R.id.butterflyJar);
        viewContainer = (FrameLayout)findViewById(R.id.viewContainer);
        viewGrid = (FrameLayout)findViewById(R.id.viewGrid);
        viewGridOuter = (FrameLayout)findViewById(R.id.viewGridOuter);
        viewMeter = (FrameLayout)findViewById(R.id.viewMeter);

        viewUndo = (FrameLayout)findViewById(R.id.viewUndo);
        lblUndo = (TextView)findViewById(R.id.lblUndo);
        viewHint = (FrameLayout)findViewById(R.id.viewHint);

        lblScores = (TextView)findViewById(R.id.lblScores);

        lblScore = (CountAnimationTextView)findViewById(R.id.lblScore);
        lblBestScoreHeading = (TextView)findViewById(R.id.lblBest);
        lblButterflyScore = (AutoResizeTextView)findViewById(R.id.lblButterflyScore);
        lblButterflyBest = (TextView)findViewById(R.id.lblButterflyBest);
        imgScorebutterfly = (ImageView)findViewById(R.id.imgScorebutterfly);

        // setMagicianHat needs the jar, cap, score label and score image found above. The later
        // calls need the views found after it.
        setMagicianHat();
        btnMenu = (Button)findViewById(R.id.btnMenu);
        lblScore.setText("0");
        lblBestScoreHeading.setText(getString(R.string.best));
        lblButterflyScore.setText("0");

        promptLabel = (TextView)findViewById(R.id.promptLabel);
        promptContainer = (FrameLayout)findViewById(R.id.promptContainer);
        btnUndo = (Button)findViewById(R.id.btnUndo);

        btnHint = (ImageButton)findViewById(R.id.btnHint);
        btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
        setSwiperTouches();

        adjustTextSize(lblScore);
        adjustTextSize(lblScores);
        adjustTextSize(lblBestScoreHeading);
        adjustTextSize(lblButterflyScore);
        adjustTextSize(lblUndo);
        adjustTextSize(promptLabel);
        adjustViewMeterSize(1);
    }

    void setMagicianHat() {
        int butterflynum = 0;
        // Any animal above 0 shows the hat without the cap and uses dark label text. Otherwise the
        // jar is shown, and its colour follows the current score.
        if (AnimalConfig.getInstance().getCurrentANIMAL() > 0) {
            butterflyJar.setImageResource(R.drawable.hat);
            jarCap.setVisibility(View.INVISIBLE);
            lblButterflyScore.setTextColor(Color.rgb(49, 43, 45));
            changeButterflyColor(0);
        } else {
            butterflyJar.setImageResource(R.drawable.jar_01);
            jarCap.setVisibility(View.VISIBLE);
            lblButterflyScore.setTextColor(Color.WHITE);
            // parseInt throws unless the label holds a plain integer. linkViews calls this before
            // it sets the label to "0", so the value comes from the layout text.
            butterflynum = Integer.parseInt(lblButterflyScore.getText().toString());
            changeButterflyColor(butterflynum);
        }
        int lblid = CommonUtility.getAnimalBestImage();
        imgScorebutterfly.setImageResource(lblid);
    }

    // Finds the first nest in the container holding the "Beer" special block.
    private PlanetNestView getButterlyBlock() {
        Predicate predicatebeer = new Predicate() {
            @Override
            public boolean apply(Object o) {
                if (!(o instanceof PlanetNestView)) {
                    return false;
                }
                PlanetNestView nest = (PlanetNestView) o;
                if (nest.specialType(true).equals("Beer")) {
                    return true;
                }
                return false;
            }
        };
        List<PlanetNestView> butterFlies = Utils.filter(allSubViews(viewContainer), predicatebeer);
        // Returns null when no nest holds a "Beer" block.
        return (butterFlies.isEmpty() == false) ? butterFlies.get(0) : null;
    }

    /**
     * Refreshes the header art, then the Beer block's planet if one is on the board.
     */
    public void changeAnimal() {
        setMagicianHat();
        PlanetNestView butterflyBlokc = getButterlyBlock();
        if (butterflyBlokc != null) {
            butterflyBlokc.getPlanet().setAnimal();
        }
    }

    /**
     * The current layout params are scaled in place, so every call multiplies the sizes again.
     */
    void adjustViewMeterSize(double ratio) {
        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        double wr = MyApplication.getInstance().WIDTH_RATIO();
        wr = (wr*ratio);

        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            if (patch9) {
                wr = (double) Constants.SCREENWIDTH / Constants.SCREENHEIGHT;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnRefresh.getLayoutParams();
            }
        }

        int adjustMargin = 0;
        // On narrow width ratios, the undo and hint views are pulled 5 pixels further toward the
        // screen edges.
        if (wr <0.88) {
            adjustMargin =5;
        }


        FrameLayout.LayoutParams topLP = (FrameLayout.LayoutParams)viewMeter.getLayoutParams();
        if (patch9) {
        } else {
            // The meter height is scaled only when patch9 is false, and the button top margin
            // below uses this height.
            topLP.height = (int)(topLP.height * hr);
            viewMeter.setLayoutParams(topLP);
        }


        FrameLayout jarFull = (FrameLayout)findViewById(R.id.jarFull);
        FrameLayout.LayoutParams jarLP = (FrameLayout.LayoutParams)jarFull.getLayoutParams();
        jarLP.width = (int)(jarLP.width * wr);

        FrameLayout lblContainer = (FrameLayout)findViewById(R.id.lblContainer);
        FrameLayout.LayoutParams lblContainerLP = (FrameLayout.LayoutParams)lblContainer.getLayoutParams();
        lblContainerLP.topMargin = (int)(lblContainerLP.topMargin * hr);

        FrameLayout.LayoutParams undoLP = (FrameLayout.LayoutParams)viewUndo.getLayoutParams();
        // The undo, hint, menu and score views all share this one square side, taken from the
        // scaled undo width.
        int width = (int) (undoLP.width * wr);
        // Centres the square buttons vertically in the meter. Example: a meter height of 120 and a
        // side of 80 give a top margin of 20.
        int top = (topLP.height - width)/2;
        undoLP.leftMargin = (int)(undoLP.leftMargin * wr) - adjustMargin;
        undoLP.width = width;
        undoLP.height = width;
        undoLP.topMargin = top;

        FrameLayout.LayoutParams hintLP= (FrameLayout.LayoutParams)viewHint.getLayoutParams();
        hintLP.rightMargin = (int)(hintLP.rightMargin * wr) - adjustMargin;
        hintLP.topMargin = top;
        hintLP.width = width;
        hintLP.height = width;

        FrameLayout.LayoutParams lblUndoLP =(FrameLayout.LayoutParams)lblUndo.getLayoutParams();
        if (lblUndoLP.rightMargin > 0) {
            // Math.ceil rounds the ratio up. For example, 0.8 leaves the margin unchanged and 1.3
            // doubles it.
            lblUndoLP.rightMargin = (int) (lblUndoLP.rightMargin * Math.ceil(wr));
        }
        lblUndo.setLayoutParams(lblUndoLP);

        FrameLayout.LayoutParams menuLP= (FrameLayout.LayoutParams)btnMenu.getLayoutParams();
        menuLP.height = width;
        menuLP.width = width ;
        menuLP.topMargin = top;

        FrameLayout viewScore = (FrameLayout)findViewById(R.id.viewScore);
        FrameLayout.LayoutParams scoreLP= (FrameLayout.LayoutParams)viewScore.getLayoutParams();
        scoreLP.width = width;
        scoreLP.height = width;
        scoreLP.topMargin = top;

        FrameLayout.LayoutParams lblBestLP = (FrameLayout.LayoutParams)lblBestScoreHeading.getLayoutParams();
        if (lblBestLP.height > 0) {
            lblBestLP.height = (int) (lblBestLP.height * hr);
        }
        if (lblBestLP.width > 0) {
            lblBestLP.width  = (int) (lblBestLP.width * wr);
        }

        int width1 = jarLP.width;
        int width2 = undoLP.width;
        int width3 = hintLP.width;
        int width4 = menuLP.width;
        int width5 = scoreLP.width;
        int width6 = viewMeter.getMeasuredWidth();
        int width7 =width1+width2+width3+width5 + width4;

        jarFull.setLayoutParams(jarLP);
        lblContainer.setLayoutParams(lblContainerLP);
        viewUndo.setLayoutParams(undoLP);
        viewHint.setLayoutParams(hintLP);
        btnMenu.setLayoutParams(menuLP);
        viewScore.setLayoutParams(scoreLP);
        lblBestScoreHeading.setLayoutParams(lblBestLP);

        viewMeter.setVisibility(View.VISIBLE);
    }

    public void setSwiperTouches() {
        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for the handled actions keeps the rest of the gesture coming to
                // this listener. Other actions are reported as unhandled.
                boolean result = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchesBegan(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touchesMoved(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchesEnded(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchesCancelled(v, event);
                } else {
                    result = false;
                }
                return result;
            }
        });
    }

    private boolean _touchbeganStarted;
    public void touchesBegan(View v, MotionEvent event) {
        // A new touch is ignored only while a swap is both in progress and still animating.
        if (_isNumberSwapping && _stillAnimating) {
            return;
        }
        if (_gameCompleted) {
            return;
        }
        if (_windowPopped) {
            return;
        }
        if (viewEnabled == false) {
            return;
        }
        // A new touch stops any running hint glow.
        if (mglowAnimatorSet != null) {
            if (mglowAnimatorSet.isRunning()) {
                mglowAnimatorSet.cancel();
            }
        }

        float touchedX = event.getX();
        float touchedY = event.getY();
        int column = -1;
        int row = -1;
        PointF location = new PointF(touchedX, touchedY);
        Point matPos = new Point(column, row);

        if (convertPoint(location, matPos)) {
            PlanetNestView nest = getPlanet(matPos.y, matPos.x);
            Planet gemSwipe = nest.getPlanet();
            if (gemSwipe != null) {
                // Only type "1" tiles can start a swipe. The starting point is kept for the
                // distance check in touchesMoved.
                if (gemSwipe.myType.equals("1")) {
                    swipeFromColumn = matPos.x;
                    swipeFromRow = matPos.y;
                    _prevlocation = new PointF(location.x, location.y);
                }
            }
        }
    }

    private void touchesMoved(View v, MotionEvent event) {
        if (_gameCompleted) {
            swipeFromColumn = -1;
            return;
        }
        if (_windowPopped) {
            swipeFromColumn = -1;
            return;
        }
        if (!viewEnabled) {
            swipeFromColumn = -1;
            return;
        }

        // swipeFromColumn == -1 is the "no swipe armed" sentinel. It is set only when touchesBegan
        // lands on a type "1" tile.
        if (swipeFromColumn == -1) {
            return;
        }

        if (mglowAnimatorSet != null) {
            if (mglowAnimatorSet.isRunning()) {
                mglowAnimatorSet.cancel();
            }
        }
        _touchbeganStarted = true;
        PointF location = new PointF(event.getX(), event.getY());
        // The deltas are previous minus current, so a positive dx means the finger moved left and
        // a positive dy means it moved up.
        float dx =_prevlocation.x - event.getX();
        float dy =_prevlocation.y - event.getY();

        // A swipe fires once either axis passes MIN_DISTANCE. The larger axis decides the
        // direction, and a tie counts as vertical.
        if ((Math.abs(dx) > MIN_DISTANCE) | (Math.abs(dy) > MIN_DISTANCE)) {
            boolean isVertical = true;
            if (Math.abs(dx) > Math.abs(dy)){
                isVertical = false;
            }

            // Direction codes are 1 right, 2 left, 4 up and 8 down. Values below 4 are horizontal
            // and values above 3 are vertical, and swapNumberTile and animateNumberSwap rely on
            // this split.
            Integer direction = 0;
            if (isVertical == false) {
                if(dx > 0) {
                    // left swipe
                    direction = 2;
                }
                else {
                    // right swipe
                    direction = 1;
                }
            } else {
                if(dy > 0) {
                    // up swipe
                    direction = 4;
                }
                else {
                    // down swipe
                    direction = 8;
                }
            }

            if (direction != 0) {
                PlanetNestView nest = getPlanet(swipeFromRow, swipeFromColumn);
                Planet gemSwipe = nest.getPlanet();

                _moveDropped = 1;
                cancelInvalidAnim();
                applyNumberSwipe(gemSwipe, direction);

                // Clearing the start column disarms the gesture, so one touch produces at most one
                // swap.
                swipeFromColumn = -1;
                _prevlocation =new PointF(-1,-1);
            } else {
                swipeFromColumn = -1;
                _touchbeganStarted = false;
                _prevlocation =new PointF(-1,-1);
            }
        }
    }

    private PointF _prevlocation = null;
    private void touchesMoved2(View v, MotionEvent event) {
        if (_gameCompleted) {
            swipeFromColumn = -1;
            return;
        }
        if (_windowPopped) {
            swipeFromColumn = -1;
            return;
        }
        if (viewEnabled == false) {
            swipeFromColumn = -1;
            return;
        }

        if (swipeFromColumn == -1) {
            return;
        }
        _touchbeganStarted = true;

        PointF location = new PointF(event.getX(), event.getY());
        Integer col=-1 ;
        Integer row=-1;

        Point matPos = new Point(col, row);

        // This variant picks the direction by the cell under the finger instead of by distance.
        // Column changes are checked first, so a diagonal move counts as horizontal.
        if (convertPoint(location, matPos)) {
            Integer direction = 0;

            if (matPos.x < swipeFromColumn) {
                // left swipe
                direction = 2;
            } else if (matPos.x > swipeFromColumn) {
                // right swipe
                direction = 1;
            } else if (matPos.y < swipeFromRow) {
                // up swipe
                direction = 4;
            }else if (matPos.y > swipeFromRow) {
                // down swipe
                direction = 8;
            }
            if (direction != 0) {
                PlanetNestView nest = getPlanet(swipeFromRow, swipeFromColumn);
                Planet gemSwipe = nest.getPlanet();

                _moveDropped = 1;
                cancelInvalidAnim();
                applyNumberSwipe(gemSwipe, direction);
                swipeFromColumn = -1;
            } else {
                _touchbeganStarted = false;
            }
        }
    }

    /**
     * Ending or cancelling a touch disarms any pending swipe.
     */
    private void touchesEnded(View v, MotionEvent event) {
        swipeFromRow = -1;
        swipeFromColumn = -1;
    }

    private void touchesCancelled(View v, MotionEvent event) {
        touchesEnded(v, event);
    }

    /**
     * Maps a touch point in viewContainer to a grid cell, writing the column into mat.x and the
     * row into mat.y. blockWidth/blockHeight are cell sizes in pixels and tileWidth/tileHeight are
     * cell counts. Example: blockWidth 80 and tileWidth 8 accept x from 0 to 639, and x = 170
     * gives column 2. Points outside the grid set mat to (-1,-1) and return false.
     */
    private boolean convertPoint(PointF point, Point mat) {

        if (point.x >= 0 && point.x < tileWidth * blockWidth &&
                point.y >= 0 && point.y < tileHeight * blockHeight) {
            mat.x = (int)point.x / blockWidth;
            mat.y = (int)point.y / blockHeight;
            Log.d("Postion", mat.x + ":" + mat.y);
            return true;
        } else {
            mat.x = -1;
            mat.y = -1;
            return false;
        }
    }

    /**
     * sender is the swiped Planet; its parent nest gives the starting row and column.
     */
    private void applyNumberSwipe(View sender, int direction) {
        PlanetNestView fromView = (PlanetNestView)sender.getParent();
        PlanetNestView nest = (PlanetNestView)sender.getParent();
        int row = nest.row;
        int col = nest.col;
        switch (direction) {

            case 2: col--;
                break;

            case 1: col++;
                break;
            case 4: row--;
                break;
            case 8: row++;
                break;
            default:
                return;
        }

        PlanetNestView toView = getPlanet(row, col);
        if (toView == null) {
            _touchbeganStarted = false;
            return;
        }
        Planet planet2 = toView.getPlanet();
        if (planet2 == null) {
            _touchbeganStarted = false;
            return;
        }

        // Neighbours off the grid, empty cells and "Frozen" cells refuse the swap. Every refusal
        // clears _touchbeganStarted.
        if (toView.specialType(true).equals("Frozen")) {
            _touchbeganStarted = false;
            return;
        }
        swapNumberTile(fromView, toView, direction);
    }

    public void swapNumberTile(PlanetNestView firstView, PlanetNestView secondView, int direction) {
        if (firstView == null) {
            _touchbeganStarted = false;
            return;
        }
        Planet btn1 = (Planet)firstView.getPlanet();
        Planet btn2 = (Planet)secondView.getPlanet();
        // A type "0" tile on either side cannot be swapped.
        if (btn1.myType.equals("0") || btn2.myType.equals("0")) {
            _touchbeganStarted = false;
            return;
        }

        int row = firstView.row;
        int col = firstView.col;

        // Tiles limited to horizontal movement reject vertical directions.
        if (onlyHorizontal(btn1, btn2) && direction > 3) {
            _touchbeganStarted = false;
            return;
        }
        if (direction < 4) {
            if (direction == 1) {
                // A "3" in typesArray walls off that cell's right and bottom edges. Right and down
                // swipes check the moving cell, left and up swipes check the destination cell.
                // Example: a "3" at [2][4] blocks a right swipe from (2,4), a left swipe from
                // (2,5), a down swipe from (2,4) and an up swipe from (3,4).
                if (typesArray.get(row)[col].equals("3")) {
                    _touchbeganStarted = false;
                    return;
                }
            } else {
                if (typesArray.get(row)[col-1].equals("3")) {
                    _touchbeganStarted = false;
                    return;
                }
            }
        } else {
            if (direction == 8) {
                if (typesArray.get(row)[col].equals("3")) {
                    _touchbeganStarted = false;
                    return;
                }
            } else {
                if (typesArray.get(row-1)[col].equals("3")) {
                    _touchbeganStarted = false;
                    return;
                }
            }
        }

        if (btn1 == null) {
            _touchbeganStarted = false;
            return;
        }
        if (!(btn1.getParent() instanceof PlanetNestView)) {
            _touchbeganStarted=false;
            return;
        }
        if (btn2 == null) {
            _touchbeganStarted = false;
            return;
        }
        if (!(btn2.getParent() instanceof PlanetNestView)) {
            _touchbeganStarted=false;
            return;
        }
        try {
            animateNumberSwap(btn1, btn2, direction);
        } catch (Exception e) {

        }
    }

    public void animateNumberSwap(Planet btn1, Planet btn2, int direction) {

        PlanetNestView firstView = (PlanetNestView)btn1.superview();
        PlanetNestView secondView = (PlanetNestView)btn2.superview();

        switch (direction) {

            default:
                long count =  System.currentTimeMillis();
                if (_initializing == true) {
                }
                // These keys are read back by name in slideMeOver and makingMoveForTreasure.
                HashMap dict1= new HashMap<>();
                dict1.put("btn1", btn1);
                dict1.put("btn2", btn2);
                dict1.put("firstView", firstView);
                dict1.put("secondView", secondView);
                dict1.put("direction", direction);
                int mtype = checkMovement(btn1, btn2, direction);

                // An invalid move overrides checkMovement before the -2 check below, so an invalid
                // move can never become a treasure move.
                if (inValidMove(btn1, btn2, direction)) {
                    mtype = -1;
                }

                // The turn is locked before dispatch. Only the invalid branch hands it back
                // directly; the other branches leave that to their own follow-up.
                _stillAnimating = true;
                nextUserTurn(false);

                // A vertical move that checkMovement scores 0 becomes a treasure move (-2) while
                // _targetMove is below 1.
                if (mtype == 0 && direction > 3 && _targetMove < 1) {
                    mtype = -2;
                }


                // Positive result: slide the tiles with the reveal flag set. Zero: plain swap. -2:
                // treasure move. Any other negative value: refused, and the turn is returned.
                if (mtype > 0) {
                    _revealInProcess = true;
                    ArrayList<PlanetNestView> arrukss = new ArrayList<>(Arrays.asList(firstView, secondView));
                    _chipsMoved.put("users", arrukss);
                    slideMeOver(dict1);
                    break;
                }
                else if (mtype == 0) {
                    ArrayList<PlanetNestView> arrukss = new ArrayList<>(Arrays.asList(firstView, secondView));
                    _chipsMoved.put("users", arrukss);
                    prepareSwap(btn1, btn2, mtype, direction, false);
                } else if (mtype == -2) {
                    _moveDropped = 0;
                    makingMoveForTreasure(dict1, 1);
                } else {
                    _moveDropped = 0;
                    nextUserTurn(true);
                }
                break;
        }
    }

    public View getMainView() {
        return mainView;
    }

    public View getTopView() {
        return topView;
    }
    /**
     * Builds an overlay for btn1 at the first nest's position: a text copy plus a backglow layer.
     * It then hands both overlays and the swap data to makeSpecialMove.
     */
    private void makingMoveForTreasure(HashMap dict1, int specialMove) {
        Planet btn1 = (Planet)dict1.get("btn1");
        Planet btn2 = (Planet)dict1.get("btn2");
        int direction = (Integer)dict1.get("direction");
        PlanetNestView firstView = (PlanetNestView)btn1.superview();
        View imageView = CommonUtility.createTextView(this, btn1, btn1.getName());
        int[] newPosition1 = CommonUtility.relativeLocation(firstView, viewContainer);
        FrameLayout.LayoutParams buttonlp = (FrameLayout.LayoutParams)btn1.getLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonlp.width, buttonlp.height, 0);
        lp.topMargin = newPosition1[1];
        lp.leftMargin = newPosition1[0];
        // -1 is FrameLayout's unspecified gravity, so the view sits at top-start and the margins
        // act as offsets inside viewContainer.
        lp.gravity = -1;
        imageView.setLayoutParams(lp);
        viewContainer.addView(imageView);
        // btn1 stays in the layout but is hidden by alpha, while the text copy is animated in its
        // place.
        btn1.setAlpha(0);
        HashMap dict= new HashMap<>();
        dict.put("btn1", btn1);
        dict.put("btn2", btn2);
        dict.put("firstView", dict1.get("firstView"));
        dict.put("secondView", dict1.get("secondView"));
        dict.put("specialMove", specialMove);
        dict.put("direction", direction);
        ImageView whiteLayer = CommonUtility.createImageView(this, btn1, "backglow");
        whiteLayer.setLayoutParams(lp);
        viewContainer.addView(whiteLayer, lp);
        // The text copy goes on top so the backglow layer, which shares the same bounds, shows
        // behind it.
        imageView.bringToFront();

        makeSpecialMove(dict, whiteLayer, imageView);
    }


}
