/*
 * Runs an interactive number-grid tutorial followed by a paged how-to. Each level comes from
 * PlistReader.readDemoLevels(_step); its strings build a grid of PlanetNestView nests holding
 * Planet views, and its "enables" matrix says which planet may be dragged and in which direction.
 * A drag passes from touchesBegan and touchesMoved through applyNumberSwipe to animateNumberSwap,
 * which either swaps two planets horizontally, merges them vertically into a sum or difference, or
 * plays a bounce for a disallowed result. Each animation's end listener starts the next stage:
 * merges refill gaps through findEmptyNests, and the chains end in handleMatches, which explodes
 * runs of three equal values, re-enables input or moves to the next level. Shared fields tie this
 * together: closingStarted stops most listeners after a close, viewEnabled gates new drags, and
 * processCols tracks columns that are still falling.
 */
package com.quaviren.numbercrunchpaid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.hanks.htextview.HTextView;
import com.quaviren.MyApplication;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.managers.FontManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.Planet;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.ListUtility;
import com.quaviren.utility.PlistReader;
import com.quaviren.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts two parts: the grid tutorial inside demoFrame and the how-to pager in mViewPager. onClick
 * sends the buttons, the intro panel and the frame tap through one switch on the view id.
 */
public class DemoFragment extends BaseFragment implements View.OnClickListener{
    private String TAG = "DemoFragment";

    private View layout;
    private ViewGroup demoFrame;
    private ViewGroup viewContainer;
    private ViewGroup viewHowto;
    /**
     * One String[] of cells per grid row, rebuilt by generateDisplayMatrix from the level's
     * "display" entry and read by displayAtType as [row][col].
     */
    private List <String[]> displayArray;
    /**
     * Enable matrix with one String[] per row, built from the level's "enables" entry. enableAt
     * parses a cell: 0 blocks a drag, and any other value must equal the swipe direction constant
     * for the drag to be applied.
     */
    private List <String[]> typesArray;
    /**
     * Entries of the current level, replaced whenever _step changes. A level without a "display"
     * key marks the end of the grid steps.
     */
    private Map _levelDictionary;
    /**
     * Set from the level's cell count by generateDisplayMatrix. The tag formula in getPlanet, the
     * bounds in convertPoint and every grid loop depend on it matching the nests that were
     * actually created.
     */
    private int tileWidth;//columns
    private int tileHeight; //rows
    /**
     * Planet size, equal to blockWidth minus allowance so each planet sits inside its nest with a
     * small gap. It is square because buttonHeight copies it.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Nest pitch in pixels, set by layoutViewTiles. convertPoint divides touch coordinates by it
     * to find the column and row.
     */
    private int blockWidth;
    private int blockHeight;
    /**
     * Checked by handleMatches, nextUserTurn and findEmptyNests. While it is true they stop the
     * turn flow.
     */
    public boolean cancelledPressed = false;
    /**
     * Set once by doClose or doDemoClose. The animation end listeners test it so that no further
     * grid work runs after the fragment starts closing.
     */
    public boolean closingStarted = false;
    /**
     * Set after a bounced move. The next nextStep call treats it as the end of the step and clears
     * it.
     */
    public boolean invalidMove = false;
    private HTextView mainLabel;
    private TextView demoFallbackLabel;
    /**
     * True when the R.string.locale resource is not "en". It decides whether mainLabel or
     * demoFallbackLabel gets its text size scaled.
     */
    private boolean localeNonEnglish = false;
    private TextView underLabel;
    private TextView touchContinue;
    private TextView lblBasicText;
    private TextView fallbackLabel;
    private Button btnDemoClose;
    private Button btnClose;
    private Button btnBegin;
    private Button btnNext;
    /**
     * Gate for starting a drag in touchesBegan and continuing one in touchesMoved. It is cleared
     * during move animations and on the last message, and restored by nextUserTurn(true) or by the
     * step transition in handleMatches.
     */
    private boolean viewEnabled;
    /**
     * -1 means no drag is in progress. touchesBegan sets it, together with swipeFromRow, when the
     * touched planet may move; touchesMoved, touchesEnded and nextUserTurn reset it.
     */
    private int swipeFromColumn = -1;
    private int swipeFromRow = -1;
    private boolean _revealInProcess;
    private boolean _touchbeganStarted;
    /**
     * Touch point where the current drag started. touchesMoved measures from here and never
     * updates it, so the threshold applies to the total drag distance.
     */
    private PointF _prevlocation = null;
    /**
     * Pixels a drag must cover on either axis before touchesMoved treats it as a swipe.
     */
    private float MIN_DISTANCE = 30f;
    private HashMap _colAnimationProcessing;
    /**
     * Set when the next level has no "display" key. After that, handleMatches shows the how-to
     * view instead of a new grid, and displaySecondMessage shows btnClose.
     */
    private boolean _lastMessage;
    /**
     * 1-based demo level index passed to PlistReader.readDemoLevels. nextStep increments it.
     */
    private int _step = 0;
    /**
     * Pixels taken off a nest's size to size its planet. layoutViewTiles changes it to 2 on
     * 480-pixel-wide screens, and the new value stays for later levels.
     */
    private int allowance = 4;
    /**
     * Page count used by doNext to detect the last how-to page. It equals resid.length, which is
     * 3.
     */
    private int kNumberOfPages;
    /**
     * Direction codes shared by swipe detection, the "enables" matrix, arrow drawing and the move
     * rules. checkMovement relies on Right and Left being below Up, and inValidMove relies on Up
     * and Down being above 3.
     */
    public static final int UISwipeGestureRecognizerDirectionRight = 1;
    public static final int UISwipeGestureRecognizerDirectionLeft = 2;
    public static final int UISwipeGestureRecognizerDirectionUp = 4;
    public static final int UISwipeGestureRecognizerDirectionDown = 8;
    private View topDemoFrame;
    private View viewLearnBasics;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    /**
     * Created lazily by dispatchAfterDelay. Both close paths remove every pending callback on it
     * so that delayed steps do not run after closing. Runnables posted through
     * viewContainer.postDelayed are not on this handler.
     */
    Handler posthandler;
    /**
     * Converts seconds to milliseconds: 4 gives 4000 ms and 0.02 gives 20 ms. The first call
     * creates the Handler in posthandler; later calls post on the same one.
     */
    public void dispatchAfterDelay(double secs, Runnable task) {
        long delay =  (long) (1000 * secs);
        if (posthandler == null)
            posthandler = new Handler();
        posthandler.postDelayed(task, delay);
    }

    /**
     * Builds the intro state: finds the views, scales the label fonts by the height ratio, wires
     * the click listeners, loads level 1 and attaches the how-to pager. The grid itself is not
     * built until doDemoStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_demo, container,
                false);
        topDemoFrame = (ViewGroup) layout.findViewById(R.id.topDemoFrame);
        viewLearnBasics =  (ViewGroup) layout.findViewById(R.id.learningbasic);
        demoFrame = (ViewGroup) layout.findViewById(R.id.demoFrame);
        viewContainer = (ViewGroup) layout.findViewById(R.id.demoViewContainer);
        mainLabel =  (HTextView) layout.findViewById(R.id.demoMainLabel);
        demoFallbackLabel = (TextView)layout. findViewById(R.id.demoFallbackLabel);
        lblBasicText = (TextView) layout.findViewById(R.id.lblBasicText);
        underLabel = (TextView) layout.findViewById(R.id.undeLabel);
        touchContinue = (TextView) layout.findViewById(R.id.touchtoContinue);

        // A non-English locale sets localeNonEnglish, which decides below which headline label has
        // its font scaled. The next two lines leave both labels INVISIBLE in either case.
        if (!getString(R.string.locale).equals("en")) {
            localeNonEnglish = true;
            demoFallbackLabel.setVisibility(View.VISIBLE);
            mainLabel.setVisibility(View.GONE);
        }
        mainLabel.setVisibility(View.INVISIBLE);
        demoFallbackLabel.setVisibility(View.INVISIBLE);
        setFonts(layout);

        btnDemoClose = (Button) layout.findViewById(R.id.btnDemoClose);
        btnClose = (Button) layout.findViewById(R.id.btnClose);
        btnBegin = (Button) layout.findViewById(R.id.btnBegin);
        MusicManager.stop();
        // Grid touch stays off until the first level's slide-in finishes inside onInitView.
        viewEnabled = false;

        btnDemoClose.setVisibility(View.INVISIBLE);
        btnNext = (Button) layout.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        topDemoFrame.setOnClickListener(this);

        btnBegin.setOnClickListener(this);
        // The two labels are made non-clickable and non-focusable so that they do not consume taps
        // themselves.
        underLabel.setClickable(false);
        touchContinue.setClickable(false);
        underLabel.setFocusable(false);
        touchContinue.setFocusable(false);

        MyApplication.getInstance().getSizeName();

        btnDemoClose.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        viewLearnBasics.setOnClickListener(this);
        // Level 1 is read here because onInitView expects _levelDictionary to be filled when
        // doDemoStart runs.
        _step = 1;
        _levelDictionary = PlistReader.readDemoLevels(_step);
        // Example: a 40 px font with a height ratio of 1.25 becomes 50 px. Sizes are set in
        // COMPLEX_UNIT_PX so that density does not scale them a second time.
        double hr = MyApplication.getInstance().HEIGHT_RATIO();


        if (!localeNonEnglish) {
            float fontPixelSize = mainLabel.getTextSize();
            float newSize =  (float)(fontPixelSize * hr);
            mainLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        } else {
            float fontPixelSize = demoFallbackLabel.getTextSize();
            float newSize =  (float)(fontPixelSize * hr);
            demoFallbackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }

        float underFontPixelSize = underLabel.getTextSize();
        float underNewSize =  (float)(underFontPixelSize * hr);
        underLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, underNewSize);
        // touchContinue uses the scaled under-label size minus 5 dp converted to pixels, so it
        // stays slightly smaller than underLabel.
        touchContinue.setTextSize(TypedValue.COMPLEX_UNIT_PX,underNewSize - Utils.dpToPx(5, this.getActivity()));


        float basicFontPixelSize = lblBasicText.getTextSize();
        float basicNewSize =  (float)(basicFontPixelSize * hr);
        lblBasicText.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicNewSize);



        displayArray = new ArrayList();
        // This map must exist before findEmptyNests or slideDownAnimation run. Both read it on the
        // first fall.
        processCols = new HashMap();

        kNumberOfPages = resid.length;


        mViewPager = (ViewPager) layout.findViewById(R.id.pager);
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity());
        mViewPager.setAdapter(mCustomPagerAdapter);


        underLabel.setTypeface(FontManager.getDimboFont());
        touchContinue.setTypeface(FontManager.getDimboItalicFont());


        return layout;

    }

    /**
     * The frame tap only acts while the continue prompt has text. Clearing the text first means a
     * second tap before the prompt returns does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.topDemoFrame:
                String shouldContinue = touchContinue.getText().toString();
                if (!shouldContinue.isEmpty()) {
                    Constants.PLAY_SOUND_CLICK();
                    touchContinue.setText("");
                    handleMatches(false);
                }
                break;
            // The learn-basics panel and btnBegin both start the grid tutorial.
            case  R.id.learningbasic:
            case R.id.btnBegin:
                Constants.PLAY_SOUND_CLICK();
                doDemoStart();
                break;
            case R.id.btnClose:
            case R.id.btnDemoClose:
                Constants.PLAY_SOUND_CLICK();
                doClose(v);
                break;
            case R.id.btnNext:
                Constants.PLAY_SOUND_CLICK();
                doNext(v);
                break;
        }
    }

    /**
     * Callback run when a slide animation ends. slideMatrixs, its only caller, invokes it with no
     * arguments.
     */
    public interface DemoCompletionHandler
    {
        void execute(Object... parms);
    }

    /**
     * Hides the intro panel and builds level 1, which starts its own slide-in on viewContainer. It
     * then installs the grid touch listener and slides demoFrame in from one screen width to the
     * left over 100 ms.
     */
    public void doDemoStart() {
        viewLearnBasics.setVisibility(View.GONE);
        onInitView();
        setSwiperTouches();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(demoFrame, "translationX",-SCREENWIDTH,0).setDuration(100));
        animatorSet.start();

    }

    /**
     * Alternative close. Inside LoginActivity it hands back to displayHow; elsewhere it pops the
     * back stack. The closingStarted guard makes repeated calls do nothing.
     */
    public void doDemoClose(View v) {
        if (!closingStarted) {
            closingStarted = true;
            if (posthandler != null) {
                posthandler.removeCallbacksAndMessages(null);
            }
            destroyPlanets();
            ((BaseActivity)getActivity()).setWindowPopped(false);
            if (getActivity() instanceof LoginActivity) {
                final LoginActivity actvity = (LoginActivity)getActivity();
                actvity.displayHow(this);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        }
    }

    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;

    /**
     * On the last page (index kNumberOfPages - 1, that is 2) the Next button closes the demo.
     * Earlier pages advance by one page.
     */
    public void doNext(View v) {
        if (mViewPager.getCurrentItem() >= kNumberOfPages -1){
            doClose(v);
        } else {
            MoveNext(v);
        }
    }

    public void MoveNext(View view) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    public void MovePrevious(View view) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }


    /**
     * Image per how-to page. instantiateItem compares each entry with 9999 to choose the final
     * page layout, so that entry must stay different from the real drawable ids.
     */
    int[] resid = {
            R.drawable.survivalguide_01,
            R.drawable.survivalguide_03,
            9999
    };

    /**
     * Heading strings indexed in step with resid, so both arrays must keep the same length and
     * order.
     */
    int [] textid = {
            R.string.how2,
            R.string.how3,
            R.string.demo_go_play
    };


        /**
         * Creates how-to pages on demand. Clicks on btnFinish of the final page come to its
         * onClick.
         */
        class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener{

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page per resid entry, so getCount agrees with kNumberOfPages.
            return resid.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity. Because of the cast, each inflated page root must be
            // a LinearLayout or a ClassCastException follows; destroyItem makes the same cast.
            return view == ((LinearLayout) object);
        }
        protected void adjustViewSize(View view) {
            double hr = MyApplication.getInstance().WIDTH_RATIO();
            if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.TOP;
                view.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.TOP;
                view.setLayoutParams(lp);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;
            // An id other than 9999 inflates how_item showing that image. The 9999 entry inflates
            // how_to_last and wires its btnFinish.
            int itemid = resid[position];
            String sizeName = MyApplication.getInstance().getSizeName();


            if (itemid != 9999) {
                itemView = mLayoutInflater.inflate(R.layout.how_item, container, false);
                ImageView gameImageView = (ImageView) itemView.findViewById(R.id.imageView);
                gameImageView.setImageResource(itemid);
                TextView lblHead = (TextView) itemView.findViewById(R.id.lblhow);
                String strHead = getString(textid[position]);
                lblHead.setText(strHead);
                // Headings are scaled by the height ratio in pixels, the same way as the
                // fragment's own labels.
                double hr = MyApplication.getInstance().HEIGHT_RATIO();

                float fontPixelSize = lblHead.getTextSize();
                float newSize =  (float)(fontPixelSize * hr);
                lblHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            } else {
                itemView = mLayoutInflater.inflate(R.layout.how_to_last, container, false);
                Button btnFinish = (Button)itemView.findViewById(R.id.btnFinish);
                btnFinish.setOnClickListener(this);

                TextView lblHead = (TextView) itemView.findViewById(R.id.lblhow);
                String strHead = getString(textid[position]);
                lblHead.setText(strHead);
                double hr = MyApplication.getInstance().HEIGHT_RATIO();
                float fontPixelSize = lblHead.getTextSize();
                float newSize =  (float)(fontPixelSize * hr);
                lblHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            }
            setFonts(itemView);
            // PagerAdapter needs the page added to the container here. The same view is returned
            // as the key that isViewFromObject later compares.
            container.addView(itemView);


            return itemView ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

            @Override
            public void onClick(View v) {

            // btnFinish on the last page closes the whole demo, not only the pager.
            Constants.PLAY_SOUND_CLICK();
            doClose(v);
            }
        }

    /**
     * Main close path. It cancels pending delayed steps, removes the arrows and planets, marks the
     * first-run comic-strip preference when hosted by LoginActivity, empties the pager and pops
     * the fragment.
     */
    @Override
    public void doClose(View v) {
        if (!closingStarted) {
            closingStarted = true;
            if (posthandler != null) {
                posthandler.removeCallbacksAndMessages(null);
            }
            removeAllArrows(0);
            destroyPlanets();
            // Only the first close inside LoginActivity saves the preference. It also schedules
            // moveToNextView 1 ms later, so that call runs after this method returns.
            if (!MyApplication.getInstance().checkPreference("com.quaviren.numbercrunch.comicStrip", false) && getActivity() instanceof LoginActivity) {
                MyApplication.getInstance().savePreferenceBoolean("com.quaviren.numbercrunch.comicStrip", true);
                if (getActivity() instanceof LoginActivity) {
                    final LoginActivity actvity = (LoginActivity) getActivity();
                    actvity.setWindowPopped(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            actvity.moveToNextView();
                        }
                    }, 1);
                }
            }
            // popBackStack can throw IllegalStateException once the activity has saved its state.
            // That exception is ignored here.
            try {
                mViewPager.removeAllViewsInLayout();
                mViewPager.removeAllViews();
                mViewPager.setAdapter(null);
                mViewPager.invalidate();
                mViewPager.requestLayout();
                ((BaseActivity)getActivity()).setWindowPopped(false);
                getActivity().getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException ex) {
                // do nothing
            }
        }
    }

    void setMainLabelText(String text) {}

    void setUnderLabelText(String text) {
        underLabel.setText(text);
    }

    void setContinueText(String text) {
        touchContinue.setText(text);
    }

    /**
     * Builds the current level's grid, sizes and positions viewContainer, places underLabel
     * relative to it, and slides it in. Messages, arrows and input only come on after the slide
     * ends.
     */
    void onInitView() {

        setNumbers();
        if (_levelDictionary.containsKey("display")) {
            buildNumberMatrix();
            double hr = MyApplication.getInstance().HEIGHT_RATIO();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)viewContainer.getLayoutParams();
            // Example: 4 columns of 196 px give a container 784 px wide, and the height adds 150 *
            // hr px below the grid. The centring margin is then moved one full screen width left,
            // so the container starts off screen until slideMatrixs animates its translationX to
            // SCREENWIDTH.
            lp.width = tileWidth * blockWidth;
            lp.height = tileHeight * blockHeight + (int)(150 * hr);
            lp.leftMargin = SCREENWIDTH / 2 - (lp.width / 2);
            lp.leftMargin -= SCREENWIDTH;
            lp.topMargin = SCREENHEIGHT / 2 - (lp.height / 2);
            viewContainer.setLayoutParams(lp);

            FrameLayout.LayoutParams ulp = (FrameLayout.LayoutParams)underLabel.getLayoutParams();
            // bottomMargin puts underLabel's bottom edge 50 * hr px above the container's bottom.
            // Example: SCREENHEIGHT 1920, topMargin 500, height 900 and hr 1 give 1920 - 1400 - 50
            // = 470. Extra-large screens use a fixed 100 px instead.
            ulp.bottomMargin = SCREENHEIGHT - (lp.topMargin + lp.height) - (int)(50 * hr);

            if (MyApplication.getInstance().getSizeName().equals("xlarge"))
            {
                ulp.bottomMargin = SCREENHEIGHT - (lp.topMargin + lp.height) - 100;
            }
            underLabel.setLayoutParams(ulp);

            // If the fragment is not closing, the callback resolves the "message" and
            // "below_message" values as string resource names, draws the arrows, enables touch and
            // schedules the second message 4 s later. A missing resource name makes getIdentifier
            // return 0 and getString throw, and the catch swallows that exception.
            slideMatrixs(viewContainer, new DemoCompletionHandler() {
                @Override
                public void execute(Object... parms) {
                    try {
                        if (!closingStarted) {
                            String key = PlistReader.getValue(_levelDictionary, "message");
                            int text_id = getActivity().getResources().getIdentifier(key, "string", getActivity().getPackageName());
                            String text = getActivity().getResources().getString(text_id);
                            setMainLabelText(text);
                            setMyArrow();
                            String bkey = PlistReader.getValue(_levelDictionary, "below_message");
                            int b_text_id = getActivity().getResources().getIdentifier(bkey, "string", getActivity().getPackageName());
                            String btext = getActivity().getResources().getString(b_text_id);
                            setUnderLabelText(btext);
                            viewEnabled = true;
                            dispatchAfterDelay(4, new Runnable() {
                                public void run() {
                                    displaySecondMessage();
                                }
                            });
                        }
                    } catch (Exception ex) {}

                }
            });

        }
    }
    /**
     * Detaches each nest's planet and empties every nest in viewContainer, leaving the nests
     * themselves in place. Both close paths use it.
     */
    private void destroyPlanets() {
        ArrayList tileButtons = new ArrayList();
        int count = viewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = viewContainer.getChildAt(i);
            if (subView instanceof PlanetNestView) {
                PlanetNestView nest = (PlanetNestView)subView;
                if (nest.getPlanet() != null) {
                    Planet p = nest.getPlanet();
                    p.removeFromSuperView();
                }
                nest.removeAllViews();
            }
        }
    }

    /**
     * Runs after the delay scheduled in a level's intro. On the step flagged by _lastMessage it
     * also turns input off and shows btnClose. Failures such as a null activity are swallowed by
     * the catch.
     */
    private void displaySecondMessage() {
        try {
            if (_levelDictionary.containsKey("message1")) {
                String key = PlistReader.getValue(_levelDictionary, "message1");
                int text_id = (getActivity().getResources().getIdentifier(key, "string", getActivity().getPackageName()));
                String text = getActivity().getResources().getString(text_id);
                setMainLabelText(text);
            }
            if (_lastMessage) {
                viewEnabled = false;
                btnClose.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {}
    }

    private void startHowto() {

        slideMatrixs(viewHowto, new DemoCompletionHandler() {
            @Override
            public void execute(Object... parms) {
                if (closingStarted) {
                    return;
                }
            }
        });
    }

    /**
     * Animates the view's translationX from its current value to SCREENWIDTH over 180 ms. Callers
     * first place the view a screen width or more to the left, so it ends on screen. The
     * completion runs from onAnimationEnd unless closing has begun.
     */
    private void slideMatrixs(View view, final DemoCompletionHandler completion) {
        int shiftX = SCREENWIDTH;

        ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();


        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, shiftX));

        ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);

        AnimatorSet animSetXY = new AnimatorSet();

        animSetXY.playTogether(objectAnimators);
        animSetXY.setDuration(180);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    if (!closingStarted) {
                        if (completion != null) {
                            completion.execute();
                        }
                    }
                } catch (Exception ex) {}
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
     * The order matters. generateDisplayMatrix sets tileWidth and tileHeight; layoutViewTiles
     * needs them to create and tag the nests; setPlanetDisplay and fillFromPreset look nests up by
     * those tags; fixEnableLocation reads the planet values that fillFromPreset has just placed.
     */
    private void buildNumberMatrix() {
        generateDisplayMatrix();
        layoutViewTiles();
        setPlanetDisplay();

        generateEnableMatrix();

        fillFromPreset();
        fixEnableLocation();
    }

    /**
     * For each cell, reads one character from the "preset" row and one from the "special" row at
     * the same column. Example with preset row "3050" and special row "1121": column 0 gets planet
     * 3 untagged, columns 1 and 3 stay empty, and column 2 gets planet 5 tagged "2". A preset "0"
     * with a special value other than "1" tags the empty nest instead.
     */
    private void fillFromPreset() {
        for (int row=0; row<tileHeight; row++) {
            for (int col = 0; col<tileWidth; col++) {
                PlanetNestView nest = getPlanet(row, col);
                Planet p = null;
                // Nests that already hold a planet are skipped, so the preset only fills empty
                // nests.
                if (nest.getPlanet() == null) {
                    String [] pRows = TextUtils.split(PlistReader.getValue(_levelDictionary, "preset"), " ");
                    String [] specs = TextUtils.split(PlistReader.getValue(_levelDictionary, "special"), " ");
                    String string = pRows[row];
                    String Attrib = specs[row];
                    // substring(col, col + 1) needs every preset and special row to have at least
                    // tileWidth characters; a shorter row throws.
                    string = string.substring(col, col + 1);
                    Attrib = Attrib.substring(col, col + 1);
                    if (!Attrib.equals("1")) {
                        if (!string.equals("0")) {
                            p = generateFixedPlanet(string);
                            p.tagSpecial(Attrib);
                        } else {
                            nest.tagSpecial(Attrib);
                        }
                    } else {
                        if (!string.equals("0")) {
                            p = generateFixedPlanet(string);
                        }
                    }
                }
                if (p != null) {
                    nest.addPlanet(p);
                }
            }
        }
    }
    /**
     * Creates a button-size planet centred in its nest, with the given value as its name and
     * display "1".
     */
    private Planet generateFixedPlanet(String name){
        FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet btn = new Planet(getActivity(), null, rect, name,1);
        btn.setDisplay("1");
        return btn;
    }
    private Planet generateDummyPlanet(){
        FrameLayout.LayoutParams rect = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
        Planet btn = new Planet(getActivity(), null, rect, "Z",1);
        btn.setDisplay("1");
        return btn;
    }

    /**
     * Turns the space-separated rows of "enables" into typesArray. Each cell must later parse as
     * an integer in enableAt.
     */
    private void generateEnableMatrix() {
        typesArray = new ArrayList();
        String specailString = PlistReader.getValue(_levelDictionary, "enables");

        String[] rows = TextUtils.split(specailString.trim(), " ");

        for(int i = 0; i < rows.length; i++) {
            String cells[] = CommonUtility.breakToArray(rows[i]);
            typesArray.add(cells);
        }
    }
    /**
     * {row, col} pairs of the enabled cells chosen by fixEnableLocation. locPs holds each cell's
     * planet value as a string at the same index.
     */
    private ArrayList eLocations = new ArrayList();
    private ArrayList locPs = new ArrayList();


    /**
     * Scans the "enables" rows from the top. Every positive cell in a row is recorded with its
     * nest's current value; a cell above 2 ends that row's scan right after being recorded, and
     * once a row has recorded a 1 or 2 the scan stops after that row. Example: if row 0 has no
     * positive cells and row 1's cells are 0, 2, 0, 4, it records (1,1) and (1,3) and never reads
     * row 2.
     */
    private void fixEnableLocation() {
        eLocations.clear();
        locPs.clear();
        String specailString = PlistReader.getValue(_levelDictionary, "enables");
        String[] rows = TextUtils.split(specailString.trim(), " ");
        boolean found = false;
        for(int i = 0; i < rows.length; i++) {
            String cells[] = CommonUtility.breakToArray(rows[i]);
            for(int j = 0; j < cells.length; j++){
                int x = Integer.parseInt(cells[j]);
                if (x > 0) {
                    int loc [] = {i, j};
                    eLocations.add(loc);
                    PlanetNestView nest = getPlanet(i, j);
                    // The value is read after fillFromPreset, so it is the starting value that
                    // nextUserTurn later compares against.
                    locPs.add(String.valueOf(nest.getIntValue()));
                    if (x > 2) {
                        break;
                    } else {
                        found = true;
                    }
                }
            }
            if (found == true) {
                break;
            }
        }

    }

    private String displayAtType(int row, int col) {
        String [] cols = displayArray.get(row);
        return cols[col];
    }

    /**
     * Copies each displayArray cell onto the matching nest, so every row must have at least
     * tileWidth cells.
     */
    private void setPlanetDisplay() {
        for (int row=0; row<tileHeight; row++) {
            for (int col = 0; col<tileWidth; col++) {
                PlanetNestView planetView = getPlanet(row, col);
                String type = displayAtType(row, col);
                planetView.setDisplay(type);
            }
        }
    }

    /**
     * Returns null for cells outside the grid, which applyNumberSwipe relies on to reject swipes
     * off the edge. Tags are row-major and start at 1: with 4 columns, row 1 column 2 is tag 4 * 1
     * + 2 + 1 = 7, which matches the order layoutViewTiles assigns.
     */
    private PlanetNestView getPlanet (int row, int col){
        if (row < 0 || row > tileHeight - 1|| col < 0 || col > tileWidth - 1){
            return null;
        }
        int tag = tileWidth * row + col + 1;
        return getPlanet(tag);
    }
    private PlanetNestView getPlanet (int tag) {
        return (PlanetNestView)viewContainer.findViewWithTag(tag);
    }

    /**
     * Example: SCREENWIDTH 1080 and 5 columns give nests of 1080 / 5 - 20 = 196 px and planets of
     * 196 - 4 = 192 px. At exactly 480 px wide, nests are 480 / 5 - 10 = 86 px and planets 84 px.
     */
    private void layoutViewTiles() {
        int indexTag = 0;
        //set screen width
        int width = SCREENWIDTH / tileWidth - 20;
        if (SCREENWIDTH == 480) {
            width = SCREENWIDTH / tileWidth - 10;
            allowance = 2;
        }
        blockWidth = width;
        blockHeight = blockWidth;
        buttonWidth = blockWidth - allowance;
        buttonHeight = buttonWidth;
        //calculate margin and size
        int height = width;
        int marginX = 0;
        int marginY = 0;
        int x = 0;
        int y = 0;

        for(int i = 0; i < tileHeight; i++)
        {
            PlanetNestView viewCopyTile = null;

            // Nests are placed with leftMargin and topMargin inside viewContainer, one nest size
            // apart because marginX and marginY are 0.
            for(int j = 0; j < tileWidth; j++)
            {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.leftMargin = x;
                lp.topMargin = y;

                viewCopyTile = new PlanetNestView(getActivity(), null);
                viewCopyTile.setLayoutParams(lp);
                x = x + width + marginX;
                indexTag++;
                int k = indexTag;
                // Tags count up from 1 in row-major order. getPlanet(row, col) depends on this
                // exact numbering.
                viewCopyTile.setTag(k);
                // The stored row and column let the match, fall and swipe code read a nest's
                // position directly instead of recomputing it from the tag.
                viewCopyTile.setRowCol(i, j);
                viewContainer.addView(viewCopyTile);
            }
            x = 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)viewCopyTile.getLayoutParams();
            y = y + height + marginY;
        }
    }


    /**
     * tileHeight is the number of space-separated rows and tileWidth is the cell count of the last
     * row, so every row is expected to break into the same number of cells. Example: three rows of
     * 4 cells each give a grid 4 wide and 3 high.
     */
    private  void generateDisplayMatrix() {
        displayArray = new ArrayList();
        String display = PlistReader.getValue(_levelDictionary, "display");
        String [] rows = TextUtils.split(display.trim(), " ");
        int cellCount = 0;
        for (int i = 0; i < rows.length; i++) {
            String [] cells = CommonUtility.breakToArray(rows[i]);
            cellCount = cells.length;
            displayArray.add(cells);
        }
        tileWidth = cellCount;
        tileHeight = rows.length;
    }

    //set with numbers to use
    private List<String> alphabets;
    /**
     * substring(0, 9) keeps all nine digits of the string before it is split into alphabets.
     */
    void setNumbers() {
        int ninth = 9;
        String alphabetString = "123456789".substring(0, ninth);
        alphabets = Arrays.asList(CommonUtility.breakToArray(alphabetString));
    }

    //collect all vertical and horizontal runs of three or more equal values
    private HashMap allMatches () {
        // Columns are scanned before rows, and matches are keyed 0, 1, 2 in the order found. Key 0
        // is therefore the first column run when one exists, otherwise the first row run;
        // killTriplets only uses key 0. A tile that is in both a vertical and a horizontal run
        // appears in two entries.
        HashMap alignedTiles = new HashMap();
        int k = 0;
        for (int i = 0; i < tileWidth; i++) {
            final int mycol = i;
            class NestCol implements Predicate {
                @Override
                public boolean apply(Object o) {
                    if (o instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView)o;
                        if (nest.getCol() == mycol) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }

            List matchedNestTiles = Utils.filter(allSubViews(viewContainer), new NestCol());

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
            class NestRow implements Predicate {
                @Override
                public boolean apply(Object o) {
                    if (o instanceof PlanetNestView) {
                        PlanetNestView nest = (PlanetNestView)o;
                        if (nest.getRow() == mycol) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }

            List matchedNestTiles = Utils.filter(allSubViews(viewContainer), new NestRow());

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

    /**
     * Sorts the list in place by nest tag, which is row-major order: top to bottom within a
     * column, left to right within a row. Every element must carry an Integer tag, which holds for
     * nests.
     */
    private List sort (List<PlanetNestView> array) {
        Collections.sort(array, new Comparator<PlanetNestView>() {
            @Override
            public int compare(PlanetNestView first, PlanetNestView second) {
                int tag1 = (int)first.getTag();
                int tag2 = (int)second.getTag();
                return( tag1 > tag2 ) ? 1 : -1;
            }
        });
        return array;
    }

    /**
     * Joins the nests' values from ListUtility.nestDoubleValues with colons, adds a trailing
     * colon, and looks for runs where one value repeats three or more times in a row. Each match's
     * character offsets are divided by 3 to index the sorted tiles, which lines up only when every
     * value plus its colon takes three characters. For a joined string "05:05:05:07:" the match
     * spans 0 to 9, giving tiles 0 to 2.
     */
    private  List findTriplets (List tileButtons, boolean row) {
        List list = sort(tileButtons);
        List valueTiles = ListUtility.nestDoubleValues(list);
        String string1 = TextUtils.join(":", valueTiles);
        String string = String.format("%s:", string1);
        List array = new ArrayList();
        // Group 1 is one value with its colon, and \1{2,} needs two or more further copies, so
        // runs of three or more match. Matches do not overlap, so a run of five gives one match of
        // five tiles.
        String pattern = "(\\d+:)\\1{2,}"; // Search for repeating block
        Pattern compiled = Pattern.compile(pattern);
        Matcher m = compiled.matcher(string);

        while (m.find()) {
            System.out.println("start(): "+m.start());
            System.out.println("end(): "+m.end());
            int start = m.start();
            int end = m.end();
            int length = end - start;
            ArrayList matchedTiles = new ArrayList(list.subList(start / 3 , start / 3 + length / 3));
            array.add(matchedTiles);
        }
        return array;
    }
    /**
     * Returns only the direct children, in child order. Callers filter this list themselves.
     */
    public ArrayList<View> allSubViews(ViewGroup view){
        ArrayList<View> views = new ArrayList<View>();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = view.getChildAt(i);
            views.add(subView);
        }
        return views;
    }
    public ArrayList<PlanetNestView> allSubNests(ViewGroup view){
        ArrayList<PlanetNestView> views = new ArrayList<PlanetNestView>();
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View subView = view.getChildAt(i);
            if (subView instanceof PlanetNestView) {
                views.add((PlanetNestView)subView);
            }
        }
        return views;
    }
    /**
     * Only the batch under key 0 is exploded. Its animation end calls handleMatches again, which
     * looks for remaining runs on the changed grid, so runs are cleared one at a time.
     */
    private void killTriplets(Map possibleDup) {
        if( possibleDup.size() > 0)  {
            List batch = (List)possibleDup.get(0);
            simpleXplosionAnimation(batch);
        }
    }
    /**
     * Each matched nest gets an image copy tagged "dummyLayer" in viewContainer while its planet
     * is hidden and removeFromSuperView is called on it. The grid is therefore already emptied
     * when the 600 ms shrink-and-fade plays. The end listener removes every "dummyLayer" view and
     * checks for matches again.
     */
    private void simpleXplosionAnimation(List batch)
    {
        try {
            MyApplication.getInstance().getSoundManager().playSound(R.raw.break1);

            // The sound plays before this check, so an empty batch still plays the break sound but
            // animates nothing.
            if (batch.size() == 0) return;
            int size = batch.size();
            ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();
            for (int i = 0; i < size; i++) {
                PlanetNestView nest = (PlanetNestView) batch.get(i);
                Planet btn1 = nest.getPlanet();
                ImageView dummyLayer = CommonUtility.createCopyLayer(getActivity(), nest);
                dummyLayer.setTag("dummyLayer");
                viewContainer.addView(dummyLayer);
                btn1.setVisibility(View.INVISIBLE);
                btn1.removeFromSuperView();
                removeAllArrows(0);
                arrayListObjectAnimators.addAll(
                        Arrays.asList(
                                ObjectAnimator.ofFloat(dummyLayer, View.SCALE_X, 1f, 0f),
                                ObjectAnimator.ofFloat(dummyLayer, View.SCALE_Y, 1f, 0f),
                                ObjectAnimator.ofFloat(dummyLayer, View.ALPHA, 1f, 0f)
                        ));
            }
            AnimatorSet mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(600);
            ObjectAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);
            mAnimatorSet.playTogether(objectAnimators);
            mAnimatorSet.setInterpolator(new AnticipateOvershootInterpolator());
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    try {
                        if (!closingStarted) {
                            List<ImageView> dummyLayers = CommonUtility.viewWithTags(allSubViews(viewContainer), "dummyLayer");
                            for (ImageView dummyLayer : dummyLayers) {
                                CleanupHelper.cleanupDrawable(dummyLayer);
                                viewContainer.removeView(dummyLayer);
                            }
                            handleMatches(false);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mAnimatorSet.start();
        } catch (Exception x) {
            ;
        }

    }

    /**
     * Decides whether the current step is over. Fewer than three planets that are not "Beer" can
     * no longer form a run, and a pending invalidMove also ends the step. Example: with two
     * planets left, _step goes from 1 to 2 and the next level is loaded. Returns true when a new
     * level was loaded.
     */
    private boolean nextStep() {
        boolean result = true;
        Predicate<View> predicateNonEmptyFly = new Predicate<View>() {

            @Override
            public boolean apply(View view) {
                PlanetNestView nest = (PlanetNestView)view;

                if ((view instanceof PlanetNestView)
                        && nest.getPlanet() != null && !nest.specialType(true).equals("Beer")) {
                    return true;
                }
                return false;
            }
        };
        List nonEmpty = Utils.filter(allSubViews(viewContainer), predicateNonEmptyFly);
        if ((nonEmpty.size() < 3) | invalidMove) {
            // invalidMove is cleared here, so one bounced move ends at most one step.
            invalidMove = false;
            _step++;
            _levelDictionary = PlistReader.readDemoLevels(_step);

        } else {
            result =  false;
        }

        return result;

    }


    /**
     * Central turn resolver. With runs on the grid it starts one explosion and returns true. With
     * no run and the step still open it returns false, and when test is false it also shows the
     * arrows and re-enables input. When nextStep has loaded a new level, it clears the grid and
     * either builds and slides in that level or, for a level without "display", hides demoFrame
     * and shows the how-to view; this branch also returns false.
     */
    private boolean handleMatches(boolean test) {
        try {
            if (cancelledPressed) {
                return false;
            }
            // Find all the tiles that have a match.
            HashMap alignedTiles = allMatches();

            // If there are matches, remove them.
            if (alignedTiles.isEmpty() != true) {
                //fade out
                killTriplets(alignedTiles);
                return true;
            } else {
                if (!nextStep())
                {
                    if (!test) {
                        showAllArrows(0);
                        nextUserTurn(true);

                    }
                    return false;
                } else {
                    viewContainer.removeAllViews();
                    // translationX of -SCREENWIDTH, added to the negative margin kept from
                    // onInitView, starts the new grid off screen. slideMatrixs then animates
                    // translationX back to SCREENWIDTH, ending where the first level's slide
                    // ended.
                    viewContainer.setTranslationX(SCREENWIDTH *-1);
                    if (_levelDictionary.containsKey("display")) {

                        buildNumberMatrix();
                    } else {
                        _lastMessage = true;
                    }
                    if (!_lastMessage) {
                        slideMatrixs(viewContainer, new DemoCompletionHandler() {
                            @Override
                            public void execute(Object... parms) {
                                if (!closingStarted) {
                                    try {
                                        String key = PlistReader.getValue(_levelDictionary, "message");
                                        int text_id = (getActivity().getResources().getIdentifier(key, "string", getActivity().getPackageName()));
                                        String text = getActivity().getResources().getString(text_id);
                                        setMainLabelText(text);
                                        setMyArrow();

                                        String bkey = PlistReader.getValue(_levelDictionary, "below_message");
                                        int b_text_id = (getActivity().getResources().getIdentifier(bkey, "string", getActivity().getPackageName()));
                                        String btext = getActivity().getResources().getString(b_text_id);
                                        setUnderLabelText(btext);
                                        // Here the second message follows after 2 s, compared with
                                        // 4 s for the first level.
                                        dispatchAfterDelay(2, new Runnable() {
                                            public void run() {
                                                displaySecondMessage();
                                            }
                                        });
                                    } catch (Exception ex) {}
                                }
                            }
                        });
                    } else {
                        viewEnabled = false;
                        demoFrame.setVisibility(View.GONE);
                        viewHowto = (ViewGroup)layout.findViewById(R.id.myhow);

                        viewHowto.setVisibility(View.VISIBLE);
                    }

                    // Input is turned on at once, before the slide-in finishes.
                    if (!_lastMessage) {
                        viewEnabled = true;
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sets alpha 0 on the matching arrows in demoFrame without removing them, so showAllArrows can
     * bring them back. View alpha combines with the blink animation's alpha, so the arrows stay
     * hidden while they keep blinking.
     */
    private void hideAllArrows(int tag) {
        String arrowName = "arrows";
        if (tag > 0)
            arrowName = String.format("arrows_%02d", tag);
        List<ImageView> whiteLayers = CommonUtility.viewWithStartTags(allSubViews(demoFrame), arrowName);
        for (ImageView view : whiteLayers) {
            view.setAlpha(0.0f);
        }
    }

    /**
     * Reverses hideAllArrows for the same name match: "arrows" for tag 0, "arrows_07" for tag 7.
     */
    private void showAllArrows(int tag) {
        String arrowName = "arrows";
        if (tag > 0)
            arrowName = String.format("arrows_%02d", tag);

        List<ImageView> whiteLayers = CommonUtility.viewWithStartTags(allSubViews(demoFrame), arrowName);
        for (ImageView view : whiteLayers) {
            view.setAlpha(1.0f);
        }
    }
    /**
     * Cancels each arrow's blink, removes it from demoFrame and clears its tag. The name for tag 0
     * is "arrows"; for tag 7 it is "arrows_07", the name setMyArrow gives the arrow of the nest
     * tagged 7.
     */
    private void removeAllArrows(int tag) {
        String arrowName = "arrows";
        if (tag > 0)
            arrowName = String.format("arrows_%02d", tag);

        List<ImageView> whiteLayers = CommonUtility.viewWithStartTags(allSubViews(demoFrame), arrowName);
        for (ImageView view : whiteLayers) {
            view.getAnimation().cancel();
            view.clearAnimation();
            demoFrame.removeView(view);
            view.setTag(null);
        }
    }

    /**
     * Redraws one blinking arrow for each recorded enabled location whose direction is not Right
     * (value 1). Left arrows are button-wide and anchored at the bottom-row nest of the location's
     * column. Up and Down arrows are button-high and anchored at the nest in column 0 of the
     * location's row, shifted a quarter button right and half a button up or down.
     */
    private void setMyArrow()
    {
        removeAllArrows(0);
        for (int i = 0; i < eLocations.size(); i++) {
            int [] x = (int[]) eLocations.get(i);
            int direction = enableAt(x[0], x[1]);
            if (direction == 1) {
                continue;
            }
            ImageView arrowImage;
            FrameLayout.LayoutParams lp;
            int imageId = R.drawable.arrow_1;
            PlanetNestView mnest = getPlanet(x[0], x[1]);
            int deltaX = 0;
            int deltaY = 0;
            int targetRow = 0;
            int targetCol = 0;
            int width = FrameLayout.LayoutParams.WRAP_CONTENT;
            int height = FrameLayout.LayoutParams.WRAP_CONTENT;

            switch (direction) {
                case UISwipeGestureRecognizerDirectionLeft:
                    width = buttonWidth;
                    targetRow = tileHeight -1;
                    targetCol = x[1];
                    imageId = R.drawable.arrow_4;
                    deltaY = buttonWidth/4;
                    deltaX = - buttonHeight/2;
                    break;
                case UISwipeGestureRecognizerDirectionUp:
                    height = buttonHeight;
                    targetRow = x[0];
                    imageId = R.drawable.arrow_2;
                    deltaX = buttonWidth/4;
                    deltaY = -buttonHeight/2;
                    break;
                case UISwipeGestureRecognizerDirectionDown:
                    height = buttonHeight;
                    targetRow = x[0];
                    imageId = R.drawable.arrow_1;
                    deltaX = buttonWidth/4;
                    deltaY = buttonHeight/2;
                    break;

                default:
                    break;
            }

            PlanetNestView nest = getPlanet(targetRow, targetCol);
            arrowImage = new ImageView(getActivity(), null);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(width, height);
            arrowImage.setLayoutParams(lp1);
            arrowImage.setAdjustViewBounds(true);
            arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
            arrowImage.setImageResource(imageId);

            // The position comes from the anchor nest's location relative to demoFrame, because
            // the arrow is a child of demoFrame rather than of the grid.
            int [] newPosition1 = CommonUtility.relativeLocation(nest, demoFrame);
            lp = (FrameLayout.LayoutParams)arrowImage.getLayoutParams();
            lp.leftMargin = newPosition1[0] + deltaX;
            lp.topMargin = newPosition1[1] + deltaY;
            arrowImage.setLayoutParams(lp);
            // The tag uses the source nest's tag, not the anchor's, so removeAllArrows can remove
            // the arrow of a specific nest after a swap.
            String arrowName = String.format("arrows_%02d", (int) mnest.getTag());
            arrowImage.setTag(arrowName);
            demoFrame.addView(arrowImage);
            BlinkMe(arrowImage);
        }
    }
    /**
     * Fades between opaque and transparent every 700 ms and reverses forever, until
     * removeAllArrows cancels it.
     */
    private void BlinkMe(ImageView view) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(700);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Starts or ends the player's turn. With enable true it may replace the under-label text, then
     * the flag is stored and any recorded drag start is dropped. Nothing happens at all while
     * cancelledPressed is set.
     */
    private void nextUserTurn(boolean enable) {
        if (!cancelledPressed)
        {
            if (enable) {
                if (_levelDictionary.containsKey("message2")) {
                    String key = PlistReader.getValue(_levelDictionary, "message2");
                    if (!key.isEmpty()) {
                        int text_id = (getActivity().getResources().getIdentifier(key, "string", getActivity().getPackageName()));
                        String text = getActivity().getResources().getString(text_id);
                        setMainLabelText(text);
                    }
                }
                boolean shudChange = true;
                // The loop bound 1 compares only index 0 of eLocations, so eLocations must hold at
                // least one entry whenever enable is true.
                for (int i = 0; i < 1; i++) {

                    int [] x = (int[]) eLocations.get(i);
                    int x1 = x[0];
                    int y1 = x[1];
                    PlanetNestView nest = getPlanet(x1, y1);
                    if (nest.getPlanet() != null){
                        int v =  nest.getIntValue();
                        String oldV = (String)locPs.get(i);
                        // Example: locPs recorded "3" for the first enabled cell. If that cell
                        // holds 3 again the under message stays; if it holds 8 after a merge, or
                        // is empty, below_message1 is shown.
                        if (v == Integer.parseInt(oldV)) {
                            shudChange = false;
                        }
                    }

                }
                if (shudChange && _levelDictionary.containsKey("below_message1")) {
                    String bkey1 = PlistReader.getValue(_levelDictionary, "below_message1");

                    if (!bkey1.isEmpty()) {
                        int text_id = (getActivity().getResources().getIdentifier(bkey1, "string", getActivity().getPackageName()));
                        String btext = getActivity().getResources().getString(text_id);
                        setUnderLabelText(btext);
                    }
                }
            }
            // Clearing swipeFromColumn ends any drag that was recorded before this turn change.
            viewEnabled = enable;
            swipeFromColumn = -1;
        }
    }

    /**
     * Returning true for ACTION_DOWN is what makes the view receive the following move and up
     * events. Any other action value, such as a second pointer going down, returns false.
     */
    public void setSwiperTouches () {
        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchesBegan(view, motionEvent);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    touchesMoved(view, motionEvent);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    touchesEnded(view, motionEvent);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchesCancelled(view, motionEvent);
                } else {
                    result = false;
                }
                return result;
            }
        });
    }

    /**
     * Parses the enable cell. 0 means the planet cannot be dragged; otherwise the value is the
     * single direction constant the drag must match. parseInt throws on a non-numeric cell.
     */
    private int enableAt(int row, int col) {
        String [] cells = typesArray.get(row);
        return Integer.parseInt(cells[col]);
    }


    /**
     * A touch on the grid while the continue prompt shows acts like a tap on topDemoFrame.
     * Otherwise the drag start is recorded only when input is on, the point is inside the grid,
     * the cell's enable value is not zero and its planet's myType is "1".
     */
    public void touchesBegan(View view, MotionEvent motionEvent) {
        String shouldContinue = touchContinue.getText().toString();
        if (!shouldContinue.isEmpty()) {
            Constants.PLAY_SOUND_CLICK();
            touchContinue.setText("");
            handleMatches(false);
        } else {
            if (!viewEnabled) {
                return;
            }
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            int column = -1;
            int row = -1;
// Convert the touch location to a column and row.
            PointF location = new PointF(x, y);
            // Point.x carries the column and Point.y the row, so the lookup below passes y first.
            Point matrixPos = new Point(column , row);
            boolean success =  convertPoint(location, matrixPos);

            if (success) {

                // See if there is a planet at this column and row.
                PlanetNestView nest = getPlanet(matrixPos.y, matrixPos.x);
                if (enableAt(nest.row, nest.col) != 0) {
                    Planet planet = nest.getPlanet();
                    if (planet != null && planet.myType.equals("1")) {
                        // If so, then record the column and row in swipeFromColumn and swipeFromRow.
                        swipeFromColumn = matrixPos.x;
                        swipeFromRow = matrixPos.y;
                        _prevlocation = location;
                    }
                }
            }
        }
    }

    /**
     * The delta is start minus current, so a positive deltaX means the finger moved left. Example:
     * start x 200 and current x 160 with y unchanged gives deltaX 40 > 30; the horizontal axis
     * wins, so the direction is Left. When both axes move equally the swipe counts as vertical.
     */
    private void touchesMoved(View view, MotionEvent motionEvent) {
        if (!viewEnabled) {
            swipeFromColumn = -1;
            return;
        }

        if (swipeFromColumn == -1) return;
        _touchbeganStarted = true;
        PointF location = new PointF(motionEvent.getX(), motionEvent.getY());
        float deltaX = _prevlocation.x - motionEvent.getX();
        float deltaY = _prevlocation.y - motionEvent.getY();
        boolean swipe = Math.abs(deltaX) > MIN_DISTANCE | Math.abs(deltaY) > MIN_DISTANCE;
        if (swipe) {
            boolean down = true;
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                down = false;
            }
            Integer direction = 0;
            if (down == false) {
                if (deltaX > 0) {
                    direction = UISwipeGestureRecognizerDirectionLeft;
                } else {
                    direction = UISwipeGestureRecognizerDirectionRight;
                }
            } else {
                if (deltaY > 0) {
                    direction = UISwipeGestureRecognizerDirectionUp;
                } else {
                    direction = UISwipeGestureRecognizerDirectionDown;
                }
            }
            // A swipe that differs from the cell's enable value is ignored but keeps the drag
            // alive. Because _prevlocation is not updated, moving on in the allowed direction can
            // still trigger the move within the same gesture.
            int enableDirection = enableAt(swipeFromRow, swipeFromColumn);
            if (direction != 0) {
                if (direction == enableDirection) {
                    // Perform the actual swap.

                    PlanetNestView nest = getPlanet(swipeFromRow, swipeFromColumn);
                    Planet planet = nest.getPlanet();
                    applyNumberSwipe(planet, direction);
                    // Resetting swipeFromColumn makes the rest of this gesture do nothing, so one
                    // drag applies at most one move.
                    swipeFromColumn = -1;

                }
            } else {
                // It is not - so disallow the swipe.
                _touchbeganStarted = false;
            }

        }
    }

    /**
     * Lifting or cancelling clears the drag start. A drag that never crossed MIN_DISTANCE does
     * nothing.
     */
    private void touchesEnded(View view, MotionEvent motionEvent) {
        swipeFromRow = -1;
        swipeFromColumn = -1;
    }

    private void touchesCancelled(View view, MotionEvent motionEvent) {
        touchesEnded(view, motionEvent);
    }

    /**
     * Example: blockWidth and blockHeight 196 with a grid 4 wide and 3 high. A touch at (400, 150)
     * lies inside 784 by 588 and maps to column 2, row 0. Points outside set both values to -1 and
     * return false. Coordinates are in viewContainer's space because the listener is on that view.
     */
    private boolean convertPoint(PointF point, Point mat) {
        boolean inside;
        if (point.x >= 0 && point.x < tileWidth * blockWidth && point.y >= 0 && point.y < tileHeight * blockHeight) {
            mat.x = (int)point.x / blockWidth;
            mat.y = (int)point.y / blockHeight;
            inside = true;
        } else {
            mat.x = -1;
            mat.y = -1;
            inside = false;
        }
        return inside;
    }

    /**
     * Finds the neighbouring nest in the swipe direction from the planet's parent nest. It
     * animates only when that nest exists, holds a planet and is not "Frozen"; otherwise it
     * returns without changing viewEnabled.
     */
    private void applyNumberSwipe(final View sender, final int direction) {
        final PlanetNestView fromTile = (PlanetNestView) sender.getParent();

        final PlanetNestView nest = (PlanetNestView) sender.getParent();
        int row = nest.row;
        int col = nest.col;

        switch (direction)
        {
            case UISwipeGestureRecognizerDirectionRight:
                col++;
                break;
            case UISwipeGestureRecognizerDirectionLeft:
                col--;
                break;
            case UISwipeGestureRecognizerDirectionUp:
                row--;
                break;
            case UISwipeGestureRecognizerDirectionDown:
                row++;
                break;
            default:
                return;
        }
        PlanetNestView toView = getPlanet(row, col);
        if (toView == null) {
            _touchbeganStarted = false;
            return;
        }

        // If the nest exists, swap these buttons.
        final Planet planet2 = toView.getPlanet();
        if (planet2 == null) {
            _touchbeganStarted = false;
            return;
        }

        if (toView.specialType(true).equals("Frozen")) {
            _touchbeganStarted = false;
            return;
        }
        try {

            animateNumberSwap(fromTile.getPlanet(), toView.getPlanet(), direction);
        } catch (Exception x) {
        }
    }

    /**
     * Every direction goes through the same default branch. checkMovement picks the move kind,
     * inValidMove can override it to -1, and input is turned off before dispatch. Kinds 1 and 2
     * (vertical merges) go to slideMeOver, 0 (horizontal) to prepareSwap, -2 (a sum over
     * Constants.MAXADDNUMBER or a difference below 1) to the bounce in makingMoveForTreasure, and
     * -1 re-enables input without a move.
     */
    public void animateNumberSwap(Planet btn1, Planet btn2, int direction) {

        final PlanetNestView firstView = btn1.superview();
        final PlanetNestView secondView = btn2.superview();
        switch (direction) {
            case UISwipeGestureRecognizerDirectionLeft:
            case UISwipeGestureRecognizerDirectionRight:
            case UISwipeGestureRecognizerDirectionUp:
            default:
                final HashMap dict = new HashMap();
                dict.put("btn1", btn1);
                dict.put("btn2", btn2);
                dict.put("firstView", firstView);
                dict.put("secondView", secondView);
                dict.put("direction", direction);
                int mtype = checkMovement(dict);
                if (inValidMove(btn1, btn2, direction)) {
                    mtype = -1;
                }
                nextUserTurn(false);
                if (mtype > 0) {
                    // The moving planet is moved from its nest into viewContainer at the nest's
                    // position, with a "backglow" image tagged "whiteCircle" behind it, so it can
                    // animate over other nests. slideMeOver finds that glow by the tag.
                    int [] relativePos = CommonUtility.relativeLocation(firstView, viewContainer);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) firstView.getLayoutParams();
                    lp.leftMargin = relativePos[0];
                    lp.topMargin = relativePos[1];
                    firstView.removeView(btn1);
                    ImageView whiteLayer = CommonUtility.createImageView(getActivity(), btn1, "backglow");
                    whiteLayer.setTag("whiteCircle");
                    viewContainer.addView(whiteLayer, lp);
                    viewContainer.addView(btn1, lp);
                    final HashMap animDict = new HashMap();
                    animDict.put("btn1", btn1);
                    animDict.put("btn2", btn2);
                    animDict.put("firstView", firstView);
                    animDict.put("secondView", secondView);
                    animDict.put("direction", direction);
                    hideAllArrows(0);

                    slideMeOver(animDict);
                } else if (mtype == 0) {
                    // Before a horizontal swap, the arrows of both nests are removed.
                    removeAllArrows((int) firstView.getTag());
                    removeAllArrows((int) secondView.getTag());

                    prepareSwap(btn1, btn2, mtype, direction, false);

                } else if (mtype == -2) {
                    hideAllArrows(0);
                    makingMoveForTreasure(dict, 1);

                } else {
                    nextUserTurn(true);

                }
                break;
        }
    }

    /**
     * Bounce for a disallowed arithmetic move. A text copy of btn1 and a glow are placed over its
     * nest, the real planet is hidden, and makeSpecialMove animates the copy toward the target and
     * back. The grid itself is not changed.
     */
    private void makingMoveForTreasure(HashMap dict, int specialMove) {
        Planet btn1 = (Planet)dict.get("btn1");
        Planet btn2 = (Planet)dict.get("btn2");
        int direction = (int)dict.get("direction");
        PlanetNestView firstView = btn1.superview();
        View imageView = CommonUtility.createTextView(getActivity(),btn1, btn1.getName());
        int [] newPosition1 = CommonUtility.relativeLocation(firstView, viewContainer);
        FrameLayout.LayoutParams buttonlp = (FrameLayout.LayoutParams) btn1.getLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonlp.width, buttonlp.height, 0);
        lp.topMargin = newPosition1[1];
        lp.leftMargin = newPosition1[0];
        // -1 equals FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, so the margins alone place the
        // copy at the nest's corner.
        lp.gravity = -1;
        imageView.setLayoutParams(lp);
        viewContainer.addView(imageView);
        btn1.setVisibility(View.INVISIBLE);

        final HashMap dict2 = new HashMap();
        dict2.put("btn1", btn1);
        dict2.put("firstView", dict.get("firstView"));
        dict2.put("secondView", dict.get("secondView"));
        dict2.put("specialMove", specialMove);
        dict2.put("direction", direction);

        ImageView whiteLayer = CommonUtility.createImageView(getActivity(), btn1, "backglow");
        whiteLayer.setLayoutParams(lp);
        viewContainer.addView(whiteLayer, lp);
        imageView.bringToFront();
        makeSpecialMove(dict2, whiteLayer, imageView);
    }

    /**
     * Moves the copy by the vector between the two nests over 160 ms while the glow shrinks to
     * half size and fades out. At the end it plays the wrong-move sound and animates the copy's
     * translation to minus the horizontal delta and minus half the vertical delta. After that
     * second animation the copy and glow are removed, the planet is shown again, invalidMove is
     * set and the continue prompt appears, so the next tap runs handleMatches and nextStep moves
     * on.
     */
    private void makeSpecialMove(HashMap dict, ImageView whiteLayer, View imageview) {
        Planet btn1 = (Planet)dict.get("btn1");
        PlanetNestView firstView = (PlanetNestView)dict.get("firstView");
        PlanetNestView secondView = (PlanetNestView)dict.get("secondView");
        int direction = (int)dict.get("direction");

        int [] position1 = CommonUtility.relativeLocation(firstView, viewContainer);
        int [] newposition1 = CommonUtility.relativeLocation(secondView, viewContainer);
        int deltaX = newposition1[0] - position1[0];
        int deltaY = newposition1[1] - position1[1];

        ObjectAnimator fallanimation = ObjectAnimator.ofPropertyValuesHolder
                (imageview, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY), PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX));

        fallanimation.setDuration(160);

        ObjectAnimator whiteAnimation = ObjectAnimator.ofPropertyValuesHolder(whiteLayer, PropertyValuesHolder.ofFloat
                (View.SCALE_X, .5f), PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),  PropertyValuesHolder.ofFloat(View.ALPHA, 0f));

        AnimatorSet moveSet = new AnimatorSet();
        moveSet.play(whiteAnimation).with(fallanimation);
        moveSet.setDuration(160);
        moveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!closingStarted) {
                    MyApplication.getInstance().getSoundManager().playSound(R.raw.wrong_move);
                    ObjectAnimator reverseTranslation = ObjectAnimator.ofPropertyValuesHolder
                            (imageview, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY * -1 / 2), PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX * -1));
                    reverseTranslation.setDuration(160);
                    reverseTranslation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            try {
                                if (!closingStarted) {
                                    whiteLayer.clearAnimation();
                                    imageview.clearAnimation();
                                    btn1.setVisibility(View.VISIBLE);
                                    viewContainer.removeView(whiteLayer);
                                    viewContainer.removeView(imageview);
                                    String invalidMessage = getActivity().getResources().getString(R.string.demo_invalid_sum);
                                    // The equation text depends only on direction, "2-6=-4." for
                                    // Up and otherwise "2+8=10."; it is not built from the tiles'
                                    // values.
                                    String opMessage = "2+8=10.";
                                    if (direction == UISwipeGestureRecognizerDirectionUp) {
                                        opMessage = "2-6=-4.";
                                    }
                                    invalidMessage = String.format("%s %s", opMessage, invalidMessage);
                                    invalidMove = true;
                                    String text = getActivity().getResources().getString(R.string.demo_invalid_move);
                                    // The prompt combines the invalid-move string, the equation
                                    // and the invalid-sum string. Setting the continue text is
                                    // what makes the next tap call handleMatches.
                                    String newMessage = String.format("%s %s",text, invalidMessage);
                                    setUnderLabelText(newMessage);
                                    String tCMessage = getActivity().getResources().getString(R.string.demo_touch_to_continue);
                                    setContinueText(tCMessage);

                                }
                            } catch (Exception ex) {}

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                    });
                    reverseTranslation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        moveSet.start();
    }

    /**
     * Vertical merge. btn1, already moved into viewContainer, slides by the vertical gap between
     * the nests while fading to 0.2 alpha; only then does the glow shrink and fade. Each part
     * lasts 140 ms with an anticipate-overshoot curve. At the end the glow and btn1 are removed
     * from the container and showMagicReveal continues. Only translationY is animated because
     * merges happen only on Up and Down.
     */
    private void slideMeOver(final HashMap dict) {
        viewEnabled = false;
        final Planet btn1 = (Planet)dict.get("btn1");
        final Planet btn2 = (Planet)dict.get("btn2");
        final PlanetNestView nest2 = (PlanetNestView)dict.get("secondView");
        final PlanetNestView nest1 = (PlanetNestView)dict.get("firstView");
        long duration = 140;
        int direction = (int)dict.get("direction");
        int [] position = CommonUtility.relativeLocation(nest1, viewContainer);
        int [] newposition = CommonUtility.relativeLocation(nest2, viewContainer);
        ImageView whiteLayer = null;

        // The glow is found by its "whiteCircle" tag. When none exists, whiteLayer stays null.
        List<ImageView> whiteLayers = ListUtility.allChilds(viewContainer, ImageView.class, "whiteCircle");
        final ImageView myWhiteLayer;
        if (whiteLayers.size() > 0) {

            whiteLayer = whiteLayers.get(0);
            myWhiteLayer = whiteLayer;
        } else {
            myWhiteLayer = whiteLayer;

        }
        int deltaX = newposition[0] - position[0];
        int deltaY = newposition[1] - position[1];
        AnimatorSet moveSet = new AnimatorSet();
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(btn1, translateY, PropertyValuesHolder.ofFloat(View.ALPHA, .2f));
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(whiteLayer, PropertyValuesHolder.ofFloat
                (View.SCALE_X, .5f), PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),  PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
        AnimatorSet.Builder builder = moveSet.play(animator.setDuration(duration)).before(scaleDown.setDuration(duration));
        moveSet.setInterpolator(new AnticipateOvershootInterpolator());
        moveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    if (!closingStarted) {
                        if (whiteLayers.size() > 0) {
                            viewContainer.removeView(myWhiteLayer);
                        }
                        ViewGroup vParent = (ViewGroup) btn1.getParent();
                        vParent.removeView(btn1);
                        myWhiteLayer.clearAnimation();
                        btn1.clearAnimation();
                        MyApplication.getInstance().getSoundManager().playSound(R.raw.move);
                        showMagicReveal(dict);
                    }
                } catch (Exception ex) {}

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        moveSet.start();

    }
    private int checkMovement(HashMap dict) {

        Planet btn1 = (Planet)dict.get("btn1");
        Planet btn2 = (Planet)dict.get("btn2");
        int direction = (int)dict.get("direction");
        int i;

        if (direction < UISwipeGestureRecognizerDirectionUp){
            i = 0;
        } else {
            if (direction == UISwipeGestureRecognizerDirectionDown) {
                //check if we exceed
                if (btn1.getName().length() > 0 && btn2.getName().length() > 0) {
                    int upValue = Integer.parseInt(btn1.getName());
                    int downValue = Integer.parseInt(btn2.getName());
                    if (upValue + downValue > Constants.MAXADDNUMBER){
                        return (i = -2);
                    }
                }
                return (i = 1);
            }

            if (btn1.getName().length() > 0 && btn2.getName().length() > 0) {

                int upValue = Integer.parseInt(btn2.getName());
                int downValue = Integer.parseInt(btn1.getName());
                i = (upValue - downValue < 1) ? -2 : 2;
            } else {
                i = -1;
            }
        }
        return i;
    }

    private boolean inValidMove(Planet btn1, Planet btn2, int direction) {
        return (direction > 3 &&
                (btn1.getName().equals("?") || btn2.getName().equals("?"))) ||
                (direction > 3 &&
                        (btn1.specialType(true).equals("Beer") || btn2.specialType(true).equals("Beer"))) ||
                (btn1.specialType(true).equals("Broadway") && (btn2.specialType(true) == null || btn2.specialType(true).equals("Tony"))) ||
                (btn2.specialType(true).equals("Broadway") && (btn1.specialType(true) == null || btn1.specialType(true).equals("Tony")));
    }

    /**
     * Adds a "whiteglow_01" image, tagged "white" and scaled to 1%, to the target planet's nest,
     * then grows it in showNewnumber.
     */
    private void showMagicReveal(HashMap dict) {

        Planet btn2 = (Planet)dict.get("btn2");
        PlanetNestView riddleView = btn2.superview();

        ImageView whiteGlowLayer = CommonUtility.createImageView(getActivity(), btn2, "whiteglow_01");
        whiteGlowLayer.setTag("white");


        whiteGlowLayer.setScaleX(0.01f);
        whiteGlowLayer.setScaleY(0.01f);
        riddleView.addView(whiteGlowLayer);

        showNewnumber(dict, whiteGlowLayer);

    }

    /**
     * After a 10 ms delay the glow grows to 0.9 scale and 0.9 alpha over 200 ms. Its end hands
     * over to nowReveal unless closing has begun.
     */
    private void showNewnumber(final HashMap animDict, final ImageView whiteGlow) {
        Planet btn2 = (Planet)animDict.get("btn2");
        PlanetNestView riddleView = btn2.superview();
        int singleDuration = 200;
        int delay = 10;
        whiteGlow.setAlpha(0.1f);

        ObjectAnimator animator2 =
                ObjectAnimator.ofPropertyValuesHolder(whiteGlow, PropertyValuesHolder.ofFloat
                                (View.SCALE_X, .9f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, .9f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0.9f));

        animator2.setDuration(singleDuration);
        animator2.setStartDelay(delay);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    if (!closingStarted) {
                        whiteGlow.clearAnimation();
                        nowReveal(animDict, whiteGlow);
                    }
                } catch (Exception ex) {}

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Computes the merged value, detaches btn1 for good, passes the value to btn2.revealNewNumber,
     * and overlays a text copy that fades while the glow expands. Afterwards an Up merge first
     * checks for runs with handleMatches(true) and refills only when it returns false; a Down
     * merge refills straight away. The refill is posted with zero delay, so it starts after this
     * callback returns.
     */
    private void nowReveal(final HashMap animDict, final ImageView whiteGlow) {
        Planet btn1 = (Planet)animDict.get("btn1");
        Planet btn2 = (Planet)animDict.get("btn2");
        PlanetNestView riddleView = btn2.superview();
        String newValString = newPlanetsValue(animDict);
        btn1.removeFromSuperView();
        viewContainer.removeView(btn1);
        int direction = -1;
        if (animDict.containsKey("direction")) {
            direction = (int)animDict.get("direction");
        }

        String joinString = "";
        ArrayList<String> specialTags= new ArrayList<String>();
        joinString = TextUtils.join ("", specialTags);

        btn2.revealNewNumber(newValString, "1");
        TextView btn2Copy = CommonUtility.createTextView(getActivity(), btn2, newValString);
        riddleView.addView(btn2Copy);
        revealBackSlowly(riddleView, btn2Copy, whiteGlow, new ColorGameActivity.CompletionHandler() {
            @Override
            public void execute(Object... parms) {
                if (animDict.containsKey("direction") &&
                        (int)animDict.get("direction") == UISwipeGestureRecognizerDirectionUp) {
                    if (handleMatches(true) == false) {
                        animDict.clear();
                        dispatchAfterDelay(0, new Runnable() {
                            public void run() {
                                findEmptyNests();
                            }
                        });
                    }
                } else {
                    animDict.clear();
                    dispatchAfterDelay(0, new Runnable() {
                        public void run() {
                            findEmptyNests();
                        }
                    });
                }
            }
        });
    }

    /**
     * Down adds the two values; any other direction subtracts btn1 from btn2. Example: moving 3
     * down onto 5 gives 8, and moving 3 up onto 5 gives 5 - 3 = 2. Both names must parse as
     * integers. Locale.US keeps ASCII digits in the result string.
     */
    private String newPlanetsValue(HashMap dict) {
        final Planet btn1 = (Planet)dict.get("btn1");
        final Planet btn2 = (Planet)dict.get("btn2");
        final int direction = (int)dict.get("direction");
        String btn1Title = btn1.getName();
        int btn1Val = Integer.parseInt(btn1Title);
        String btn2Title = btn2.getName();
        int btn2Val = Integer.parseInt(btn2Title);
        int newValue;
        if (direction == UISwipeGestureRecognizerDirectionDown) {
            newValue = btn2Val + btn1Val;
        }else {
            newValue = btn2Val - btn1Val;
        }
        String newValString = String.format  (Locale.US, "%d", newValue);
        return newValString;
    }

    private void prepareSwap(final Planet btn1, final Planet btn2, int mtype, final int direction, boolean rev) {
        final PlanetNestView firstView = btn1.superview();
        final PlanetNestView secondView = btn2.superview();

        int [] newPosition1 = CommonUtility.relativeLocation(btn1, viewContainer);
        int [] newPosition2 = CommonUtility.relativeLocation(btn2, viewContainer);

        View dummyLayer2;
        if (btn2.getName().length() > 0) {
            dummyLayer2 =  CommonUtility.createTextView(getActivity(),btn2, btn2.getName());
        } else {
            String imageName = CommonUtility.getAnimalImage(1);
            dummyLayer2 =  CommonUtility.createImageView(getActivity(),btn2, imageName);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dummyLayer2.getLayoutParams();
        lp.leftMargin = newPosition2[0];
        lp.topMargin = newPosition2[1];
        dummyLayer2.setLayoutParams(lp);
        View dummyLayer1;
        if (btn1.getName().length() > 0) {
            dummyLayer1 =  CommonUtility.createTextView(getActivity(),btn1, btn1.getName());
        } else {
            String imageName = CommonUtility.getAnimalImage(1);
            dummyLayer1 =  CommonUtility.createImageView(getActivity(),btn1, imageName);
        }
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) dummyLayer1.getLayoutParams();
        lp1.leftMargin = newPosition1[0];
        lp1.topMargin = newPosition1[1];
        dummyLayer1.setLayoutParams(lp1);

        btn1.setVisibility(View.INVISIBLE);;
        btn2.setVisibility(View.INVISIBLE);;
        if (!rev) {
            if (!btn1.specialType(false).equals("Beer")) {
                ImageView whiteLayer = CommonUtility.createImageView(getActivity(), dummyLayer1, "backglow");
                whiteLayer.setTag("whiteCircle");
                viewContainer.addView(whiteLayer);
            }
            if (!btn2.specialType(false).equals("Beer")) {
                ImageView whiteLayer = CommonUtility.createImageView(getActivity(), dummyLayer2, "backglow");
                whiteLayer.setTag("whiteCircle");
                viewContainer.addView(whiteLayer);
            }
        }
        viewContainer.addView(dummyLayer2);
        viewContainer.addView(dummyLayer1);
        final HashMap dict = new HashMap();
        dict.put("btn1", btn1);
        dict.put("btn2", btn2);
        dict.put("firstView", firstView);
        dict.put("secondView", secondView);
        dict.put("btn1", btn1);
        dict.put("dummyLayer1", dummyLayer1);
        dict.put("dummyLayer2", dummyLayer2);
        dict.put("direction", direction);
        dict.put("mtype", mtype);
        dict.put("rev", rev);

        dispatchAfterDelay(.1, new Runnable() {
            public void run() {
                swapMeOver(dict);
            }
        });
    }

    private void swapMeOver(final HashMap dict) {
        final Planet btn1 = (Planet)dict.get("btn1");
        final Planet btn2 = (Planet)dict.get("btn2");
        long duration = 160;
        final PlanetNestView firstView = (PlanetNestView)dict.get("firstView");
        final PlanetNestView secondView = (PlanetNestView)dict.get("secondView");
        final View dummyLayer1 = (View)dict.get("dummyLayer1");
        final View dummyLayer2 = (View)dict.get("dummyLayer2");
        Integer direction = (int)dict.get("direction");
        final Integer mtype = (int)dict.get("mtype");
        final Boolean rev = (Boolean)dict.get("rev");
        ImageView whiteLayer = null;
        ImageView whiteLayer2 = null;

        final List<ImageView> whiteLayers = CommonUtility.viewWithTags(allSubViews(viewContainer),"whiteCircle");
        if (whiteLayers.size() > 0) {
            whiteLayer = whiteLayers.get(0);
        }
        if (whiteLayers.size() > 1) {
            whiteLayer2 = whiteLayers.get(1);
        }

        int [] position1 = firstView.getTopCorner();
        int [] newposition1 = secondView.getTopCorner();
        int [] position2 = secondView.getTopCorner();
        int [] newposition2  = firstView.getTopCorner();
        ArrayList<ObjectAnimator> arrayListObjectAnimators = new ArrayList<ObjectAnimator>();
        int deltaX = newposition1[0] - position1[0];
        int deltaY = newposition1[1] - position1[1];
        ObjectAnimator dummy1Anim = ObjectAnimator.ofPropertyValuesHolder
                (dummyLayer1, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY));
        arrayListObjectAnimators.add((dummy1Anim));
        int deltaX2 = newposition2[0] - position2[0];
        int deltaY2 = newposition2[1] - position2[1];
        ObjectAnimator dummy2Anim = ObjectAnimator.ofPropertyValuesHolder
                (dummyLayer2, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, deltaX2), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, deltaY2));
        dummy2Anim.setStartDelay(10);
        arrayListObjectAnimators.add((dummy2Anim));
        if (whiteLayer != null) {

            ObjectAnimator white1Anim = ObjectAnimator.ofPropertyValuesHolder(whiteLayer, PropertyValuesHolder.ofFloat
                    (View.SCALE_X, .5f), PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),  PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
            white1Anim.setStartDelay(10);
            arrayListObjectAnimators.add((white1Anim));
        }

        if (whiteLayer2 != null) {
            ObjectAnimator white2Anim = ObjectAnimator.ofPropertyValuesHolder(whiteLayer2, PropertyValuesHolder.ofFloat
                    (View.SCALE_X, .5f), PropertyValuesHolder.ofFloat(View.SCALE_Y, .5f),  PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
            white2Anim.setStartDelay(10);
            arrayListObjectAnimators.add((white2Anim));
        }
        MyApplication.getInstance().getSoundManager().playSound(R.raw.swap);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(duration);
        ObjectAnimator[] animators = arrayListObjectAnimators.toArray(new ObjectAnimator[arrayListObjectAnimators.size()]);
        mAnimatorSet.playTogether (animators);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    if (!closingStarted) {
                        dummyLayer1.clearAnimation();
                        dummyLayer2.clearAnimation();
                        if (whiteLayers.size() > 0) {
                            whiteLayers.get(0).clearAnimation();

                            viewContainer.removeView(whiteLayers.get(0));

                        }
                        if (whiteLayers.size() > 1) {
                            whiteLayers.get(1).clearAnimation();
                            viewContainer.removeView(whiteLayers.get(1));

                        }
                        FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
                        btn2.removeFromSuperView();
                        btn1.removeFromSuperView();
                        btn2.setLayoutParams(nlp);
                        btn1.setLayoutParams(nlp);
                        firstView.addPlanet(btn2);
                        secondView.addPlanet(btn1);
                        btn1.setVisibility(View.VISIBLE);;
                        btn2.setVisibility(View.VISIBLE);;
                        viewContainer.removeView(dummyLayer1);
                        viewContainer.removeView(dummyLayer2);
                        dict.clear();
                        handleMatches(false);
                    }
                } catch (Exception ex) {}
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
     * Over 100 ms the glow grows to 1.3 scale and 0.7 alpha while the copy fades to 0. Both are
     * then removed from the nest and the completion runs, unless closing has begun.
     */
    private void revealBackSlowly(PlanetNestView riddle, View btnCopy, View whiteLayer, ColorGameActivity.CompletionHandler completion) {
        Animator animator2 = ObjectAnimator.ofPropertyValuesHolder(whiteLayer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3f),
                PropertyValuesHolder.ofFloat(View.ALPHA, .7f));

        Animator btnCopyAnimator = ObjectAnimator.ofPropertyValuesHolder(btnCopy,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f));


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator2).with(btnCopyAnimator);
        animatorSet.setDuration(100);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    if (!closingStarted) {
                        whiteLayer.clearAnimation();
                        btnCopy.clearAnimation();
                        riddle.removeView(whiteLayer);
                        riddle.removeView(btnCopy);
                        if (completion != null) {
                            completion.execute();
                        }
                    }
                } catch (Exception ex) {}

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();

    }
    /**
     * Gravity pass. A nest needs filling when it is below row 0, is empty and the nest above it
     * holds a planet. If there are none, handleMatches(false) resolves the turn. Otherwise each
     * column not already in processCols records the row from ListUtility.maxRow and starts
     * slideDownAnimation. animSliding calls back here once every column has finished, so passes
     * repeat until nothing can fall.
     */
    public void findEmptyNests() {
        if (!cancelledPressed) {
            Predicate<View> predicateEmpty = new Predicate<View>() {

                @Override
                public boolean apply(View view) {
                    PlanetNestView nest = (PlanetNestView)view;
                    boolean include = false;
                    if (nest instanceof PlanetNestView) {
                        if (nest.row > 0) {
                            PlanetNestView upparKaNest = getPlanet(nest.row -1, nest.col);
                            if (upparKaNest.getPlanet() != null) {
                                if (nest.getPlanet() == null) {
                                    include = true;
                                }
                            }
                        }
                    }
                    return include;
                }
            };
            ArrayList<View> views = allSubViews(viewContainer);
            ArrayList<View> emptyNests = Utils.filter(views, predicateEmpty);
            if (emptyNests.size() < 1){
                handleMatches(false);
            } else {
                for (Integer col = 0; col < tileWidth; col++) {
                    if (!processCols.containsKey(col.toString())) {
                        ArrayList<View> tilesOfCol = filterList(emptyNests, col);
                        if( tilesOfCol.size() >= 1 ) {
                            Integer maxrow = ListUtility.maxRow((List)tilesOfCol);
                            final int col1 = col;
                            HashMap<String, Integer> dictionary = new HashMap<String, Integer>(){{
                                put("col",col1);
                                put("row",maxrow);
                            }};

                            processCols.put(col.toString(), maxrow);
                            slideDownAnimation(dictionary);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the views whose nest column equals col. Because of the cast, every element must be a
     * PlanetNestView.
     */
    private ArrayList<View> filterList(ArrayList<View> list, int col) {
        final int aCol = col;
        Predicate<View> myPred = new Predicate<View>() {

            @Override
            public boolean apply(View view) {
                PlanetNestView nest = (PlanetNestView)view;
                if (nest.col == aCol) {
                    return true;
                }
                return false;
            }
        };
        ArrayList<View> filtered = Utils.filter(list, myPred);
        return filtered;
    }

    /**
     * Columns being filled, keyed by the column number as a string, with the limit row as value. A
     * key's presence blocks a second fill of that column, and an empty map lets animSliding start
     * the next findEmptyNests pass.
     */
    private HashMap processCols;
    /**
     * Selects the column's nests from row 0 down to the limit row, sorted top to bottom, drops the
     * empty nests above the first planet, and schedules animSliding 100 ms later with counter at
     * the last index. Example: planets at rows 0 and 1 with row 2 empty and limit 2 give
     * fallingTiles rows 0, 1, 2 and counter 2.
     */
    private void slideDownAnimation(final HashMap<String, Integer> dict) {
        final Integer col = dict.get("col");
        final int row = (int)dict.get("row") + 1;
        // A column that was removed from processCols in the meantime is skipped.
        if (!processCols.containsKey(col.toString())) {
            return;
        }

        Predicate pTo = new Predicate () {
            @Override
            public boolean apply(Object o) {
                if (o instanceof PlanetNestView) {
                    PlanetNestView nest = (PlanetNestView)o;
                    if (col == nest.col && nest.row < row) {
                        return true;
                    }
                }
                return false;
            }
        };

        List unsortedfallingTiles = Utils.filter(allSubViews(viewContainer), pTo);
        List sortedTiles = sort(unsortedfallingTiles);

        List<PlanetNestView> topFallingTiles = new ArrayList<PlanetNestView>();
        // Once the first planet-holding nest is found, every nest below it is kept, empty or not.
        boolean topNonPlanetTilefound = false;
        for( int i=0; i < sortedTiles.size(); i++ ){
            PlanetNestView sortedNest = (PlanetNestView)sortedTiles.get(i);
            if( topNonPlanetTilefound ) {
                topFallingTiles.add(sortedNest);
            } else if( sortedNest.getPlanet() != null) {
                topFallingTiles.add((sortedNest));
                topNonPlanetTilefound = true;
            }
        }

        final List fallingTiles = sort(topFallingTiles) ;
        Integer tileCount = fallingTiles.size();
        final HashMap newDict = new HashMap(dict);
        newDict.put("counter",tileCount - 1);
        newDict.put("fallingTiles",fallingTiles);
        viewContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animSliding(newDict);
            }
        }, 100);
    }

    /**
     * Moves the planets of one column down one tile at a time,
     * re-posting itself until the column is done.
     * @param dict details of fall
     */
    private void animSliding(HashMap dict) {
        try {
            final HashMap newDict = new HashMap(dict);
            List fallingTiles = (List) newDict.get("fallingTiles");
            PlanetNestView view1 = (PlanetNestView) fallingTiles.get(0);
            int j = (int) newDict.get("counter");
            // A negative counter means the column is done, so its key is removed. When no column
            // remains, findEmptyNests runs 20 ms later to look for further gaps.
            if (j < 0) {
                newDict.get("col");
                final Integer mycol = (int) newDict.get("col");
                processCols.remove(mycol.toString());
                if (_colAnimationProcessing != null) {
                    _colAnimationProcessing.remove(String.valueOf(newDict.get("col")));
                }
                if (processCols.keySet().size() == 0) {
                    dispatchAfterDelay(0.02, new Runnable() {
                        public void run() {
                            findEmptyNests();

                        }
                    });
                }
                return;
            }

            // Works up from the bottom of fallingTiles. The nest at counter receives the planet of
            // the nest just above it, if that nest holds one. Continuing the example: counter 2
            // moves row 1's planet into row 2, counter 1 moves row 0's planet into row 1, and
            // counter 0 finds no nest above and steps to -1.
            final PlanetNestView firstView = (PlanetNestView) fallingTiles.get(j);
            PlanetNestView secondView = null;
            Planet btn1 = null;
            int k = j;
            int i = 1;
            int[] newPosition = new int[2];
            newPosition[0] = 0;
            newPosition[1] = 0;

            final Integer mycol = (int) newDict.get("col");
            if (processCols.containsKey(mycol.toString())) {
                if (firstView.row > 0 && j > 0) {
                    secondView = (PlanetNestView) fallingTiles.get(j - i);
                    btn1 = secondView.getPlanet();
                }

                // An empty nest above means there is nothing to move here. The counter moves up
                // one nest 10 ms later.
                if (btn1 == null) {
                    newDict.put("counter", j - 1);
                    viewContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animSliding(newDict);
                        }
                    }, 10);
                    return;
                }

                if (newPosition[0] == 0) {
                    if (secondView == null) {
                        FrameLayout.LayoutParams point = (FrameLayout.LayoutParams) firstView.getLayoutParams();
                        newPosition[0] = point.leftMargin;
                        newPosition[1] = -blockHeight / 2;

                    } else {
                        newPosition = CommonUtility.relativeLocation(secondView, viewContainer);
                    }
                    if (btn1 != null) {
                        btn1.removeFromSuperView();
                    }
                }
                View dummyLayer1;
                if (btn1.getName().length() > 0) {
                    dummyLayer1 =  CommonUtility.createTextView(getActivity(),btn1, btn1.getName());
                } else {
                    String imageName = CommonUtility.getAnimalImage(1);
                    dummyLayer1 =  CommonUtility.createImageView(getActivity(),btn1, imageName);
                }

                btn1.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn1.getLayoutParams();
                lp.topMargin = newPosition[1];
                lp.leftMargin = newPosition[0];
                lp.gravity = -1;
                btn1.setLayoutParams(lp);
                dummyLayer1.setLayoutParams(lp);

                viewContainer.addView(dummyLayer1);

                // The fall vector runs from the source nest's position to the receiving nest's
                // position, both relative to viewContainer.
                int[] afterPosition = CommonUtility.relativeLocation(firstView, viewContainer);
                final int deltaX = afterPosition[0] - newPosition[0];
                final int deltaY = afterPosition[1] - newPosition[1];

                final Planet newbtn1 = btn1;
                final int k1 = k;
                final View dummyLayer = dummyLayer1;
                animateFall3(deltaX, deltaY, dummyLayer, new ColorGameActivity.CompletionHandler() {
                    @Override
                    public void execute(Object... parms) {
                        dummyLayer.clearAnimation();
                        FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight, Gravity.CENTER);
                        newbtn1.setLayoutParams(nlp);
                        firstView.addView(newbtn1);
                        newbtn1.setVisibility(View.VISIBLE);
                        viewContainer.removeView(dummyLayer);
                        newDict.put("counter", k1 - 1);
                        MyApplication.getInstance().getSoundManager().playSound(R.raw.roll_down);
                        viewContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animSliding(newDict);
                            }
                        }, 10);
                    }
                });
            }
        } catch (Exception ex) {}

    }
    /**
     * Releases the drawables of the whole layout before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        CleanupHelper.unbindDrawables(layout);
        System.gc();
        super.onDestroyView();
    }

    private void animateFall3(int deltaX, int deltaY, View dummyLayer, ColorGameActivity.CompletionHandler completion ) {
        AnimatorSet mAnimatorSet = new AnimatorSet();
        Random mRandom = new Random();
        ArrayList<ValueAnimator> arrayListObjectAnimators = new ArrayList<ValueAnimator>();


        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0, 1);

        rotateAnimator.setDuration(20);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        final int [] rotation = new int[1];
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            boolean clockwise = false;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getCurrentPlayTime() <= animation.getDuration()) {
                    float mCurrentAnimatedValue = animation.getAnimatedFraction();
                    int deltaR = mRandom.nextInt(360) * (mRandom.nextInt(3) -1);
                    if (clockwise) deltaR *= -1;
                    clockwise = !clockwise;
                    rotation[0] += deltaR;
                    dummyLayer.setRotation(deltaR);
                }
            }
        });

        arrayListObjectAnimators.add(rotateAnimator);
        arrayListObjectAnimators.add((ObjectAnimator.ofFloat(dummyLayer, "translationY",deltaY)));
        arrayListObjectAnimators.add(ObjectAnimator.ofFloat(dummyLayer, "translationX", deltaX));
        ValueAnimator[] objectAnimators = arrayListObjectAnimators.toArray(new ValueAnimator[arrayListObjectAnimators.size()]);
        mAnimatorSet.playTogether(objectAnimators) ;
        mAnimatorSet.setDuration(100);
        Interpolator mInterpolator = new LinearInterpolator();
        mAnimatorSet.setInterpolator(mInterpolator);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (!closingStarted) {
                        if (completion != null) {
                            completion.execute();
                        }
                    }
                } catch (Exception ex) {}
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mAnimatorSet.start();
    }


}
