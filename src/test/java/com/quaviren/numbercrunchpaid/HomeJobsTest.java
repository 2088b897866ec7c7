/*
 * Exercises the home screen and what it leads to under Robolectric: first start, the tutorial, the
 * menu and settings popups, Remove Ads purchases and achievements, with one game-server process
 * shared by the class. Each test begins from a deleted session, a reset Google client, an empty
 * set of unlocked achievements and a fresh IabHelper. Several tests then replace that helper with
 * an anonymous subclass to script the store's answer. Shared player steps find popups as support
 * fragments by tag, and read state the screen does not show, such as the mute flag, the hint
 * switch and the music player, through reflection. Tests that want the game without the tutorial
 * first save the tutorial-seen preference.
 */
package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.games.Games;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.entities.Member;
import com.quaviren.entities.PowerStat;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.inapputils.IabHelper;
import com.quaviren.inapputils.IabResult;
import com.quaviren.inapputils.Purchase;
import com.quaviren.managers.AdHelperManager;
import com.quaviren.managers.GoogleManager;
import com.quaviren.managers.MusicManager;
import com.quaviren.managers.SoundManager;
import com.quaviren.managers.UserSessionManager;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.BaseUtility;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.quaviren.numbercrunchpaid.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: start, home screen, tutorial, menus, settings, remove ads and achievements. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Started without a data file argument, unlike the game-over tests.
     */
    @ClassRule
    public static GameServerProcess server = new GameServerProcess();

    /**
     * Preference key marking the tutorial as seen; while it is false, Play opens the tutorial
     * instead of the game.
     */
    static final String SEEN = "com.quaviren.numbercrunch.comicStrip";

    @Before
    public void reset() {
        SessionHelper.deleteSession();
        GoogleManager.getInstance().resetGoogleClient();
        // UNLOCKED is a static set, so it is cleared to keep an earlier test's unlocks out of the
        // achievement assertions.
        Games.Achievements.UNLOCKED.clear();
        // Replaces any scripted helper subclass an earlier test installed with a plain one.
        InAPPHelper.getInstance().mHelper = new IabHelper(RuntimeEnvironment.getApplication(), "");
    }

    // ---- player steps ----

    static View popup(Activity a, String tag) {
        Fragment f = ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is being removed counts as closed, so tests that assert a popup is gone
        // get null right after its close button.
        return f == null || f.isRemoving() ? null : f.getView();
    }

    static Intent started() {
        // Takes the next activity started through the application off its queue, so two calls in a
        // row return two different intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity game(Activity home) throws Exception {
        // Assumes the tutorial is already marked seen; otherwise Play opens the tutorial and
        // follow finds no game screen.
        Host.click(home.findViewById(R.id.btnPlay));
        Activity game = Host.follow();
        assertTrue(game instanceof ColorGameActivity);
        Host.settle(2000);
        // After 2 s the opening message is tapped away, and 1 s more lets the board settle before
        // the caller plays.
        Host.click(game.findViewById(R.id.messageText));
        Host.settle(1000);
        return game;
    }

    /** Android shows the screen below again when the one on top finishes. */
    static void showsAgain(Activity a) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Restart, start and resume are called in the lifecycle's order.
        android.callActivityOnRestart(a);
        android.callActivityOnStart(a);
        android.callActivityOnResume(a);
    }

    static View settings(Activity a) throws Exception {
        Host.click(a.findViewById(R.id.btnMenu));
        // The settings row lives in the console menu popup, so the menu is opened first.
        Host.click(popup(a, ActivityConstants.PopupWindowConsole).findViewById(R.id.viewMySettings));
        return popup(a, ActivityConstants.PopupWindowSettings);
    }

    static boolean pref(String key) {
        // Every key carries the com.quaviren.numbercrunch. prefix, and an unset key reads as true,
        // so sound, music and hints count as on by default.
        return MyApplication.getInstance().preferences.getBoolean("com.quaviren.numbercrunch." + key, true);
    }

    // ---- 1. start ----

    @Test
    public void startShowsHomeGrantsStarterPowersAndKeepsTheChosenAccount() throws Exception {
        Activity home = Host.launch();
        assertTrue(home instanceof LoginActivity);
        assertTrue(Host.texts(home).containsAll(Arrays.asList("Play", "How to Play", "Leaderboard", "Rate Us", "Remove Ads")));
        for (PowerStat p : MyApplication.getInstance().getDaoSession().getPowerStatDao().loadAll()) {
            // Each starter power is granted a purchase balance of 3 on first start.
            assertEquals(3, p.getPurchasebalance());
        }
        // Exactly two power rows exist, hints and undos, as the next two checks read them.
        assertEquals(2, MyApplication.getInstance().getDaoSession().getPowerStatDao().count());
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("hints"));
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("undos"));

        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
        // Request code 23 is the one this account picker is started with.
        assertEquals(23, picker.requestCode);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "sam@example.com"));
        // A second account delivered for the same request must not replace the one stored first.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "other@example.com"));
        assertEquals("sam@example.com", MyApplication.getInstance().preferences.getString("com.quaviren.numbercrunch.googleUser", null));

        // next start: the paid check goes out with the account, the stand-in answers unpaid
        Activity again = Host.launch();
        Host.settle(1000);
        // Drains every started-for-result intent; none may be an account picker, because an
        // account is already stored.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(again).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, r.intent.getAction());
        }
        // PaidVerified records that the check ran, even though the answer leaves isPaidUser false,
        // so the Remove Ads button and ads stay.
        assertTrue(MyApplication.getInstance().preferences.getBoolean("com.quaviren.numbercrunch.PaidVerified", false));
        assertFalse(MyApplication.getInstance().isPaidUser());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnRemoveAds).getVisibility());
        assertTrue(AdHelperManager.getInstance().canShowAd());
        // The starter grant is not repeated on the second start: hints stay at 3, not 6.
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("hints"));
    }

    @Test
    public void startRestoresTheStoredFacebookPlayerEvenWithoutLocalStats() throws Exception {
        HashMap<String, Object> player = new HashMap<>();
        player.put("uid", "7");
        player.put("euid", "10001");
        player.put("firstname", "Sam");
        // Stores a member with euid 10001 under the Facebook session flag; nothing else is saved
        // locally for this player.
        new UserSessionManager().setUserSession(RuntimeEnvironment.getApplication(), new Member(player), "come.quaviren.facebook_flag");
        // A current access token makes the Facebook SDK report a logged-in user on the next
        // launch.
        AccessToken.setCurrentAccessToken(new AccessToken("token"));

        Activity home = Host.launch();
        assertTrue(home instanceof LoginActivity);
        assertFalse(MyApplication.getInstance().loggedout);
        assertEquals("10001", SessionHelper.getMyEuid());
        // The Facebook button is hidden because the restored player is already connected.
        assertEquals(View.GONE, home.findViewById(R.id.btnFacebook).getVisibility());
    }

    // ---- 2. tutorial ----

    static PlanetNestView nest(View root, int row, int col) {
        // Delegates to GameJobsTest.nest, limited to the tutorial's board container.
        return GameJobsTest.nest((ViewGroup) root.findViewById(R.id.demoViewContainer), row, col);
    }

    /**
     * Encodes the 4 x 5 tutorial board row by row, with each cell's planet name or '.' when the
     * nest or its planet is missing, and rows joined by one space. For example, "..... ..... .....
     * 3353." means only the bottom row holds 3, 3, 5, 3 in columns 0 to 3.
     */
    static String board(View root) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 5; c++) {
                PlanetNestView n = nest(root, r, c);
                b.append(n == null || n.getPlanet() == null ? "." : n.getPlanet().getName());
            }
            // No space after the last row (r = 3), so the string has exactly three separators.
            b.append(r < 3 ? " " : "");
        }
        return b.toString();
    }

    static void swipe(View root, int row, int col, int dx, int dy) throws Exception {
        ViewGroup c = root.findViewById(R.id.demoViewContainer);
        View n = nest(root, row, col);
        // The drag starts at the cell's centre, in the container's coordinates.
        float x = n.getLeft() + n.getWidth() / 2f, y = n.getTop() + n.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of 15 px steps and an up at 60 px, in direction (dx, dy), where dx = 1 is
        // right and dy = 1 is down; for example, dx = -1 from x = 100 ends at x = 40.
        for (int i = 1; i <= 4; i++) {
            c.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * 15 * i, y + dy * 15 * i, 0));
        }
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx * 60, y + dy * 60, 0));
        // Waits 3 s so the move's animations and any burst finish before the board is read.
        Host.settle(3000);
    }

    static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates let the arrow and the cells be compared even though they sit in
        // different parents.
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The step shows one blinking arrow, lying across the cell to swipe and the cell it goes to. */
    static void assertArrowBetween(View root, int row, int col, int row2, int col2) {
        ViewGroup frame = root.findViewById(R.id.demoFrame);
        List<View> arrows = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            // Arrows are recognised by a tag starting with "arrows"; untagged or other children of
            // the frame are ignored.
            if (v.getTag() != null && v.getTag().toString().startsWith("arrows")) arrows.add(v);
        }
        // Exactly one arrow may show; a leftover arrow from the previous step would fail here.
        assertEquals(1, arrows.size());
        Rect arrow = onScreen(arrows.get(0));
        assertTrue(Rect.intersects(arrow, onScreen(nest(root, row, col))));
        assertTrue(Rect.intersects(arrow, onScreen(nest(root, row2, col2))));
    }

    static String under(View root) {
        // The instruction text shown under the tutorial board.
        return ((TextView) root.findViewById(R.id.undeLabel)).getText().toString();
    }

    @Test
    public void firstPlayTeachesEachMoveThenFinishStartsTheGame() throws Exception {
        Activity home = Host.launch();
        Host.click(home.findViewById(R.id.btnPlay));
        assertNull(Host.follow());
        View demo = popup(home, ActivityConstants.PopupWindowDemo);
        assertTrue(Host.texts(demo).containsAll(Arrays.asList("Learn the basics", "Begin")));
        Host.click(demo.findViewById(R.id.btnBegin));
        Host.settle(1000);

        assertEquals("..... ..... ..... 3353.", board(demo));
        assertTrue(under(demo).startsWith("Swipe the 5 to the right"));
        // The arrow spans columns 3 and 2 of the bottom row, where the 5 sits at column 2.
        assertArrowBetween(demo, 3, 3, 3, 2);
        swipe(demo, 3, 2, -1, 0); // not the move this step allows
        swipe(demo, 3, 0, 1, 0); // not a tile this step allows
        // Neither wrong swipe changed the board: the step accepts only its one tile and direction.
        assertEquals("..... ..... ..... 3353.", board(demo));

        swipe(demo, 3, 2, 1, 0); // 3 3 3 burst, step 2 comes
        assertEquals("..... ..... 2.... 133..", board(demo));
        assertTrue(under(demo).startsWith("Swipe the 2 down onto the 1"));
        assertArrowBetween(demo, 2, 0, 3, 0);

        swipe(demo, 2, 0, 0, 1); // 2 + 1 = 3 makes 3 3 3
        assertEquals("..... ..... 7.... 433..", board(demo));
        assertArrowBetween(demo, 3, 0, 2, 0);

        swipe(demo, 3, 0, 0, -1); // 7 - 4 = 3 drops down to 3 3 3
        assertEquals("..... ..... 2.... 857..", board(demo));
        assertArrowBetween(demo, 2, 0, 3, 0);

        swipe(demo, 2, 0, 0, 1); // 2 + 8 is refused and bounces back
        assertEquals("..... ..... 2.... 857..", board(demo));
        // A refused move shows its sum and the 1 to 9 rule, then waits for a touch on the top
        // frame before the tutorial goes on.
        assertEquals("Invalid move: 2+8=10. Results must stay between 1 and 9.", under(demo));
        assertTrue(Host.texts(demo).contains("Touch to continue"));
        Host.click(demo.findViewById(R.id.topDemoFrame));
        Host.settle(1000);
        // After the touch the bottom-left cell changes from 8 to 6, setting up the next refused
        // move.
        assertEquals("..... ..... 2.... 657..", board(demo));

        swipe(demo, 3, 0, 0, -1); // 2 - 6 is refused
        assertEquals("Invalid move: 2-6=-4. Results must stay between 1 and 9.", under(demo));
        Host.click(demo.findViewById(R.id.topDemoFrame));
        Host.settle(1000);

        // After the second refused move the how-to pages appear, and the tutorial is still not
        // marked seen.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.myhow).getVisibility());
        assertTrue(Host.texts(demo).contains("Swap two neighbouring numbers to add them up."));
        assertFalse(MyApplication.getInstance().checkPreference(SEEN, false));
        Host.click(demo.findViewById(R.id.btnNext));
        Host.click(demo.findViewById(R.id.btnNext));
        Host.click(button(demo, "Play"));
        // Only Play on the last how-to page, after two Next presses, saves the seen flag and then
        // opens the game.
        assertTrue(MyApplication.getInstance().checkPreference(SEEN, false));
        assertTrue(Host.follow() instanceof ColorGameActivity);
    }

    @Test
    public void laterPlayGoesStraightToTheGameAndHowToReopensTheTutorial() throws Exception {
        Activity home = Host.launch();
        // Marked seen first, so How to Play is a reopening and Play later goes straight to the
        // game.
        MyApplication.getInstance().savePreferenceBoolean(SEEN, true);
        Host.click(home.findViewById(R.id.btnHowto));
        View demo = popup(home, ActivityConstants.PopupWindowDemo);
        assertTrue(Host.texts(demo).contains("Learn the basics"));
        // Back closes the reopened tutorial and starts no game, unlike closing the first one.
        home.onBackPressed();
        Host.settle(500);
        assertNull(popup(home, ActivityConstants.PopupWindowDemo));
        assertNull(Host.follow());
        game(home);
    }

    @Test
    public void closingTheFirstTutorialEarlyStillMarksItSeenAndStartsTheGame() throws Exception {
        Activity home = Host.launch();
        Host.click(home.findViewById(R.id.btnPlay));
        Host.click(popup(home, ActivityConstants.PopupWindowDemo).findViewById(R.id.btnBegin));
        // Backing out right after Begin on a first play still saves the seen flag and opens the
        // game.
        home.onBackPressed();
        assertTrue(MyApplication.getInstance().checkPreference(SEEN, false));
        assertTrue(Host.follow() instanceof ColorGameActivity);
    }

    // ---- 3. menu ----

    /** A state the screen does not show: the game's hint timer switch, the sound manager's mute. */
    static boolean field(Object o, Class<?> type, String name) throws Exception {
        // type must be the class that declares the field, because getDeclaredField does not look
        // in superclasses.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(o);
    }

    static boolean muted() throws Exception {
        return field(MyApplication.getInstance().getSoundManager(), SoundManager.class, "muted");
    }

    @Test
    public void homeMenuSwitchesSoundAndMusicOpensSettingsAndCloses() throws Exception {
        LoginActivity home = (LoginActivity) Host.launch();
        Host.click(home.findViewById(R.id.btnMenu));
        View menu = popup(home, ActivityConstants.PopupWindowConsole);
        // Exit is invisible in the home menu; the game's menu is where it is used.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.viewExit).getVisibility());

        // Each row toggles: the stored preference flips and the live player follows it, muted
        // sound or music blocked.
        Host.click(menu.findViewById(R.id.viewSound));
        assertFalse(pref("sound"));
        assertTrue(muted());
        Host.click(menu.findViewById(R.id.viewSound));
        assertTrue(pref("sound"));
        assertFalse(muted());
        Host.click(menu.findViewById(R.id.viewMusic));
        assertFalse(pref("music"));
        assertFalse(MusicManager.canMusicPlay());
        Host.click(menu.findViewById(R.id.viewMusic));
        assertTrue(MusicManager.canMusicPlay());

        Host.click(menu.findViewById(R.id.viewMySettings));
        View settings = popup(home, ActivityConstants.PopupWindowSettings);
        assertTrue(Host.texts(settings).containsAll(Arrays.asList("Rate Us", "Hints", "About Us", "Restore Purchases")));
        Host.click(settings.findViewById(R.id.btnClose));
        assertNull(popup(home, ActivityConstants.PopupWindowSettings));
        Host.click(menu.findViewById(R.id.btnClose));
        assertNull(popup(home, ActivityConstants.PopupWindowConsole));
        // Once every popup is closed the _windowPopped flag is back to false, and the last lines
        // check that Menu opens again.
        assertFalse(home._windowPopped);
        Host.click(home.findViewById(R.id.btnMenu));
        assertNotNull(popup(home, ActivityConstants.PopupWindowConsole));
    }

    @Test
    public void gameMenuExitsToHomeOnlyAfterConfirming() throws Exception {
        Activity home = Host.launch();
        MyApplication.getInstance().savePreferenceBoolean(SEEN, true);
        Activity game = game(home);
        Host.click(game.findViewById(R.id.btnMenu));
        View menu = popup(game, ActivityConstants.PopupWindowConsole);
        Host.click(menu.findViewById(R.id.viewMusic));
        assertFalse(MusicManager.canMusicPlay());
        // Music is switched off and on inside the game, which must leave it able to play.
        Host.click(menu.findViewById(R.id.viewMusic)); // on again: the game's music restarts
        assertTrue(MusicManager.canMusicPlay());
        Host.click(menu.findViewById(R.id.viewMySettings));
        View settings = popup(game, ActivityConstants.PopupWindowSettings);
        Host.click(settings.findViewById(R.id.viewNotification));
        assertFalse(pref("enablehint"));
        // The hint switch reaches the running game's enableHint field, not only the stored
        // preference.
        assertFalse(field(game, ColorGameActivity.class, "enableHint"));
        Host.click(settings.findViewById(R.id.viewNotification));
        assertTrue(field(game, ColorGameActivity.class, "enableHint"));
        Host.click(settings.findViewById(R.id.btnClose));
        Host.click(menu.findViewById(R.id.viewExit));
        // Exit closes the menu before asking, and Cancel leaves the game running.
        assertNull(popup(game, ActivityConstants.PopupWindowConsole));
        assertEquals(Arrays.asList("Exit Game", "Are you sure?", "Cancel", "OK"), dialog());
        clickDialog("Cancel");
        assertFalse(game.isFinishing());

        Host.click(game.findViewById(R.id.btnMenu));
        Host.click(popup(game, ActivityConstants.PopupWindowConsole).findViewById(R.id.viewExit));
        clickDialog("OK");
        assertTrue(game.isFinishing());
        // OK finishes the game without starting another screen; showsAgain then brings home back.
        assertNull(Host.follow());
        showsAgain(home);
        Host.click(home.findViewById(R.id.btnHowto)); // the tutorial stops the music
        home.onBackPressed();
        game(home); // and plays again
    }

    /** The music's player, refusing calls once released as a device's does (Robolectric's lets them pass). */
    static MediaPlayer music() throws Exception {
        // mp is a static field of MusicManager, hence get(null); each call reads the current
        // player, which can be a new object after a release.
        Field f = MusicManager.class.getDeclaredField("mp");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(null);
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        return player;
    }

    /** The player leaves the game and comes back to it (the home button, another app). */
    static void awayAndBack(Activity a) {
        // Pause and stop, then restart, start and resume, the order Android uses when a screen is
        // left and shown again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        showsAgain(a);
    }

    @Test
    public void gameMusicPlaysOnAfterTheGameIsCoveredThePlayersReleasedOrATrackFails() throws Exception {
        Activity home = Host.launch();
        MyApplication.getInstance().savePreferenceBoolean(SEEN, true);
        Activity game = game(home);
        music();
        // something covers the game for a moment, then the player turns the music off and on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        Host.click(game.findViewById(R.id.btnMenu));
        View menu = popup(game, ActivityConstants.PopupWindowConsole);
        Host.click(menu.findViewById(R.id.viewMusic));
        Host.click(menu.findViewById(R.id.viewMusic));
        assertTrue(music().isPlaying());

        // Drops the player entirely; coming back to the game must create and start a new one.
        MusicManager.release();
        awayAndBack(game);
        assertTrue(music().isPlaying());

        // for a while the device can't open the game's track: the game goes on without it
        Host.click(menu.findViewById(R.id.viewMusic));
        // A null media info leaves the track unplayable, so switching music on and the next return
        // to the game happen without it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        Host.click(menu.findViewById(R.id.viewMusic));
        awayAndBack(game);
        // A 120,000 ms track with no preparation delay becomes available again, and the next
        // return must start it playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        awayAndBack(game);
        assertTrue(music().isPlaying());
    }

    // ---- 4. settings ----

    @Test
    public void settingsSwitchHintsRateAndShowAboutUs() throws Exception {
        Activity home = Host.launch();
        View settings = settings(home);
        Host.click(settings.findViewById(R.id.viewNotification));
        assertFalse(pref("enablehint"));
        Host.click(settings.findViewById(R.id.viewNotification));
        assertTrue(pref("enablehint"));

        Host.click(settings.findViewById(R.id.viewRate));
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store page for this package through ACTION_VIEW.
        assertEquals("market://details?id=com.quaviren.numbercrunchpaid", store.getDataString());

        Host.click(settings.findViewById(R.id.viewAboutUs));
        View about = popup(home, ActivityConstants.PopupWindowAboutUs);
        assertTrue(Host.texts(about).contains("Number Crunch v1.2"));
        Host.click(about.findViewById(R.id.viewLikeUs));
        Intent like = started();
        assertEquals(Intent.ACTION_SEND, like.getAction());
        assertTrue(like.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quaviren.numbercrunchpaid"));
        Host.click(about.findViewById(R.id.viewFollowUs));
        // With no app resolving ACTION_SEND of type text/plain, Follow Us shows an error dialog;
        // after one is registered below, the intent goes to its activity.
        assertEquals(Arrays.asList("Error", "Twitter app isn't found", "OK"), dialog());
        clickDialog("OK");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.PostActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        Host.click(about.findViewById(R.id.viewFollowUs));
        assertEquals("com.twitter.android.PostActivity", started().getComponent().getClassName());
        Host.click(about.findViewById(R.id.viewEmailUs));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Email Us wraps the mail intent in a chooser and fills EXTRA_EMAIL with the contact
        // address.
        assertEquals("contact@numbergame.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Host.click(about.findViewById(R.id.btnClose));
        assertNull(popup(home, ActivityConstants.PopupWindowAboutUs));

        Host.click(settings.findViewById(R.id.viewRestore));
        // Restore reports success even when nothing was bought, and no-ads stays off.
        assertEquals(Arrays.asList("Purchases Restored", "OK"), dialog());
        clickDialog("OK");
        assertFalse(MyApplication.getInstance().NOADS());
    }

    @Test
    public void settingsStillAnswerAfterTheFacebookPopupCloses() throws Exception {
        Activity home = Host.launch();
        View settings = settings(home);
        Host.click(settings.findViewById(R.id.viewConnect));
        // Connecting waits 2 s for the login to finish before the Facebook popup is read.
        Host.settle(2000);
        View facebook = popup(home, ActivityConstants.PopupWindowFacebook);
        assertTrue(Host.texts(facebook).contains("Connected!"));
        Host.click(button(facebook, "OK"));
        assertNull(popup(home, ActivityConstants.PopupWindowFacebook));
        // After the Facebook popup closes, the settings row reads Logout, and other rows still
        // open their popups.
        assertTrue(Host.texts(settings).contains("Logout"));
        Host.click(settings.findViewById(R.id.viewAboutUs));
        assertNotNull(popup(home, ActivityConstants.PopupWindowAboutUs));
    }

    @Test
    public void aLateStoreAnswerAfterTheScreenIsGoneIsDropped() throws Exception {
        InAPPHelper.getInstance().mHelper = new IabHelper(RuntimeEnvironment.getApplication(), "") {
            @Override
            public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
                // The scripted store answers with an error only 2 s after the query, on the
                // helper's main handler, so the answer arrives after the screen that asked is
                // gone.
                mMainHandler.postDelayed(() -> listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_ERROR, "The store did not answer."), null), 2000);
            }
        };
        Activity home = Host.launch();
        View settings = settings(home);
        Host.click(settings.findViewById(R.id.viewRestore));
        Host.click(settings.findViewById(R.id.btnClose));
        Host.settle(2000);
        // Settings was closed before the answer came, so no dialog may appear.
        assertNull(dialog());

        // Remove Ads starts another store query; the home screen is then destroyed before the
        // delayed answer lands.
        Host.click(popup(home, ActivityConstants.PopupWindowConsole).findViewById(R.id.viewRemoveAds));
        // Android destroys the home screen while the player is away
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(home);
        android.callActivityOnStop(home);
        android.callActivityOnDestroy(home);
        Host.settle(2000);
        // The late answer to a destroyed screen must not show a dialog.
        assertNull(dialog());
    }

    // ---- 5. remove ads ----

    @Test
    public void removeAdsShowsTheStoreProductAndBuyingIsRefused() throws Exception {
        LoginActivity home = (LoginActivity) Host.launch();
        Host.click(home.findViewById(R.id.btnRemoveAds));
        View purchase = popup(home, ActivityConstants.PopupWindowPurchase);
        // Texts come in view order: title, Close, description, then the store price.
        assertEquals(Arrays.asList("Remove Ads", "Close", "Play without ads.", "$1.99"), Host.texts(purchase));
        Host.click(purchase.findViewById(R.id.btnPurchase));
        // The unscripted helper refuses the purchase, and the error names the no_ads product.
        assertEquals(Arrays.asList("Error", "Billing is not available: no_ads was not bought.", "OK"), dialog());
        clickDialog("OK");
        assertFalse(MyApplication.getInstance().NOADS());
        assertTrue(AdHelperManager.getInstance().canShowAd());
        Host.click(purchase.findViewById(R.id.btnClose));
        assertNull(popup(home, ActivityConstants.PopupWindowPurchase));
        // Closing the purchase popup resets _windowPopped, so Remove Ads from the menu can open it
        // again.
        assertFalse(home._windowPopped);

        Host.click(home.findViewById(R.id.btnMenu));
        Host.click(popup(home, ActivityConstants.PopupWindowConsole).findViewById(R.id.viewRemoveAds));
        assertTrue(Host.texts(popup(home, ActivityConstants.PopupWindowPurchase)).contains("$1.99"));
    }

    @Test
    public void removeAdsWithoutNetworkSaysSo() throws Exception {
        LoginActivity home = (LoginActivity) Host.launch();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes Remove Ads show a dialog instead of the purchase popup.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.click(home.findViewById(R.id.btnRemoveAds));
        assertEquals(Arrays.asList("No Internet Connection", "Please check your network settings.", "OK"), dialog());
        assertNull(popup(home, ActivityConstants.PopupWindowPurchase));
        clickDialog("OK");
        assertFalse(home._windowPopped);
    }

    @Test
    public void aBoughtNoAdsStopsAdsAndGreysTheMenuRow() throws Exception {
        InAPPHelper.getInstance().mHelper = new IabHelper(RuntimeEnvironment.getApplication(), "") {
            @Override
            public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
                // The scripted purchase succeeds at once, echoing the requested sku, with order id
                // order-1.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "ok"),
                        new Purchase("inapp", sku, "order-1", "token", extraData, "", 0));
            }
        };
        Activity home = Host.launch();
        Host.click(home.findViewById(R.id.btnMenu));
        View menu = popup(home, ActivityConstants.PopupWindowConsole);
        Host.click(menu.findViewById(R.id.viewRemoveAds));
        Host.click(popup(home, ActivityConstants.PopupWindowPurchase).findViewById(R.id.btnPurchase));
        assertEquals(Arrays.asList("Purchase Successful", "Ads have been removed.", "OK"), dialog());
        assertTrue(MyApplication.getInstance().NOADS());
        assertFalse(AdHelperManager.getInstance().canShowAd());
        // Once no-ads is bought, the menu's Remove Ads row is disabled.
        assertFalse(menu.findViewById(R.id.viewRemoveAds).isEnabled());
    }

    // ---- 6. achievements ----

    @Test
    public void achievementsSignInOpenTheScreenAndUnlockWhatAGameEarned() throws Exception {
        Activity home = Host.launch();
        MyApplication.getInstance().savePreferenceBoolean(SEEN, true);
        // Seeds the stored fivercount at 4 before this game, so the unlocks checked later include
        // achievement_fiver.
        MyApplication.getInstance().savePreferenceInteger("com.quaviren.numbercrunch.fivercount", 4);
        Activity game = game(home);
        // the game ends as it does when its board is full: its status goes to the game-over screen
        HashMap<String, Integer> status = new HashMap<>();
        status.put("myLevel", 1);
        status.put("score", 120);
        status.put("oldBestScore", 0);
        status.put("butterflies", 0);
        SessionHelper.setAttribute(status, "GameStatus");
        BaseUtility.startNextActivity(game, ActivityConstants.PopupWindowLevelFailed);
        Activity over = Host.follow();
        assertTrue(over instanceof GameOverActivity);
        Host.settle(1000);
        assertTrue(Games.Achievements.UNLOCKED.isEmpty()); // not signed in: kept for later
        over.onBackPressed();
        assertTrue(over.isFinishing());
        showsAgain(home);

        Host.click(home.findViewById(R.id.btnAchievement));
        Host.settle(500);
        // Clicking Achievements signs in without showing the Google popup and opens the
        // achievements screen with REQUEST_ACHIEVEMENTS.
        assertNull(popup(home, ActivityConstants.PopupWindowGoogle));
        ShadowActivity.IntentForResult screen = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Games.Achievements.ACTION_VIEW, screen.intent.getAction());
        assertEquals(ActivityConstants.REQUEST_ACHIEVEMENTS, screen.requestCode);
        // The unlocks kept while signed out are sent once the player is signed in.
        assertTrue(Games.Achievements.UNLOCKED.containsAll(Arrays.asList("achievement_connected", "achievement_fiver")));
        shadowOf(home).receiveResult(screen.intent, Activity.RESULT_OK, null);

        Host.click(home.findViewById(R.id.btnAchievement));
        // A second click goes straight to the achievements screen again.
        assertEquals(Games.Achievements.ACTION_VIEW, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
