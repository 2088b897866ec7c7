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

public class ColorGameActivity extends BaseActivity {

    /**
     * Swipe directions are distinct powers of two, so several can be combined in one int with a
     * bitwise OR.
     */
    public static final int UISwipeGestureRecognizerDirectionRight = 1;
    public static final int UISwipeGestureRecognizerDirectionLeft = 2;
    public static final int UISwipeGestureRecognizerDirectionUp = 4;
    public static final int UISwipeGestureRecognizerDirectionDown = 8;
    /**
     * Undo allowance per game for paid users; displayPowers shows it minus the undos already used.
     */
    private int MAXUNDOINGAME = 5;
    private int undoCounter = 0;
    private boolean cancelledPressed = false;
    private FrameLayout viewContainer;
    private FrameLayout promptContainer;
    private AutoResizeTextView lblButterflyScore;
    public boolean viewEnabled;
    private boolean refreshStarted = false;
    private Stack<MatrixState> matrixStates = new Stack<MatrixState>();
    private String stringthemeImage;
    private ImageButton btnHint, btnRefresh;
    private Button btnMenu, btnDemo, btnUndo;
    private int _aCol;
    private int _aRow;
    private int _addedMove;
    private String[] _alphabets;
    private boolean _arrangementDone;
    private HashMap _chipsMoved;
    private HashMap _colAnimationProcessing;
    private HashMap _colCounter;
    private HashMap _consecutiveTipCounter;
    private String[] _customNumbers;
    private HashMap _displayedTipCounter;
    private boolean _enableSwap;
    private HashMap _enabledNests;
    private ArrayList<String> _fallingChipsArray;
    private boolean _finishingStarted;
    private boolean _gameCompleted;
    private Bitmap _gameSnapShot;
    private boolean _gameStarted;
    private boolean _initializing;
    private boolean _killingFlower;
    private Map<String, String> _levelDictionary;
    private int _matrixType;
    private int _moveNumber;
    private int _myEpisode;
    private boolean _noRedistribute;
    private HashMap _nonBlurredNests;
    private boolean _popAlignStep;
    private boolean _readyToPlay;
    private boolean _revealInProcess;
    private int _shapeShifterNext;
    private boolean _slidingDone;
    private HashMap _specialElements;
    private ArrayList _startRandoms;
    private int _swapCount;
    private int _targetMove;
    private boolean _teachingStep;
    private int _totalScore;
    private boolean _touchbeganStarted;
    float beginX;
    private int blockHeight;
    private int blockWidth;
    private ImageView butterflyJar;
    private int buttonHeight;
    private int buttonWidth;
    private MatrixState currentState;
    private ArrayList<String[]> displayArray;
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
    Handler timerHandler;
    private FrameLayout topView;
    private int totalUsedMoves;
    private ArrayList<String[]> typesArray;
    private FrameLayout viewGrid;
    private FrameLayout viewGridOuter;
    private FrameLayout viewHint;
    private FrameLayout viewMeter;
    private FrameLayout viewUndo;
    public boolean closingStarted = false;
    private int invalid8 = 0;
    private int invalid4 = 0;
    private String triggerAnimalChange = null;
    private boolean movingToGO = false;
    private float MIN_DISTANCE = 40.0F;
    float beginY = 0.0F;
    long startTime = 0L;
    long endTime = 0L;
    AnimatorSet mglowAnimatorSet = new AnimatorSet();
    boolean patch9 = false;
    boolean firstTime = false;
    List toPuchaseskuList = new ArrayList<>();
    private boolean enableHint = false;
    private int oddAligment = 0;
    private int magicTag = 1100005;
    private int fadingScoreTag = 20004;
    private ArrayList _leftRandoms = new ArrayList<>();
    private HashMap _deductPower = new HashMap<>();
    private int allowance = 4;
    private int _autoAligment = 0;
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
    /**
     * Doubled in addToLevelAttempts the first time a level is played, for example 35 becomes 70.
     */
    private int _stepCount = 35;
    private int _chipdrop = 0;
    private int _dropCount = 3;
    private String _previousName = "";
    private int swipeFromColumn = -1;
    private int swipeFromRow = -1;
    private PointF _prevlocation = null;
    private boolean _infiniteProblem = false;
    private ArrayList<String> specialNests = new ArrayList<>(Arrays.asList(new String[]{"4", "T", "<", "S", "g", "h",
            "i", "m", "r", "k", "p", "c", "?", "/", "E"}));
    /**
     * Subset of specialNests.
     */
    private ArrayList<String> specialNestsDummy = new ArrayList<>(Arrays.asList(new String[]{"T", "<", "S", "/"}));
    /**
     * Subset of specialNests.
     */
    private ArrayList<String> specialNestsSpecials = new ArrayList<>(Arrays.asList(new String[]{"g", "h", "i", "m", "r",
            "k", "p", "c"}));
    private ArrayList<String> specialPlanets = new ArrayList<>(Arrays.asList(new String[]{"M", "R", "(", ")", ">", "U",
            "6", "7", "8"}));
    /**
     * Subset of specialPlanets.
     */
    private ArrayList<String> specialPlanetsDummy = new ArrayList<>(Arrays.asList(new String[]{"M", "R", "(", ")", ">",
            "U"}));
    /**
     * Same codes as the last three of specialPlanets, but in a different order (6, 8, 7), so it is
     * kept as its own list.
     */
    private ArrayList<String> bonusPriority = new ArrayList<>(Arrays.asList(new String[]{"6", "8", "7"}));
    private int _animationInAction = 0;
    private ArrayList _specialBonus = new ArrayList<>();
    private int _moveDropped = 0;
    List<List<PlanetNestView>> _swapsHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesPlusHints = new ArrayList<>();
    List<List<PlanetNestView>> _movesMinusHints = new ArrayList<>();

    /**
     * Runs on the billing helper's callback; once closing has started the result is dropped so no
     * dialog or fragment opens over a closing screen.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            if (!closingStarted) {
                if (result.isFailure()) {
                    // The pending SKU list is cleared on every path, so each purchase request
                    // starts from an empty list.
                    toPuchaseskuList.clear();
                    displayDialog(result.getMessage());
                } else {
                    Map<String, SkuDetails> skus = inventory.getSkuMap();
                    //loop through and populate products;
                    Bundle inventories = new Bundle();
                    // Only SKUs that were requested are copied; anything else the store returns is
                    // left out of the bundle.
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
                    // This branches on the size of the whole returned inventory, not on how many
                    // requested SKUs were copied.
                    if (skus.size() > 0) {
                        // One requested SKU goes straight to the purchase screen; two or more go
                        // to the chooser.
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

    /**
     * Ad-free sessions get no banner. The null check means the banner is found and set up only
     * once per activity.
     */
    private void addBanner() {
        if (MyApplication.getInstance().NOADS() || (SessionHelper.IamAdfree() != false))
            return;
        if (moPubView == null) {
            moPubView = (MoPubView) findViewById(R.id.adview);
            BannerAdManager.getInstance().setUpBnnerAd(this, moPubView);
            displayTime();
        }
    }

    /**
     * Only "undos" is shown. A count of zero or less shows "+" instead of a number.
     */
    public void displayPowers() {
        String[] powersActive = {"undos"};
        MyPowers myPowers = SessionHelper.getMyPowers();
        // If the session has no powers, they are loaded from the database and read from the
        // session again; if that also fails, an empty MyPowers is used so the label still renders.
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
                // For example, 5 allowed minus 2 used shows 3.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_game);
		linkViews();
        mPopField = PopField.attach2Window(this);
        addBanner();
        promptLabel.setTypeface(FontManager.getDimboFont());
        initialProcessing();
        // The prompt font is applied again after setFonts, so this label ends up with the Dimbo
        // font whatever that call assigns.
        super.setFonts();
        promptLabel.setTypeface(FontManager.getDimboFont());
    }

    protected void initialProcessing() {
        MemberStats memberStatus = SessionHelper.getMyStatus();
        // A member record is created if none exists, so myLevel always has a source.
        if (memberStatus == null) {
            memberStatus = DBHelper.addMEMBERRecordFromCoreData(null);
        }
        myLevel = memberStatus.getLevel();
        _levelDictionary = PlistReader.readPlist();
        MyApplication.getInstance().registerBroadcast(mMessageReceiver, "com.quaviren.numbercrunch.refreshPurchases");
        displayTime();
        // Errors while building the view are printed and swallowed, so the activity still opens.
        try {
            onInitView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setHintPreference() {
        SharedPreferences preferences = MyApplication.getInstance().preferences;
        try {
            // Hints default to on. This method only turns the timer on and never turns it off.
            boolean isHintON = preferences.getBoolean("com.quaviren.numbercrunch.enablehint", true);
            if (isHintON) {
                enableHintTimer(true);
            }
        } catch (Exception ex) {

        }
    }

    private void fillLevelDictionary() {
        // Replaces any dictionary read from the plist with the built-in PlayConstants values.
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

    private void addToLevelAttempts() {
        LevelStat levelStat = DBHelper.getLevelStat(myLevel);
        // Reset to 0 first, so a level with no recorded score shows 0 as its best.
        lblButterflyBest.setText(String.valueOf(0));
        // A stored score of at least 1 means the level has been played before; only then is an
        // attempt recorded instead of a new entry.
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
        // pushed state is saved instead. pop() removes it from the stack and needs the stack to be
        // non-empty; onPause checks this.
        if (_isNumberSwapping || _stillAnimating || !viewEnabled) {
            savedState = matrixStates.pop();
            savedState.setUndoCount(undoCounter);
        } else {
            String currScore = String.valueOf(_totalScore);
            String currBut = lblButterflyScore.getText().toString();
            // Otherwise the current score, butterfly count and nests are captured together with
            // the chip and undo counts.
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
        // Nothing is saved before the first state is pushed, or once the game is closing or
        // finishing.
        if (!matrixStates.isEmpty() && !closingStarted && !_finishingStarted) {
            saveBeforeLeaving();
        }
        // Music keeps playing when movingToGO is set.
        if (!movingToGO) {
            MusicManager.pause();
        }
        super.onPause();
    }

    public void viewDidAppear() {
        // The first call builds the board with input disabled and refreshes the undo label a
        // second later. Later calls only re-enable input and show the meter.
        if (!mlevelInfoDisplayed) {
            viewEnabled = false;
            mlevelInfoDisplayed = true;
            // Posted with zero delay, so the build runs after the current message instead of
            // inside it.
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
            // The timer is stopped before the flag is cleared.
            stopHintTimer();
            enableHint = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicManager.resume();
        // While a popup window is open, the hint timer is not restarted and the banner stays
        // hidden.
        if (!_windowPopped) {
            resetHintTimer();
            if (moPubView != null) {
                moPubView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once closing has started.
        if (!closingStarted) {
            int fragCount = getSupportFragmentManager().getBackStackEntryCount();
            if (fragCount > 0) {
                // Acts on the top fragment of the back stack. A MessageFragment continues; any
                // other fragment is marked cancelled and closed through BaseFragment, so every
                // back-stack entry must be a BaseFragment.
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
                // With no fragment open, back asks for confirmation before leaving the game.
                ExitGame();
            }
        }
    }

    /**
     * Called only from onDestroy. matrixStates is null afterwards, so nothing may touch the stack
     * after this point.
     */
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
        // Pending handler messages are removed before state is cleared, so none of them runs
        // against destroyed views.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        stopAds();
        cleanup();
        destroyPlanets();
        CleanupHelper.unbindDrawables(mainView.getRootView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Each planet's animation is stopped and it is detached before its nest's children are
     * removed.
     */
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
        // closingStarted makes this run once and also blocks saving, back handling and billing
        // callbacks.
        if (!closingStarted) {
            closingStarted = true;
            MyApplication.getInstance().unRegisterBraodcast(mMessageReceiver);
            stopAds();
            // Records in the session that an ad may be shown on the next screen.
            if(AdHelperManager.getInstance().canShowAd()){
                SessionHelper.setAttribute("YES", "showAD");
            }
            AdHelperManager.getInstance().unRegisterShownDelegate();
            BaseUtility.startNextActivity(ColorGameActivity.this, ActivityConstants.MAINCCONTROLLER);
        }
    }

    public void doStartOver(View sender) {
        // Ignored while input is disabled, a popup is open, a restart is pending, or closing has
        // started.
        if (viewEnabled && !_windowPopped && !refreshStarted && !closingStarted) {
            // Both flags stay set while the dialog is up; cancelling restores them, and OK leaves
            // the reset to StartOver.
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
        // A restart always goes back to level 1 and episode 1.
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
        // Old planets are detached before the stray layers are deleted and the board is refilled
        // from the preset.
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
        // An interstitial is shown only when one is allowed and loaded; the next one is prepared
        // right away.
        if(AdHelperManager.getInstance().canShowAd() && AdHelperManager.getInstance().isReady()){
            AdHelperManager.getInstance().showAd(this);
            AdHelperManager.getInstance().prepareAd(this);
        }
        refreshStarted = false;
        _initializing = true;
        // The saved game is cleared so a restarted board is not resumed from an earlier save.
        MyApplication.getInstance().ClearGame();
        fillFromPreset();
        // The score is zeroed again after fillFromPreset, and the label is animated to 0 to match.
        _totalScore = 0;
        lblScore.countAnimation(0, 0);
        findEmptyNests();
        displayPowers();
    }

    public void ExitGame() {
        DialogHelper.displayConfirmationWithTitle(getString(R.string.exit_game), getString(R.string.are_you_sure), this, getString(R.string.cancel), getString(R.string.ok), new SweetAlertDialog.DCompletionHandler() {
            @Override
            public void onOK() {
                // The flag is set before exiting, so screens that read it see the exit as a
                // cancel.
                cancelledPressed = true;
                ExitToMain();
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
