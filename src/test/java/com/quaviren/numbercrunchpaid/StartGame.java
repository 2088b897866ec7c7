package com.quaviren.numbercrunchpaid;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start with Robolectric as its host: the game-server stand-in runs, Android creates
 * MyApplication from the manifest and starts the launcher activity, which hands on by itself. The
 * texts of the screen reached are printed and the screen is written to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
    @ClassRule
    public static GameServerProcess server = new GameServerProcess();

    @Test
    public void start() throws Exception {
        Activity screen = Host.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen)) System.out.println("  " + text);
        File png = new File("target/start-screen.png");
        Host.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
