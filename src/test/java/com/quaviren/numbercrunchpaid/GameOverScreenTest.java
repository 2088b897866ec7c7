/*
 * Drives the game-over screen end to end under Robolectric, with one local game-server process
 * started for the whole class from a players data file. The main test first registers a mail app
 * that can take any ACTION_SEND. It then finishes two games through the play and endGame steps and
 * presses the screen's buttons in a fixed order: Retry, Share, My Best, Leaderboard, then Close.
 * The order matters because the My Best pager expects both earlier games as its two pages, highest
 * score first. Each test starts from a deleted session, so results from one test do not reach the
 * next.
 */
package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.quaviren.helpers.SessionHelper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.quaviren.numbercrunchpaid.Host.*;
import static com.quaviren.numbercrunchpaid.SocialSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game-over screen: Retry, Share, My Best, Leaderboard and Home. */
@RunWith(RobolectricTestRunner.class)
public class GameOverScreenTest {
    /**
     * As a ClassRule, the server process is started once before the first test and stopped after
     * the last; its data file supplies the players the leaderboard lists.
     */
    @ClassRule
    public static GameServerProcess server = new GameServerProcess("stubs/gameserver/players.json");

    @Before
    public void reset() {
        // Clears the stored session before every test so that bests and powers from an earlier
        // test do not carry over, which noBestGameYet depends on.
        SessionHelper.deleteSession();
    }

    @Test
    public void gameOverScreenDoesItsJobs() throws Exception {
        Activity home = Host.launch();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);

        // The two numbers are the score and then the butterfly count, so this game is 900 points
        // with 4 butterflies, shown as "4 x".
        Activity over = endGame(play(home), 900, 4);
        assertTrue(Host.texts(over).containsAll(Arrays.asList("900", "4 x")));
        // Retry must open a new ColorGameActivity and finish this game-over screen, so a second
        // game ends on a fresh one.
        Host.click(over.findViewById(R.id.btnRetry));
        Activity game = Host.follow();
        assertTrue(game instanceof ColorGameActivity);
        assertTrue(over.isFinishing());
        over = endGame(game, 1500, 6);
        // The screen formats the score with a thousands separator (1,500), while the share text
        // checked below carries the plain 1500.
        assertTrue(Host.texts(over).containsAll(Arrays.asList("1,500", "6 x")));

        Host.click(over.findViewById(R.id.btnShare));
        // Share starts the chooser for a result, so it is read from the started-for-result queue
        // and not the plain started queue.
        Intent chooser = shadowOf(over).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1500"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The snapshot travels as a URI ending in /images/image.png, and the file under the cache
        // directory must be non-empty, which shows the picture was actually written.
        assertTrue(image.toString().endsWith("/images/image.png"));
        assertTrue(new File(new File(over.getCacheDir(), "images"), "image.png").length() > 0);
        // Hands the chooser's result back to the screen, as Android does when the share app
        // returns.
        shadowOf(over).receiveResult(chooser, Activity.RESULT_OK, null);

        Host.click(over.findViewById(R.id.btnBest));
        ViewPager pager = over.findViewById(R.id.pager);
        // One page per finished game; page 0 holds the higher score (1500 with 6 butterflies) and
        // page 1 the lower (900 with 4).
        assertEquals(2, pager.getAdapter().getCount());
        assertBest(pager, 0, "6", "1500");
        Host.click(top(over).findViewById(R.id.btnNext));
        assertBest(pager, 1, "4", "900");
        // Next on the last page wraps round to page 0 instead of stopping.
        Host.click(top(over).findViewById(R.id.btnNext));
        assertEquals(0, pager.getCurrentItem());
        Host.click(top(over).findViewById(R.id.btnClose));
        // Close removes the pager's popup, so the pager view can no longer be found in the screen.
        assertNull(over.findViewById(R.id.pager));

        Host.click(over.findViewById(R.id.btnLeaderbaord));
        // Waits for the leaderboard request to the local server to answer before the names are
        // read.
        Host.settle(2000);
        assertTrue(Host.texts(over).contains("Cleo Park"));
        Host.click(button(top(over), "Cancel"));
        Host.click(top(over).findViewById(R.id.btnClose));

        Host.click(over.findViewById(R.id.btnClose));
        assertTrue(over.isFinishing());
        // Close starts no new screen; the home screen underneath must still be open.
        assertNull(Host.follow());
        assertFalse(home.isFinishing());
    }

    /** The page shown is the given best: its label, butterflies, score and snapshot. */
    private static void assertBest(ViewPager pager, int index, String butterflies, String score) {
        // A ViewPager also keeps its neighbouring pages as children, so the page is found by its
        // "My Best #n" label, where n is index + 1 (index 1 looks for "My Best #2"), not by child
        // position.
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> page = Host.texts(pager.getChildAt(i));
            if (!page.contains("My Best #" + (index + 1))) continue;
            assertTrue(page.toString(), page.contains(butterflies) && page.contains(score));
            ImageView snapshot = pager.getChildAt(i).findViewById(R.id.imageView);
            // A zero-width bitmap would mean no snapshot was drawn; the cast expects the image
            // view to hold a BitmapDrawable.
            assertTrue(((BitmapDrawable) snapshot.getDrawable()).getBitmap().getWidth() > 0);
            return;
        }
        // Reached only when no child carries the expected label.
        fail("no page " + index);
    }

    @Test
    public void noBestGameYet() throws Exception {
        // A single 300-point game with no butterflies, in a fresh session, is expected to leave no
        // best to show.
        Activity over = endGame(play(Host.launch()), 300, 0);
        Host.click(over.findViewById(R.id.btnBest));
        assertEquals("Not available yet.", dialog().get(0));
        clickDialog("OK");
        Host.click(over.findViewById(R.id.btnLeaderbaord));
        // The leaderboard still opens without any best game; its friends tab button is present.
        assertNotNull(over.findViewById(R.id.btnLBFriend));
    }
}
