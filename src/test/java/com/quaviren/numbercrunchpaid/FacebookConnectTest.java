/*
 * Drives sign-in from the home screen's btnFacebook and the settings' viewConnect row under
 * Robolectric, against a GameServerProcess loaded with players.json. Each test deletes the saved
 * session first. A test can point sign-in at another account file through the facebook.account
 * system property, which is cleared after each test. Assertions follow the dialogs shown, the
 * MemberStats rows written, the session's member id, the initial-sync preference, and how the
 * button's visibility tracks sign-in and logout.
 */
package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.view.View;

import com.quaviren.MyApplication;
import com.quaviren.entities.MemberStats;
import com.quaviren.helpers.SessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.quaviren.numbercrunchpaid.Host.*;
import static com.quaviren.numbercrunchpaid.SocialSteps.*;
import static org.junit.Assert.*;

/** Signing in with the Facebook stand-in: registration, the member row, the first download, Logout. */
@RunWith(RobolectricTestRunner.class)
public class FacebookConnectTest {
    /**
     * The players file gives the server known accounts, so the friendLevelStatus query for 10001
     * below returns Sam.
     */
    @ClassRule
    public static GameServerProcess server = new GameServerProcess("stubs/gameserver/players.json");

    @Before
    public void reset() {
        // Drops any session an earlier test left, so sign-in state doesn't carry over.
        SessionHelper.deleteSession();
    }

    @After
    public void samAgain() {
        // Removes a test's account override, so the next test signs in with the default account
        // (euid 10001 here).
        System.clearProperty("facebook.account");
    }

    private static List<MemberStats> members() {
        return MyApplication.getInstance().getDaoSession().getMemberStatsDao().loadAll();
    }

    @Test
    public void newPlayerSignsInAndOut() throws Exception {
        Activity home = secondStart();
        View facebook = home.findViewById(R.id.btnFacebook);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        Host.click(facebook);
        Host.settle(2000);
        assertTrue(Host.texts(top(home)).contains("Connected!"));
        // Asking the server for friend 10001's level status shows the account was registered there
        // under its first name.
        Map sam = (Map) ((List) server("myaction=friendLevelStatus&friends=10001")).get(0);
        assertEquals("Sam", sam.get("firstname"));
        // The single member row links the account's euid to the number id the session now uses.
        MemberStats row = members().get(0);
        assertEquals(1, members().size());
        assertEquals("10001", row.getEuid());
        assertEquals(SessionHelper.getMyNumberId(), row.getMemberid());
        // The initial-sync flag set in preferences shows the first download ran.
        assertTrue(MyApplication.getInstance().preferences.getBoolean("SDSyncEngineInitialSyncCompleted", false));
        Host.click(button(top(home), "OK"));
        // Once the panel is closed while signed in, the button is hidden.
        assertEquals(View.GONE, facebook.getVisibility());

        Host.click(home.findViewById(R.id.btnMenu));
        Host.click(home.findViewById(R.id.viewMySettings));
        View account = home.findViewById(R.id.viewConnect);
        assertTrue(Host.texts(account).contains("Logout"));
        // Logout asks for confirmation; after OK the button shows again and the settings row
        // switches to Connect.
        Host.click(account);
        clickDialog("OK");
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertTrue(Host.texts(account).contains("Connect"));

        // Reconnecting reuses the existing row: still one member, and the session gets the same
        // member id back.
        Host.click(account);
        Host.settle(2000);
        assertTrue(Host.texts(top(home)).contains("Connected!"));
        assertEquals(1, members().size());
        assertEquals(row.getMemberid(), SessionHelper.getMyNumberId());
        Host.click(button(top(home), "OK"));
        assertEquals(View.GONE, facebook.getVisibility());
        assertTrue(Host.texts(account).contains("Logout"));
    }

    @Test
    public void playerWithStatsOnThisDeviceFinishesSignIn() throws Exception {
        signInAsAnn();
        Activity home = secondStart();
        // stats of Ann's server member 1 kept on this device without her Facebook id
        MemberStats kept = new MemberStats();
        kept.setMemberid(1);
        kept.setLevel(4);
        // The row holds member 1's level but no euid, as if kept from before sign-in.
        MyApplication.getInstance().getDaoSession().getMemberStatsDao().insert(kept);

        Host.click(home.findViewById(R.id.btnFacebook));
        Host.settle(2000);
        assertTrue(Host.texts(top(home)).contains("Connected!"));
        // Sign-in completes rather than staying logged out, and the session takes level 4 from the
        // kept row.
        assertFalse(MyApplication.getInstance().loggedout);
        assertEquals(4, SessionHelper.getMyStatus().getLevel());
        Host.click(button(top(home), "OK"));
        assertEquals(View.GONE, home.findViewById(R.id.btnFacebook).getVisibility());
    }

    @Test
    public void accountWithNoBusinessIdsEndsOnTheFailedPanel() throws Exception {
        // An account with an empty friends list is written to a temporary file, and the system
        // property points sign-in at it.
        File lee = File.createTempFile("lee", ".json");
        Files.write(lee.toPath(), "{\"id\": \"10009\", \"first_name\": \"Lee\", \"last_name\": \"Moss\", \"friends\": []}"
                .getBytes("UTF-8"));
        System.setProperty("facebook.account", lee.getPath());
        Activity home = secondStart();
        Host.click(home.findViewById(R.id.btnFacebook));
        Host.settle(2000);
        // Sign-in ends on failedView with a Connect button for a retry, and no member row is
        // written.
        assertEquals(View.VISIBLE, top(home).findViewById(R.id.failedView).getVisibility());
        assertNotNull(button(top(home), "Connect"));
        assertTrue(members().isEmpty());
    }

    @Test
    public void connectWithNoNetworkFailsThenConnectsWhenItIsBack() throws Exception {
        Activity home = Host.launch();
        Host.click(home.findViewById(R.id.btnLeader));
        // Calling the rule's after() by hand takes the server down mid-test, so Connect meets no
        // network; before() below brings it back.
        server.after();
        Host.click(button(top(home), "Connect"));
        // The network dialog comes first; only after its OK does failedView show, with no member
        // written.
        assertEquals(Arrays.asList("No Internet Connection", "Please check your network settings.", "OK"), dialog());
        clickDialog("OK");
        Host.settle(2000);
        assertEquals(View.VISIBLE, top(home).findViewById(R.id.failedView).getVisibility());
        assertTrue(members().isEmpty());

        server.before();
        // With the server back, a second Connect signs in and writes the row for euid 10001.
        Host.click(button(top(home), "Connect"));
        Host.settle(2000);
        assertTrue(Host.texts(top(home)).contains("Connected!"));
        assertEquals("10001", members().get(0).getEuid());
    }
}
