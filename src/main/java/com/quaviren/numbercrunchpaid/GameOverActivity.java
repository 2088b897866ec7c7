/*
 * Shows the game-over screen. onCreate takes the "GameStatus" map out of SessionHelper to show the
 * score and butterfly count, scales fonts by the application height ratio and preloads an ad.
 * onStart then does its work once per instance: it updates a game-over counter, plays the failure
 * music, asks ServerRequestHelper to post its objects and clears the game. The button handlers
 * share the inherited _windowPopped flag, so only one popup (share chooser, leaderboard, best list
 * or dialog) is open at a time, and the two closing flags stop input once leaving has begun.
 * Closing runs through closeMe, an optional interstitial, closeAfterAd, moveOut and MoveToNext,
 * which starts the main screen or the game screen.
 */
package com.quaviren.numbercrunchpaid;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sbstrm.appirater.Appirater;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.constants.PlayConstants;
import com.quaviren.entities.BestStat;
import com.quaviren.helpers.ActivityHelper;
import com.quaviren.helpers.CleanupHelper;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.DialogHelper;
import com.quaviren.helpers.ServerRequestHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.managers.AdHelperManager;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.models.AccomplishmentsOutbox;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GameOverActivity extends BaseActivity {
    /**
     * Request code for the share chooser; onActivityResult clears _windowPopped when the chooser
     * returns.
     */
    private final static int SHAREPLUS = 3;

    private Button btnMenu;
    private Button btnShare;
    private Button btnRetry;
    private TextView lblScoreValue;
    private Button btnClose;
    private TextView lblScore;
    private TextView lblHead;
    private TextView lblButterfly;
    private Button btnBest;
    private ImageButton btnLeaderboard;

    private ImageView imgMascot;

    /**
     * Game status handed over through SessionHelper. It stays null when the attribute is absent,
     * and then score and old best remain 0 and the butterfly label keeps its layout text.
     */
    private HashMap parmDict = null;

    private static final int MY_PERMISSIONS_REQUEST_PERMISSION = 999;
    private boolean hasPermission = false;
    private boolean closingStarted = false;

    private int _currentScore = 0;

    private boolean isWindowPopped = false;

    private int _oldBestScore = 0;

    /**
     * Guards only closeMe; MoveToNext, ExitToMain, onBackPressed and the popup handlers check
     * closingStarted instead.
     */
    private boolean _closingStarted = false;

    /**
     * Set once an interstitial has been displayed, so a later closeMe goes straight to navigation.
     */
    private boolean _adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        Appirater.significantEvent(this);

        if (SessionHelper.containsAttribute("GameStatus")) {
            parmDict = (HashMap) SessionHelper.getAttribute("GameStatus");
            // Deleting the attribute makes the handoff one-shot, so a later screen that finds no
            // attribute cannot show this game's status again.
            SessionHelper.deleteAttribute("GameStatus");
        }

        if (parmDict != null) {
            // The map must hold Integer values under "score" and "oldBestScore"; a missing key
            // fails when it is unboxed.
            _currentScore = (Integer) parmDict.get("score");
            _oldBestScore = (Integer) parmDict.get("oldBestScore");
        }

        // Views must be bound before the butterfly label and score text below can be set.
        linkViews();

        if (parmDict != null) {
            // "%d" formats the Integer stored under "butterflies", so 12 shows as "12 x";
            // Locale.US keeps ASCII digits.
            lblButterfly.setText(String.format(Locale.US, "%d x", parmDict.get("butterflies")));
        }

        // DecimalFormat uses only the interval after the last separator, here three digits, so
        // 1234567 becomes "1,234,567" with the default locale's symbols.
        DecimalFormat df = new DecimalFormat("##,##,##,##,##,##,##0");
        String locale = Locale.getDefault().getLanguage();
        // When the app's own locale resource is English but the device language is not, US symbols
        // replace the device ones, giving "1,234,567" rather than "1.234.567" on a German device.
        if (getString(R.string.locale).equals("en") && !locale.equals("en")) {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            df = (DecimalFormat) nf;
        }

        lblScoreValue.setText(df.format(_currentScore));

        // Loading the ad now lets closeMe find it ready when the player leaves.
        if (!AdHelperManager.getInstance().isReady()) {
            AdHelperManager.getInstance().prepareAd(this);
        }

        setFonts();

        adjustTextSize();
    }

    /**
     * The five buttons and labels all take the share button's scaled size, so they stay uniform:
     * 40 px at a ratio of 0.75 gives 30 px. The head and score labels scale their own sizes. Each
     * size is read from the view's current value, so a second call would scale again.
     */
    protected void adjustTextSize() {
        double hr = MyApplication.getInstance().HEIGHT_RATIO();

        float fontPixelSize = btnShare.getTextSize();
        float newSize = (float) (fontPixelSize * hr);

        btnShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        btnRetry.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        lblScoreValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        lblButterfly.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        btnBest.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

        lblHead.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lblHead.getTextSize() * hr));
        lblScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lblScore.getTextSize() * hr));
        adjustSize(btnLeaderboard);
    }

    /**
     * Only positive sizes are scaled, because MATCH_PARENT and WRAP_CONTENT are negative
     * constants; a 120 px width at a ratio of 1.5 becomes 180. The cast holds only if the view's
     * parent is a LinearLayout.
     */
    protected void adjustSize(View view) {
        double hr = MyApplication.getInstance().HEIGHT_RATIO();
        LinearLayout.LayoutParams menuLp = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (menuLp.width > 0)
            menuLp.width = (int) (menuLp.width * hr);
        if (menuLp.height > 0)
            menuLp.height = (int) (menuLp.height * hr);

        view.setLayoutParams(menuLp);
    }

    /**
     * Keeps the onStart work to one run per activity instance, since onStart runs again whenever
     * the screen comes back from the share chooser or another activity.
     */
    private boolean done = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!done) {
            done = true;
            // Counts game overs across launches in preferences. The push happens on the game over
            // whose incremented count first reaches PlayConstants.ACHIVEMENT_FIVER while the
            // outbox flag is unset; later game overs find the flag set and skip it.
            int count = MyApplication.getInstance().checkPreferenceInteger("com.quaviren.numbercrunch.fivercount", 0);
            count++;
            if (count >= PlayConstants.ACHIVEMENT_FIVER && !AccomplishmentsOutbox.getInstance().mFiverAchievement) {
                AccomplishmentsOutbox.getInstance().mFiverAchievement = true;
                GoogleManager.getInstance().pushAccomplishments();
            }
            MyApplication.getInstance().savePreferenceInteger("com.quaviren.numbercrunch.fivercount", count);

            MusicManager.start(MyApplication.getInstance().getAppContext(), R.raw.levelfailed, true);

            // These run after onCreate has already read the session status, so clearing the game
            // cannot blank the values shown.
            ServerRequestHelper.postAllObjectToServer();
            MyApplication.getInstance().ClearGame();
        }
    }

    /**
     * Called when Activity is about to go into background as a result of user choice.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when the game is resumed from background.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Besides binding views, picks the mascot drawable from CommonUtility each time the screen is
     * built.
     */
    public void linkViews() {
        btnMenu = findViewById(R.id.btnMenu);
        btnShare = findViewById(R.id.btnShare);
        btnRetry = findViewById(R.id.btnRetry);
        lblScoreValue = findViewById(R.id.lblScoreValue);
        lblButterfly = findViewById(R.id.lblGOButterfly);
        btnClose = findViewById(R.id.btnClose);
        imgMascot = findViewById(R.id.goImgMascot);
        int imageId = CommonUtility.getAnimalGOImage();
        imgMascot.setImageResource(imageId);
        lblScore = findViewById(R.id.lblScore);
        lblHead = findViewById(R.id.goHead);
        btnBest = findViewById(R.id.btnBest);
        btnLeaderboard = findViewById(R.id.btnLeaderbaord);
    }

    /**
     * View that started closing. It is kept while an ad is on screen so AD_Closed or doClose can
     * finish the same navigation afterwards.
     */
    private View _closeSender = null;

    /**
     * Callback after the ad is dismissed; it does nothing unless closeMe stored a sender.
     */
    public void AD_Closed() {
        if (_closeSender != null) {
            closeAfterAd(_closeSender, false);
        }
    }

    public void doClose(View view) {
        if (_closeSender != null) {
            closeAfterAd(_closeSender, false);
        }
    }

    /**
     * closingStarted makes navigation one-shot. Only the close and retry ids start another screen:
     * close goes to the main controller and retry to the game controller.
     */
    private void MoveToNext(View v) {
        if (!closingStarted) {
            closingStarted = true;
            switch (v.getId()) {
                case R.id.btnClose: {
                    BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER);
                    break;
                }
                case R.id.btnRetry: {
                    BaseUtility.startNextActivity(this, ActivityConstants.COLORGAMECONTROLLER);
                    break;
                }
                case R.id.btnLeaderbaord: {
                    break;
                }
                case R.id.btnBest: {
                    break;
                }
                case R.id.btnShare: {
                    break;
                }
            }
        }
    }

    public void ExitToMain() {
        if (!closingStarted) {
            closingStarted = true;
            // The ad attribute is put in the session only when an ad is allowed and loaded;
            // navigation to the main screen happens either way.
            if (AdHelperManager.getInstance().canShowAd() && AdHelperManager.getInstance().isReady()) {
                SessionHelper.setAttribute("YES", "showAD");
            }
            BaseUtility.startNextActivity(this, ActivityConstants.MAINCCONTROLLER);
        }
    }

    @Override
    public void onBackPressed() {
        if (!closingStarted) {
            // Back closes the top back-stack fragment first. This needs each entry's name to equal
            // its fragment's tag, and the fragment to extend BaseFragment.
            int fragCount = getSupportFragmentManager().getBackStackEntryCount();
            if (fragCount > 0) {
                String fragName = getSupportFragmentManager().getBackStackEntryAt(fragCount - 1).getName();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
                ((BaseFragment) fragment).doClose(null);
            } else {
                ExitToMain();
            }
        }
    }

    private void doTweetBestScore(View view) {
        String msg = String.format(Locale.US, "I have surpassed my previous best %d",
                _currentScore);
    }

    public void closeMe(final View view) {
        // The flow depends on the ad state. If an ad was already shown, it navigates at once. If
        // an ad is allowed and loaded and showAd reports success, it waits for AD_Closed. In every
        // other case it navigates immediately. Nothing happens while a popup is open.
        if (!_windowPopped && !_closingStarted) {
            _closingStarted = true;
            if (_adShown) {
                closeAfterAd(view, false);
                return;
            } else {
                _closeSender = view;
                if (AdHelperManager.getInstance().canShowAd()) {
                    if (AdHelperManager.getInstance().isReady()) {
                        if (!AdHelperManager.getInstance().showAd(this)) {
                            closeAfterAd(view, true);
                        } else {
                            _adShown = true;
                            // Reset so that a tap after the ad passes the guard and takes the
                            // _adShown branch.
                            _closingStarted = false;
                        }
                    } else {
                        closeAfterAd(view, true);
                    }
                } else {
                    closeAfterAd(view, true);
                }
            }
        }
    }

    /**
     * isAdNotDisplayed does not change the path; both values end in MoveToNext with the same
     * sender.
     */
    private void closeAfterAd(final View sender, boolean isAdNotDisplayed) {
        moveOut(sender);
    }

    private void moveOut(View sender) {
        MoveToNext(sender);
    }

    @Override
    public void onDestroy() {
        // Drops the ad callback and the drawable references of the whole view tree before the
        // activity goes.
        AdHelperManager.getInstance().unRegisterShownDelegate();
        CleanupHelper.unbindDrawables(lblButterfly.getRootView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Allowed share targets, compared in shareMe against lowercased package names.
     */
    private List<String> getShareApplication() {
        List<String> mList = new ArrayList<String>();
        mList.add("com.facebook.katana");
        mList.add("com.twitter.android");
        mList.add("com.google.android.gm");
        return mList;
    }

    public void shareMe() {
        try {
            // Needs parmDict; when it is null, the exception lands in the catch, which clears
            // _windowPopped.
            int butterflies = (Integer) (parmDict.get("butterflies"));
            String textToShare = String.format(getString(R.string.post_message), butterflies,
                    _currentScore);
            String playsite = String.format(getString(R.string.market_url), getPackageName());

            URL myWebsite = new URL(playsite);
            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // The authority must match a FileProvider declared in the manifest, with the cache
            // "images" path under its roots. Otherwise getUriForFile throws into the catch.
            Uri bmpUri = FileProvider.getUriForFile(this, "com.quaviren.numbercrunchpaid.fileprovider", newFile);
            if (bmpUri != null) {
                List<String> sharePackages = getShareApplication();
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("*/*");
                // Lists every activity that accepts a SEND of any type. Only those whose package
                // is on the allowed list get a targeted intent carrying the text, the store link
                // and the image.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {

                        Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("*/*");
                        if (sharePackages.contains(info.activityInfo.packageName.toLowerCase())) {
                            targetedShare.putExtra(Intent.EXTRA_TEXT, textToShare + "  " + myWebsite);
                            targetedShare.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                            targetedShareIntents.add(targetedShare);
                        }
                    }

                    // The first targeted intent becomes the chooser's base and the rest are
                    // offered as initial intents. If no allowed app is installed the list is
                    // empty, remove(0) throws and the catch clears _windowPopped.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivityForResult(chooserIntent, SHAREPLUS);
                }
            }
        } catch (Exception e) {
            // Clearing the flag re-enables the popup buttons, since no chooser result will arrive
            // to do it.
            _windowPopped = false;
            e.printStackTrace();
        }

    }

    /**
     * Writes the bitmap to the same cache path that shareMe exposes through FileProvider.
     */
    private void saveImage(Bitmap bitmap) {

        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void doExternalShare(View sender) {
        if (!closingStarted) {
            Constants.PLAY_SOUND_CLICK();
            // The flag stays set until onActivityResult or the catch in shareMe clears it, which
            // blocks the other popups in the meantime.
            if (!_windowPopped) {
                _windowPopped = true;
                shareMe();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches clear the flag, so a result for any request reopens the buttons.
        switch (requestCode) {
            case SHAREPLUS:
                _windowPopped = false;
                break;
            default:
                _windowPopped = false;
                break;
        }
    }

    public void doDisplayLeader(View sender) {
        if (!closingStarted) {
            Constants.PLAY_SOUND_CLICK();
            if (!_windowPopped) {
                _windowPopped = true;
                // Without a connection a dialog appears, and either of its buttons clears
                // _windowPopped.
                if (!MyApplication.getInstance().checkReachability()) {
                    DialogHelper.displayConfirmationWithTitle(getString(R.string.no_internet_connection),
                            getString(R.string.check_network_setting), this, getString(R.string.ok),
                            null, new SweetAlertDialog.DCompletionHandler() {
                                @Override
                                public void onCancel() {
                                    _windowPopped = false;
                                }

                                @Override
                                public void onOK() {
                                    _windowPopped = false;
                                }
                            });
                } else {
                    ActivityHelper.loadLeaderboardFragment(this, null);
                }
            }
        }
    }

    public void doDisplayBest(View sender) {
        if (!closingStarted) {
            Constants.PLAY_SOUND_CLICK();
            if (!_windowPopped) {
                _windowPopped = true;
                List<BestStat> bests = DBHelper.getMyBest();
                // An empty best list shows a "not available" dialog instead of opening the
                // fragment.
                if (bests.size() == 0) {
                    DialogHelper.displayConfirmationWithTitle(getString(R.string.not_available), null,
                            this, getString(R.string.ok), null, new SweetAlertDialog.DCompletionHandler() {
                                @Override
                                public void onCancel() {
                                    _windowPopped = false;
                                }

                                @Override
                                public void onOK() {
                                    _windowPopped = false;
                                }
                            });
                } else {
                    Fragment next = new MyBestFragment();
                    ActivityHelper.loadMyFragment(this, null, next, ActivityConstants.PopupWindowMyBest);
                }
            }
        }
    }

    public void showAchivements() {
        // Does nothing for a player who is not signed in.
        if (GoogleManager.getInstance().isLoggedIn()) {
            GoogleManager.getInstance().showAchievements(this);
        }
    }
}
