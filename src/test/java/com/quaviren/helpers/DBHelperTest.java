/*
 * Exercises DBHelper's persistence rules against the greenDAO session MyApplication opens, with
 * one GameServerProcess running for the class. Each test first clears SessionManager's session.
 * reload() empties the DAO session's entity cache between steps, so assertions read rows back from
 * the SQLite file rather than objects still held in memory. The tests cover the schema, first-run
 * power grants and their spending, per-level best values, and the three best games with their
 * screenshots.
 */
package com.quaviren.helpers;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.quaviren.MyApplication;
import com.quaviren.entities.BestStat;
import com.quaviren.entities.DaoSession;
import com.quaviren.entities.LevelStat;
import com.quaviren.entities.PowerStat;
import com.quaviren.entities.PowerStatDao;
import com.quaviren.managers.SessionManager;
import com.quaviren.numbercrunchpaid.GameServerProcess;
import com.quaviren.numbercrunchpaid.Host;
import com.quaviren.numbercrunchpaid.LoginActivity;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data rules the jobs rest on, against the database MyApplication opens, through DBHelper. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * As a ClassRule it wraps the whole class, so every test shares one server.
     */
    @ClassRule
    public static GameServerProcess server = new GameServerProcess();

    private DaoSession session;

    @Before
    public void setUp() {
        // Clears SessionManager's in-memory session so SessionHelper reads don't see values left
        // by an earlier test.
        SessionManager.getInstance().session.clear();
        session = MyApplication.getInstance().getDaoSession();
    }

    /** Forgets the entities held in memory, so the next reads come from the database file. */
    private void reload() {
        session.clear();
    }

    @Test
    public void applicationOpensTheDatabaseWithAllFiveTables() {
        List<String> tables = new ArrayList<>();
        // sqlite_master lists the file's tables; the names are gathered so a failure message shows
        // what exists.
        Cursor c = session.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        // containsAll rather than equality, because Android adds its own tables such as
        // android_metadata.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList(
                "ACHIEVEMENT_STATS", "BEST_STAT", "LEVEL_STAT", "MEMBER_STATS", "POWER_STAT")));
        // every DAO reads all of its columns from its table
        for (AbstractDao<?, ?> dao : session.getAllDaos()) assertEquals(0, dao.loadAll().size());
    }

    @Test
    public void firstRunFreebiesLandInPowerStatAndSessionAndUsingOneLowersTheBalance() throws Exception {
        // The first launch lands on LoginActivity and writes the first-run powers; reload makes
        // the rows below come from the file.
        assertTrue(Host.launch() instanceof LoginActivity);
        reload();
        Map<String, Integer> rows = new HashMap<>();
        for (PowerStat p : session.getPowerStatDao().loadAll()) {
            rows.put(p.getPower(), p.getPurchasebalance());
            // Powers granted before any sign-in carry member id 0.
            assertEquals(0, p.getMemberid());
        }
        assertEquals("{hints=3, undos=3}", new TreeMap<>(rows).toString());
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("hints"));
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("undos"));

        // usePower lowers the session balance at once (undos 3 to 2); the reload and getPowers
        // below show the row was written too, with hints still 3.
        DBHelper.usePower("undos", 1);
        assertEquals(2, SessionHelper.getMyPowers().getPBalance("undos"));
        reload();
        DBHelper.getPowers();
        assertEquals(2, SessionHelper.getMyPowers().getPBalance("undos"));
        assertEquals(3, SessionHelper.getMyPowers().getPBalance("hints"));

        // the next start awards nothing more
        Host.launch();
        reload();
        // A second launch leaves exactly the two rows, neither re-inserting nor duplicating them.
        assertEquals(2, session.getPowerStatDao().loadAll().size());
        DBHelper.getPowers();
        assertEquals(2, SessionHelper.getMyPowers().getPBalance("undos"));

        // hints given, not bought, go to the help balance
        DBHelper.addPower(session, "hints", 2, false);
        reload();
        PowerStat hints = session.getPowerStatDao().queryBuilder().where(PowerStatDao.Properties.Power.eq("hints")).unique();
        // Given hints go to helpbalance while purchasebalance keeps its first-run 3, so the pair
        // reads "3 2".
        assertEquals("purchase help", "3 2", hints.getPurchasebalance() + " " + hints.getHelpbalance());
    }

    @Test
    public void levelStatsKeepTheBestValuesAcrossGames() {
        // as ColorGameActivity: a first entry, then each game's end
        DBHelper.addLevelEntry(1);
        DBHelper.updateLevelMoves(1, 14, 3, 520, 5);
        reload();
        // addLevelEntry and one updateLevelAttempt give attempts 2. The second game (18 moves, 300
        // points, 2 butterflies) loses on every column, so 14, 520 and 5 stay.
        DBHelper.updateLevelAttempt(1);
        DBHelper.updateLevelMoves(1, 18, 3, 300, 2);
        reload();
        LevelStat s = DBHelper.getLevelStat(1);
        assertEquals("attempts moves score butterflies", "2 14 520 5",
                s.getAttempts() + " " + s.getMoves() + " " + s.getScore() + " " + s.getButterfly());
        // The third game's 11 moves and 610 points replace the stored ones, but its 3 butterflies
        // don't beat 5, so each column keeps its own best.
        DBHelper.updateLevelMoves(1, 11, 3, 610, 3);
        reload();
        s = DBHelper.getLevelStat(1);
        assertEquals("11 610 5 3", s.getMoves() + " " + s.getScore() + " " + s.getButterfly() + " " + s.getStars());
        // Three games of level 1 still make a single row.
        assertEquals(1, session.getLevelStatDao().count());

        // level 1 won, then the next level played: each level keeps its own row
        DBHelper.updateLevelCompletion(1);
        DBHelper.addLevelEntry(2);
        DBHelper.updateLevelMoves(2, 20, 1, 150, 1);
        reload();
        assertNotNull(DBHelper.getLevelStat(1).getCompletedAt());
        s = DBHelper.getLevelStat(2);
        assertEquals("2 20 150 1", s.getLevel() + " " + s.getMoves() + " " + s.getScore() + " " + s.getButterfly());
        assertNull(s.getCompletedAt());
        // Level 2's 150 points leave level 1's 610 untouched.
        assertEquals(610, DBHelper.getLevelStat(1).getScore());
    }

    @Test
    public void myBestKeepsTheThreeBestGames() {
        // The picture's content doesn't matter; the test only checks that a screenshot is stored
        // and decodes back.
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each entry is {moves, score, butterflies}. Butterflies rank first and score breaks ties:
        // 8/700 leads, then 6/800 and 6/500, while 2/900 drops out despite the top score.
        int[][] games = {{20, 300, 3}, {18, 500, 6}, {15, 450, 4}, {12, 700, 8}, {10, 900, 2}, {16, 800, 6}};
        for (int[] g : games) {
            DBHelper.updateBestStats(1, g[0], g[1], g[2], shot);
            reload();
        }
        List<BestStat> best = DBHelper.getMyBest();
        List<String> seen = new ArrayList<>();
        for (BestStat b : best) {
            seen.add(b.getButterfly() + "/" + b.getScore());
            // bytes2bitmap turns the stored foto bytes back into a bitmap.
            assertNotNull(DBHelper.bytes2bitmap(b.getFoto()));
        }
        assertEquals(Arrays.asList("8/700", "6/800", "6/500"), seen);
        // Exactly three rows remain, so the lower-ranked games are deleted, not just left out of
        // the list.
        assertEquals(3, session.getBestStatDao().count());

        // a game of level 2 takes no place among level 1's three
        DBHelper.updateBestStats(2, 9, 990, 9, shot);
        reload();
        seen.clear();
        for (BestStat b : DBHelper.getMyBest()) seen.add(b.getButterfly() + "/" + b.getScore());
        // 9/990 would outrank all of level 1's games, yet getMyBest's list is unchanged, and
        // getBestStats(2) holds that game alone.
        assertEquals(Arrays.asList("8/700", "6/800", "6/500"), seen);
        assertEquals(1, DBHelper.getBestStats(2).size());
    }
}
