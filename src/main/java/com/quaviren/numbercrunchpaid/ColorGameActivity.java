/*
 * Runs a number-tile board: a level map from PlistReader becomes a grid of PlanetNestView cells
 * tagged 1 to N in row order, each holding at most one Planet tile. A sideways swipe swaps two
 * tiles. A downward swipe adds the upper tile onto the lower one, and an upward swipe subtracts
 * the swiped lower tile from the upper one; in both cases the source cell is left empty. Runs of
 * three equal values in a row or column then explode and score. Everything after a swipe is a
 * chain of animation callbacks: handleMatches picks the next step (break a run, collect bottom
 * tiles, drop new tiles, slide diagonally, add a butterfly or end the turn), and findEmptyNests
 * with slideDownAnimation and animSliding pulls tiles down column by column before calling back
 * into it. Flags such as viewEnabled, _stillAnimating, _animationInAction, processCols and
 * _chipsMoved are shared along that chain, and nextUserTurn hands input back at its end after
 * snapshotting the board into matrixStates for undo.
 */
package com.quaviren.numbercrunchpaid;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.mopub.mobileads.MoPubView;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.PlayConstants;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Inventory;
import com.quaviren.inapputils.SkuDetails;
import com.quaviren.managers.AdHelperManager;
import com.quaviren.managers.BannerAdManager;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MatrixState;
import com.quaviren.models.MyPowers;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.PlistReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import rb.popview.PopField;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import com.google.common.base.Predicate;
import com.quaviren.constants.Constants;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.util.TypedValue;
import android.view.animation.ScaleAnimation;
import com.qwerjk.better_text.MagicTextView;
import com.quaviren.managers.GoogleManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.utility.AnimationHelper;
import com.quaviren.utility.ListUtility;
import java.util.HashSet;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Comparator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import com.quaviren.ReverseInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.managers.AnalyticsEventLogger;
import android.graphics.drawable.Drawable;
import com.quaviren.helpers.InAPPHelper;
import com.google.common.base.Predicates;
import com.quaviren.utility.MyStringUtil;
import android.graphics.Path;
import com.quaviren.models.PathView;

/**
 * Board activity that runs the swap, slide, reveal and invalid-move animations over viewContainer.
 * Runs the falling-tile phase of the colour game: finds gaps, pulls planets down column by column
 * with animated copies, and fills from above with new tiles.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ColorGameActivity extends BaseActivity {

    // Direction codes are powers of two, so the code splits them by size. Right (1) and Left (2)
    // are below UISwipeGestureRecognizerDirectionUp and count as horizontal; Up (4) and Down (8)
    // are above 3 and count as vertical. swapNumberTile, animateNumberSwap and checkMovement all
    // rely on that split.
    public static final int UISwipeGestureRecognizerDirectionRight = 1;
    public static final int UISwipeGestureRecognizerDirectionLeft = 2;
    public static final int UISwipeGestureRecognizerDirectionUp = 4;
    public static final int UISwipeGestureRecognizerDirectionDown = 8;
    /**
     * Undo allowance per game for paid users; displayPowers shows it minus the undos already used.
     * Undo cap per game, counted through undoCounter.
     */
    private int MAXUNDOINGAME = 5;
    // Undos used in the current game. doUndo raises it for paid users only, displayPowers
    // subtracts it from MAXUNDOINGAME, and startOverInit and StartOver set it to zero. It travels
    // with saved games through setUndoCount and regenerateOld.
    private int undoCounter = 0;
    // Set when the player confirms leaving. handleMatches, findEmptyNests and nextUserTurn return
    // at once while it is true, so callbacks still queued by running animations stop advancing the
    // board.
    private boolean cancelledPressed = false;
    private FrameLayout viewContainer;
    private FrameLayout promptContainer;
    private AutoResizeTextView lblButterflyScore;
    // Input gate: touchesBegan and touchesMoved ignore the finger while it is false, and the menu,
    // undo and hint buttons refuse to act. nextUserTurn(false) clears it when a move starts, and
    // nextUserTurn(true) sets it again when the chain of animations is done.
    public boolean viewEnabled;
    // True while the start-over confirmation is showing or a restart is running. It blocks menu,
    // undo and hint, and setScoreCounter cancels any score count that starts meanwhile.
    private boolean refreshStarted = false;
    // Undo history of MatrixState snapshots. copyMatrixState pushes the previous turn's snapshot
    // each time a turn begins, so the top entry is the board as it was before the latest move.
    // doUndo pops it, and onPause only saves once the stack is not empty.
    private Stack<MatrixState> matrixStates = new Stack<MatrixState>();
    private String stringthemeImage;
    private ImageButton btnHint, btnRefresh;
    private Button btnMenu, btnDemo, btnUndo;
    private int _aCol;
    private int _aRow;
    private int _addedMove;
    private String[] _alphabets;
    private boolean _arrangementDone;
    // Bookkeeping for bonus placement: key "users" holds the two nests of the latest accepted
    // move, and "falling" holds the nests of the column slideDownAnimation handled last.
    // patternMakerChip and findPriorityPattern read both. Entries are replaced, not cleared,
    // between moves, so a later cascade still compares against the last move's nests.
    private HashMap _chipsMoved;
    // Column currently sliding, keyed by its index as text. slideDownAnimation reposts itself
    // while this map holds any entry, so columns slide one at a time, and animSliding removes the
    // entry when its column is finished.
    private HashMap _colAnimationProcessing;
    private HashMap _colCounter;
    private HashMap _consecutiveTipCounter;
    private String[] _customNumbers;
    private HashMap _displayedTipCounter;
    private boolean _enableSwap;
    private HashMap _enabledNests;
    // Scripted tiles from the level's "fallingchips" entry. randomTileName builds it on first use
    // in reversed order and consumes it from the end, so the tiles come out in the order the level
    // lists them.
    private ArrayList<String> _fallingChipsArray;
    private boolean _finishingStarted;
    // Set by drop3Planets when fewer than three empty cells remain. Touches are refused from then
    // on, and the next nextUserTurn(true) runs gameFinished instead of handing control back.
    private boolean _gameCompleted;
    private Bitmap _gameSnapShot;
    private boolean _gameStarted;
    // True while the board is first filled and during a restart. While it holds, randomTileName
    // ignores the scripted list and the growing pool, changeIfSame rerolls tiles that would form a
    // run, and weArefixed holds more nests still. A board with no gaps then leads to
    // afterInitialSlide, which clears it.
    private boolean _initializing;
    private boolean _killingFlower;
    private Map<String, String> _levelDictionary;
    // Level "type", default 1. It picks the value pool in initializeRandomArray (1 and 3 even
    // digits, 2 odd digits, 5 the level's custom digits, anything else all nine) and decides how
    // extendedRandom grows that pool.
    private int _matrixType;
    private int _moveNumber;
    private int _myEpisode;
    // Set after the invalid-move bounce so that the following handleMatches pass skips
    // redistributeChips; nextUserTurn clears it.
    private boolean _noRedistribute;
    private HashMap _nonBlurredNests;
    // False until the align message has been dismissed once. startBasedOnMessages shows that popup
    // first, and continueAfterPopupAlignMessage sets this flag before calling it again.
    private boolean _popAlignStep;
    private boolean _readyToPlay;
    // True from the start of a vertical combine until its reveal animation finishes. While it is
    // set, handleMatches will not end the turn or finish setup, because the reveal's own
    // completion continues the chain.
    private boolean _revealInProcess;
    private int _shapeShifterNext;
    // False until afterInitialSlide runs. Before that, killTriplets rerolls runs in place through
    // removeAllTriplets instead of exploding them, so runs found while the board is being set up
    // are rerolled, not scored.
    private boolean _slidingDone;
    private HashMap _specialElements;
    // Values new tiles are drawn from. It is null until randomTileName first calls
    // initializeRandomArray, and startOverInit sets it back to null so the next draw rebuilds it.
    private ArrayList _startRandoms;
    private int _swapCount;
    // Level "moves", default 10, read by setMovesSwaps. animateNumberSwap turns a zero result on a
    // vertical move into the invalid bounce when it is below 1.
    private int _targetMove;
    private boolean _teachingStep;
    // Running score. showAnimatedScore adds each break's points when its pop-up finishes, so the
    // value lags the explosion. MatrixState snapshots, undo and resume all carry it.
    private int _totalScore;
    // Set while a swipe is being applied; every refusal path and the end of a turn clear it again.
    private boolean _touchbeganStarted;
    float beginX;
    // Pixel size of one square cell, set by layoutViewTiles; blockHeight equals blockWidth.
    // convertPoint divides touch coordinates by these, and new tiles start falling half a block
    // above the board.
    private int blockHeight;
    private int blockWidth;
    private ImageView butterflyJar;
    // Tile size inside a cell: blockWidth minus allowance. With a 144-pixel cell and allowance 4,
    // each tile is 140 pixels, centred by its Gravity.CENTER layout params.
    private int buttonHeight;
    private int buttonWidth;
    // Snapshot of the board taken at the start of the current turn. copyMatrixState pushes it onto
    // matrixStates when the next turn starts, and doUndo replaces it with the state it restores.
    private MatrixState currentState;
    // Rows of the level "display" string, one array of single-cell codes per row.
    // generateDisplayMatrix fills it and sets the board size from it, and weArefixed treats a "0"
    // code as a cell that stays put.
    private ArrayList<String[]> displayArray;
    // Created on the first dispatchAfterDelay call; onDestroy removes everything still queued on
    // it.
    Handler handler;
    private ImageView imgScorebutterfly;
    private ArrayList initialMoves;
    private ImageView jarCap;
    private TextView lblBestScoreHeading;
    private TextView lblButterflyBest;
    private TextView lblHint;
    private TextView lblLevel;
    private TextView lblMoves;
    private CountAnimationTextView lblScore;
    private TextView lblScores;
    private TextView lblUndo;
    private PopField mPopField;
    private FrameLayout mainView;
    private HashMap matrixProperties;
    private MoPubView moPubView;
    private int myLevel;
    ProgressDialog pd;
    private ArrayList playMoves;
    private HashMap processCols;
    private TextView promptLabel;
    public ImageView testImage;
    private int tileHeight;
    private int tileWidth;
    // Holds the pending showHint call. resetHintTimer replaces it and stopHintTimer clears it.
    Handler timerHandler;
    private FrameLayout topView;
    private int totalUsedMoves;
    // Rows of the level "special" string. tagSpecialNests and fill0Planets read the codes, and
    // swapNumberTile treats "3" as a wall along the right and lower edges of its cell.
    private ArrayList<String[]> typesArray;
    private FrameLayout viewGrid;
    private FrameLayout viewGridOuter;
    private FrameLayout viewHint;
    private FrameLayout viewMeter;
    private FrameLayout viewUndo;
    // Set once when the screen is being left, by ExitToMain or displayGameOver. It stops saving in
    // onPause, late purchase results, back handling and repeated exits.
    public boolean closingStarted = false;
    private int invalid8 = 0;
    private int invalid4 = 0;
    private String triggerAnimalChange = null;
    // True once gameFinished has started the result music, so onPause leaves that music playing
    // during the switch; onStart clears it.
    private boolean movingToGO = false;
    // Pixels the finger must move from the touch-down point along either axis before touchesMoved
    // treats the drag as a swipe.
    private float MIN_DISTANCE = 40.0F;
    float beginY = 0.0F;
    long startTime = 0L;
    long endTime = 0L;
    // Hint blink currently running. A new touch cancels it, and its cancel listener restores full
    // alpha on the blinking tiles.
    AnimatorSet mglowAnimatorSet = new AnimatorSet();
    // Set by layoutViewTiles on xlarge screens when the grid, ad, meter and refresh button would
    // not fit. Cells then shrink to the free height, and adjustViewMeterSize, adjustTextSize and
    // buildNumberMatrix switch to width-based sizing and centred margins.
    boolean patch9 = false;
    // Set by addToLevelAttempts on the first attempt at a level, which also doubles _stepCount.
    boolean firstTime = false;
    // SKUs requested by the current store query. The inventory listener keeps only these in its
    // bundle and then empties the list; callers assign a new list before goOnPurchase adds to it.
    List toPuchaseskuList = new ArrayList<>();
    // Hint timer switch read by resetHintTimer and stopHintTimer; enableHintTimer is the only
    // place that changes it.
    private boolean enableHint = false;
    // Count of breaks whose last scored value was odd. addScore grants the odd-number achievement
    // once the count exceeds PlayConstants.ACHIVEMENT_ODD.
    private int oddAligment = 0;
    private int magicTag = 1100005;
    private int fadingScoreTag = 20004;
    // Digits 1 to 9 left out of the starting pool, filled by initializeRandomArray. extendedRandom
    // draws from it as chips accumulate.
    private ArrayList _leftRandoms = new ArrayList<>();
    private HashMap _deductPower = new HashMap<>();
    // Pixels taken off the cell size to get the tile size.
    private int allowance = 4;
    // Breaks made since the current turn began; killTriplets counts up and nextUserTurn resets it.
    private int _autoAligment = 0;
    // Points gained since the turn began, summed in showAnimatedScore and reset by nextUserTurn.
    private int _moveScore = 0;
    private int _swipeFromColumn = 0;
    private int moves = 0;
    private boolean _started = false;
    private boolean _isWord = false;
    private boolean _isSwapping = false;
    private boolean _isNumberSwapping = false;
    private boolean _stillAnimating = false;
    private boolean _targetCompleted = false;
    private boolean mlevelInfoDisplayed = false;
    private int _chipCount = 0;
    // Chips per extra pool value in extendedRandom. The default is 35, the level's "stepcount"
    // overrides it, and a first attempt doubles it. At 35, the 70th chip adds two extra draws;
    // doubled to 70, the same chip adds one.
    private int _stepCount = 35;
    // Level "chipdrops". While it is positive and _chipCount has not reached it, only two tiles
    // fall after a move.
    private int _chipdrop = 0;
    // Tiles drop3Planets adds after a move: 3, or 2 when the level sets chipdrops. extendedRandom
    // and regenerateOld put it back to 3 once _chipCount reaches _chipdrop.
    private int _dropCount = 3;
    // Last value randomTileName drew. The next random draw is rerolled until it differs, so two
    // successive random draws do not match.
    private String _previousName = "";
    // Cell armed by touchesBegan for a swipe, or -1 when no swipe is pending. touchesMoved,
    // touchesEnded and touchesCancelled reset the column to -1.
    private int swipeFromColumn = -1;
    private int swipeFromRow = -1;
    // Touch-down point; touchesMoved measures the swipe distance from it.
    private PointF _prevlocation = null;
    private boolean _infiniteProblem = false;
    private ArrayList<String> specialNests = new ArrayList<>(Arrays.asList(new String[]{"4", "T", "<", "S", "g", "h",
            "i", "m", "r", "k", "p", "c", "?", "/", "E"}));
    // fill0Planets leaves a nest empty when its type code is in this list or in
    // specialNestsSpecials.
    private ArrayList<String> specialNestsDummy = new ArrayList<>(Arrays.asList(new String[]{"T", "<", "S", "/"}));
    private ArrayList<String> specialNestsSpecials = new ArrayList<>(Arrays.asList(new String[]{"g", "h", "i", "m", "r",
            "k", "p", "c"}));
    private ArrayList<String> specialPlanets = new ArrayList<>(Arrays.asList(new String[]{"M", "R", "(", ")", ">", "U",
            "6", "7", "8"}));
    private ArrayList<String> specialPlanetsDummy = new ArrayList<>(Arrays.asList(new String[]{"M", "R", "(", ")", ">",
            "U"}));
    // Ranking of bonus tags for findPriorityPattern: when two groups are compared by tag, the one
    // with the lower index sorts first.
    private ArrayList<String> bonusPriority = new ArrayList<>(Arrays.asList(new String[]{"6", "8", "7"}));
    /**
     * Stays above 0 while an animation runs; killTriplets waits until it drops.
     * Above 0, findEmptyNests keeps deferring its scan.
     */
    private int _animationInAction = 0;
    // Cleared by killTriplets before each break. patternMakerChip takes the first intersecting
    // nest instead of the last when more than one entry here shares the candidate's tag.
    private ArrayList _specialBonus = new ArrayList<>();
    // Set to 1 when a swipe is applied, so handleMatches drops new tiles once the board settles.
    // Invalid moves and dropOneChip's final step set it back to 0.
    private int _moveDropped = 0;
    // Hint candidates rebuilt by showHint: swaps, all value moves, and those moves split into sums
    // and differences. findHints fills _movesHints from the other two, sums first.
    List<List<PlanetNestView>> _swapsHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesPlusHints = new ArrayList<>();//ALL MOVES WHEN ADDED TOGETHER EQ. SWAP
    List<List<PlanetNestView>> _movesMinusHints = new ArrayList<>();//ALL MOVES WHEN DIFFERENCE EQ. SWAP

    // Receives the store query started by goOnPurchase. Requested SKUs the store knows go into a
    // bundle keyed by SKU, each holding description, price, sku and title. One requested SKU opens
    // the purchase screen and several open the chooser; a failed or empty result shows an error
    // dialog whose buttons clear _windowPopped.
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            // Results arriving after the screen began closing are dropped.
            if (!closingStarted) {
                if (result.isFailure()) {
                    toPuchaseskuList.clear();
                    displayDialog(result.getMessage());
                } else {
                    Map<String, SkuDetails> skus = inventory.getSkuMap();
                    //loop through and populate products;
                    Bundle inventories = new Bundle();
                    for (String s : skus.keySet()) {
                        if (toPuchaseskuList.contains(s)) {
                            HashMap inventoryMap = new HashMap();
                            SkuDetails product = skus.get(s);
                            inventoryMap.put("description", product.getDescription());
                            inventoryMap.put("price", product.getPrice());
                            inventoryMap.put("sku", s);
                            inventoryMap.put("title", product.getTitle());
                            inventories.putSerializable(s, inventoryMap);
                        }
                    }
                    // This branch tests the whole returned map, and the screen is chosen by how
                    // many SKUs were requested, not by how many came back.
                    if (skus.size() > 0) {
                        if (toPuchaseskuList.size() == 1) { //Only one product to purchase
                            loadPurchaseFragment(inventories);
                        } else {
                            loadChoseFragment(inventories);
                        }
                        toPuchaseskuList.clear();
                    } else {
                        toPuchaseskuList.clear();
                        displayDialog(getString(R.string.not_available_purchase));
                    }
                }
            }
        }
    };
    /**
     * After a purchase refresh, ads are stopped and the undo label is redrawn so a new balance
     * shows at once.
     * On the refresh-purchases broadcast, ads are removed and powers redrawn. displayGameOver
     * unregisters it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quaviren.numbercrunch.refreshPurchases")) {
                stopAds();
                displayPowers();
            }
        }
    };

    // Describes this screen to the App Indexing API as a completed schema.org view action named
    // ColorGame Page.
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ColorGame Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    // No banner for ad-free builds or ad-free users. moPubView stays set after the first call, so
    // later calls do nothing.
    private void addBanner() {
        if (MyApplication.getInstance().NOADS() || (SessionHelper.IamAdfree() != false))
            return;
        if (moPubView == null) {
            moPubView = (MoPubView) findViewById(R.id.adview);
            BannerAdManager.getInstance().setUpBnnerAd(this, moPubView);
            displayTime();
        }
    }

    // Refreshes the undo badge. Paid users see MAXUNDOINGAME minus undoCounter and others see
    // their purchased balance; a count of 0 or less shows "+" to offer a purchase. With
    // MAXUNDOINGAME 5 and two undos used the badge reads 3, and after five it reads +. When the
    // session has no powers, the session is read again only if DBHelper.getPowers returns
    // something; otherwise an empty MyPowers is used.
    public void displayPowers() {
        String[] powersActive = {"undos"};
        MyPowers myPowers = SessionHelper.getMyPowers();
        if (myPowers == null) {
            if (DBHelper.getPowers() != null) {
                myPowers = SessionHelper.getMyPowers();
            } else {
                myPowers = new MyPowers();
            }
        }
        for (String pCode : powersActive) {
            int count;
            // Paid users get a fixed number of undos per game instead of a purchased balance
            if (MyApplication.getInstance().isPaidUser()) {
                count = MAXUNDOINGAME - undoCounter;
            } else {
                count = myPowers.getPBalance(pCode);
            }
            switch (pCode) {
                case "undos":
                    if (count > 0) {
                        lblUndo.setText(String.valueOf(count));
                    } else {
                        lblUndo.setText("+");
                    }
                    break;
            }
        }
    }

	// Views are linked before PopField and the banner attach to the window. initialProcessing
	// reads the level and calls onInitView, and the prompt font is applied once more after
	// super.setFonts so it is the last one set.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_game);
		linkViews();
        mPopField = PopField.attach2Window(this);
        addBanner();
        promptLabel.setTypeface(FontManager.getDimboFont());
        initialProcessing();
        super.setFonts();
        promptLabel.setTypeface(FontManager.getDimboFont());
    }

    // Loads the player's record, falling back to DBHelper.addMEMBERRecordFromCoreData when the
    // session has none, then reads the level plist and listens for purchase refreshes. A failure
    // in onInitView is printed and swallowed so onCreate still completes.
    protected void initialProcessing() {
        MemberStats memberStatus = SessionHelper.getMyStatus();
        if (memberStatus == null) {
            memberStatus = DBHelper.addMEMBERRecordFromCoreData(null);
        }
        myLevel = memberStatus.getLevel();
        _levelDictionary = PlistReader.readPlist();
        // Registered here and unregistered in onDestroy, ExitToMain and displayGameOver.
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.refreshPurchases");
        displayTime();
        try {
            onInitView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Hints start only when the stored preference is on; a missing preference counts as on, and a
    // read error leaves hints off.
    public void setHintPreference() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            boolean isHintON = preferences.getBoolean("com.quaviren.numbercrunch.enablehint", true);
            if (isHintON) {
                enableHintTimer(true);
            }
        } catch (Exception ex) {

        }
    }

    // Builds the level map from PlayConstants under the same keys that setMovesSwaps and the
    // matrix builders read from the plist.
    private void fillLevelDictionary() {
        _levelDictionary = new HashMap<>();
        _levelDictionary.put("display", PlayConstants.DISPLAY);
        _levelDictionary.put("preset", PlayConstants.PRESET);
        _levelDictionary.put("special", PlayConstants.SPECIAL);
        _levelDictionary.put("solution", PlayConstants.SOLUTION);
        _levelDictionary.put("moves", PlayConstants.MOVES);
        _levelDictionary.put("swaps", PlayConstants.SWAPS);
        _levelDictionary.put("stepcount", PlayConstants.STEPCOUNT);
        _levelDictionary.put("chipdrops", PlayConstants.CHIPDROP);
        _levelDictionary.put("type", PlayConstants.MYTYPE);
    }

    // A stored score of at least 1 marks a repeat attempt: the best butterfly count is shown and
    // the attempt is counted. Anything else is a first attempt: _stepCount is doubled, so extra
    // tile values arrive half as often, and a new level entry is written.
    private void addToLevelAttempts() {
        LevelStat levelStat = DBHelper.getLevelStat(myLevel);
        lblButterflyBest.setText(String.valueOf(0));
        if (levelStat != null && (levelStat.getScore() >= 1)) {
            levelStat.getScore();
            int bestbutterflies = levelStat.getButterfly();
            lblButterflyBest.setText(String.valueOf(bestbutterflies));
            DBHelper.updateLevelAttempt(myLevel);
        } else {
            firstTime = true;
            _stepCount *= 2;
            DBHelper.addLevelEntry(myLevel);
        }
        displayTime();
    }

    void saveBeforeLeaving() {
        MatrixState savedState;
        // While a swap or animation is in progress, the board on screen is mid-move, so the last
        // pushed state is saved instead. peek() leaves it on the stack and needs the stack to be
        // non-empty; onPause checks this.
        if (_isNumberSwapping || _stillAnimating || !viewEnabled) {
            savedState = matrixStates.peek();
            savedState.setUndoCount(undoCounter);
        } else {
            // With the board at rest, a fresh snapshot of the live nests is taken. It carries the
            // chip count, so a resumed game keeps the same pool growth and drop size.
            String currScore = String.valueOf(_totalScore);
            String currBut = lblButterflyScore.getText().toString();
            savedState = new MatrixState(currScore, currBut, allSubNests(viewContainer));
            savedState.setChipCount(_chipCount);
            savedState.setUndoCount(undoCounter);
        }
        if (savedState != null) {
            MyApplication.getInstance().SaveGame(savedState);
        }
    }

    @Override
    public void onPause() {
        if (moPubView != null) {
            moPubView.setVisibility(View.INVISIBLE);
        }
        if (!matrixStates.isEmpty() && !closingStarted && !_finishingStarted) {
            saveBeforeLeaving();
        }
        if (!movingToGO) {
            MusicManager.pause();
        }
        super.onPause();
    }

    public void viewDidAppear() {
        if (!mlevelInfoDisplayed) {
            viewEnabled = false;
            mlevelInfoDisplayed = true;
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildNumberMatrix();
                }
            }, 0);
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayPowers();
                }
            }, 1000);
        } else {
            viewEnabled = true;
            viewMeter.setVisibility(View.VISIBLE);
        }
    }

    public void enableHintTimer(boolean enable) {
        if (enable) {
            enableHint = true;
            resetHintTimer();
        } else {
            stopHintTimer();
            enableHint = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicManager.resume();
        if (!_windowPopped) {
            resetHintTimer();
            if (moPubView != null) {
                moPubView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!closingStarted) {
            int fragCount = getSupportFragmentManager().getBackStackEntryCount();
            if (fragCount > 0) {
                String fragName = getSupportFragmentManager().getBackStackEntryAt(fragCount - 1).getName();
                Fragment f = getSupportFragmentManager().findFragmentByTag(fragName);
                if (f instanceof MessageFragment) {
                    ((MessageFragment) f).doContinue(null);
                } else {
                    if (f instanceof MessageFragment) {
                        ((MessageFragment) f).cancelledPressed = true;
                    }
                    if (f instanceof DemoFragment) {
                        ((DemoFragment) f).cancelledPressed = true;
                    }
                    if (f instanceof FacebookConnectFragment) {
                        ((FacebookConnectFragment) f).cancelledPressed = true;
                    }
                    ((BaseFragment) f).doClose(null);
                }
            } else {
                ExitGame();
            }
        }
    }

    private void cleanup() {
        _swapsHints.clear();
        _movesHints.clear();
        _movesPlusHints.clear();
        _movesMinusHints.clear();
        matrixStates.clear();
        matrixStates = null;
    }

    @Override
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
        stopAds();
        cleanup();
        destroyPlanets();
        CleanupHelper.unbindDrawables(mainView.getRootView());
        System.gc();
        super.onDestroy();
    }

    private void destroyPlanets() {
        List<PlanetNestView> subNests = new ArrayList<>();
        int count = viewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = viewContainer.getChildAt(i);
            if (subView instanceof PlanetNestView) {
                PlanetNestView nest = (PlanetNestView) subView;
                nest.clearAnimation();
                Planet p = nest.getPlanet();
                if (p != null) {
                    p.clearAnimation();
                    p.removeFromSuperView();
                }
                nest.removeAllViews();
            }
        }
    }

    public void ExitToMain() {
        if (!closingStarted) {
            closingStarted = true;
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            stopAds();
            if(AdHelperManager.getInstance().canShowAd()){
                SessionHelper.setAttribute("YES", "showAD");
            }
            AdHelperManager.getInstance().unRegisterShownDelegate();
            BaseUtility.startNextActivity(ColorGameActivity.this, ActivityConstants.MAINCCONTROLLER);
        }
    }

    public void doStartOver(View sender) {
        if (viewEnabled && !_windowPopped && !refreshStarted && !closingStarted) {
            refreshStarted = true;
            viewEnabled = false;
            DialogHelper.displayConfirmationWithTitle(getString(R.string.are_you_sure), getString(R.string.restart_game), this, getString(R.string.cancel), getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
                @Override
                public void onOK() {
                    StartOver();
                }

                @Override
                public void onCancel() {
                    refreshStarted = false;
                    viewEnabled = true;
                }
            });
        }
    }

    private void startOverInit() {
        matrixStates.clear();
        matrixStates = new Stack<MatrixState>();
        _totalScore = 0;
        _consecutiveTipCounter = new HashMap();
        _displayedTipCounter = new HashMap();
        _shapeShifterNext = 0;
        totalUsedMoves = 0;
        oddAligment = 0;
        _dropCount = 3;
        _chipdrop = 0;
        _previousName = "";
        _moveScore = 0;
        _addedMove = 0;
        undoCounter = 0;
        _enabledNests = new HashMap();
        _nonBlurredNests = new HashMap();
        _chipsMoved = new HashMap();
        processCols = new HashMap();
        _startRandoms = null;
        _leftRandoms = new ArrayList();
        myLevel = 1;
        _myEpisode = 1;
        setMovesSwaps();
        moves = 0;
        initialMoves = new ArrayList();
        playMoves = new ArrayList();
        matrixProperties = new HashMap();
        _swipeFromColumn = -1;
        _initializing = true;
        _chipCount = 0;
        setMovesSwaps();
        lblButterflyScore.setText(String.valueOf(0));
        lblButterflyScore.setVisibility(View.INVISIBLE);
        AnimalConfig.getInstance().setBackCurrentAnimal();
        setMagicianHat();
        changeButterflyColor(0);
    }

    public void StartOver() {
        currentState = null;
        lblScore.cancelAnimation();
        startOverInit();
        undoCounter = 0;
        List<PlanetNestView> existingNests = allSubNests(viewContainer);
        for (PlanetNestView nest : existingNests) {
            if (nest.getPlanet() != null) {
                nest.clearAnimation();
                Planet p = nest.getPlanet();
                p.removeFromSuperView();
                p.clearAnimation();
            }
        }
        deleteFaltuLayers();
        if(AdHelperManager.getInstance().canShowAd() && AdHelperManager.getInstance().isReady()){
            AdHelperManager.getInstance().showAd(this);
            AdHelperManager.getInstance().prepareAd(this);
        }
        refreshStarted = false;
        _initializing = true;
        MyApplication.getInstance().ClearGame();
        fillFromPreset();
        _totalScore = 0;
        lblScore.countAnimation(0, 0);
        findEmptyNests();
        displayPowers();
    }

    public void ExitGame() {
        DialogHelper.displayConfirmationWithTitle(getString(R.string.exit_game), getString(R.string.are_you_sure), this, getString(R.string.cancel), getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                cancelledPressed = true;
                ExitToMain();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public interface CompletionHandler {
        public void execute(Object... parms);
    }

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
        if (AnimalConfig.getInstance().getCurrentANIMAL() > 0) {
            butterflyJar.setImageResource(R.drawable.hat);
            jarCap.setVisibility(View.INVISIBLE);
            lblButterflyScore.setTextColor(Color.rgb(49, 43, 45));
            changeButterflyColor(0);
        } else {
            butterflyJar.setImageResource(R.drawable.jar_01);
            jarCap.setVisibility(View.VISIBLE);
            lblButterflyScore.setTextColor(Color.WHITE);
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
        return (butterFlies.isEmpty() == false) ? butterFlies.get(0) : null;
    }

    public void changeAnimal() {
        setMagicianHat();
        PlanetNestView butterflyBlokc = getButterlyBlock();
        if (butterflyBlokc != null) {
            butterflyBlokc.getPlanet().setAnimal();
        }
    }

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
        if (wr <0.88) {
            adjustMargin =5;
        }


        FrameLayout.LayoutParams topLP = (FrameLayout.LayoutParams)viewMeter.getLayoutParams();
        if (patch9) {
        } else {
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
        int width = (int) (undoLP.width * wr);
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

        int jarWidth = jarLP.width;
        int undoWidth = undoLP.width;
        int hintWidth = hintLP.width;
        int menuWidth = menuLP.width;
        int scoreWidth = scoreLP.width;
        int meterWidth = viewMeter.getMeasuredWidth();
        int totalWidth =jarWidth+undoWidth+hintWidth+scoreWidth + menuWidth;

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

    public void touchesBegan(View v, MotionEvent event) {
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
        float dx =_prevlocation.x - event.getX();
        float dy =_prevlocation.y - event.getY();

        if ((Math.abs(dx) > MIN_DISTANCE) | (Math.abs(dy) > MIN_DISTANCE)) {
            boolean isVertical = true;
            if (Math.abs(dx) > Math.abs(dy)){
                isVertical = false;
            }

            Integer direction = 0;
            if (isVertical == false) {
                if(dx > 0) {
                    // left swipe
                    direction = UISwipeGestureRecognizerDirectionLeft;
                }
                else {
                    // right swipe
                    direction = UISwipeGestureRecognizerDirectionRight;
                }
            } else {
                if(dy > 0) {
                    // up swipe
                    direction = UISwipeGestureRecognizerDirectionUp;
                }
                else {
                    // down swipe
                    direction = UISwipeGestureRecognizerDirectionDown;
                }
            }

            if (direction != 0) {
                PlanetNestView nest = getPlanet(swipeFromRow, swipeFromColumn);
                Planet gemSwipe = nest.getPlanet();

                _moveDropped = 1;
                cancelInvalidAnim();
                applyNumberSwipe(gemSwipe, direction);

                swipeFromColumn = -1;
                _prevlocation =new PointF(-1,-1);
            } else {
                swipeFromColumn = -1;
                _touchbeganStarted = false;
                _prevlocation =new PointF(-1,-1);
            }
        }
    }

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

        if (convertPoint(location, matPos)) {
            Integer direction = 0;

            if (matPos.x < swipeFromColumn) {
                // left swipe
                direction = UISwipeGestureRecognizerDirectionLeft;
            } else if (matPos.x > swipeFromColumn) {
                // right swipe
                direction = UISwipeGestureRecognizerDirectionRight;
            } else if (matPos.y < swipeFromRow) {
                // up swipe
                direction = UISwipeGestureRecognizerDirectionUp;
            }else if (matPos.y > swipeFromRow) {
                // down swipe
                direction = UISwipeGestureRecognizerDirectionDown;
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

    private void touchesEnded(View v, MotionEvent event) {
        swipeFromRow = -1;
        swipeFromColumn = -1;
    }

    private void touchesCancelled(View v, MotionEvent event) {
        touchesEnded(v, event);
    }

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

    private void applyNumberSwipe(View sender, int direction) {
        PlanetNestView fromView = (PlanetNestView)sender.getParent();
        PlanetNestView nest = (PlanetNestView)sender.getParent();
        int row = nest.row;
        int col = nest.col;
        switch (direction) {

            case UISwipeGestureRecognizerDirectionLeft: col--;
                break;

            case UISwipeGestureRecognizerDirectionRight: col++;
                break;
            case UISwipeGestureRecognizerDirectionUp: row--;
                break;
            case UISwipeGestureRecognizerDirectionDown: row++;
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
        Planet btn1 = firstView.getPlanet();
        Planet btn2 = secondView.getPlanet();
        if (btn1.myType.equals("0") || btn2.myType.equals("0")) {
            _touchbeganStarted = false;
            return;
        }

        int row = firstView.row;
        int col = firstView.col;

        if (onlyHorizontal(btn1, btn2) && direction > 3) {
            _touchbeganStarted = false;
            return;
        }
        if (direction < UISwipeGestureRecognizerDirectionUp) {
            if (direction == UISwipeGestureRecognizerDirectionRight) {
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
            if (direction == UISwipeGestureRecognizerDirectionDown) {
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
            e.printStackTrace();
            // The turn was locked for the swap; it is handed back as for a refused move.
            nextUserTurn(true);
        }
    }

    public void animateNumberSwap(Planet btn1, Planet btn2, int direction) {

        PlanetNestView firstView = btn1.superview();
        PlanetNestView secondView = btn2.superview();

        switch (direction) {

            default:
                long count =  System.currentTimeMillis();
                if (_initializing == true) {
                }
                HashMap dict1= new HashMap<>();
                dict1.put("btn1", btn1);
                dict1.put("btn2", btn2);
                dict1.put("firstView", firstView);
                dict1.put("secondView", secondView);
                dict1.put("direction", direction);
                int mtype = checkMovement(btn1, btn2, direction);

                if (inValidMove(btn1, btn2, direction)) {
                    mtype = -1;
                }

                _stillAnimating = true;
                nextUserTurn(false);

                if (mtype == 0 && direction > 3 && _targetMove < 1) {
                    mtype = -2;
                }


                if (mtype > 0) {
                    _revealInProcess = true;
                    ArrayList<PlanetNestView> usersChips = new ArrayList<>(Arrays.asList(firstView, secondView));
                    _chipsMoved.put("users", usersChips);
                    slideMeOver(dict1);
                    break;
                }
                else if (mtype == 0) {
                    ArrayList<PlanetNestView> usersChips = new ArrayList<>(Arrays.asList(firstView, secondView));
                    _chipsMoved.put("users", usersChips);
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

    private void makingMoveForTreasure(HashMap dict1, int specialMove) {
        Planet btn1 = (Planet)dict1.get("btn1");
        Planet btn2 = (Planet)dict1.get("btn2");
        int direction = (Integer)dict1.get("direction");
        PlanetNestView firstView = btn1.superview();
        View imageView = CommonUtility.createTextView(this, btn1, btn1.getName());
        int[] newPosition1 = CommonUtility.relativeLocation(firstView, viewContainer);
        FrameLayout.LayoutParams buttonlp = (FrameLayout.LayoutParams)btn1.getLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonlp.width, buttonlp.height, 0);
        lp.topMargin = newPosition1[1];
        lp.leftMargin = newPosition1[0];
        lp.gravity = -1;
        imageView.setLayoutParams(lp);
        viewContainer.addView(imageView);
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
        imageView.bringToFront();

        makeSpecialMove(dict, whiteLayer, imageView);
    }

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
            public void onAnimationStart(Animator animation) {
                //dont forget to disable hardware layer at the end of animation
                whiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);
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
                        btn1.setAlpha(1);
                        viewContainer.removeView(whiteLayer);
                        viewContainer.removeView(imageview);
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
                        if(direction == UISwipeGestureRecognizerDirectionUp) {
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

            @Override public void onAnimationCancel(Animator animation) { whiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);}

            @Override public void onAnimationRepeat(Animator animation) {}

        });

        s.start();
    }

    private void clearMessage() {
        AlphaAnimation alphaAnimation= new AlphaAnimation(1,0);
        alphaAnimation.setDuration(500);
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
                    promptLabel.setText("");
                } catch (Exception e) {
                }
            }
        });
        promptContainer.setAnimation(alphaAnimation);
    }

    private void cancelInvalidAnim() {
        promptContainer.clearAnimation();
    }

    private void setInvalidMessage(String mesage) {
        //stop any existing animation
        cancelInvalidAnim();

        //set new animation
        promptLabel.setText(mesage);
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

    private int getButCode() {
        int mcode =1;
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
        if (btn2.getName().length()>0 ) {
            dummyLayer2 = CommonUtility.createTextView(this, btn2, btn2.getName());
        }
        else {
            String imageName = CommonUtility.getAnimalImage(getButCode());
            dummyLayer2 = CommonUtility.createImageView(this, btn2, imageName);
        }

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
        final int mtype = (Integer)dict.get("mtype");
        final boolean rev = (Boolean)dict.get("rev");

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
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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
                dictF.clear();

                // Check the board for matches
                handleMatches(false);

            }

            @Override public void onAnimationCancel(Animator animation) { }

            @Override public void onAnimationRepeat(Animator animation) { }

        });

        mAnimatorSet.start();
    }

    private void slideMeOver(final HashMap dict) {
        final HashMap btnDict = dict;
        final Planet btn1 = (Planet)dict.get("btn1");
        Planet planet1 = (Planet)dict.get("btn2");
        PlanetNestView nest2 = (PlanetNestView)dict.get("secondView");
        PlanetNestView nest1 = (PlanetNestView)dict.get("firstView");
        int direction = (Integer)dict.get("direction");

        final long duration = 140; //shorter for drop animation
        int[] relativePos = CommonUtility.relativeLocation(nest1, viewContainer);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)nest1.getLayoutParams();
        lp.leftMargin = relativePos[0];
        lp.topMargin = relativePos[1];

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
            @Override public void onAnimationStart(Animator animation) { myWhiteLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null); }

            @Override public void onAnimationEnd(Animator animation) {
                //dont forget to disable hardware layer at the end of animation
                myWhiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
                viewContainer.removeView(myWhiteLayer);
                ViewGroup parent = (ViewGroup)btn1.getParent();
                parent.removeView(btn1);
                myWhiteLayer.clearAnimation();
                btn1.clearAnimation();
                btn1.removeFromSuperView();
                btn1.setAlpha(0);
                //Magic Reveal
                MyApplication.getInstance().getSoundManager().playSound(R.raw.move);
                try {
                    showMagicReveal(btnDict);
                }
                catch (Exception e) { }
            }

            @Override public void onAnimationCancel(Animator animation) {
                //dont forget to disable hardware layer at the end of animation
                myWhiteLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override public void onAnimationRepeat(Animator animation) { }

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
        int btn1Val = Integer.parseInt(btn1Title);
        String btn2Title = btn2.getName();
        int btn2Val = Integer.parseInt(btn2Title);

        // add or subtract
        if(direction == UISwipeGestureRecognizerDirectionDown) {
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
            public void onAnimationStart(Animator animation) {
                whiteGlow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                whiteGlow.setLayerType(View.LAYER_TYPE_NONE, null);
                whiteGlow.clearAnimation();
                whiteGlow.bringToFront();
                //execute the nowReveal after final animation ends
                try {
                    nowReveal(animDict, whiteGlow);
                }
                catch (Exception e) { }
            }

            @Override public void onAnimationCancel(Animator animation) { whiteGlow.setLayerType(View.LAYER_TYPE_NONE, null);}

            @Override public void onAnimationRepeat(Animator animation) {}

        });

        animatorSet.start();
    }

    private void nowReveal(final HashMap animDict, final ImageView whiteGlow) {
        Planet btn2 = (Planet)animDict.get("btn2");
        PlanetNestView riddleView    = btn2.superview();

        //Animation complete, set the value to the second TextView
        String newValString = newPlanetsValue(animDict);
        int direction = 0;
        if(animDict.containsKey("direction")) {
            direction = (Integer)animDict.get("direction");
        }

        ArrayList<String> specialTags = new ArrayList<>( );

        String combinedTags = TextUtils.join("", specialTags);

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
                _revealInProcess = false;
                btn2F.setAlpha(1);
                if (animDict.containsKey("direction") && (((Integer) animDict.get("direction")).intValue() == UISwipeGestureRecognizerDirectionUp)) {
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

        if (matchedValue % 2 == 1) {
            oddAligment++;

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
                if (dict.containsKey("direction") && (Integer) dict.get("direction") == UISwipeGestureRecognizerDirectionUp) {

                    boolean test = handleMatches(true);
                    if (!test) {
                        _stillAnimating = false;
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

        whiteGlowLayer.setScaleX(0.01f);
        whiteGlowLayer.setScaleY(0.01f);

        riddleView.addView(whiteGlowLayer);
        showNewnumber(dict, whiteGlowLayer);
    }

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

    private int checkMovement(Planet btn1, Planet btn2, int direction) {
        int bonusmove = -2;// 0 = automatic valid.  1 = addition, 2= subtration.


        if (direction < UISwipeGestureRecognizerDirectionUp) {
            bonusmove = 0;

        } else if (direction == UISwipeGestureRecognizerDirectionDown) {
            // for addition only.

            if (btn1.getIntName() > 0 && btn2.getIntName() > 0) {
                int upValue = btn1.getIntName();
                int downValue = btn2.getIntName();
                if (upValue + downValue > Constants.MAXADDNUMBER) {
                    return bonusmove;
                }
            }

            bonusmove = 1;

        } else {
            // for subtraction.
            if (btn1.getIntName() > 0 && btn2.getIntName() > 0) {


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

    public boolean onlyHorizontal(Planet btn1, Planet btn2) {
        boolean horizontalOnly = false; // not-specified
        if (btn1.specialType(true).equals("Key") && btn2.specialType(true).equals("Jail"))
            horizontalOnly = false;
        else if (btn1.specialType(true).equals("Jail") && btn2.specialType(true).equals("Key"))
            horizontalOnly = false;
        else if (btn1.specialType(true).equals("Tony") && btn2.specialType(true).equals("Broadway"))
            horizontalOnly = false;
        else if (btn1.specialType(true).equals("Key") || btn2.specialType(true).equals("Key"))
            horizontalOnly = true;
        else if (btn1.specialType(true).equals("Jail") || btn2.specialType(true).equals("Jail"))
            horizontalOnly = true;
        else if (btn1.specialType(true).equals("Tony") || btn2.specialType(true).equals("Tony"))
            horizontalOnly = true;

        return horizontalOnly;
    }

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

    public void onInitView() {
        viewEnabled = false;
        _consecutiveTipCounter = new HashMap<String, String>();
        _displayedTipCounter = new HashMap<String, String>();
        displayArray = new ArrayList<String[]>();
        typesArray = new ArrayList<String[]>();
        _shapeShifterNext = 0;
        totalUsedMoves = 0;
        _addedMove = 0;
        _enabledNests = new HashMap();
        _nonBlurredNests = new HashMap();
        _chipsMoved = new HashMap();
        _windowPopped = false;
        _moveNumber = 0;
        _aRow = 0;
        _aCol = 0;
        processCols = new HashMap();
        _leftRandoms = new ArrayList();

        myLevel = 1;
        _myEpisode = 1;

        stringthemeImage = String.format(Locale.US, "EpisodeTheme_%02d.png", _myEpisode);
        setMovesSwaps();

        if (_levelDictionary == null) {
            DialogHelper.displayConfirmationWithTitle("Max Level Reached", null,
                    this, "OK", null, null);
            return;
        }
        moves = 0;
        _started = false;
        _isWord = false;
        _isSwapping = false;
        _isNumberSwapping = false;
        _stillAnimating = false;
        _targetCompleted = false;

        initialMoves = new ArrayList();
        playMoves = new ArrayList();
        matrixProperties = new HashMap();
        _swipeFromColumn = -1;
        _initializing = true;
        addToLevelAttempts();
        _matrixType = 1;
        if (_levelDictionary.containsKey("type")) {
            String x = PlistReader.getValue(_levelDictionary, "type");
            _matrixType = Integer.parseInt(x);
            if (_matrixType == 5) {
                _customNumbers = _levelDictionary.get("customType").split("(?!^)");
            }
        }
        displayPowers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        movingToGO = false;
        MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.colorgame_bg, true);

        viewDidAppear();

    }

    private void displayTime() {
    }

    public void setNumbers() {
        String alphabetString = "123456789";
        alphabetString = alphabetString.substring(0, 9);
        _alphabets = new String[alphabetString.length()];
        for (int i = 0; i < alphabetString.length(); i++) {
            String ichar = alphabetString.substring(i, i + 1).toUpperCase();
            _alphabets[i] = ichar;
        }
    }

    private void buildNumberMatrix() {
        setNumbers();
        FrameLayout.LayoutParams superViewRect = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
        superViewRect.height = Constants.SCREENHEIGHT - viewMeter.getLayoutParams().height + 10;
        viewContainer.setLayoutParams(superViewRect);

        numberMatrixFromDictionary();
        if (!_arrangementDone) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
            lp.width = tileWidth * blockWidth;
            lp.height = tileHeight * blockHeight;
            lp.leftMargin = Constants.SCREENWIDTH / 2 - lp.width / 2;
            lp.topMargin = Constants.SCREENHEIGHT / 2 - lp.height / 2;
            readSolution();

            setPlanetDisplay();
            laydowndarkTiles();
            keepPanelsHidden();

            _arrangementDone = true;
        }
        viewContainer.setTag(95);

        viewGrid.setTag(96);
        viewGridOuter.setTag(97);

        FrameLayout.LayoutParams vclp =
                (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
        FrameLayout.LayoutParams vGlp =
                (FrameLayout.LayoutParams) viewGrid.getLayoutParams();
        FrameLayout.LayoutParams vmlp =
                (FrameLayout.LayoutParams) viewMeter.getLayoutParams();

        vGlp.width = vclp.width;
        vGlp.height = vclp.height;
        int pixels = 0;
        vGlp.leftMargin = Constants.SCREENWIDTH / 2 - pixels - vGlp.width / 2;
        vGlp.topMargin = (Constants.SCREENHEIGHT - vmlp.height) / 2 - vGlp.height / 2;
        viewGrid.setLayoutParams(vGlp);

        //resize viewContainer
        int adHeight = Utils.dpToPx(50, this);
        if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
            adHeight = Utils.dpToPx(90, this);
        }

        if (vclp.topMargin < adHeight) {
            vclp.topMargin = adHeight + 10;
        }

        vclp.leftMargin = Constants.SCREENWIDTH / 2 - pixels - vclp.width / 2;
        vclp.topMargin = (Constants.SCREENHEIGHT - vmlp.height) / 2 - vclp.height / 2;
        viewContainer.setLayoutParams(vclp);

        MyApplication.getInstance().HEIGHT_RATIO();
        MyApplication.getInstance().WIDTH_RATIO();
        //change meter size if patch9
        if (patch9)
            adjustViewMeterSize(1.0);

        FrameLayout.LayoutParams meterlp = (FrameLayout.LayoutParams) viewMeter.getLayoutParams();
        if (MyApplication.getInstance().getSizeName().equals("xlarge") && patch9) {

            int sideMargin = Constants.SCREENWIDTH / 2 - vclp.width / 2;
            meterlp.rightMargin = sideMargin;
            meterlp.leftMargin = sideMargin;
            viewMeter.setLayoutParams(meterlp);

        }

        ArrayList<View> matrixViews = new ArrayList(Arrays.asList((View) viewContainer.getParent(), viewGrid, viewGridOuter));
        for (View view : matrixViews) {
            view.setVisibility(View.INVISIBLE);
        }

        String invalidOp = String.format(Locale.US, "%d%s%d=%d", 9, "+", 8, 17);

        String invalidSum = getString(R.string.demo_invalid_sum);
        String invalidMessage = String.format(Locale.US, "%s, %s", invalidOp, invalidSum);
        promptLabel.setText(invalidMessage);
        int linecount = promptLabel.getLineCount();

        FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) promptContainer.getLayoutParams();
        plp.bottomMargin = Constants.SCREENHEIGHT - (vGlp.topMargin + vGlp.height)
                - promptContainer.getMeasuredHeight() * linecount;

        promptContainer.setLayoutParams(plp);
        promptLabel.setText("");
        promptContainer.setAlpha(0.0f);

        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        FrameLayout.LayoutParams rlp =
                (FrameLayout.LayoutParams) btnRefresh.getLayoutParams();

        rlp.bottomMargin = meterlp.height - (int) (4 * hr);
        if (rlp.height > 0) {
            rlp.height = (int) (rlp.height * hr);
            if (MyApplication.getInstance().getSizeName().equals("xlarge") && patch9) {
                rlp.rightMargin = (Constants.SCREENWIDTH - vclp.width) / 2;
                rlp.bottomMargin = Constants.SCREENHEIGHT - (vclp.topMargin + vclp.height + rlp.height) - 2;
            }
        }
        btnRefresh.setLayoutParams(rlp);

        viewContainer.setVisibility(View.VISIBLE);

        viewEnabled = false;
        MyApplication.getInstance().disissPD();


        MatrixState oldState = MyApplication.getInstance().getSavedGame();
        if (oldState == null) {
            startingAnimation(null);
        } else {
            promptForSaveGame(oldState);
        }
    }

    private void promptForSaveGame(final MatrixState oldState) {
        CharSequence colors[] = new CharSequence[]{getString(R.string.resume_saved), getString(R.string.new_game)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.resume_or_restart));
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the user clicked on colors[which]
                switch (which) {
                    case 0:
                        pd = new ProgressDialog(ColorGameActivity.this);
                        pd.setMessage(getString(R.string.get_saved_game));
                        pd.getWindow().setGravity(Gravity.CENTER);
                        pd.setCancelable(false);
                        pd.show();

                        dispatchOnUIAfterDelay(1.0, new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getInstance().ClearGame();
                                startingAnimation(oldState);
                            }
                        });

                        break;
                    case 1:
                        MyApplication.getInstance().ClearGame();
                        startingAnimation(null);
                        break;
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                startingAnimation(null);
            }
        });
        builder.show();
    }

    private void regenerateOld(MatrixState beforeStat) {
        List<Map> beforeMatrix = (List<Map>) beforeStat.getMatrix();
        lblScore.setText(String.valueOf(beforeStat.getScore()));
        _totalScore = beforeStat.getScore();
        int oldButterflyNumber = beforeStat.getButterflies();
        lblButterflyScore.setText(String.valueOf(oldButterflyNumber));
        if (AnimalConfig.getInstance().getCurrentANIMAL() == 0) {
            changeButterflyColor(oldButterflyNumber);
        }

        List<PlanetNestView> existingNests = allSubNests(viewContainer);
        for (PlanetNestView nest : existingNests) {
            if (nest.getPlanet() != null) {
                Planet p = nest.getPlanet();
                p.removeFromSuperView();
            }
        }
        for (Map nest : beforeMatrix) {
            if (nest.containsKey("planet")) {
                Object tag = nest.get("tag");
                int intTag = (int) Double.parseDouble(String.valueOf(tag));
                PlanetNestView oldNest = (PlanetNestView) viewContainer.findViewWithTag(intTag);
                Map m = (Map) nest.get("planet");
                FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
                Planet p = Planet.makePlanet(this, rect, m);
                oldNest.addPlanet(p);
            }
        }
        setMagicianHat();
        if (oldButterflyNumber > 0) {
            lblButterflyScore.setVisibility(View.VISIBLE);
        }

        _chipCount = beforeStat.getChipCount();
        if (_chipdrop == 0 || _chipCount >= _chipdrop) {
            _dropCount = 3;
        }
        if (MyApplication.getInstance().isPaidUser())
            undoCounter = beforeStat.getUndoCount();
    }

    private void tagSpecialNests() {
        for (int row = 0; row < tileHeight; row++) {
            for (int col = 0; col < tileWidth; col++) {
                String tagValue = typesArray.get(row)[col];
                if (!tagValue.equals("1")) {
                    PlanetNestView nest = getPlanet(row, col);
                    nest.tagSpecial(tagValue);
                }
            }
        }
        displayTime();
    }

    private void fillSpecialPlanets() {

    }

    private void fill0Planets() {
        int subcount = viewContainer.getChildCount();
        for (int i = 0; i < subcount; i++) {
            PlanetNestView nest = (PlanetNestView) viewContainer.getChildAt(i);
            if (nest.myType.equals("0")) {
                Planet p = null;
                String tagValue = typesArray.get(nest.row)[nest.col];
                char c = tagValue.charAt(0);
                if (specialNestsDummy.indexOf(tagValue) == -1 && specialNestsSpecials.indexOf(tagValue) == -1) {
                    if (_levelDictionary.containsKey("preset")) {
                        String[] pRows = PlistReader.getValue(_levelDictionary, "preset").split(" ");
                        int row = getRow((int) nest.getTag());
                        int col = getCol((int) nest.getTag());
                        String string = pRows[row].substring(col, col + 1);
                        if (!string.equals("0")) {
                            p = generateFixedPlanet(string);
                        }

                    } else
                        p = generateNewTile(-1);
                }
                if (p != null) {
                    nest.addPlanet(p);
                }
            }
        }
        displayTime();

    }

    public void initializeRandomArray() {
        ArrayList arrayOfNumbers = new ArrayList();
        ArrayList numberAlphabets = new ArrayList();
        for (String str : _alphabets)
            numberAlphabets.add(Integer.parseInt(str));
        switch (_matrixType) {
            case 1:
            case 3:
                ArrayList evens = new ArrayList<Integer>();
                for (Object num : numberAlphabets) {
                    int number = (int) num;
                    if (number % 2 == 0)
                        evens.add(number);
                }
                arrayOfNumbers.addAll(evens);
                break;
            case 2:
                ArrayList odds = new ArrayList<Integer>();
                for (Object num : numberAlphabets) {
                    int number = (int) num;
                    if (number % 2 != 0)
                        odds.add(number);
                }
                arrayOfNumbers.addAll(odds);
                break;
            case 5:
                for (String str : _customNumbers)
                    arrayOfNumbers.add(Integer.parseInt(str));
                break;
            default:
                arrayOfNumbers.addAll(numberAlphabets);
                break;
        }
        _startRandoms = new ArrayList(arrayOfNumbers);
        _leftRandoms.addAll(numberAlphabets);
        _leftRandoms.removeAll(_startRandoms);
    }

    public int randomIndex(int count) {
        Random rand = new Random();
        return rand.nextInt(count);
    }

    public ArrayList extendedRandom() {
        _chipCount++;
        ArrayList numberAlphabets;
        switch (_matrixType) {
            case 2:
            case 3:
                int pickCount = _chipCount / _stepCount;
                numberAlphabets = new ArrayList<Integer>();
                for (int i = 0; i < pickCount; i++) {
                    Collections.shuffle(_leftRandoms);
                    numberAlphabets.add(_leftRandoms.get(0));
                }
                numberAlphabets.addAll(_startRandoms);
                if (_chipdrop == 0 || _chipCount >= _chipdrop)
                    _dropCount = 3;
                break;
            case 1:
            case 5:
                numberAlphabets = _startRandoms;
                break;
            default:
                numberAlphabets = new ArrayList<Integer>();
                for (String str : _alphabets)
                    numberAlphabets.add(Integer.parseInt(str));
                break;
        }
        return numberAlphabets;
    }

    public String randomTileName() {
        String str;

        if (!_initializing && _levelDictionary.containsKey("fallingchips")) {
            if (_fallingChipsArray == null) {
                String fallingChipString = PlistReader.getValue(_levelDictionary, "fallingchips");
                List<String> fallArray = Arrays.asList(CommonUtility.breakToArray(fallingChipString));
                List reverse = new ArrayList();
                reverse.addAll(fallArray);
                Collections.reverse(reverse);
                _fallingChipsArray = new ArrayList(reverse);
            }
            if (_fallingChipsArray.size() > 0) {
                str = _fallingChipsArray.get(_fallingChipsArray.size() - 1);
                _fallingChipsArray.remove(_fallingChipsArray.size() - 1);
                return str;
            }
        }

        if (_startRandoms == null) {
            initializeRandomArray();
        }

        ArrayList<Integer> pickingRandom = new ArrayList<Integer>(_startRandoms);

        if (!_initializing)
            pickingRandom = extendedRandom();

        //ensure that we don't return the same value twice
        int index = randomIndex(pickingRandom.size());
        str = String.format(Locale.US, "%d", pickingRandom.get(index));
        while (str.equals(_previousName)) {
            index = randomIndex(pickingRandom.size());
            str = String.format(Locale.US, "%d", pickingRandom.get(index));
        }

        _previousName = str;
        return str;
    }

    private Planet generateNewTile(int col) {
        if (_colCounter == null) {
            _colCounter = new HashMap();
        }
        Planet btn;
        if (!_initializing && _specialElements != null && _specialElements.containsKey(col)) {
            btn = (Planet) _specialElements.get(col);
            _specialElements.remove(col);
        } else {
            String name = randomTileName();
            FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
            btn = new Planet(this, null, rect, name, 1);
            btn.setDisplay("1");
        }
        return btn;
    }

    private Planet generateFixedPlanet(String name) {
        FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet btn = new Planet(this, null, rect, name, 1);
        btn.setDisplay("1");
        return btn;
    }

    private Planet generateDummyPlanet() {
        FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet btn = new Planet(this, null, rect, "Z", 1);
        btn.setDisplay("1");
        return btn;
    }

    private int getRow(int tag) {
        int row = (tag - 1) / tileWidth;
        if (row > (tileHeight - 1))
            row = 0;
        else if (row < 0)
            row = (tileHeight - 1);
        return row;
    }

    private int getCol(int tag) {
        int col = (tag % tileWidth) - 1;
        if (col > (tileWidth - 1))
            col = 0;
        else if (col < 0)
            col = tileWidth - 1;
        return col;
    }

    private void fillTargetDictionary() {


    }

    private void startingAnimation(MatrixState oldState) {

        // Without a preset, the special planets and targets are filled instead of the preset; the
        // views slide in either way.
        if (!_levelDictionary.containsKey("preset")) {
            fillSpecialPlanets();
            fillTargetDictionary();
        }

            ArrayList<View> matrixViews = new ArrayList(Arrays.asList((View) viewContainer.getParent(), viewGrid, viewGridOuter));
            for (View view : matrixViews) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.leftMargin -= Constants.SCREENWIDTH;
                view.setLayoutParams(lp);
                view.setVisibility(View.INVISIBLE);
            }

            if (oldState == null) {
                if (_levelDictionary.containsKey("preset"))
                    fillFromPreset();
            } else {
                regenerateOld(oldState);
                displayPowers();
            }

            viewContainer.setVisibility(View.VISIBLE);

            promptLabel.setTypeface(FontManager.getDimboFont());

            slideViews(matrixViews, true, new CompletionHandler() {
                @Override
                public void execute(Object... parms) {
                    if (pd != null)
                        pd.dismiss();
                    ColorGameActivity.this.mainView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    }, 10);
                }
            });

    }

    private void slideViews(List<View> matrixViews, boolean inside, final CompletionHandler completion) {
        int shiftX = Constants.SCREENWIDTH;
        int duration = PlayConstants.STARTING_DURATION;
        if (!inside) {
            shiftX *= 2;
            duration /= 2;
        }

        AnimatorSet s = null;
        List<Animator> list1 = new ArrayList<Animator>();

        for (View view : matrixViews) {

            ObjectAnimator leftAnim = ObjectAnimator.ofPropertyValuesHolder(
                    view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) shiftX)
            );

            list1.add(leftAnim);
            view.setVisibility(View.VISIBLE);
        }
        s = new AnimatorSet();
        s.setDuration(duration);
        s.playTogether(list1);

        s.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                for (View view : matrixViews) {
                    view.clearAnimation();
                }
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
        s.start();

    }

    private void slideBack(List<View> matrixViews) {

        for (View view : matrixViews) {
            FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) view.getLayoutParams();
            rl.leftMargin += Constants.SCREENWIDTH;
            view.setLayoutParams(rl);
        }
    }

    /**
     * Converts seconds to milliseconds, so 0.1 gives 100 ms. The first call creates the Handler
     * on the calling thread's Looper; later calls post on the same one, so onDestroy clears them
     * all.
     */
    public void dispatchAfterDelay(double seconds, final Runnable r) {
        long ms = (long) (1000.0 * seconds);

        if (handler == null)
            handler = new Handler();
        handler.postDelayed(r, ms);
    }

    public void dispatchOnUIAfterDelay(double seconds, final Runnable r) {
        long ms = (long) (1000.0 * seconds);
        mainView.postDelayed(r, ms);
    }

    private void resetHintTimer() {

        if (enableHint) {
            stopHintTimer();
            timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                public void run() {
                    showHint();
                }
            }, 2500);

        }

    }

    public void allPopusRemoved() {
        resetHintTimer();
        if (moPubView != null)
            moPubView.setVisibility(View.VISIBLE);
    }

    private void stopHintTimer() {
        if (enableHint) {
            if (timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
            }

            timerHandler = null;
        }

    }

    public ArrayList<View> allSubViews(ViewGroup view) {
        ArrayList<View> views = new ArrayList<View>();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = view.getChildAt(i);
            views.add(subView);
        }
        return views;
    }

    public ArrayList<PlanetNestView> allSubNests(ViewGroup view) {
        ArrayList<PlanetNestView> views = new ArrayList<PlanetNestView>();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = view.getChildAt(i);
            if (subView instanceof PlanetNestView)
                views.add((PlanetNestView) subView);
        }
        return views;
    }

    private ArrayList<View> filterList(ArrayList<View> list, final int col) {

        Predicate<View> aCol = new Predicate<View>() {
            @Override
            public boolean apply(View view) {
                PlanetNestView nest = (PlanetNestView) view;
                return nest.col == col;
            }
        };
        return Utils.filter(list, aCol);

    }

    public boolean changeTriplets(List tileButtons, boolean row) {

        ArrayList valueTiles = ListUtility.nestValues(tileButtons);
        String string = TextUtils.join("", valueTiles);
        String pattern = "(\\d)\\1{2,}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);
        boolean found = false;
        if (m.find()) {

            for (int i = 0; i < m.groupCount(); i++) {
                int s = m.start(i);
                int e = m.end(i);
                List arr = tileButtons.subList(s, e);
                ArrayList matchedTiles = new ArrayList(arr);
                ArrayList array = ListUtility.nestValues(matchedTiles);
                List<String> charArray = CommonUtility.break2Set(TextUtils.join("", array));
                ArrayList<Planet> planets = ListUtility.nestPlanet(matchedTiles);
                String prev = charArray.get(charArray.size() - 1);
                for (Planet planet : planets) {
                    if (planet.getName().length() != 0) {
                        String randomName = randomTileName();
                        while (randomName.equals(prev)) {
                            randomName = randomTileName();
                        }
                        planet.setNewNumber(randomName);
                        prev = randomName;
                    }
                }
                found = true;
            }

        }
        return found;

    }

    private List sort(final List<PlanetNestView> array) {
        Collections.sort(array, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView node1, PlanetNestView node2) {

                int Tag1 = (Integer) node1.getTag();
                int Tag2 = (Integer) node2.getTag();
                return (Tag1 > Tag2 ? 1 : -1);
            }
        });
        return array;
    }

    private List reverseSort(final List<PlanetNestView> array) {
        Collections.sort(array, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView node1, PlanetNestView node2) {

                int Tag1 = (Integer) node1.getTag();
                int Tag2 = (Integer) node2.getTag();
                return (Tag1 > Tag2 ? -1 : 1);
            }
        });
        return array;
    }

    private List findTriplets(List tileButtons, boolean row) {

        List list = sort(tileButtons);
        List valueTiles = ListUtility.nestDoubleValues(list);
        String string1 = TextUtils.join(":", valueTiles);

        String string = String.format(Locale.US, "%s:", string1);
        List array = new ArrayList();
        String pattern = "(\\d+:)\\1{2,}";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(string);

        while (m.find()) {
            System.out.println("start(): " + m.start());
            System.out.println("end(): " + m.end());

            int s = m.start();
            int e = m.end();
            int length = e - s;
            // every tile takes three characters in the joined string
            List arr = list.subList(s / 3, (s / 3) + (length / 3));
            ArrayList matchedTiles = new ArrayList(arr);
            array.add(matchedTiles);

        }
        return array;

    }

    private HashMap allMatches() {

        HashMap alignedTiles = new HashMap();
        int k = 0;

        for (int i = 0; i < tileWidth; i++) {
            final int mycol = i;
            Predicate iCol = new Predicate() {
                @Override
                public boolean apply(Object object) {

                    if (object instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) object;
                        if (nest.getCol() == mycol)
                            return true;
                    }

                    return false;
                }
            };

            List matchedNestTiles = Utils.filter(allSubViews(viewContainer), iCol);
            List<ArrayList> matches = findTriplets(matchedNestTiles, false);
            if (matches.size() > 0) {
                for (ArrayList arr : matches) {
                    alignedTiles.put(k, arr);
                    k++;
                }
            }
        }

        for (int i = 0; i < tileHeight; i++) {
            final int mycol = i;
            Predicate iCol = new Predicate() {
                @Override
                public boolean apply(Object object) {

                    if (object instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) object;
                        if (nest.getRow() == mycol)
                            return true;
                    }

                    return false;
                }
            };

            List matchedNestTiles = Utils.filter(allSubViews(viewContainer), iCol);
            List<ArrayList> matches = findTriplets(matchedNestTiles, true);
            if (matches.size() > 0) {
                for (ArrayList arr : matches) {
                    alignedTiles.put(k, arr);
                    k++;
                }
            }

        }

        return alignedTiles;

    }

    private Object patternMakerChip(List array) {
        final List usersChips = (List) _chipsMoved.get("users");
        List intersect = null;
        Object node = null;

        if (usersChips != null && usersChips.size() > 0) {
            Predicate intersectPD = new Predicate() {
                @Override
                public boolean apply(Object object) {

                    if (object instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView) object;
                        if (usersChips.contains(nest))
                            return true;
                    }

                    return false;
                }
            };
            intersect = Utils.filter(array, intersectPD);

            if (intersect.size() > 0) {
                final Object mynode = intersect.get(intersect.size() - 1);
                node = mynode;
                if (_specialBonus.size() > 0) {
                    Predicate intersectPD1 = new Predicate() {
                        @Override
                        public boolean apply(Object object) {

                            if (object instanceof PlanetNestView) {
                                PlanetNestView nest = (PlanetNestView) object;
                                if (nest.getTag() == ((PlanetNestView) mynode).getTag())
                                    return true;
                            }

                            return false;
                        }
                    };
                    List existingNode = Utils.filter(_specialBonus, intersectPD1);
                    if (existingNode != null && existingNode.size() > 1) {
                        node = intersect.get(0);
                    }
                }

                if (node != null) {
                    return node;
                }

            }
        }

        final List fallingChips = (List) _chipsMoved.get("falling");
        Predicate intersectFalling = new Predicate() {
            @Override
            public boolean apply(Object object) {

                if (object instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) object;
                    if (fallingChips.contains(nest))
                        return true;
                }

                return false;
            }
        };

        if (fallingChips != null) {
            intersect = Utils.filter(array, intersectFalling);
        }

        if (intersect.size() > 0) {
            node = intersect.get(intersect.size() - 1);

            if (_specialBonus.size() > 0) {
                final Object mynode = intersect.get(intersect.size() - 1);
                node = mynode;
                Predicate intersectPD1 = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) object;
                            if (nest.getTag() == ((PlanetNestView) mynode).getTag())
                                return true;
                        }

                        return false;
                    }
                };
                List existingNode = Utils.filter(_specialBonus, intersectPD1);
                if (existingNode != null && existingNode.size() > 1) {
                    node = intersect.get(0);
                }

            }
        }

        return node;

    }

    private Object patternMakerChipUsers(List array) {
        final List usersChips = (List) _chipsMoved.get("users");

        Predicate intersectPD = new Predicate() {
            @Override
            public boolean apply(Object object) {

                if (object instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView) object;
                    if (usersChips.contains(nest))
                        return true;
                }

                return false;
            }
        };

        List intersect = Utils.filter(array, intersectPD);
        Object node = null;
        if (intersect.size() > 0) {

            final Object mynode = intersect.get(intersect.size() - 1);
            node = mynode;
            if (_specialBonus.size() > 0) {
                Predicate intersectPD1 = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) object;
                            if (nest.getTag() == ((PlanetNestView) mynode).getTag())
                                return true;
                        }

                        return false;
                    }
                };
                List existingNode = Utils.filter(_specialBonus, intersectPD1);
                if (existingNode != null && existingNode.size() > 1) {
                    node = intersect.get(0);
                }

            }

        }

        return node;

    }

    private HashMap findLandT(HashMap possibleDup) {
        HashMap bonusDict = new HashMap();
        HashMap selectDict = new HashMap();
        HashMap<String, HashMap> uniqueDictionary = new HashMap<String, HashMap>();
        boolean someAchieved = false;
        Integer k = 0;
        String matchValue = "";
        ArrayList keyArray = new ArrayList();

        ArrayList keys = new ArrayList(possibleDup.keySet());
        for (int i = 0; i < keys.size(); i++) {
            final Object key1 = keys.get(i);
            if (!keyArray.contains(key1)) {
                bonusDict = new HashMap();
                selectDict = new HashMap();
                final List array1 = (List) possibleDup.get(key1);
                if (array1.size() == 4) {
                    List values = ListUtility.nestValues(array1);
                    ArrayList uniqArray = new ArrayList<String>(CommonUtility.break2Set(TextUtils.join("", values)));

                    if (uniqArray.size() == 1) {
                        Object node = patternMakerChip(array1);
                        if (node == null)
                            node = array1.get(array1.size() - 1);
                        Map<String, Object> dictionary = new HashMap<String, Object>();
                        dictionary.put("nest", node);
                        dictionary.put("tag", "8");
                        matchValue = (String) values.get(0);
                        bonusDict.put("8", dictionary);
                        if (values.get(0).equals("9") && AccomplishmentsOutbox.getInstance().m360DegreeAchievement != true) {
                            AccomplishmentsOutbox.getInstance().m360DegreeAchievement = true;
                            someAchieved = true;
                        }
                    }
                }

                if (array1.size() >= 5) {
                    List values = ListUtility.nestValues(array1);
                    List<String> charArray = new ArrayList<String>(CommonUtility.break2Set(TextUtils.join("", values)));
                    matchValue = (String) values.get(0);

                    if (charArray.size() == 1) {
                        Object node = patternMakerChip(array1);
                        if (node == null)
                            node = array1.get(array1.size() - 1);
                        Map<String, Object> dictionary = new HashMap<String, Object>();
                        dictionary.put("nest", node);
                        dictionary.put("tag", "8");
                        if (values.get(0).equals("9") && AccomplishmentsOutbox.getInstance().m360DegreeAchievement != true) {
                            AccomplishmentsOutbox.getInstance().m360DegreeAchievement = true;
                            someAchieved = true;
                        }
                        bonusDict.put("7", dictionary);
                    }
                }

                Predicate intersectPD = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof PlanetNestView) {
                            PlanetNestView nest = (PlanetNestView) object;
                            if (array1.contains(nest))
                                return true;
                        }
                        return false;
                    }
                };

                HashSet set = new HashSet(array1);
                List iArray = new ArrayList();

                for (int j = i + 1; j < keys.size(); j++) {
                    final Object key2 = keys.get(j);
                    final List array2 = (List) possibleDup.get(key2);
                    List intersect = Utils.filter(array2, intersectPD);
                    if (intersect.size() > 0) {
                        set.addAll(array2);
                        keyArray.add(key2);
                        iArray.add(intersect.get(intersect.size() - 1));

                    }
                }

                if (iArray.size() > 0) {

                    for (Object node : iArray) {
                        ArrayList nArray = new ArrayList(Arrays.asList(node));
                        final List surroundings = findSurroundingPlanets(nArray);

                        Predicate intersectPD1 = new Predicate() {
                            @Override
                            public boolean apply(Object object) {

                                if (object instanceof PlanetNestView) {
                                    PlanetNestView nest = (PlanetNestView) object;
                                    if (surroundings.contains(nest))
                                        return true;
                                }

                                return false;
                            }
                        };

                        List interSurrounds = Utils.filter(set, intersectPD1);

                        if (matchValue.equals("9") && AccomplishmentsOutbox.getInstance().m360DegreeAchievement != true) {
                            AccomplishmentsOutbox.getInstance().m360DegreeAchievement = true;
                            someAchieved = true;
                        }

                        if (interSurrounds.size() > 3) {
                            Map<String, Object> dictionary = new HashMap<String, Object>();
                            dictionary.put("nest", node);
                            dictionary.put("tag", "8");
                            bonusDict.put("T", dictionary);
                            if (AccomplishmentsOutbox.getInstance().mMatchTAchievement != true) {
                                AccomplishmentsOutbox.getInstance().mMatchTAchievement = true;
                                someAchieved = true;
                            }

                        } else {
                            Map<String, Object> dictionary = new HashMap<String, Object>();
                            dictionary.put("nest", node);
                            dictionary.put("tag", "8");
                            bonusDict.put("L", dictionary);
                            if (AccomplishmentsOutbox.getInstance().mMatchTAchievement != true) {
                                AccomplishmentsOutbox.getInstance().mMatchTAchievement = true;
                                someAchieved = true;
                            }

                        }
                    }
                }

                HashMap fullDict = new HashMap();
                for (Object key : uniqueDictionary.keySet()) {
                    HashMap value = uniqueDictionary.get(key);
                    final List chips = new ArrayList(Arrays.asList((PlanetNestView[]) value.get("chips")));
                    Predicate intersectPD2 = new Predicate() {
                        @Override
                        public boolean apply(Object object) {

                            if (object instanceof PlanetNestView) {
                                PlanetNestView nest = (PlanetNestView) object;
                                if (chips.contains(nest))
                                    return true;
                            }

                            return false;
                        }
                    };
                    for (Object chip : Utils.filter(set, intersectPD2)) {
                        set.remove(chip);
                    }
                }

                final List existingBonus = CommonUtility.dictValues(uniqueDictionary);
                Predicate predicatebonus = new Predicate() {
                    @Override
                    public boolean apply(Object object) {

                        if (object instanceof HashMap) {
                            Object nest = ((HashMap) object).get("nest");
                            if (existingBonus.size() == 0 || !existingBonus.contains(nest))
                                return true;
                        }

                        return false;
                    }
                };

                if (bonusDict.size() > 0) {
                    List arr = new ArrayList(bonusDict.values());
                    final List bonuses = Utils.filter(arr, predicatebonus);

                    if (arr.size() > 0) {
                        List taggedBonuses = null;
                        for (String type : new ArrayList<String>(Arrays.asList(new String[]{"8"}))) {
                            final String type1 = type;
                            Predicate predicate1 = new Predicate() {
                                @Override
                                public boolean apply(Object object) {

                                    if (object instanceof HashMap) {
                                        String tag = (String) ((HashMap) object).get("tag");
                                        if (tag.equals(type1))
                                            return true;
                                    }

                                    return false;
                                }
                            };

                            taggedBonuses = Utils.filter(bonuses, predicate1);
                            if (taggedBonuses.size() > 0) {
                                selectDict = (HashMap) taggedBonuses.get(0);
                                break;
                            }

                        }

                    }

                }

                fullDict.put("chips", set.toArray(new PlanetNestView[set.size()]));
                if (selectDict.keySet().size() > 0) {
                    fullDict.put("bonus", selectDict);

                }

                uniqueDictionary.put(k.toString(), fullDict);

                k += 1;
            }

        }

        if (someAchieved) {
            GoogleManager.getInstance().pushAccomplishments();
        }

        return uniqueDictionary;

    }

    private void killTriplets(final HashMap possibleDup) {

        if (possibleDup.size() > 0) {
            if (_slidingDone == false) {
                removeAllTriplets();
            } else {
                if (_animationInAction > 0) {
                    dispatchAfterDelay(0.1, new Runnable() {
                        @Override
                        public void run() {
                            killTriplets(possibleDup);
                        }
                    });

                    return;
                }

                HashMap uniqUeDict = findLandT(possibleDup);

                setMyAnimationInAction(1);
                PlanetNestView[] externalArray;
                ArrayList selArray = new ArrayList();

                if (uniqUeDict.values().size() > 1) {
                    HashMap myDict = findPriorityPattern(uniqUeDict);
                    externalArray = (PlanetNestView[]) myDict.get("chips");
                    selArray.addAll(Arrays.asList(externalArray));

                } else {
                    List l = new ArrayList(uniqUeDict.values());
                    HashMap myDict = (HashMap) l.get(l.size() - 1);
                    externalArray = (PlanetNestView[]) myDict.get("chips");
                    selArray.addAll(Arrays.asList(externalArray));

                }

                _autoAligment++;
                _specialBonus.clear();
                breakinBatches(0, selArray);

            }

        }
    }

    private void breakinBatches(final int counter, List batch1) {

        List<String> ringTypes = new ArrayList<String>();
        List rings = new ArrayList();
        int i = 0;
        boolean differentRingAlign = false;

        List<String> charArray = new ArrayList<String>();

        if (charArray.size() > 1) {
            differentRingAlign = true;
        }

        if (charArray.size() == 3) {

        }

        if (differentRingAlign == false) {
            for (String type : ringTypes) {
                if (type.equals("6")) {
                    i += 1;
                }

            }
        }

        if (differentRingAlign == false) {
            i = 0;
            for (String type : ringTypes) {
                if (type.equals("7"))
                    i += 1;
            }
        }

        switch (rings.size()) {
            default:
                break;

        }

        final List batch = batch1;

        if (rings.size() > 3) {

        }

        Set uniqbatch = new HashSet(batch);
        final List uniBatch = new ArrayList(Arrays.asList(uniqbatch.toArray()));

        dispatchAfterDelay(0, new Runnable() {
            @Override
            public void run() {
                breakTheChips(0, uniBatch, 0, rings, batch);

            }
        });
    }

	private HashMap findPriorityPattern(HashMap dict) {
		
		List allFoundPatterns = new ArrayList(dict.values());
		List sortedAray = new ArrayList(allFoundPatterns);
		
		HashMap firstsortedItem;
		try {
			
			
			final List usersChips = (List) _chipsMoved.get("users");
			
			Predicate intersectPD = new Predicate() {

				@Override
				public boolean apply(Object o) {

					if (o instanceof PlanetNestView) {

						PlanetNestView nest = (PlanetNestView) o;

						if (usersChips.contains(nest)) {

							return true;

						}

					}

					return false;

				}
			};
			
			Predicate intersectPredicate2 = new Predicate() {

				@Override
				public boolean apply(Object o) {

					if (o instanceof PlanetNestView) {

						PlanetNestView nest = (PlanetNestView) o;
						PlanetNestView u = (PlanetNestView) usersChips.get(0);
						

						if (u.equals(nest)) {

							return true;

						}

					}

					return false;

				}
			};

			// sort the array
			
			Collections.sort(sortedAray, new Comparator<HashMap>() {
				@Override
				public int compare(HashMap lhs, HashMap rhs) {
					
					List array1 = new ArrayList(Arrays.asList((PlanetNestView[]) lhs.get("chips")));
		            HashMap bonus1 = (HashMap)lhs.get("bonus");
		            List array2 = new ArrayList(Arrays.asList((PlanetNestView[]) rhs.get("chips")));
		            HashMap bonus2 = (HashMap)rhs.get("bonus");
		            
		            
		            List intersect1 = Utils.filter(array1,intersectPD);
					List intersect2 = Utils.filter(array2,intersectPD);
					
					List uintersect1 = null;
					List uintersect2 = null; 
					
					if (usersChips!=null && usersChips.size()>0) {
					  uintersect1 = Utils.filter(array1,intersectPredicate2);
					  uintersect2 = Utils.filter(array2,intersectPredicate2);
					}
					
					
					if (uintersect1 != null && uintersect1.size()>0) {
						
						return 1;
					}
					
					else if (uintersect2 != null && uintersect2.size()>0) {
						return -1;
					}
					
					else if (intersect1.size()>0) {
						return 1;
					}
					else if (intersect2.size()>0) {
						return -1;
					}
					else if (bonus1 !=null && bonus1.values().size() > 0) {
						
						return 1;
					}
					
					else if (bonus2 !=null && bonus2.values().size() > 0) {
						
						return -1;
					}
					
					else if (bonus1 != null && bonus2 != null) {
						if (bonus1.values().size()> 0 && bonus2.values().size() >0) {
							Object bt1 = bonus1.get("tag");
						    Object bt2 = bonus2.get("tag");
						    int i1 = bonusPriority.indexOf(bt1);
						    int i2 = bonusPriority.indexOf(bt2);
						    if (i1 <= i2) {
						    	return -1;
						    }
						    else {
						    	return 1;
						    }
						}
						
					}
		            
		            return 0;
				}
			});

			
		
  if (usersChips!= null && usersChips.size() > 1) {

			Predicate pWithChipTouched = new Predicate() {
				@Override
				public boolean apply(Object o) {
					
					
					if (o instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) o;
						PlanetNestView u = (PlanetNestView) usersChips.get(1);

						if (u.equals(nest)) {
							return true;
						}
					}
					return false;
				}
			};

			for (int i= 0; i < sortedAray.size(); i++) {
				HashMap sel = (HashMap)sortedAray.get(i);
				List selArray = new ArrayList(Arrays.asList((PlanetNestView[]) sel.get("chips")));
				List foundArray = Utils.filter(selArray,pWithChipTouched);
				if (foundArray.size() > 0) {
					return sel;
				}
			}
		}
			
		} catch (Exception e) {
			
		}

		firstsortedItem = null;
		if (sortedAray.size() > 0) {
			firstsortedItem = (HashMap)sortedAray.get(0);
		}
		return firstsortedItem;

	}

	private void incrementAnimationInAction() {
		
		int oldC = _animationInAction;
		
		int newC = ++_animationInAction;
		
		if (newC == oldC - 1 && newC > -1) {
			_stillAnimating = false;
			dispatchAfterDelay(.1, new Runnable() {
				
				@Override
				public void run() {
					findEmptyNests();
					
				}
			});
		}
	}

	
	private void decrementAnimationInAction() {
		int oldC = _animationInAction;
		
		int newC = --_animationInAction;
		
		if (newC == oldC - 1 && newC > -1) {
			_stillAnimating = false;
			dispatchAfterDelay(.1, new Runnable() {
				
				@Override
				public void run() {
					findEmptyNests();
					
				}
			});
		}
	}

	
	private void setMyAnimationInAction(int newValue) {
		boolean valueChanged = false;
		
		int oldC = _animationInAction;
		int newC = newValue;
		
		if (_animationInAction != newValue) {
			valueChanged = true;
		}
		
		_animationInAction = newValue;
		
		if (valueChanged) {
			if (newC == oldC - 1 && newC > -1) {
				_stillAnimating = false;
				dispatchAfterDelay(.1, new Runnable() {
					
					@Override
					public void run() {
						findEmptyNests();
						
					}
				});
			}
		}
	}

	
	private HashMap findEmptyColumn() {

		HashMap emptyColumns = new HashMap();

		Predicate predicateEmpty;
		for (Integer i = 0; i < tileWidth; i++) {

			final int mycol = i;

			predicateEmpty = new Predicate<View>() {
				@Override
				public boolean apply(View view) {
					PlanetNestView nest = (PlanetNestView) view;
					if (nest instanceof PlanetNestView) {
						if (nest.col == mycol && nest.getPlanet() == null) {
							return true;
						}
					}
					return false;
				}
			};

			List array = Utils.filter(allSubViews(viewContainer),predicateEmpty);
			if (array.size() > 0) {
				emptyColumns.put(i.toString(), array.size());
			}
		}
		return emptyColumns;

	}

	private boolean isDropPossible() {
		HashMap emptyColumns = findEmptyColumn();
		
		int totalEmptyCells = 0;
		for (Object row : emptyColumns.values()) {
			totalEmptyCells = totalEmptyCells + (Integer) row;
		}

		if (totalEmptyCells < 3) {
			return false;
		}
		return true;
	}

	private void drop3Planets(int count) {

		List randomColumns = new ArrayList();
		HashMap emptyColumns = new HashMap(findEmptyColumn());
		if (!isDropPossible()) {
			_gameCompleted = true;
			gameFinished(false);

		} else {
			int howmany = _dropCount;
			if (count > 0) {
				howmany = count;
			}

			while (randomColumns.size() < howmany) {

				List columns = new ArrayList(emptyColumns.keySet());
				int i = randomIndex(columns.size());
				String index = (String) columns.get(i);

				
				randomColumns.add(index);
				
				int intValue = (Integer) emptyColumns.get(index);
				emptyColumns.put(index, intValue - 1);
				if (intValue - 1 < 1) {
					emptyColumns.remove(index);
				}
			}

			dropOneChip(randomColumns);
			
			if (_gameCompleted) {
				nextUserTurn(true);
			}
		}
	}

	private void dropOneChip(List randomColumns) {
		if (randomColumns.size() == 0) {
			_moveDropped = 0;
			handleMatches(false);
			return;
		}

		final String colNum = (String) randomColumns.get(randomColumns.size() - 1);
		randomColumns.remove(colNum);

		final int col = Integer.parseInt(colNum);

		Predicate topEmptyRow = new Predicate() {
			@Override
			public boolean apply(Object o) {
				if (o instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) o;
					if (nest.col == col && nest.getPlanet() == null) {
						// will do only if it is the bottom row or the nest below it is not empty

						if (nest.row == tileHeight - 1) {
							return true;
						} else {
							PlanetNestView neecheKaNest = getPlanet(nest.row + 1, nest.col);
							if (neecheKaNest.getPlanet() != null) {
								return true;
							}
						}
					}
				}
				return false;
			}
		};

		List unsortedfallingTiles = Utils.filter(allSubViews(viewContainer),topEmptyRow);
		List mycolums = new ArrayList(randomColumns);

		if (unsortedfallingTiles.size() > 0) {
			PlanetNestView toNest = (PlanetNestView) unsortedfallingTiles.get(unsortedfallingTiles.size() - 1);
			slideToFill(toNest, null, false, new CompletionHandler() {

				@Override
				public void execute(Object... parms) {
					dispatchAfterDelay(.1f, new Runnable() {

						@Override
						public void run() {
							dropOneChip(mycolums);

						}
					});

				}
			});
		}
	}

	private boolean timeForButterFly() {
		Predicate predicatebeer = new Predicate() {
			@Override
			public boolean apply(Object o) {

				if (o instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) o;

					if (nest.specialType(true).equals("Beer")) {
						return true;
					}

				}
				return false;
			}
		};

		List butterFlies = Utils.filter(allSubViews(viewContainer),predicatebeer);

		if (butterFlies.size() < 1) {
			return true;
		}

		return false;

	}

	private boolean redistributeChips() {
		boolean slideStarted = false;
		
		// go to bottom most row
		for (int row = tileHeight - 1; row >= 0; row--) {
			final int myrow = row;
			Predicate leftCol = new Predicate() {
				@Override
				public boolean apply(Object o) {
					if (o instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) o;
						if (nest.row == myrow && nest.getPlanet() == null) {

							// will do only if the upper left or upper right nest
							// is missing or not empty
							PlanetNestView leftKaNest = getPlanet(nest.row - 1, nest.col - 1);
							if (leftKaNest == null || (leftKaNest != null && leftKaNest.getPlanet() != null)) {
								
								return true;
							} else {
								PlanetNestView rightKaNest = getPlanet(nest.row - 1, nest.col + 1);
								if (rightKaNest == null || (rightKaNest != null && rightKaNest.getPlanet() != null)) {

									return true;
								}
							}

						}
					}

					return false;
				}
			};

			List candidateToSlide = Utils.filter(allSubViews(viewContainer),leftCol);
			if (candidateToSlide.size() > 0) {

				Integer nestCount = candidateToSlide.size();
				for (int nestCounter = 0; nestCounter < nestCount; nestCounter++) {
					PlanetNestView nest = (PlanetNestView) candidateToSlide.get(nestCounter);

					PlanetNestView fromNest = getPlanet(nest.row - 1, nest.col - 1);
					if (fromNest == null || fromNest.getPlanet() == null) {
						fromNest = getPlanet(nest.row - 1, nest.col + 1);
						if (fromNest == null || fromNest.getPlanet() == null) {
							fromNest = null;
						}
					}

					
					if (fromNest != null) {
						slideToFill(nest, fromNest, false, new CompletionHandler() {

							@Override
							public void execute(Object... parms) {
								dispatchAfterDelay(.01, new Runnable() {

									@Override
									public void run() {
										findEmptyNests();
									}
								});

							}
						});
						
                 		
						return true;

					}

				}

			}

			
		}
		return slideStarted;
	}

	private PlanetNestView butterFlyDropStack() {

		PlanetNestView topChip = null;
		for (int row= 0; row < tileHeight; row++) {
			final int myrow = row;
			Predicate topRow = new Predicate() {
				@Override
				public boolean apply(Object o) {

					if (o instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) o;
						if (nest.row == myrow && nest.getPlanet() != null) {

							// will do only if topmost

							if (nest.row > 0) {

								PlanetNestView upparKaNest = getPlanet(nest.row - 1, nest.col);
								if (upparKaNest != null && upparKaNest.getPlanet() != null) {
									return false;
								}
							}

							// skip if it is a beer
							
							if (nest.specialType(true).equals("Beer")) {

								return false;
							} else {

								return true;
							}
							
						}
					}
					return false;
				}
			};

			List topRowChips = Utils.filter(allSubViews(viewContainer),topRow);
			if (topRowChips.size() > 0) {

				topChip = (PlanetNestView) topRowChips.get(0);   
				if (topChip.row == 0) {
					
				}
				else {
					break;
				}
				
			}

		}
		return topChip;
	}

	private void dropNewButterFLy() {

		final PlanetNestView highestNest = butterFlyDropStack();
		
		if (highestNest == null || highestNest.row == 0) {

			_touchbeganStarted = false;
			_isNumberSwapping = false;
			nextUserTurn(true);
			return;
		}

		final PlanetNestView toNest = getPlanet(highestNest.row - 1, highestNest.col);
		
		if (toNest == null) {

			_touchbeganStarted = false;

			_isNumberSwapping = false;
			nextUserTurn(true);
			return;
		}

		MyApplication.getInstance().getSoundManager().playSound(R.raw.new_butterfly);
		slideToFill(toNest, null, true, new CompletionHandler() {

			@Override
			public void execute(Object... parms) {

				_touchbeganStarted = false;
				if (timeForButterFly()) {
					dropNewButterFLy();
				} else {
					nextUserTurn(true);
				}

				_isNumberSwapping = false;

			}
		});
	}

	private void slideToFill(final PlanetNestView toNest, PlanetNestView fromNest, boolean butter, final CompletionHandler completion) {

		String result = lblButterflyScore.getText().toString();
		Integer.parseInt(result);

		final Planet btn1;
		
		int[] newPosition = new int[2];

		if (fromNest == null) {

			if (!butter) {
				btn1 = generateNewTile(toNest.col);
			} else {
				
				btn1 = generateDummyPlanet();

				int numButterfly = Integer.parseInt(lblButterflyScore.getText().toString());
				if (numButterfly < Constants.butterflymilestone) {
					btn1.tagSpecial("M");
				} else {
					btn1.tagButterfly(2);
				}
			}

			newPosition[0] = ((FrameLayout.LayoutParams) toNest.getLayoutParams()).leftMargin;

			newPosition[1] = -blockHeight / 2;

		} else {
			btn1 = fromNest.getPlanet();

			newPosition = CommonUtility.relativeLocation(fromNest, viewContainer);

			btn1.removeFromSuperView();
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn1.getLayoutParams();

		lp.topMargin = newPosition[1];
		lp.leftMargin = newPosition[0];
		lp.gravity = -1;

		btn1.setLayoutParams(lp);

		// distance from the start position to the target nest
		int[] afterPosition = CommonUtility.relativeLocation(toNest, viewContainer);
		int deltaX = afterPosition[0] - newPosition[0];
		int deltaY = afterPosition[1] - newPosition[1];

		// construct the dummy layer
		View plLayer = null;

		if (btn1.getName().length() > 0) {
			plLayer = CommonUtility.createTextView(this, btn1, btn1.getName());
		} else {

			String imageName = CommonUtility.getAnimalImage(getButCode());
			int iconId = CommonUtility.getResourceId(this, imageName, "drawable");
			plLayer = CommonUtility.createImageView(this, btn1, iconId);
		}

		btn1.setAlpha(0.0f);
		viewContainer.addView(plLayer);

		final View dummyLayer = plLayer;
		final Planet newbtn1 = btn1;

		// do the animation of the dummy
		animateFall3(deltaX, deltaY, dummyLayer, new CompletionHandler() {

			@Override
			public void execute(Object... parms) {

				FrameLayout.LayoutParams nlp;
				nlp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);

				newbtn1.setLayoutParams(nlp);
				toNest.addPlanet(newbtn1);
				newbtn1.setAlpha(1.0f);

				viewContainer.removeView(dummyLayer);

				MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);

				if (completion != null) {

					completion.execute();
				}
			}
		});
	}

	private void showAnimatedMessage(String message, int pColor, final CompletionHandler completion) {

		int height = 200;
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			height = height * 2;
		}

		final MagicTextView view = new MagicTextView(this);
		FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(Constants.SCREENWIDTH, height);
		viewLp.topMargin = mainView.getMeasuredHeight() / 2 - height / 2;
		viewLp.leftMargin = 0;

		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setLayoutParams(viewLp);

		view.setText(message);
		view.addInnerShadow(0, -1, 0, Color.WHITE);
		view.addOuterShadow(0, -1, 0, Color.WHITE);
		view.setStroke(2, Color.WHITE);

		int textSize = 36;
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			textSize = textSize * 2;

		}

		double hr = MyApplication.getInstance().HEIGHT_RATIO();
		textSize = (int) (textSize * hr);

		mainView.addView(view);

		view.setTextSize(textSize);
		view.setTextColor(pColor);

		view.setTypeface(FontManager.getDimboFont());

		ScaleAnimation scaleAnimation = new ScaleAnimation(0.05f, 1.0f, 0.05f, 1.0f);
		scaleAnimation.setDuration(700);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setLayerType(View.LAYER_TYPE_NONE, null);
				AnimationHelper.fadeSlowly(view);

				if (completion != null) {
					completion.execute();
				}

			}
		});

		view.setAnimation(scaleAnimation);
		scaleAnimation.start();

	}

	private void awardBonusUnlock(int bonus) {
		
		final String animalCode = AnimalConfig.getInstance().unLock(bonus);

		if (animalCode == null) {
			return;
		}

		boolean unlocked = AnimalConfig.getInstance().getPurchaseANIMAL(animalCode);

		if (unlocked) {
			return;
		}

		_animationInAction = 1;
		int textColor = Color.argb(255, 233, 191, 79);
		int animal = R.string.butterfly;
		int unlockAnimal = -1;
		switch (animalCode) {

		case ("butterfly"):
			animal = R.string.butterfly;
			unlockAnimal = 0;

			break;

		case ("dog"):
			animal = R.string.dog;
			unlockAnimal = 1;
			break;

		case ("rabbit"):
			animal = R.string.rabbit;
			unlockAnimal = 3;
			break;

		}

		final int chosenAnimal = unlockAnimal;

		if (AnimalConfig.getInstance().getCurrentANIMAL() == unlockAnimal) {
			_animationInAction = 0;
			return;
		}

		String message = String.format(getString(R.string.unlocked), getString(animal));
		MyApplication.getInstance().getSoundManager().playSound(R.raw.bonus_swap);
		showAnimatedMessage(message, textColor, null);

		AnimalConfig.getInstance().setPurchaseANIMAL(animalCode);
		AnimalConfig.getInstance().setCurrentANIMAL(chosenAnimal);

		setMagicianHat();

		_animationInAction = 0;

	}

	

	private boolean handleMatches(boolean test) {
		boolean matchesFound = false;
		try {
			if (cancelledPressed) {

				return matchesFound;
			}

			HashMap alignedTiles = allMatches();
			if (alignedTiles.values().size() > 0) {
				killTriplets(alignedTiles);
				matchesFound = true;

			}

			else if (isThereFlowerMove().size() > 0) {
				checkFlowerDown();
				matchesFound = true;
			}

			else if (_moveDropped > 0) {

				if (!test) {
					drop3Planets(0);
				}

			} else if (!_noRedistribute && redistributeChips()) {

			} else {

				// now check butterfly
				if (timeForButterFly()) {
					if (!test) {
						dropNewButterFLy();
					}
				} else if (!_revealInProcess) {

					if (test) {
						return matchesFound;
					}

					if (_initializing) {
						afterInitialSlide();
					} else

					{
						_touchbeganStarted = false;
						nextUserTurn(true);

						_isNumberSwapping = false;

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return matchesFound;
	}

	public List allNestMatchingCol(final int col) {
		ArrayList<View> subviews = allSubViews(viewContainer);

		Predicate sameCol = new Predicate() {

			@Override
			public boolean apply(Object o) {
				if (o instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) o;
					if (nest.col == col) {
						return true;
					}
				}
				return false;

            }

        };

        @SuppressWarnings("unchecked")
		ArrayList<PlanetNestView> matchedNestTiles = Utils.filter(subviews,sameCol);
		
		return matchedNestTiles;

	}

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
        while (removeNumberAlign(true)) { }
    }

    public void deleteFaltuLayers() {
        ArrayList<View> fallenViews = new ArrayList<View>();

        int count = viewContainer.getChildCount();
        // walk backwards so removing a child does not skip the next one
        for (int i = count - 1; i >= 0; i--) {
            View subView = viewContainer.getChildAt(i);
            if (!(subView instanceof PlanetNestView)) {
                viewContainer.removeView(subView);
            }
        }
    }

    public void findEmptyNests() {
        if (cancelledPressed)
            return;

        if (_animationInAction > 0) {
            dispatchAfterDelay(0.01, new Runnable() {
                @Override
                public void run() {
                    findEmptyNests();
                }
            });
        } else {

            deleteFaltuLayers();

            Predicate<View> predicateEmpty = new Predicate<View>() {
                public boolean apply(View nv) {
                    PlanetNestView nest = (PlanetNestView) nv;
                    boolean include = false;
                    if (nest instanceof PlanetNestView) {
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
            final ArrayList<View> emptyNests = Utils.filter(subviews, predicateEmpty);

            if (emptyNests.size() < 1) {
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

                        processCols.put(col.toString(), maxrow);
                        slideDownAnimation(dictionary);
                    }
                }
            }
        }
    }

    private void slideDownAnimation(final HashMap<String, Integer> dict) {
        final Integer col = dict.get("col");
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

            if (Math.abs(right) > tileWidth) {
                next = null;
                break;
            }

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

                    if (processCols.containsKey(mycol.toString())) {

                        if (firstView.row > 0) {
                            if (j > 0) {
                                secondView = (PlanetNestView) fallingTiles.get(j - i);  // the nest above firstView

                                while (weArefixed(secondView)) {
                                    secondView = null;

                                    i++;
                                    if (firstView.row - i < 0) {
                                        break;
                                    }
                                    secondView = (PlanetNestView) fallingTiles.get(j - i);

                                }

                                btn1 = secondView != null ? secondView.getPlanet() : null;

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

                                            btn1 = secondView != null ? secondView.getPlanet() : null;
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
                                    btn1.removeFromSuperView();
                                }
                            }
                        }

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

                            btn1.setAlpha(0);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                            lp.topMargin = newPosition[1];
                            lp.leftMargin = newPosition[0];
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
                                    firstView.addView(newbtn1);

                                    newbtn1.setAlpha(1);

                                    viewContainer.removeView(dummyLayer);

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
        } catch (Exception e) {
            e.printStackTrace();
            // A failed step ends its column as a finished column ends, so the other columns and
            // the refill go on.
            if ((Integer) dict.get("counter") >= 0) {
                dict.put("counter", -1);
                animSliding(dict);
            }
        }
    }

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

            @Override
            public void onAnimationCancel(Animator animation) {
                dummyLayer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        mSwingFallAnimator.start();
    }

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
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(dummyLayer, "translationY", deltaY));
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(dummyLayer, "translationX", deltaX));

        ValueAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ValueAnimator[arrayListObjectAnimators.size()]);

        mAnimatorSet.playTogether(objectAnimators);
        mAnimatorSet.setDuration (PlayConstants.FALL_DURATION);
        Interpolator mInterpolator = new LinearInterpolator();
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
     * new tile with the nests up to two rows away in the same column and up to two columns away
     * in the same row.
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
                        List rows = Arrays.asList(row-2, row-1, row, row+1, row+2);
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
                        List cols = Arrays.asList(col - 2, col - 1, col, col + 1, col + 2);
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
                    while (newName.equals(p.getMap())) {
                        newName = randomTileName();
                    }
                    p.setNewNumber(newName);
                }
            }
        };
    }

    private int checkNestType(PlanetNestView nest) {
        if (nest.specialTags.contains("4")) {
            return 4;
        }
        return 0;
    }

    private String displayAtRow(int _row, int _col) {
        return displayArray.get(_row)[_col];
    }

    private String displayAt(PlanetNestView view) {
        return displayAtRow(view.row, view.col);
    }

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
            if (nest.getPlanet() != null && nest.getPlanet().getName().equals("?")) {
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
        return Utils.filter(allSubViews(viewContainer), flowerFilter);
    }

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
                dispatchAfterDelay(0, new Runnable() {
                    @Override
                    public void run() {
                        findEmptyNests();
                    }
                });
            }
        }
    }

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

            SessionHelper.setAttribute(isWin, "Win");

            int score = _totalScore;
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

    private int calculateStars() {
        return 3;
    }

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

    public void moveNext(int option) {
        switch (option) {
            case 2:
                keepThePanelsHiddenAnimated();
                break;
            default:
                break;
        }
    }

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

    private void displayGameOver(int butterFly, HashMap dictionary) {
        if (!closingStarted) {
            closingStarted = true;
            stopAds();
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            AdHelperManager.getInstance().unRegisterShownDelegate();
            BaseUtility.startNextActivity(this, ActivityConstants.PopupWindowLevelFailed);
        }
    }

    private boolean checkTargetReached() {
        return false;
    }

    private void nextUserTurn(boolean enable) {
        if (!cancelledPressed) {
            if (enable && _gameCompleted && !_finishingStarted) {
                gameFinished(_targetCompleted);
            } else {
                if (enable) {
                    int nextOption = checkBeforNextTurn();
                    switch (nextOption) {
                        case 2:
                            viewEnabled = false;
                            return;

                        default:
                            break;
                    }
                }
                if (enable) {
                    _stillAnimating = false;
                    copyMatrixState();
                }
                viewEnabled = enable;
                if (enable && !_initializing) {
                    resetHintTimer();
                }
                _noRedistribute = false;
                _autoAligment = 0;
                _moveScore = 0;
                _swipeFromColumn = -1;

            }
        }
    }

	private boolean checkMovePossible() {
		ArrayList<View> subviews = allSubViews(viewContainer);
		Predicate isNestWithPlanet = new Predicate() {
			@Override
			public boolean apply(Object subview) {

				if (subview instanceof PlanetNestView) {
					PlanetNestView nest = (PlanetNestView) subview;
					if (nest.getPlanet() != null) {
						return true;
					}
				}
				return false;
			}
		};
		ArrayList array = Utils.filter(subviews, isNestWithPlanet);
		for (int i = 0; i < array.size(); i++) {
			PlanetNestView nest = (PlanetNestView) array.get(i);

			if (testMove(nest)) return true;
		}
		return false;
	}

	private List findSurroundingPlanets(final List<PlanetNestView> array) {

		HashSet surrondings = new HashSet();

		for (PlanetNestView nest : array) {
			final int cellrow = nest.row;
			final int cellcol = nest.col;

			Predicate isDiagonalNeighbour = new Predicate() {
				@Override
				public boolean apply(Object subview) {

					if (subview instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) subview;
						List cells = Arrays.asList(new Integer[]{cellcol - 1, cellcol + 1});
						List rows = Arrays.asList(new Integer[]{cellrow - 1, cellrow + 1});
						if (rows.contains(nest.row) && cells.contains(nest.col) && "1".equals(nest.myType)) {
							return true;
						}
					}
					return false;
				}
			};

			List surrounds = Utils.filter(allSubViews(viewContainer), isDiagonalNeighbour);

			surrondings.addAll(surrounds);
		}

		return new ArrayList(surrondings);

	}

	private ArrayList findADjacentNests(final List<PlanetNestView> batch) {
		HashSet adjacentCells = new HashSet();
		for (PlanetNestView cell : batch) {
			final int cellrow = cell.row;
			final int cellcol = cell.col;

			// check horizontal neighbours
			Predicate isSameRowNeighbour = new Predicate() {
				@Override
				public boolean apply(Object subview) {
					if (subview instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) subview;
						List cells = Arrays.asList(new Integer[] {cellcol - 1, cellcol + 1});
						if (nest.row == cellrow && cells.contains(nest.col) && nest.myType.equals("1")) {
							return true;
						}
					}
					return false;
				}
			};
			ArrayList adj = Utils.filter(allSubViews(viewContainer), isSameRowNeighbour);
			adjacentCells.addAll(adj);

			//check vertical neighbours
			Predicate isSameColNeighbour = new Predicate() {
				@Override
				public boolean apply(Object subview) {
					if (subview instanceof PlanetNestView) {
						PlanetNestView nest = (PlanetNestView) subview;
						List cells = Arrays.asList(new Integer[] {cellrow - 1, cellrow + 1});
						if (nest.col == cellcol && cells.contains(nest.row) && nest.myType.equals("1")) {
							return true;
						}
					}
					return false;
				}
			};
			adj = Utils.filter(allSubViews(viewContainer), isSameColNeighbour);
			adjacentCells.addAll(adj);
		}

		return new ArrayList(adjacentCells);
	}

	private boolean testMove(PlanetNestView nest) {
		boolean result = true;
		Planet nestPlanet = nest.getPlanet();
		List nests = Arrays.asList(new PlanetNestView[]{nest});
		List<PlanetNestView> adjs = findADjacentNests(nests);
		for (PlanetNestView neigbour : adjs) {
			Planet neighbourPlanet = neigbour.getPlanet();
			if (neighbourPlanet != null) {
				if (neigbour.row == nest.row) {
					return result;
				} else {
					if(nestPlanet.specialType(true).equals("Beer")) {
						continue;
					}
					if(neighbourPlanet.specialType(true).equals("Beer")) {
						continue;
					}
					if (neigbour.row > nest.row) {
						if (Integer.parseInt(nestPlanet.getName()) > Integer.parseInt(neighbourPlanet.getName()) || Integer.parseInt(nestPlanet.getName()) + Integer.parseInt(neighbourPlanet.getName()) < Constants.MAXADDNUMBER) {
							return result;
						}
					} else {
						if (Integer.parseInt(neighbourPlanet.getName()) > Integer.parseInt(nestPlanet.getName()) || Integer.parseInt(nestPlanet.getName()) + Integer.parseInt(neighbourPlanet.getName()) < Constants.MAXADDNUMBER) {
							return result;
						}
					}
				}
			}
		}


		return false;
	}

	private int checkBeforNextTurn() {
		if (!checkMovePossible()) {
			drop3Planets(1);
			return 2;
		} else {
			return 0;
		}
	}

	public void fillFromPreset() {
		Planet p;
		for (int row = 0; row < tileHeight; row++) {
			for (int col = 0; col < tileWidth; col++) {
				PlanetNestView nest = getPlanet(row, col);
				p = null;
				if (nest.getPlanet() == null) {
					String[] pRows = PlistReader.getValue(_levelDictionary, "preset").split(" ");
					String[] specs = PlistReader.getValue(_levelDictionary, "special").split(" ");
					String cellCode = pRows[row].substring(col, col + 1);
					String attribute = specs[row].substring(col, col + 1);
					if (!attribute.equals("1")) {
						if (!cellCode.equals("0")) {
							p = generateFixedPlanet(cellCode);
							p.tagSpecial(attribute);
						} else {
							nest.tagSpecial(attribute);
						}
					} else {
						boolean useFixed = false;
						if (useFixed) {
							if (cellCode.equals("0")) continue;
							p = generateFixedPlanet(cellCode);
						} else {
							if (!cellCode.equals("0")) {
								// "1" asks for a new random tile
								if (!cellCode.equals("1")) {
									p = generateFixedPlanet(cellCode);
								} else {
									p = generateNewTile(-1);
								}
							}
						}
					}
				}
				if (p != null) {
					nest.addPlanet(p);
				}
			}
		}
        displayTime();
	}

	private void readSolution() {
		String soluSting = PlistReader.getValue(_levelDictionary, "solution");
		soluSting.split(" ");
	}

	private PlanetNestView getPlanet(int tag) {
		return (PlanetNestView) viewContainer.findViewWithTag(tag);
	}

	private PlanetNestView getPlanet(int row, int col) {
		PlanetNestView view = null;
		if (row < 0 || row > tileHeight - 1 || col < 0 || col > tileWidth - 1 ) {
		} else {
			int tag = tileWidth * row + col +1;
			view = getPlanet(tag);
		}
		return view;
	}

	private void setPlanetDisplay() {
		for(int row =0;row<tileHeight;row++) {
			for(int col = 0;col < tileWidth;col++) {
				PlanetNestView planetView = getPlanet(row, col);
				String type = displayAtType(row, col);
				planetView.setDisplay(type);				
			}
		}
        displayTime();
	}

	private String displayAtType(int row,int col) {
		String[] cols = displayArray.get(row);
		return cols[col];
	}

	private void laydowndarkTiles() {
		FrameLayout newContainer =
				new FrameLayout(this, null, 0);
		int cw = tileWidth*blockWidth;
		int ch = tileHeight*blockHeight;
        FrameLayout.LayoutParams newContainerlp = new FrameLayout.LayoutParams(cw, ch, Gravity.TOP);
		newContainer.setLayoutParams(newContainerlp);
		newContainer.setTag(Integer.valueOf(99));
		viewGrid.addView(newContainer);
		Drawable d = getResources().getDrawable(R.drawable.bt_01);
		for(int row=0;row<tileHeight;row++) {
			for(int col = 0;col<tileWidth;col++) {
				PlanetNestView nest = getPlanet(row, col);
				int frameWidth = nest.getLayoutParams().width;
				int frameHeight = nest.getLayoutParams().height;
				FrameLayout.LayoutParams nestFrame = (FrameLayout.LayoutParams) nest.getLayoutParams();
				ImageView tileImage =
						new ImageView(this, null, 0);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.TOP);
				lp.leftMargin = nestFrame.leftMargin;
				lp.topMargin = nestFrame.topMargin;
				tileImage.setPadding(0, 0, 0, 0);
				tileImage.setLayoutParams(lp);
				tileImage.setImageDrawable(d);
				tileImage.setScaleType(ImageView.ScaleType.FIT_XY);
				newContainer.addView(tileImage);
			}
		}
        displayTime();
	}

	private void keepPanelsHidden() {
	}

	private void generateDisplayMatrix() {
		String display = PlistReader.getValue(_levelDictionary,"display");
		String[] rows = display.trim().split(" ");
		String[] cells;
		int cellCount = 0;
		for(int i=0;i<rows.length;i++) {
			cells = CommonUtility.breakToArray(rows[i]);
			cellCount = cells.length;
			displayArray.add(cells);
		}
		setMatrix(rows.length, cellCount);
        displayTime();
	}

	private void generateSpecialMatrix() {
		typesArray = new ArrayList<String[]>();
		String specialString = PlistReader.getValue(_levelDictionary,"special");
		String[] rows = specialString.trim().split(" ");
		String[] cells;
		for(int i=0;i<rows.length;i++) {
			cells = CommonUtility.breakToArray(rows[i]);
			typesArray.add(cells);
		}
        displayTime();
	}

	private void setMatrix(int row,int col) {
		tileWidth = col;
		tileHeight = row;		
	}

	private void numberMatrixFromDictionary() {
		generateDisplayMatrix();
		generateSpecialMatrix();
		layoutViewTiles();
	}

    private void layoutViewTiles() {
        int indexTag = 0;
        int marginX = 0;
        int marginY = 0;
        int x = 0;
        int y = 0;
        PlanetNestView viewCopyTile = null;
        int width = Constants.SCREENWIDTH / tileWidth - 10;
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			width = Constants.SCREENWIDTH / tileWidth - 20;
		}
		if (MyApplication.getInstance().getSizeName().equals("xlarge")) {
			width = Constants.SCREENWIDTH / tileWidth - 20;
			int matHeight = tileHeight * width+20;
			int adHeight = Utils.dpToPx(90, this);
			int meterHeight = viewMeter.getMeasuredHeight();
			int refreshHeight = btnRefresh.getMeasuredHeight();
			int totalHeight = matHeight + adHeight + meterHeight + refreshHeight;
			if (totalHeight > Constants.SCREENHEIGHT) {
				patch9 = true;
				int availMatHeight = Constants.SCREENHEIGHT - (adHeight + meterHeight + refreshHeight+20);
				width = availMatHeight / tileHeight;
			}
		}
        blockWidth = width;
        blockHeight = blockWidth;

        buttonWidth = blockWidth - allowance;
        buttonHeight = buttonWidth;
        int height = width;
        int k;
        for (int i = 0; i < tileHeight; i++) {
            for (int j = 0; j < tileWidth; j++) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.leftMargin = x;
                lp.topMargin = y;
                viewCopyTile = new PlanetNestView(this, null);
                viewCopyTile.setLayoutParams(lp);
                x = x + width + marginX;
                indexTag = indexTag + 1;
                k = indexTag;
                viewCopyTile.setTag(k);
                viewCopyTile.setRowCol(i, j);
                viewContainer.addView(viewCopyTile);
            }
            x = 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewCopyTile.getLayoutParams();
            y = y + height + marginY;
        }
        displayTime();

    }

	void startEmissionAt(int[] at) {

	}

	public void trailFrom(float[] fromPoint, float[] toPoint, float[] cp1,
			float[] cp2, long duration, final CompletionHandler completion) {
		final List allPoints = CommonUtility.getAllPointsOnCurve(fromPoint, toPoint, cp1, cp2);
		allPoints.add(toPoint);

		int [] intFp = CommonUtility.floatToInt(fromPoint);
		startEmissionAt(intFp);
		final long singleduration = duration;

		mainView.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateMagicToPosition(allPoints, singleduration, completion);
			}
		}, singleduration);
		
	}

	public void animateMagicToPosition(final List allPoints,final long duration,final CompletionHandler completion) {
		if(allPoints.size()==0) {
			if(completion!=null)
			completion.execute();
		} else {
			float [] point = (float[]) allPoints.get(0);
			allPoints.remove(point);
			int [] intPoint = CommonUtility.floatToInt(point);
			
			mainView.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateMagicToPosition(allPoints,duration,completion);
				}
			}, duration);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void doMenu(View sender) {
		if(!viewEnabled || refreshStarted || closingStarted || _windowPopped) {
			return;
		}
		_windowPopped = true;
		ActivityHelper.loadMenuFragment(this, null);
	}

	public void doUndo(View sender) {
		if(closingStarted || _windowPopped || refreshStarted || !viewEnabled) {
			return;
		}
		String code = "undos";
		int count;
		if (MyApplication.getInstance().isPaidUser()) {
			count = 1;
		} else {
			MyPowers myPowers = SessionHelper.getMyPowers();
			if (myPowers == null) {
				myPowers = new MyPowers();
			}
			count = myPowers.getPBalance(code);
		}
		if (undoCounter >= MAXUNDOINGAME) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.undo_limit), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
				@Override
				public void onCancel() {
					viewEnabled = true;
				}

				@Override
				public void onOK() {
					viewEnabled = true;
				}
			});
			return;
		}
		if (count < 1) {
			toPuchaseskuList = new ArrayList();
			goOnPurchase(code);
			return;
		}
		// viewEnabled is to stop multiple input by user
		viewEnabled = false;
		if (matrixStates.isEmpty()) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.undo_limit), null, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
				@Override
				public void onCancel() {
					viewEnabled = true;
				}

				@Override
				public void onOK() {
					viewEnabled = true;
				}
			});
			return;
		} else {
			MatrixState beforeStat = matrixStates.pop();
			final List<Map> beforeMatrix = beforeStat.getMatrix();
			lblScore.setText(String.valueOf(beforeStat.getScore()));
			_totalScore = beforeStat.getScore();
			int oldButterflyNumber = beforeStat.getButterflies();
			lblButterflyScore.setText(String.valueOf(oldButterflyNumber));
			if (AnimalConfig.getInstance().getCurrentANIMAL() == 0) {
				changeButterflyColor(oldButterflyNumber);
			}
			// clean up existing nests
			List<PlanetNestView> existingNests = allSubNests(viewContainer);
			for(PlanetNestView nest : existingNests) {
				if(nest.getPlanet()!=null) {
					Planet p = nest.getPlanet();
					p.removeFromSuperView();
				}
			}
			
			// then create a matrix with this
			PlanetNestView oldNest;
			for(Map nest : beforeMatrix) {
				if( nest.containsKey("planet")) {
					Object tag = nest.get("tag");
					oldNest = (PlanetNestView) viewContainer.findViewWithTag(tag);
					Map m = (Map)nest.get("planet");
                    FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth,buttonHeight,Gravity.CENTER);
					Planet p = Planet.makePlanet(this,rect, m);

					oldNest.addPlanet(p);
				}
			}

			if (MyApplication.getInstance().isPaidUser()) {
				undoCounter++;
			} else {
				DBHelper.usePower("undos", 1);
			}
			currentState = beforeStat;
			mainView.postDelayed(new Runnable() {
				@Override
				public void run() {
					displayPowers();
				}
			}, 1000);
			viewEnabled = true;
		}
	}

	public void changeButterflyColor(int butterflyNum) {
		ViewGroup jarLayerParent = (ViewGroup) findViewById(R.id.jarFull);
		List<View> oldButterflies = CommonUtility.viewWithTags(CommonUtility.allSubViews(jarLayerParent),"butteflyinJar");
		if(oldButterflies.size() > 0) {
			for(View old : oldButterflies) {
				jarLayerParent.removeView(old);
			}
		}
		if (butterflyNum > 0) {
            FrameLayout.LayoutParams jarLP = (FrameLayout.LayoutParams) jarLayerParent.getLayoutParams();
			String imageName = CommonUtility.getAnimalImage(getButCode());
			int width = (int) (jarLP.width*0.75);
			ImageView butterFly = CommonUtility.createImageLayer(this, imageName, new int[] {width, width}, Gravity.CENTER);
			butterFly.setTag("butteflyinJar");
			jarLayerParent.addView(butterFly,0);
		}
	}

	public void doHint(View sender) {
		if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
			return;
		}

		toPuchaseskuList = new ArrayList();
		if(MyApplication.getInstance().isPaidUser()) {
			loadChoseFragment(null);
		} else {
			goOnPurchase("cat");
		}
	}

	public void doHint1(View sender) {
		if (closingStarted || _windowPopped || !viewEnabled || refreshStarted) {
			return;
		}
		String code = "hints";
		MyPowers myPowers = SessionHelper.getMyPowers();
		if (myPowers == null) {
			myPowers = new MyPowers();
		}
		int count = myPowers.getPBalance(code);
		if (count < 1) {
			goOnPurchase("hints");
			return;
		}
		// viewEnabled is to stop multiple input by user
		viewEnabled = false;

		showHint();
	}

	public void goOnPurchase(String code) {
		if(_windowPopped)
			return;
		_windowPopped =true;
		if(!MyApplication.getInstance().checkReachability()) {
			DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection), getString(R.string.check_network_setting), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
				@Override
				public void onCancel() {
					_windowPopped =false;
				}

				@Override
				public void onOK() {
					_windowPopped =false;
				}
			});
		} else {
			_windowPopped =true;
			try {
				List skuList = new ArrayList();
				if (code.equals("undos")) {
					skuList.add(code);
				} else {
					skuList.add("butterfly");
					skuList.add("cat");
					skuList.add("dog");
					skuList.add("rabbit");
				}
				toPuchaseskuList.addAll(skuList);
				InAPPHelper.getInstance().mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
			} catch (Exception e) {
				DialogHelper.displayConfirmationWithTitle(getString(R.string.error), e.getMessage(), this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
					@Override
					public void onCancel() {
						_windowPopped =false;
					}

					@Override
					public void onOK() {
						_windowPopped =false;
					}
				});
			}
		}
	}

	void loadPurchaseFragment(Bundle bundle) {
		try {
			Fragment nextFrag = new PurchaseFragment();
			ActivityHelper.loadMyFragment(this, bundle, nextFrag, ActivityConstants.PopupWindowPurchase);
		} catch (Exception e) {

		}
	}

	void loadChoseFragment(Bundle bundle) {
		try {
			Fragment nextFrag = new ChooseCharacterFragment();
			ActivityHelper.loadMyFragment(this, bundle, nextFrag, ActivityConstants.PopupWindowChose);
		} catch (Exception e) {

		}
	}

	void displayDialog(String message) {
		DialogHelper.displayConfirmationWithTitle(getString(R.string.error), message, this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
			@Override
			public void onCancel() {
				_windowPopped =false;
			}

			@Override
			public void onOK() {
				_windowPopped = false;
			}
		});

	}

	
	private void showHint() {
		if (_windowPopped || !_readyToPlay||!viewEnabled)
			return;

		_swapsHints = new ArrayList<List<PlanetNestView>>();
		_movesHints = new ArrayList<List<PlanetNestView>>();

		_movesPlusHints = new ArrayList<List<PlanetNestView>>();
		_movesMinusHints = new ArrayList<List<PlanetNestView>>();

		boolean hintFound = false;

		findHints();

		List planets = null;

		if (_movesHints.size() > 0) {
			List<PlanetNestView> array;

			if (_movesMinusHints.size() > 0) {
				array = _movesMinusHints.get(0);
			} else {
				array = _movesPlusHints.get(0);
			}

			if (array.size() > 0) {

				if (array.size() < 3) {
					displayAddHint(array);
				} else {
					displayHint(array);
				}

				hintFound = true;

				planets = ListUtility.valueKeys(array, "getPlanet");

			}

		} else if (_swapsHints.size() > 0) {

			planets = ListUtility.valueKeys(_swapsHints.get(0), "getPlanet");

			displayHint(_swapsHints.get(0));
			hintFound = true;

		}

		if (hintFound && planets != null) {
			glowPlanetOnce(planets, new CompletionHandler() {

				@Override
				public void execute(Object... parms) {

				}
			});
		}

		resetHintTimer();

	}

	private void glowPlanetOnce(final List<Planet> planets,
			final CompletionHandler completion) {
		ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();
		for (Planet p : planets) {
			ObjectAnimator oa = ObjectAnimator
					.ofFloat(p, View.ALPHA, 1f, 0f);
			oa.setRepeatCount(1);
			oa.setRepeatMode(ValueAnimator.REVERSE);
			arrayListObjectAnimators.add(oa);
		}

		mglowAnimatorSet = new AnimatorSet();
		mglowAnimatorSet.setDuration(300);

		ObjectAnimator[] animators = arrayListObjectAnimators
				.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);

		mglowAnimatorSet.playTogether(animators);
		mglowAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				for (Planet p : planets) {
					p.clearAnimation();
					p.setAlpha(1f);
				}

				if (completion != null) {
					completion.execute();
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				for (Planet p : planets) {
					p.clearAnimation();
					p.setAlpha(1f);
				}

				if (completion != null) {
					completion.execute();
				}

			}
		});
		mglowAnimatorSet.start();

	}

	private void findHintsForRow(List tileButtons, boolean isrow) {
		List valueTiles = ListUtility.nestValues(tileButtons);

		String string = TextUtils.join("", valueTiles);

		Pattern pattern = Pattern.compile("(\\d)\\1");

		int len = string.length();

		Matcher m = pattern.matcher(string);

		if (m.find()) {
			if (isrow) {
				do {
					findComboForRow(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);
					rstring = MyStringUtil.padLeft(rstring, len);
					m = pattern.matcher(rstring);
				} while (m.find());

			} else {
				do {
					findComboForCol(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);
					rstring = MyStringUtil.padLeft(rstring, len);
					m = pattern.matcher(rstring);
				} while (m.find());
			}

		}

	}

	private void findMidHintsForRow(List tileButtons, boolean isrow) {
		List valueTiles = ListUtility.nestValues(tileButtons);
		String string = TextUtils.join("", valueTiles);

		Pattern pattern = Pattern.compile("(\\d)\\1");

		Matcher m = pattern.matcher(string);

		int len = string.length();

		if (m.find()) {
			if (isrow) {
				do {

					findMidComboForRow(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);

					rstring = MyStringUtil.padLeft(rstring, len);

					m = pattern.matcher(rstring);
				} while (m.find());

			} else {
				do {
					findMidComboForCol(m, tileButtons);
					String rstring = string.substring(m.start(0) + 1);
					rstring = MyStringUtil.padLeft(rstring, len);

					m = pattern.matcher(rstring);
				} while (m.find());
			}

		}

	}

	private void findComboForRow(Matcher m, List tileButtons) {
		for (int i = 0; i < m.groupCount(); i++) {
			int s = m.start(i);
			int e = m.end(i);

			List<PlanetNestView> matchedTiles = new ArrayList<PlanetNestView>(
					tileButtons.subList(s, e));

			if (matchedTiles.size() == 0)
				continue;

			int matchingNumber = matchedTiles.get(0).getIntValue();

			// pre check -2 for swap

			int loc = (s - 2);

			if (loc >= 0) {
				boolean ignore = false;

				List<PlanetNestView> prev2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(loc, loc + 2));

				if (!ListUtility.nestPlanet(prev2).contains(null)) {

					int swapnumber = prev2.get(0).getIntValue();

					if (!ignore) {
						if (swapnumber == matchingNumber) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();
							array.addAll(matchedTiles);
							array.addAll(prev2);

							_swapsHints.add(array);
						}
					}
				}

			}

			// end pre check -2

			// post check +2 for swap

			if ((e + 2) <= tileButtons.size()) {
				boolean ignore = false;

				List<PlanetNestView> next2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(e, e + 2));

				if (next2.size() > 0
						&& !ListUtility.nestPlanets(next2).contains(null)) {

					int swapnumber = next2.get(next2.size() - 1).getIntValue();

					if (!ignore) {
						if (swapnumber == matchingNumber) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();
							array.addAll(matchedTiles);
							array.addAll(next2);

							_swapsHints.add(array);
						}
					}
				}

			}

			// end post check +2

			// corner surrounding case
			List rootCorner = findRowCorner(matchedTiles);

			for (Object object : rootCorner) {
				List<PlanetNestView> sides = (List<PlanetNestView>) object;

				boolean topCase = false, bottomCase = false;

				if (sides.size() < 2)
					continue;

				// two sides more than one row apart are skipped
				if (sides.size() == 2) {
					List<Object> rows = ListUtility.valueKeys(sides, "getRow");
					int lastrow = (Integer) rows.get(rows.size() - 1);
					int firstrow = (Integer) rows.get(0);
					if (Math.abs(lastrow - firstrow) > 1)
						continue;
				}

				if (sides.size() > 2) {
					topCase = true;
					bottomCase = true;
				} else {
					if (sides.get(0).row == matchedTiles.get(0).row) {
						bottomCase = true;
					} else
						topCase = true;
				}

				List<PlanetNestView> top2 = null, top1 = null, next2 = null, next3 = null;

				int curnum = 0,

				nextnum = 0,

				tcur = 0,

				tnext = 0,

				top1num = 0;

				if (topCase) {

					top2 = sides.subList(0, 2);

					tcur = ListUtility.sumValue(top2);

					curnum = top2.get(0).getIntValue()
							- top2.get(1).getIntValue();

					top1 = sides.subList(0, 1);
					top1num = ListUtility.sumValue(top1);

				}

				if (bottomCase) {
					if (topCase) {
						next2 = sides.subList(1, 3);

						next3 = sides.subList(0, 2);

					} else {
						next2 = sides.subList(0, 2);

					}

					if (next2 != null && next2.size() > 1
							&& !(ListUtility.nestValues(next2).contains(" ")))
						nextnum = next2.get(0).getIntValue()
								- next2.get(1).getIntValue();

					if (next3 != null && next3.size() > 1
							&& !(ListUtility.nestValues(next3).contains(" ")))
						tnext = next3.get(0).getIntValue()
								- next3.get(1).getIntValue();

				}

				if (tcur == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(top2,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(top2))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(top2);

						_movesPlusHints.add(array);
					}

					continue;
				}

				if (curnum == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(top2,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(top2))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(top2);
						_movesMinusHints.add(array);
					}

					continue;
				}

				if (nextnum == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(next2,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(next2))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(next2);
						_movesMinusHints.add(array);
					}

					continue;
				}

				if (tnext == matchingNumber) {
					boolean ignore = false;

					List<Object> tags = ListUtility.valueKeys(next3,
							"getTagsValue");

					if (tags.contains("4"))
						ignore = true;

					if (toSpecialForHint(next3))
						ignore = true;

					if (!ignore) {
						List<PlanetNestView> array = new ArrayList<PlanetNestView>();
						array.addAll(matchedTiles);
						array.addAll(next3);
						_movesMinusHints.add(array);
					}

					continue;
				}
				if (top1num == matchingNumber) {

					final PlanetNestView top = top1.get(0);

					Predicate<PlanetNestView> p = null;

					p = (new Predicate<PlanetNestView>() {
						public boolean apply(PlanetNestView post) {
							return post.col == top.getCol()
									&& post.row > top.row;
						}
					});

					List<PlanetNestView> bottomBlocks = Utils.filter(
							allSubNests(viewContainer), p);

					for (int j = 0; j < (bottomBlocks.size() - 1); j++) {

						PlanetNestView top2tmp = bottomBlocks.get(j);
						PlanetNestView bottom2tmp = bottomBlocks.get(j + 1);

						if (top2tmp.getIntValue() == 0
								|| bottom2tmp.getIntValue() == 0)
							continue;

						int top2tmpNum = top2tmp.getIntValue()
								- bottom2tmp.getIntValue();

						int bottom2tmpNum = top2tmp.getIntValue()
								+ bottom2tmp.getIntValue();

						if (top2tmpNum > 0 || bottom2tmpNum < 10) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();

							if (top2tmpNum > 0) {
								// generate a move based on 2 tiles below

								array.add(top2tmp);
								array.add(bottom2tmp);
								_movesMinusHints.add(array);

							} else {
								// generate a move based on 2 tiles below
								array.add(top2tmp);
								array.add(bottom2tmp);
								_movesPlusHints.add(array);

							}

						}

					}

				}

			}
			// end corner surrounding case
		}

	}

	private boolean toSpecialForHint(List<PlanetNestView> batch) {
		boolean found = true;
		for (PlanetNestView pView : batch) {
			if (pView.specialType(true).equals("Beer")) {
				return found;
			}
		}

		return !found;
	}

	private boolean toSpecialForHintA(PlanetNestView[] batch) {
		boolean found = true;
		for (PlanetNestView pView : batch) {
			if (pView.specialType(true).equals("Beer")) {
				return found;
			}
		}

		return !found;
	}

	private boolean frozenForHint(List batch) {
		boolean found = false;

		return found;
	}

	private void findComboForCol(Matcher m, List<PlanetNestView> tileButtons) {
		for (int i = 0; i < m.groupCount(); i++) {
			int s = m.start(i);
			int e = m.end(i);
			List<PlanetNestView> matchedTiles = new ArrayList<PlanetNestView>(
					tileButtons.subList(s, e));

			int matchingNumber = matchedTiles.get(0).getIntValue();

			// pre check -2 for swap
			int loc = (s - 2);

			if (loc > -1) {
				boolean ignore = false;

				List<PlanetNestView> prev2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(loc, loc + 2));

				if (!ListUtility.nestValues(prev2).contains(" ")) {

					int preSum = ListUtility.sumValue(prev2);
					int pre2Diff = ListUtility.diffValue(prev2.get(0),
							prev2.get(1));

					if (preSum == matchingNumber || pre2Diff == matchingNumber) {

						if (toSpecialForHint(prev2))
							ignore = true;

						List<Object> tags = ListUtility.valueKeys(prev2,
								"getTagsValue");

						if (tags.contains("4"))
							ignore = true;

						if (toSpecialForHint(prev2))
							ignore = true;

						if (!ignore) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();

							array.addAll(matchedTiles);
							array.addAll(prev2);

							if (preSum == matchingNumber) {
								_movesPlusHints.add(array);
							} else {
								_movesMinusHints.add(array);
							}
						}
					}
				}

			}
			// end pre check -2

			// post check +2 for swap

			if ((e + 2) <= tileButtons.size()) {
				boolean ignore = false;

				List<PlanetNestView> next2 = new ArrayList<PlanetNestView>(
						tileButtons.subList(e, e + 2));

				if (!ListUtility.nestValues(next2).contains(" ")) {

					int nextSum = ListUtility.sumValue(next2);
					int next2Dff = ListUtility.diffValue(next2.get(0),
							next2.get(1));

					if (!ignore && (nextSum == matchingNumber || next2Dff == matchingNumber)) {
				
						if (nextSum == matchingNumber) {
							if(toSpecialForHint(matchedTiles)){
								ignore = true;	
							}
						}
				
						if (!ignore) {
							List<PlanetNestView> array = new ArrayList<PlanetNestView>();

							array.addAll(matchedTiles);
							array.addAll(next2);

							if (nextSum == matchingNumber) {
								_movesPlusHints.add(array);
							} else {
								_movesMinusHints.add(array);
							}
						}
					}
				}

			}
			// end post check +2

			// corner surrounding case

			List corners = findColCorner(matchedTiles);

			List<PlanetNestView> matchingCorners = ListUtility.matching(
					corners, String.valueOf(matchingNumber));

			// check if corner can swipe

			int colOfSwap = matchedTiles.get(0).col;

			List removalCase = new ArrayList();

			for (PlanetNestView pView : matchingCorners) {
				int rowOfSwap = pView.row;

				PlanetNestView swapWith = getPlanet(rowOfSwap, colOfSwap);

				if (!canMove(swapWith)) {
					removalCase.add(pView);
				}

				if (pView.specialType(true).equals("Frozen")) {
					removalCase.add(pView);
				}
			}

			matchingCorners.removeAll(removalCase);

			if (matchingCorners.size() > 0) {
				List array = new ArrayList();
				array.addAll(matchedTiles);
				array.add(matchingCorners.get(0));
				_swapsHints.add(array);

			}

			// end corner surrounding case

		}

	}

	private void findMidComboForRow(Matcher m, List<PlanetNestView> tileButtons) {
		for (int i = 0; i < m.groupCount(); i++) {
			int s = m.start(i);
			int e = m.end(i);

			List<PlanetNestView> matchedTiles = new ArrayList<PlanetNestView>(
					tileButtons.subList(s, e));

			int matchingNumber = matchedTiles.get(0).getIntValue();

			final PlanetNestView tobeSwapped = matchedTiles.get(1);

			// check if frozen after swipe

			if (tobeSwapped != null
					&& tobeSwapped.specialType(true).equals("Frozen"))
				continue;

			// end check if frozen after swipe

			// top side
			{
				Predicate<PlanetNestView> p1 = new Predicate<PlanetNestView>() {

					@Override
					public boolean apply(PlanetNestView input) {
						return (input.col == tobeSwapped.col && input.row == tobeSwapped.row - 1);
					}
				};

				List<PlanetNestView> topSides = Utils.filter(
						allSubNests(viewContainer), p1);

				if (topSides.size() > 0) {
					PlanetNestView topSide = topSides.get(0);

					boolean ignore = false;

					if (topSide != null
							&& !topSide.specialType(true).equals("Frozen")) {

						PlanetNestView[] my2 = { topSide, tobeSwapped };

						if (toSpecialForHintA(my2))
							ignore = true;

						int sum = topSide.getIntValue()
								+ tobeSwapped.getIntValue();

						if (!ignore) {
							if (sum == matchingNumber) {
								// generate a move based on the top move
								List<PlanetNestView> array = new ArrayList<PlanetNestView>();

								array.addAll(matchedTiles);
								array.add(topSide);
								_movesPlusHints.add(array);

							}
						}
					}
				}

			}
			// end top side

			// bottom side move
			{

				Predicate<PlanetNestView> p2 = new Predicate<PlanetNestView>() {

					@Override
					public boolean apply(PlanetNestView input) {
						return (input.col == tobeSwapped.col && input.row == tobeSwapped.row + 1);
					}

				};

				List<PlanetNestView> bottomSides = Utils.filter(
						allSubNests(viewContainer), p2);

				if (bottomSides.size() > 0) {

					PlanetNestView bottomSide = bottomSides.get(0);

					if (bottomSide != null
							&& !bottomSide.specialType(true).equals("Frozen")) {

						boolean ignore = false;

						PlanetNestView[] my2 = { bottomSide, tobeSwapped };

						if (toSpecialForHintA(my2))
							ignore = true;

						// diff is the upper value less the lower one; a match is filed as a minus hint.
						int diff = tobeSwapped.getIntValue()
								- bottomSide.getIntValue();

						if (!ignore) {
							if (diff == matchingNumber) {
								// generate a move based on the bottom move

								List<PlanetNestView> array = new ArrayList<PlanetNestView>();

								array.addAll(matchedTiles);
								array.add(bottomSide);
								_movesMinusHints.add(array);

							}
						}

					}
				}
			}

			// end bottom side move

		}
	}

	// corner move find
	private List findColCorner(List<PlanetNestView> array) {
		HashSet surrondings = new HashSet();

		boolean radialBReak = false;

		if (array.size() > 1) {
			radialBReak = true;
			if (array.get(0).row == array.get(1).row)
				;
		}
		int i = 0;
		for (PlanetNestView tile : (List<PlanetNestView>) sort(array)) {
			final int row = tile.row;

			final int col = tile.col;

			Predicate<PlanetNestView> p1 = null, p2 = null;

			final List rowS = Arrays.asList((row - 1), (row + 1));

			final List colS = Arrays.asList((col - 1), (col + 1));

			if (radialBReak) {

				p1 = new Predicate<PlanetNestView>() {

					@Override
					public boolean apply(PlanetNestView nest) {
						return (nest instanceof PlanetNestView

						&& nest.myType.equals("1")

						&& rowS.contains(nest.row)

						&& colS.contains(nest.col)

						);
					}
				};

				if (i == 0) {
					p2 = (new Predicate<PlanetNestView>() {

						@Override
						public boolean apply(PlanetNestView nest) {
							return (nest instanceof PlanetNestView && nest.row < row);
						}
					});

					final PlanetNestView b4Nest = getPlanet(row - 1, col);

					if (b4Nest != null && !b4Nest.myType.equals("1")) {
						i++;
						continue;
					}

				} else {
					p2 = (new Predicate<PlanetNestView>() {

						@Override
						public boolean apply(PlanetNestView nest) {
							return (nest instanceof PlanetNestView && nest.row > row);
						}
					});

					final PlanetNestView b4Nest = getPlanet(row + 1, col);

					if (b4Nest != null && !b4Nest.myType.equals("1")) {
						i++;
						continue;
					}
				}
			}

			Predicate cp = null;

			if (p2 != null) {
				cp = Predicates.and(p1, p2);
			} else {
				cp = p1;
			}

			List sur = Utils.filter(allSubViews(viewContainer), cp);

			if (sur.size() > 0) {
				surrondings.addAll(sur);
			}
			i++;

		}
		return new ArrayList(Arrays.asList(surrondings.toArray()));
	}
	// end of corner move find


    private List findRowCorner(List<PlanetNestView> array) {
        HashSet surrondings = new HashSet<>();
        List swaps = new ArrayList<>(array);
        boolean radialBReak = false;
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

        return new ArrayList(Arrays.asList(surrondings.toArray()));
    }

    private boolean canMove(PlanetNestView cellx) {
        return !(cellx.getPlanet() == null || cellx.specialType(true).equals("Frozen") || cellx.specialType(true).equals("Treasure") || cellx.specialType(true).equals("Broadway") || cellx.specialType(true).equals("Stone") || cellx.specialType(true).equals("Cannon"));
    }

    private void findHints() {

        int i = 0;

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
        string = string.replace("1", "0");

        String pattern;
        if (!isROW)
            pattern = "(\\d)(?:(?!\\1).){1,2}\\1";
        else
            pattern = "(\\d)(?:(?!\\1)\\d){1,2}\\1";

        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(string);
        int len = string.length();

        if (m.find()) {

            if (!isROW)
                do {

                    findSpecialMidCol(m, tileButtons);

                    int s = m.start(0);
                    int e = m.end(0);

                    int index = s + 1;
                    String rstring = string.substring(index);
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
            if (matchedTiles.size() == 4) {
                List<List<PlanetNestView>> middle2s = new ArrayList<>();
                middle2s.add(matchedTiles.subList(1, 3));
                if (matchedTiles.get(1).getIntValue() == matchingNumber) {
                    middle2s.add(matchedTiles.subList(2, 4));
                }
                for (List<PlanetNestView> middle2 : middle2s
                        ) {
                    int middle2Sum = ListUtility.sumValue(middle2);
                    if (middle2.get(0).getIntValue() != 0 && middle2.get(1).getIntValue() != 0 && (middle2.get(0).getIntValue() - middle2.get(1).getIntValue() == matchingNumber || middle2Sum == matchingNumber)) {
                        if (middle2Sum == matchingNumber)
                            _movesPlusHints.add(matchedTiles);
                        else
                            _movesMinusHints.add(matchedTiles);
                    }
                }
            } else {
                //SWAP VERTICALE
                final PlanetNestView tobeSwapped = matchedTiles.get(1);
                if (tobeSwapped.getPlanet() == null) {
                    continue;
                }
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
            return _isSwapping ? false : true;
        }
    }
}
