package com.quaviren.numbercrunchpaid;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.MatrixState;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.ui.AutoResizeTextView;
import com.quaviren.ui.CountAnimationTextView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.PlistReader;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ColorGameActivity extends BaseActivity {

    ProgressDialog pd;

    public interface CompletionHandler {
        public void execute(Object... parm);
    }

    public boolean viewEnabled;
    private ArrayList initialMoves;
    private ArrayList playMoves;
    private int totalUsedMoves;
    private HashMap matrixProperties;
    private HashMap _enabledNests;
    private HashMap _displayedTipCounter;
    private HashMap _consecutiveTipCounter;
    private HashMap _specialElements;
    private HashMap _chipsMoved;
    private int _aRow;
    private int _aCol;
    private int _addedMove;
    private HashMap _colCounter;
    private int _swipeFromColumn = 0;


    private boolean _started = false;
    private boolean _isWord = false;
    private boolean _isSwapping = false;
    private boolean _isNumberSwapping = false;
    private boolean _stillAnimating = false;
    private boolean _targetCompleted = false;
    private boolean _arrangementDone;
    private HashMap _nonBlurredNests;
    private int _chipdrop = 0;
    private int _dropCount = 3;
    private int _shapeShifterNext;
    boolean patch9 = false;
    private ArrayList<String[]> displayArray;
    private ArrayList<String[]> typesArray;

    private Map<String, String> _levelDictionary;
    private int _matrixType;

    private ArrayList _startRandoms;
    private ArrayList _leftRandoms = new ArrayList<>();
    private int _chipCount = 0;
    private int _stepCount = 35;
    private String[] _alphabets;
    private String[] _customNumbers;

    private String _previousName = "";


    private ArrayList<String> specialNestsDummy = new ArrayList(Arrays.asList(new String[]{"T", "<", "S", "/"}));
    private ArrayList<String> specialNestsSpecials = new ArrayList(Arrays.asList(new String[]{"g", "h", "i", "m", "r", "k", "p", "c"}));

    private int _moveNumber;
    private int _myEpisode;

    private boolean _initializing;
    private int _totalScore;
    private int blockHeight;
    private int blockWidth;
    private ImageButton btnRefresh;
    private int buttonHeight;
    private int buttonWidth;
    private AutoResizeTextView lblButterflyScore;
    private CountAnimationTextView lblScore;
    private FrameLayout mainView;
    private int myLevel;
    private HashMap processCols;
    private FrameLayout promptContainer;
    private TextView promptLabel;
    private String stringthemeImage;
    private int tileHeight;
    private int tileWidth;
    private FrameLayout viewContainer;
    private FrameLayout viewGrid;
    private FrameLayout viewGridOuter;
    private FrameLayout viewMeter;
    private int undoCounter = 0;
    private boolean movingToGO = false;
    private int moves = 0;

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

        // %02d zero-pads the episode, so episode 1 gives "EpisodeTheme_01.png".
        stringthemeImage = String.format(Locale.US, "EpisodeTheme_%02d.png", _myEpisode);
        setMovesSwaps();

        // When the dictionary is null, only the dialog appears. None of the game state below is
        // reset.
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
            // parseInt throws NumberFormatException if the "type" entry is not a plain integer.
            _matrixType = Integer.parseInt(x);
            if (_matrixType == 5) {
                // The regex splits the string before every character except the first, so "135"
                // becomes "1", "3" and "5".
                _customNumbers = _levelDictionary.get("customType").split("(?!^)");
            }
        }
        displayPowers();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This resets the flag on every start and restarts the looping background track.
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
        // The container is made as tall as the screen minus the meter, plus 10 pixels.
        superViewRect.height = Constants.SCREENHEIGHT - viewMeter.getLayoutParams().height + 10;
        viewContainer.setLayoutParams(superViewRect);

        numberMatrixFromDictionary();
        // Sizing and nest creation run only once. Later calls skip this block and keep the
        // existing arrangement.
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
        vGlp.height = (int) vclp.height;
        int pixels = 0;
        vGlp.leftMargin = Constants.SCREENWIDTH / 2 - pixels - vGlp.width / 2;
        // The grid is centred in the screen area above the meter.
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

        // These views stay hidden until startingAnimation slides them in.
        ArrayList<View> matrixViews = new ArrayList(Arrays.asList((View) viewContainer.getParent(), viewGrid, viewGridOuter));
        for (View view : matrixViews) {
            view.setVisibility(View.INVISIBLE);
        }

        // Sample prompt text is set here only so its line count can be measured. It is cleared and
        // made transparent below.
        String invalidOp = String.format(Locale.US, "%d%s%d=%d", 9, "+", 8, 17);

        String invalid129 = getString(R.string.demo_invalid_sum);
        String invalidMessage = String.format(Locale.US, "%s, %s", invalidOp, invalid129);
        promptLabel.setText(invalidMessage);
        int linecount = promptLabel.getLineCount();

        FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) promptContainer.getLayoutParams();
        // This places the prompt just below the grid and leaves room for as many lines as the
        // sample text needed.
        plp.bottomMargin = Constants.SCREENHEIGHT - (vGlp.topMargin + vGlp.height)
                - promptContainer.getMeasuredHeight() * linecount;

        promptContainer.setLayoutParams(plp);
        promptLabel.setText("");
        promptContainer.setAlpha(0.0f);

        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        FrameLayout.LayoutParams rlp =
                (FrameLayout.LayoutParams) btnRefresh.getLayoutParams();

        // The refresh button sits just inside the meter's top edge, scaled by the height ratio.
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
        // Without a saved game, play starts at once. Otherwise the player chooses between resuming
        // and starting over.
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

                        // The progress dialog stays up at least a second. It is dismissed only
                        // when the slide-in animation finishes.
                        dispatchOnUIAfterDelay(1.0, new Runnable() {
                            @Override
                            public void run() {
                                // The saved state was already captured in oldState, so clearing
                                // the stored game before restoring it is safe.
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
        // Dismissing the chooser starts a new game, but ClearGame is not called here.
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

        // All current planets are removed first, so the saved board replaces the existing one
        // instead of overlapping it.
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
                // The saved tag goes through Double because it may be stored in decimal form, for
                // example "12.0" becomes 12.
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
        // The drop counter goes back to 3 when no drop limit is set (0) or the restored chip count
        // has reached it.
        if (_chipdrop == 0 || _chipCount >= _chipdrop) {
            _dropCount = 3;
        }
        // The undo count is restored only for paid users. Everyone else keeps the current
        // undoCounter.
        if (MyApplication.getInstance().isPaidUser())
            undoCounter = beforeStat.getUndoCount();
    }


    private void tagSpecialNests() {
        for (int row = 0; row < tileHeight; row++) {
            for (int col = 0; col < tileWidth; col++) {
                String tagValue = typesArray.get(row)[col];
                // The value "1" marks an ordinary nest. Every other entry in typesArray is a
                // special tag. typesArray must have tileHeight rows of at least tileWidth entries
                // each.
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
            // Every child of viewContainer is cast to PlanetNestView, so any other kind of child
            // throws ClassCastException.
            PlanetNestView nest = (PlanetNestView) viewContainer.getChildAt(i);
            if (nest.myType.equals("0")) {
                Planet p = null;
                String tagValue = typesArray.get(nest.row)[nest.col];
                char c = tagValue.charAt(0);
                // Dummy and special nest types get no planet here.
                if (specialNestsDummy.indexOf(tagValue) == -1 && specialNestsSpecials.indexOf(tagValue) == -1) {
                    if (_levelDictionary.containsKey("preset")) {
                        // The preset is read as space-separated rows with one character per
                        // column. For example, in "12 34", row 1, column 0 is "3". A "0" leaves
                        // the nest empty.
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
                // From the digits 1 to 9, types 1 and 3 start with 2, 4, 6 and 8, and type 2
                // starts with 1, 3, 5, 7 and 9.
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
                arrayOfNumbers.add(_customNumbers);
                break;
            default:
                arrayOfNumbers.addAll(numberAlphabets);
                break;
        }
        _startRandoms = new ArrayList(arrayOfNumbers);
        // _leftRandoms keeps the digits not in the starting pool. For types 2 and 3 these are the
        // only values extendedRandom can add.
        _leftRandoms.addAll(numberAlphabets);
        _leftRandoms.removeAll(_startRandoms);
    }

    public int randomIndex(int count) {
        // nextInt returns a value from 0 to count - 1.
        Random rand = new Random();
        int n = rand.nextInt(count);
        return n;
    }

    public ArrayList extendedRandom() {
        // This counts every chip generated after initialization, and that count drives both
        // pickCount and the drop reset.
        _chipCount++;
        ArrayList numberAlphabets;
        switch (_matrixType) {
            case 2:
            case 3:
                // One extra value from the left-over digits is added for every _stepCount chips
                // produced. With _stepCount 35, chip 70 adds two. Each draw is an independent
                // shuffle, so the extras may repeat.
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
                // This returns the _startRandoms list itself, not a copy, so callers must not
                // modify it.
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

    private ArrayList<String> _fallingChipsArray;

    public String randomTileName() {
        String str;

        // Scripted falling chips are used only after initialization, so the starting board always
        // comes from the random pool.
        if (!_initializing && _levelDictionary.containsKey("fallingchips")) {
            if (_fallingChipsArray == null) {
                String fallingChipString = PlistReader.getValue(_levelDictionary, "fallingchips");
                List<String> fallArray = Arrays.asList(CommonUtility.breakToArray(fallingChipString));
                List reverse = new ArrayList();
                reverse.addAll(fallArray);
                Collections.reverse(reverse);
                _fallingChipsArray = new ArrayList(reverse);
            }
            // The chips were reversed when cached, so taking from the end hands them out in their
            // original order. Once the list is used up, random picks take over.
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
        // This loop only ends if the pick list holds some value other than _previousName. The list
        // needs at least two distinct values, or one that differs from the last name.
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
        // A queued special planet for this column is used once and then removed. Calls with col -1
        // only match a special queued under -1.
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
        // Tags start at 1, so subtract one before dividing. With tileWidth 5, tags 1 to 5 give row
        // 0 and tag 6 gives row 1. A row past the last one wraps to 0.
        int row = (tag - 1) / tileWidth;
        if (row > (tileHeight - 1))
            row = 0;
        else if (row < 0)
            row = (tileHeight - 1);
        return row;
    }

    private int getCol(int tag) {
        // Tags are 1-based and numbered row by row, so the remainder gives the column plus one. A
        // remainder of 0 marks the last column. For example, with tileWidth 5, tag 5 gives 0 - 1 =
        // -1, which wraps to column 4, and tag 6 gives column 0.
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

        // Without a preset, nothing below runs. The views stay invisible and no slide-in happens.
        if (!_levelDictionary.containsKey("preset")) {
            fillSpecialPlanets();
            fillTargetDictionary();
        } else {

            ArrayList<View> matrixViews = new ArrayList(Arrays.asList((View) viewContainer.getParent(), viewGrid, viewGridOuter));
            for (View view : matrixViews) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Each view is moved one screen width to the left, so the slide-in starts
                // off-screen.
                lp.leftMargin -= Constants.SCREENWIDTH;
                view.setLayoutParams(lp);
                view.setVisibility(View.INVISIBLE);
            }

            if (oldState == null) {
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
                    // findEmptyNests is posted 10 ms later, so it runs after the slide completion
                    // returns.
                    ColorGameActivity.this.mainView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findEmptyNests();
                        }
                    }, 10);
                }
            });
        }

    }}
