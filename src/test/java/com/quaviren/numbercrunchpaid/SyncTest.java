/*
 * Checks that level stats sync with a game server process started once for the class from
 * players.json. Each test signs in, plays one game through endGame and then reads what was stored.
 * levels and member read the database through the app's DaoSession, while server asks the process
 * directly. A syncStatus of 1 marks a row still to be sent, and 0 marks a row the server accepted.
 * Tests that stop the server start it again before they finish, so later tests still find it
 * running.
 */
package com.quaviren.numbercrunchpaid;

import android.app.Activity;

import com.quaviren.MyApplication;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.quaviren.numbercrunchpaid.Host.*;
import static com.quaviren.numbercrunchpaid.SocialSteps.*;
import static org.junit.Assert.*;

/** Stats between the device and the game-server stand-in: sent at game over, brought back at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @ClassRule
    public static GameServerProcess server = new GameServerProcess("stubs/gameserver/players.json");

    @Before
    public void reset() {
        SessionHelper.deleteSession();
    }

    @After
    public void samAgain() {
        // signInAsAnn points sign-in at Ann's account through this property. Clearing it lets the
        // next test sign in as the default player again.
        System.clearProperty("facebook.account");
    }

    /** The stored level rows as "level score butterflies syncStatus", read from the database itself. */
    private static List<String> levels() {
        DaoSession session = MyApplication.getInstance().getDaoSession();
        // Clearing the session drops cached entities, so loadAll reads the rows as the sync code
        // left them in the database.
        session.clear();
        List<String> rows = new ArrayList<>();
        for (LevelStat l : session.getLevelStatDao().loadAll()) {
            rows.add(l.getLevel() + " " + l.getScore() + " " + l.getButterfly() + " " + l.getSyncStatus());
        }
        return rows;
    }

    private static MemberStats member() {
        // Assumes at least one member row exists; with none, get(0) throws.
        return MyApplication.getInstance().getDaoSession().getMemberStatsDao().loadAll().get(0);
    }

    @Test
    public void gameOverSendsPendingRows() throws Exception {
        Activity home = signedInHome();
        // Right after sign-in the member row is still pending.
        assertEquals(1, member().getSyncStatus());
        endGame(play(home), 1234, 5);
        Host.settle(2000);
        // The server is asked directly, so the score is checked on its side and not only through
        // the local flags.
        Map sam = (Map) ((List) server("myaction=friendLevelStatus&friends=10001")).get(0);
        assertEquals(Arrays.asList(1234, 5), Arrays.asList(sam.get("score"), sam.get("butterfly")));
        assertEquals(Arrays.asList("1 1234 5 0"), levels());
        assertEquals(0, member().getSyncStatus());
    }

    @Test
    public void unreachableServerKeepsRowsPending() throws Exception {
        Activity home = signedInHome();
        // after() stops the server process, and the finally block starts it again so it is up for
        // later tests even when an assertion fails.
        server.after();
        try {
            endGame(play(home), 9000, 9);
            Host.settle(2000);
            assertEquals(Arrays.asList("1 9000 9 1"), levels());
            // The failed send must leave no database transaction open.
            assertFalse(MyApplication.getInstance().getDaoSession().getDatabase().inTransaction());
        } finally {
            server.before();
        }
    }

    @Test
    public void serverThatNoLongerKnowsThePlayerKeepsRowsPending() throws Exception {
        Activity home = signedInHome();
        // the stand-in starts again from its data file, without the player who just signed in
        server.after();
        server.before();
        endGame(play(home), 700, 1);
        Host.settle(2000);
        // Here the send does not clear the flag either, so the row stays pending with 1.
        assertEquals(Arrays.asList("1 700 1 1"), levels());
        assertFalse(MyApplication.getInstance().getDaoSession().getDatabase().inTransaction());
    }

    @Test
    public void signInBringsThePlayersRowsBack() throws Exception {
        signInAsAnn();
        // The game is played before sign-in, on a first launch, so its level-1 row of 2000 points
        // and 2 butterflies exists only on the device.
        Host.click(endGame(play(Host.launch()), 2000, 2).findViewById(R.id.btnClose));
        Activity home = Host.launch();
        Host.click(home.findViewById(R.id.btnFacebook));
        Host.settle(3000);
        assertTrue(Host.texts(top(home)).contains("Connected!"));
        // Level 1 keeps the local 2000 but shows 3 butterflies and stays pending. Levels 2 and 3
        // arrive from the server already marked sent, and the member level becomes 6.
        assertEquals(Arrays.asList("1 2000 3 1", "2 1320 2 0", "3 980 1 0"), levels());
        assertEquals(6, member().getLevel());
    }
}
