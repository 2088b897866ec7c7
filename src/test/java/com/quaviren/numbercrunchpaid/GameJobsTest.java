package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.entities.BestStat;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.models.PathView;
import com.quaviren.models.PlanetNestView;
import com.quaviren.utility.PlistReader;
import com.quaviren.utils.Utils;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.quaviren.numbercrunchpaid.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen's jobs, played from home's "Play" with a finger's swipes on the board. The board is
 * random: each test reads it from the nests and picks its moves, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    @ClassRule
    public static GameServerProcess server = new GameServerProcess();

    static final int RIGHT = 1, UP = 4, DOWN = 8;
    Activity game;

    @Before
    public void reset() {
        SessionHelper.deleteSession();
    }

    // --- the player's steps -------------------------------------------------------------------

    /** Home, Play (the tutorial marked seen, as its end does), the board slides in with the align message. */
    Activity play() throws Exception {
        // frames come only as the clock runs, else the 3 s hint line and its 2.5 s timer chain forever
        ShadowChoreographer.setPaused(true);
        Activity home = launch();
        MyApplication.getInstance().savePreferenceBoolean("com.quaviren.numbercrunch.comicStrip", true);
        click(home.findViewById(R.id.btnPlay));
        game = follow();
        settle(3000);
        return game;
    }

    /** play() and a tap on the align message. */
    void playing() throws Exception {
        play();
        click(game.findViewById(R.id.messageText));
    }

    /** A finger's swipe, then time for the turn to play out. */
    void swipe(int[] move) throws Exception {
        touch(move);
        settle(400);
        played();
    }

    /** Time until the board, score, jar and flying layers have not changed for 2 s. */
    void played() throws Exception {
        played(2000);
    }

    /** Time until the board, score, jar and flying layers have not changed for stillMs. */
    void played(int stillMs) throws Exception {
        String last = "";
        for (int still = 0, t = 0; still < stillMs && t < 20000; t += 100) {
            settle(100);
            String now = show(board()) + text(R.id.lblScore) + text(R.id.lblButterflyScore)
                    + ((ViewGroup) game.findViewById(R.id.topView)).getChildCount();
            for (int r = 0; r < 6; r++) {
                for (int c = 0; c < 5; c++) if (nest(r, c).getPlanet() != null) now += nest(r, c).getPlanet().getVisibility();
            }
            still = now.equals(last) ? still + 100 : 0;
            last = now;
        }
    }

    /** A swipe, again after a while if the game took none (it was still busy), as a player would. */
    void touch(int[] move) throws Exception {
        ViewGroup grid = game.findViewById(R.id.viewContainer);
        // what is still moving (new tiles, an undo, a new board) settles first
        played(600);
        for (int i = 0; i < 20; i++) {
            String before = show(board()) + grid.getChildCount();
            finger(move);
            settle(100);
            if (!before.equals(show(board()) + grid.getChildCount())) return;
            settle(500);
        }
        fail("the game took no swipe");
    }

    /** Taps Start over, again while the game is still busy with the last move, as a player would. */
    void startOver() throws Exception {
        for (int i = 0; i < 10 && dialog() == null; i++) click(game.findViewById(R.id.btnRefresh));
    }

    /** A finger's swipe from the centre of a cell, one cell far. */
    void finger(int[] move) {
        View grid = game.findViewById(R.id.viewContainer);
        PlanetNestView n = nest(move[0], move[1]);
        float x = n.getLeft() + n.getWidth() / 2f, y = n.getTop() + n.getHeight() / 2f;
        float dx = move[2] == RIGHT ? n.getWidth() : 0;
        float dy = move[2] == UP ? -n.getHeight() : move[2] == DOWN ? n.getHeight() : 0;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    // --- what the player sees -----------------------------------------------------------------

    PlanetNestView nest(int row, int col) {
        return nest((ViewGroup) game.findViewById(R.id.viewContainer), row, col);
    }

    /** The nest at row and col of a board, the game's or the tutorial's. */
    static PlanetNestView nest(ViewGroup grid, int row, int col) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v instanceof PlanetNestView && ((PlanetNestView) v).row == row && ((PlanetNestView) v).col == col) {
                return (PlanetNestView) v;
            }
        }
        return null;
    }

    /** The board as numbers: 0 an empty cell, -1 the butterfly. */
    int[][] board() {
        int[][] b = new int[6][5];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                PlanetNestView n = nest(r, c);
                if (n.getPlanet() != null) b[r][c] = n.getPlanet().getName().isEmpty() ? -1 : n.getPlanet().getIntName();
            }
        }
        return b;
    }

    String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    int score() {
        return Integer.parseInt(text(R.id.lblScore));
    }

    int jar() {
        return Integer.parseInt(text(R.id.lblButterflyScore));
    }

    int hintLines() {
        ViewGroup main = game.findViewById(R.id.mainView);
        int n = 0;
        for (int i = 0; i < main.getChildCount(); i++) if (main.getChildAt(i) instanceof PathView) n++;
        return n;
    }

    /** Whether a hint line is drawn within ms of idling. */
    boolean hintWithin(int ms) throws Exception {
        boolean seen = false;
        for (int t = 0; t < ms; t += 100) {
            settle(100);
            seen |= hintLines() > 0;
        }
        return seen;
    }

    // --- the rules, as the player reads them from the board -----------------------------------

    static int[][] copy(int[][] b) {
        int[][] n = new int[6][];
        for (int r = 0; r < 6; r++) n[r] = b[r].clone();
        return n;
    }

    static int count(int[][] b) {
        int n = 0;
        for (int[] row : b) for (int v : row) if (v != 0) n++;
        return n;
    }

    /** The cell a move goes to. */
    static int[] to(int[] m) {
        return new int[]{m[0] + (m[2] == DOWN ? 1 : m[2] == UP ? -1 : 0), m[1] + (m[2] == RIGHT ? 1 : 0)};
    }

    /** The board after a move and its fall, before any explosion or new tiles. */
    static int[][] after(int[][] b, int[] m) {
        int[][] n = copy(b);
        int[] t = to(m);
        if (m[2] == RIGHT) {
            n[t[0]][t[1]] = b[m[0]][m[1]];
        } else {
            n[t[0]][t[1]] = m[2] == DOWN ? b[t[0]][t[1]] + b[m[0]][m[1]] : b[t[0]][t[1]] - b[m[0]][m[1]];
        }
        n[m[0]][m[1]] = m[2] == RIGHT ? b[t[0]][t[1]] : 0;
        for (int c = 0; c < 5; c++) {
            for (int r = 5, w = 5; r >= 0; r--) {
                int v = n[r][c];
                n[r][c] = 0;
                if (v != 0) n[w--][c] = v;
            }
        }
        return n;
    }

    /** The sum of the first run of three or more equal numbers in a row or column, 0 if none. */
    static int runSum(int[][] b) {
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < (k == 0 ? 6 : 5); i++) {
                int len = 0, prev = 0;
                for (int j = 0; j < (k == 0 ? 5 : 6); j++) {
                    int v = k == 0 ? b[i][j] : b[j][i];
                    len = v > 0 && v == prev ? len + 1 : 1;
                    prev = v;
                    if (len == 3) return 3 * v;
                }
            }
        }
        return 0;
    }

    /** Every move of the given direction between two number tiles; vertical ones within 1..9 or not. */
    static List<int[]> moves(int[][] b, int direction, boolean valid) {
        List<int[]> list = new ArrayList<>();
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                int[] m = {r, c, direction}, t = to(m);
                if (t[0] < 0 || t[0] > 5 || t[1] > 4 || b[r][c] <= 0 || b[t[0]][t[1]] <= 0) continue;
                int v = direction == DOWN ? b[t[0]][t[1]] + b[r][c] : b[t[0]][t[1]] - b[r][c];
                if (direction == RIGHT || (v >= 1 && v <= 9) == valid) list.add(m);
            }
        }
        return list;
    }

    /** A valid move that makes no run, or null. */
    static int[] quietMove(int[][] b) {
        for (int d : new int[]{RIGHT, DOWN}) {
            for (int[] m : moves(b, d, true)) if (runSum(after(b, m)) == 0) return m;
        }
        return null;
    }

    /** A swap or addition that makes a run, or null (a subtraction may explode before its fall). */
    static int[] runMove(int[][] b) {
        for (int d : new int[]{RIGHT, DOWN}) {
            for (int[] m : moves(b, d, true)) if (runSum(after(b, m)) > 0) return m;
        }
        return null;
    }

    /** A merge (addition or subtraction) in a column beside the butterfly (dc -1, 1) or under it (0), or null. */
    static int[] mergeNearButterfly(int[][] b, int... dcs) {
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                if (b[r][c] != -1) continue;
                for (int dc : dcs) {
                    for (int d : new int[]{DOWN, UP}) {
                        for (int[] m : moves(b, d, true)) if (m[1] == c + dc && Math.min(m[0], to(m)[0]) > r) return m;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A move that brings the butterfly down: a merge under it, a swap that makes one possible, a run,
     * a merge beside it (it rolls down into a lower column), else a swap.
     */
    static int[] butterflyMove(int[][] b) {
        int[] m = mergeNearButterfly(b, 0);
        for (int[] x : moves(b, RIGHT, true)) if (m == null && mergeNearButterfly(after(b, x), 0) != null) m = x;
        if (m == null) m = runMove(b);
        if (m == null) m = mergeNearButterfly(b, -1, 1);
        return m != null ? m : moves(b, RIGHT, true).get(0);
    }

    int[][] before;
    int scoreBefore;

    /** Plays for the butterfly, starting over when it gets stuck, until a move catches it; keeps the board and score before that move. */
    void catchButterfly() throws Exception {
        for (int k = 1; k < 120; k++) {
            if (k % 12 == 0) {
                startOver();
                clickDialog("OK");
                settle(4000);
            }
            before = board();
            scoreBefore = score();
            int caught = jar();
            swipe(butterflyMove(before));
            if (jar() > caught) return;
        }
        fail("the butterfly was not caught");
    }

    /** Tiles where level.json's preset has them, the butterfly on its "M", even numbers (type 3), no run. */
    static void assertLevelsBoard(int[][] b) {
        Map<String, String> level = PlistReader.readPlist();
        String[] preset = level.get("preset").split(" "), special = level.get("special").split(" ");
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                assertEquals(show(b), preset[r].charAt(c) != '0', b[r][c] != 0);
                assertEquals(show(b), special[r].charAt(c) == 'M', b[r][c] == -1);
                assertTrue(b[r][c] <= 0 || b[r][c] % 2 == 0);
            }
        }
        assertEquals(0, runSum(b));
    }

    // --- the jobs ----------------------------------------------------------------------------

    @Test
    public void gameStartsWithTheLevelsBoardAndMovesAfterTheAlignMessage() throws Exception {
        play();
        assertEquals(Arrays.asList("Close", game.getString(R.string.message_text, "Butterfly"),
                game.getString(R.string.message_text2)), Host.texts(top(game)));
        int[][] b = board();
        assertLevelsBoard(b);
        assertEquals(View.VISIBLE, ((View) game.findViewById(R.id.viewContainer).getParent()).getVisibility());
        int[] at = new int[2];
        game.findViewById(R.id.viewContainer).getLocationInWindow(at);
        assertTrue(at[0] >= 0 && at[0] + game.findViewById(R.id.viewContainer).getWidth() <= game.getWindow().getDecorView().getWidth());

        finger(new int[]{5, 2, RIGHT});
        settle(4000);
        assertArrayEquals(b, board());
        click(game.findViewById(R.id.messageText));
        assertNull(top(game));
        swipe(new int[]{5, 2, RIGHT});
        // new tiles dropped, unless they made a run that scored
        assertTrue(count(board()) > count(b) || score() > 0);
    }

    @Test
    public void swipesSwapAddAndSubtractAndBounceOutOfRange() throws Exception {
        playing();
        String outOfRange = ", " + game.getString(R.string.demo_invalid_sum);
        // swap, addition, subtraction, sum over 9, difference under 1
        boolean[] seen = new boolean[5];
        for (int k = 0; k < 30 && !Arrays.equals(seen, new boolean[]{true, true, true, true, true}); k++) {
            int[][] b = board();
            int[] m = null;
            int kind = -1;
            for (int i = 0; i < 5 && m == null; i++) {
                for (int[] x : moves(b, new int[]{RIGHT, DOWN, UP, DOWN, UP}[i], i < 3)) {
                    if (!seen[i] && (i > 2 || runSum(after(b, x)) == 0 && (i > 0 || b[x[0]][x[1]] != b[x[0]][x[1] + 1]))) {
                        m = x;
                        kind = i;
                        break;
                    }
                }
            }
            if (m == null) m = quietMove(b);
            int before = score();
            touch(m);
            settle(500);
            int[][] mid = board();
            String prompt = text(R.id.promptLabel);
            played();
            if (kind < 0) continue;
            int[] t = to(m);
            int from = b[m[0]][m[1]], onto = b[t[0]][t[1]];
            if (kind > 2) {
                assertEquals(kind == 3 ? from + "+" + onto + "=" + (from + onto) + outOfRange
                        : onto + "-" + from + (onto == from ? "= 0" : "=" + (onto - from)) + outOfRange, prompt);
                assertArrayEquals("bounced back, no new tiles", b, board());
            } else {
                assertEquals(k + " " + kind + Arrays.toString(m) + show(b) + show(mid), kind == 0 ? from : kind == 1 ? from + onto : onto - from, mid[t[0]][t[1]]);
                assertEquals(kind == 0 ? onto : 0, mid[m[0]][m[1]]);
                if (score() == before) assertTrue("new tiles dropped", count(board()) > count(after(b, m)));
            }
            seen[kind] = true;
        }
        assertArrayEquals(new boolean[]{true, true, true, true, true}, seen);
    }

    @Test
    public void aRunOfThreeExplodesAndScoresTenTimesItsSum() throws Exception {
        playing();
        for (int k = 0; k < 20; k++) {
            int[][] b = board();
            int[] m = runMove(b);
            int before = score();
            if (m == null) {
                swipe(quietMove(b));
                continue;
            }
            int run = runSum(after(b, m));
            swipe(m);
            assertTrue(before + " + 10 x " + run + " <= " + score(), score() >= before + 10 * run);
            assertEquals(0, runSum(board()));
            return;
        }
        fail("no run could be made");
    }

    @Test
    public void idlePlayerGetsAHintUnlessHintsAreOffInSettings() throws Exception {
        playing();
        boolean hint = false;
        for (int k = 0; k < 10 && !(hint = hintWithin(3000)); k++) swipe(quietMove(board()));
        assertTrue(hint);
        int[][] b = board();
        click(game.findViewById(R.id.btnMenu));
        click(top(game).findViewById(R.id.viewMySettings));
        click(top(game).findViewById(R.id.viewNotification));
        click(top(game).findViewById(R.id.btnClose));
        click(top(game).findViewById(R.id.btnClose));
        assertNull(top(game));
        // a line drawn before the switch plays out its 3 s; no new one comes
        settle(3100);
        assertFalse(hintWithin(6000));
        assertArrayEquals(b, board());
        assertFalse(MyApplication.getInstance().preferences.getBoolean("com.quaviren.numbercrunch.enablehint", true));
    }

    @Test
    public void undoSpendsAnUndoForTheMoveBeforeThenOffersUndosForSale() throws Exception {
        playing();
        assertEquals("3", text(R.id.lblUndo));
        // the first move taken back is the one that caught the butterfly
        catchButterfly();
        for (int left = 2; left >= 0; left--) {
            if (left < 2) {
                before = board();
                scoreBefore = score();
                swipe(quietMove(before));
            }
            click(game.findViewById(R.id.btnUndo));
            settle(1000);
            assertArrayEquals(before, board());
            // a run's points count when their label ends, after the turn's state is kept, so
            // the score is checked where the move before added none
            if (left < 2) assertEquals(scoreBefore, score());
            assertEquals(0, jar());
            assertEquals(left > 0 ? String.valueOf(left) : "+", text(R.id.lblUndo));
        }
        swipe(quietMove(board()));
        int[][] b = board();
        click(game.findViewById(R.id.btnUndo));
        assertArrayEquals(b, board());
        assertEquals(Arrays.asList("Undos", "Close", "Get 9 undos to take back a move.", "$0.99"), Host.texts(top(game)));
        click(top(game).findViewById(R.id.btnPurchase));
        assertEquals(Arrays.asList("Error", "Billing is not available: undos was not bought.", "OK"), dialog());
        assertEquals("+", text(R.id.lblUndo));
    }

    @Test
    public void startOverAfterConfirmingGivesANewBoardWithScoreZero() throws Exception {
        playing();
        for (int k = 0; k < 20 && score() == 0; k++) {
            int[] m = runMove(board());
            swipe(m != null ? m : quietMove(board()));
        }
        startOver();
        int[][] b = board();
        int scored = score();
        assertTrue(scored > 0);
        assertEquals(Arrays.asList("Are you sure?", "Start the game over?", "Cancel", "OK"), dialog());
        clickDialog("Cancel");
        assertArrayEquals(b, board());
        startOver();
        clickDialog("OK");
        settle(4000);
        assertEquals(0, score());
        assertEquals(0, jar());
        b = board();
        assertLevelsBoard(b);
        swipe(quietMove(b));
        assertTrue(count(board()) > count(b) || score() > 0);
    }

    @Test
    public void freePlayerSeesTheStorePricesAndBuyingGetsTheStoresNo() throws Exception {
        playing();
        click(game.findViewById(R.id.btnHint));
        assertEquals(Arrays.asList("Characters", "Close", "Butterfly", "Selected", "Dog", "$0.99", "Cat", "$0.99",
                "Rabbit", "$0.99"), Host.texts(top(game)));
        click(top(game).findViewById(R.id.btn_buy_dog));
        assertEquals(Arrays.asList("Error", "Billing is not available: dog was not bought.", "OK"), dialog());
        clickDialog("OK");
        assertEquals(0, AnimalConfig.getInstance().getCurrentANIMAL());
        assertEquals("$0.99", ((TextView) top(game).findViewById(R.id.btn_buy_dog)).getText().toString());
    }

    @Test
    public void paidPlayerSetsAnOwnedCharacterAndTheGameShowsIt() throws Exception {
        Utils.setPersistPaidUser();
        playing();
        click(game.findViewById(R.id.btnHint));
        assertEquals(Arrays.asList("Characters", "Close", "Butterfly", "Selected", "Dog", "Set", "Cat", "Set",
                "Rabbit", "Set"), Host.texts(top(game)));
        click(top(game).findViewById(R.id.btn_buy_dog));
        assertEquals(1, AnimalConfig.getInstance().getCurrentANIMAL());
        assertTrue(Host.texts(top(game)).containsAll(Arrays.asList("Butterfly", "Set", "Dog", "Selected")));
        click(top(game).findViewById(R.id.btnClose));
        assertEquals(R.drawable.hat, shadowOf(((ImageView) game.findViewById(R.id.butterflyJar)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dog_best, shadowOf(((ImageView) game.findViewById(R.id.imgScorebutterfly)).getDrawable()).getCreatedFromResId());
        assertTrue(nest(2, 4).getPlanet().getBackground() instanceof AnimationDrawable);
        assertEquals(R.drawable.dog_anim, shadowOf(nest(2, 4).getPlanet().getBackground()).getCreatedFromResId());
    }

    @Test
    public void leavingMidGameSavesItAndResumeBringsItBack() throws Exception {
        playing();
        catchButterfly();
        for (int k = 0; k < 20 && score() == 0; k++) {
            int[] m = runMove(board());
            swipe(m != null ? m : quietMove(board()));
        }
        // the last move a swap that scores nothing
        int scored = score();
        for (int k = 0; k < 5 && (k == 0 || score() != scored); k++) {
            scored = score();
            swipe(moves(board(), RIGHT, true).stream().filter(x -> runSum(after(board(), x)) == 0).findFirst().get());
        }
        int[][] b = board();
        int caught = jar();
        assertTrue(scored > 0 && caught > 0 && score() == scored);
        // the player leaves (Home): Android pauses the game; later the program is started again
        getInstrumentation().callActivityOnPause(game);
        getInstrumentation().callActivityOnStop(game);
        Activity home = launch();
        click(home.findViewById(R.id.btnPlay));
        game = follow();
        settle(2000);
        assertEquals(Arrays.asList("Resume or Restart?", "Resume Saved Game", "New Game"), dialog());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(d.getListView().getChildAt(0), 0, 0);
        settle(4000);
        assertArrayEquals(show(b) + show(board()), b, board());
        assertEquals(scored, score());
        assertEquals(caught, jar());
        assertEquals("butteflyinJar", ((ViewGroup) game.findViewById(R.id.jarFull)).getChildAt(0).getTag());
        assertNull(MyApplication.getInstance().getSavedGame());
    }

    @Test
    public void caughtButterflyIsCountedAndAFullBoardEndsTheGameWithStatsBestAndShareImage() throws Exception {
        playing();
        ViewGroup jar = game.findViewById(R.id.jarFull);
        int layers = jar.getChildCount();
        catchButterfly();
        int caught = jar();
        assertEquals(1, caught);
        assertEquals(layers + 1, jar.getChildCount());
        assertEquals("butteflyinJar", jar.getChildAt(0).getTag());
        assertEquals("a new butterfly is dropped", 1, Arrays.stream(board()).flatMapToInt(Arrays::stream).filter(v -> v == -1).count());
        for (int k = 0; k < 30 && !game.isFinishing(); k++) {
            int[] m = quietMove(board());
            swipe(m != null ? m : moves(board(), RIGHT, true).get(0));
        }
        // more butterflies may be caught while the board fills
        int scored = score();
        caught = jar();
        Activity over = follow();
        assertTrue(over instanceof GameOverActivity);
        settle(1000);
        assertTrue(Host.texts(over).toString(), Host.texts(over).containsAll(Arrays.asList(
                String.format(Locale.US, "%,d", scored), caught + " x")));
        assertEquals(scored, DBHelper.getLevelStat(1).getScore());
        BestStat best = (BestStat) DBHelper.getBestStats(1).get(0);
        assertEquals(scored, best.getScore());
        assertEquals(caught, best.getButterfly());
        assertTrue(best.getFoto().length > 0);
        assertTrue(new File(new File(game.getCacheDir(), "images"), "image.png").length() > 0);
    }

    @Test
    public void ofTwoRunsBrokenInOnePassTheOneThroughTheMovedTileGoesFirst() throws Exception {
        playing();
        int[] m = moves(board(), RIGHT, true).get(0);
        swipe(m);
        // the game picks among the groups found in one pass (each a map of its "chips")
        int other = m[1] > 1 ? 0 : 3;
        HashMap<String, Object> plain = new HashMap<>(), moved = new HashMap<>();
        plain.put("chips", new PlanetNestView[]{nest(3, other), nest(4, other), nest(5, other)});
        moved.put("chips", new PlanetNestView[]{nest(m[0], m[1] + 1)});
        HashMap<String, Object> groups = new HashMap<>();
        groups.put("0", plain);
        groups.put("1", moved);
        Method pick = ColorGameActivity.class.getDeclaredMethod("findPriorityPattern", HashMap.class);
        pick.setAccessible(true);
        assertSame(moved, pick.invoke(game, groups));
    }

    @Test
    public void aGameScreenTheSystemDestroysNoLongerListensForPurchases() throws Exception {
        play();
        Field f = LocalBroadcastManager.class.getDeclaredField("mActions");
        f.setAccessible(true);
        Map<String, List<?>> actions = (Map<String, List<?>>) f.get(LocalBroadcastManager.getInstance(game));
        String refresh = "com.quaviren.numbercrunch.refreshPurchases";
        int listening = actions.get(refresh).size();
        // Android ends the screen itself (a rotation, or memory), not through the game's Exit
        getInstrumentation().callActivityOnPause(game);
        getInstrumentation().callActivityOnStop(game);
        getInstrumentation().callActivityOnDestroy(game);
        assertEquals(listening - 1, actions.containsKey(refresh) ? actions.get(refresh).size() : 0);
    }

    static String show(int[][] b) {
        StringBuilder s = new StringBuilder();
        for (int[] row : b) s.append(Arrays.toString(row));
        return s.toString();
    }
}
