/*
 * Checks the leaderboard popup against a game server process started once for the class from
 * players.json. Each test reaches home, either signed in through the Facebook button or signed out
 * on a first launch, then opens the popup with the leader button and reads its table. rows turns
 * that table into strings so a whole ranking can be compared as one list. board digs the friends
 * tab's view out of the popup fragment's child fragments. The server outlives every test, so the
 * session is deleted before each one and sign-in state never carries over.
 */
package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TableLayout;

import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.SessionHelper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quaviren.numbercrunchpaid.Host.*;
import static com.quaviren.numbercrunchpaid.SocialSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The global and the friends leaderboards, filled from the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {
    @ClassRule
    public static GameServerProcess server = new GameServerProcess("stubs/gameserver/players.json");

    @Before
    public void reset() {
        SessionHelper.deleteSession();
    }

    /** Each row as "rank name butterflies score", with a * for the player's own (highlighted) row. */
    private static List<String> rows(Activity activity, View board) {
        // Callers settle 2000 ms of looper clock before reading the table. Host.settle runs that
        // as 200 steps with a 2 ms sleep in each, which gives the server's reply time to arrive.
        TableLayout table = board.findViewById(R.id.viewTable);
        int mine = ContextCompat.getColor(activity, R.color.score_myfill_color);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            // A row of zero height was never laid out, so it would not be on screen even though it
            // is in the table.
            assertTrue(row.getHeight() > 0);
            // The cell tagged "66" carries the row's fill. A background that is not a plain colour
            // fails this cast, and only the own-row colour gets the trailing *.
            int colour = ((ColorDrawable) row.findViewWithTag("66").getBackground()).getColor();
            // For example, cells "5", "Sam Player", "0" and "0" with the own fill give "5 Sam
            // Player 0 0 *".
            rows.add(String.join(" ", Host.texts(row)) + (colour == mine ? " *" : ""));
        }
        return rows;
    }

    @Test
    public void globalBoardRanksEveryPlayer() throws Exception {
        Activity home = signedInHome();
        Host.click(home.findViewById(R.id.btnLeader));
        Host.settle(2000);
        // Ranks follow score from high to low, 5580 down to 0. The player who just signed in comes
        // last with 0 and is highlighted.
        assertEquals(Arrays.asList("1 Cleo Park 11 5580", "2 Ann Lee 6 3750", "3 Bob Ray 3 1860",
                "4 Dev Shah 1 640", "5 Sam Player 0 0 *"), rows(home, top(home)));
    }

    @Test
    public void noNetworkNoLeaderboard() throws Exception {
        Activity home = Host.launch();
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        Host.click(home.findViewById(R.id.btnLeader));
        // With no active network the leader button brings up this error dialog, and after OK no
        // table is in the view tree.
        assertEquals(Arrays.asList("No Internet Connection", "Please check your network settings.", "OK"), dialog());
        clickDialog("OK");
        assertNull(home.findViewById(R.id.viewTable));
    }

    @Test
    public void friendsBoardOfSignedInPlayer() throws Exception {
        Activity home = signedInHome();
        Host.click(home.findViewById(R.id.btnLeader));
        Host.click(home.findViewById(R.id.btnLBFriend));
        Host.settle(2000);
        // Only friends stay, renumbered from 1. Ann and Bob keep their global scores, and Cleo and
        // Dev drop out.
        assertEquals(FRIENDS, rows(home, board(home, "friend")));
    }

    @Test
    public void friendsBoardOffersToConnect() throws Exception {
        Activity home = Host.launch();
        Host.click(home.findViewById(R.id.btnLeader));
        // Signed out, the leader button opens a popup with Cancel on top. After it is cancelled
        // the friends tab button is still found, so the leaders popup stays open.
        Host.click(button(top(home), "Cancel"));
        Host.click(home.findViewById(R.id.btnLBFriend));
        assertTrue(Host.texts(top(home)).contains(home.getString(R.string.connect_friends)));
        // Connect signs in from inside the popup, so the same friends list as for a player signed
        // in from home is expected at the end.
        Host.click(button(top(home), "Connect"));
        Host.settle(2000);
        assertTrue(Host.texts(top(home)).contains("Connected!"));
        Host.click(button(top(home), "OK"));
        assertEquals(FRIENDS, rows(home, board(home, "friend")));
    }

    private static final List<String> FRIENDS = Arrays.asList("1 Ann Lee 6 3750", "2 Bob Ray 3 1860", "3 Sam Player 0 0 *");

    /**
     * The friends board is a child fragment of the leaders popup, so top would return the popup
     * rather than the tab. A tag with no fragment throws NullPointerException here instead of
     * returning null.
     */
    private static View board(Activity home, String tab) {
        Fragment leaders = ((AppCompatActivity) home).getSupportFragmentManager()
                .findFragmentByTag(ActivityConstants.PopupWindowLeaders);
        return leaders.getChildFragmentManager().findFragmentByTag(tab).getView();
    }
}
