/*
 * Checks, under Robolectric, the rules the utility code keeps across the game. The level map from
 * PlistReader must have the same row shape as the board strings in PlayConstants. The tutorial
 * steps, read by number, must share step 1's board until a map without a display key. JsonUtils
 * must turn JSON into HashMaps and ArrayLists, BaseUtility must save and find objects and start
 * screens by name, and the planet images must come back after recycling. Each test stands alone;
 * only the GameServerProcess class rule is shared by all of them.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviren.MyApplication;
import com.quaviren.constants.PlayConstants;
import com.quaviren.managers.PlayImageManager;
import com.quaviren.numbercrunchpaid.GameServerProcess;
import com.quaviren.numbercrunchpaid.Host;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level data the game and the tutorial read through PlistReader, JsonUtils' shapes, and BaseUtility's and the planet images' rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {
    @ClassRule
    public static GameServerProcess server = new GameServerProcess();

    /** Rows of a board string, each row's length: "11111 11111" gives [5, 5]. */
    private static List<Integer> shape(String board) {
        List<Integer> rows = new ArrayList<>();
        // The -1 limit keeps empty trailing rows, so "111 " gives [3, 0] instead of [3], and two
        // spaces in a row put a 0 between them; a shape mismatch then shows up rather than being
        // hidden.
        for (String row : board.split(" ", -1)) rows.add(row.length());
        return rows;
    }

    @Test
    public void theGameReadsItsLevelAsTheBoardPlayConstantsDescribes() {
        Map<String, String> level = PlistReader.readPlist();
        List<Integer> board = shape(PlayConstants.DISPLAY);
        // Each board layer must match PlayConstants.DISPLAY row by row in count and length, not
        // just in total size.
        for (String key : new String[]{"display", "preset", "special"}) {
            assertEquals(key, board, shape(PlistReader.getValue(level, key)));
        }
        // getValue gives null for a key the level lacks (see fallingchips below), and parseInt
        // throws on null or non-numeric text, so these keys must be present as well as positive.
        for (String key : new String[]{"moves", "swaps", "stepcount", "chipdrops", "type"}) {
            assertTrue(key, Integer.parseInt(PlistReader.getValue(level, key)) > 0);
        }
        // Only the number of space-separated parts of the solution is compared, not what they
        // hold.
        assertEquals(PlayConstants.SOLUTION.split(" ").length, PlistReader.getValue(level, "solution").split(" ").length);
        assertNull(PlistReader.getValue(level, "fallingchips"));
    }

    @Test
    public void theTutorialStepsShareOneBoardAndEndWithAMapWithoutDisplay() {
        MyApplication app = MyApplication.getInstance();
        Map step1 = PlistReader.readDemoLevels(1);
        List<Integer> board = shape(PlistReader.getValue(step1, "display"));
        // step is the number of the demo level being read; the loop stops at the first map without
        // display, so step ends as that map's number.
        int step = 1;
        for (Map level = step1; level.containsKey("display"); level = PlistReader.readDemoLevels(++step)) {
            for (String key : new String[]{"display", "preset", "special", "enables"}) {
                assertEquals("step " + step + " " + key, board, shape(PlistReader.getValue(level, key)));
            }
            String enables = PlistReader.getValue(level, "enables");
            // The pattern allows only 0, 1, 2, 4, 8 and spaces, with at least one nonzero digit:
            // "0010 0000" passes, "0000 0000" fails.
            assertTrue("step " + step + " enables " + enables, enables.matches("[01248 ]*[1248][01248 ]*"));
            for (String key : new String[]{"message", "below_message"}) {
                String name = PlistReader.getValue(level, key);
                // getIdentifier returns 0 when no string resource has that name, so each message
                // key must name an existing string.
                assertNotEquals(step + " " + name, 0, app.getResources().getIdentifier(name, "string", app.getPackageName()));
            }
        }
        // Five board steps, 1 to 5, come before the end map at step 6, one for each name in the
        // message.
        assertEquals("swap, add, subtract, refused sum, refused difference", 6, step);
        // Reads step 6 again, this time requiring a non-null map that still lacks display.
        Map end = PlistReader.readDemoLevels(step);
        assertNotNull(end);
        assertFalse(end.containsKey("display"));
    }

    @Test
    public void jsonBecomesNestedHashMapsAndArrayLists() throws Exception {
        Map<String, Object> reply = JsonUtils.dataFromJson(
                "{\"data\":{\"member\":{\"Id\":7,\"Firstname\":\"Sam\"},\"class\":[{\"Id\":5},[1,2]]},\"error\":null}");
        assertTrue(reply instanceof HashMap);
        assertTrue(reply.containsKey("error"));
        // A JSON null must stay as a present key with a null value, not be dropped.
        assertNull(reply.get("error"));
        HashMap data = (HashMap) reply.get("data");
        // Numbers must come back as Integer: a Long 7 would not equal the boxed int 7.
        assertEquals(7, ((HashMap) data.get("member")).get("Id"));
        ArrayList records = (ArrayList) data.get("class");
        assertEquals(5, ((HashMap) records.get(0)).get("Id"));
        // A nested JSON array becomes an ArrayList too, so it equals a list with the same
        // elements.
        assertEquals(Arrays.asList(1, 2), records.get(1));

        JSONArray friends = new JSONArray("[{\"id\":\"10002\",\"name\":\"Ann Lee\"},{\"id\":\"10003\"}]");
        // toList takes the named field from each object in order, ignoring the other fields.
        assertEquals(Arrays.asList("10002", "10003"), JsonUtils.toList(friends, "id"));
    }

    @Test
    public void aSavedObjectIsFoundAgainAndAScreenStartedByNameGetsItsExtras() throws Exception {
        Activity home = Host.launch();
        HashMap<String, Integer> best = new HashMap<>();
        best.put("score", 1500);
        BaseUtility.saveObject(home, best, "bests");
        // The map read back must equal the saved one in content.
        assertEquals(best, BaseUtility.getSavedObject(home, "bests"));

        Bundle extras = new Bundle();
        extras.putInt("score", 1500);
        // The screen is named by a plain string; only the extras of the intent that was started
        // are checked.
        BaseUtility.startNextActivity(home, "GameOverActivity", extras);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1500, started.getIntExtra("score", 0));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aScreenDenserThan320DpiCountsAsXhdpi() {
        assertEquals("xhdpi", BaseUtility.getResolution(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void planetImagesAreThereAgainAfterBeingRecycled() {
        PlayImageManager images = PlayImageManager.getInstance();
        // Recycling first means the getters must rebuild the images rather than hand back freed
        // ones.
        images.recycleDrawables();
        assertNotNull(images.getPlanetDrawable(3, 0));
        assertNotNull(images.getPlanetDrawable(0, 2));
    }
}
