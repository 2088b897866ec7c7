package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quaviren.constants.ActivityConstants;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utility.JsonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Player steps shared by the game-over, leaderboard, Facebook and sync tests. */
final class SocialSteps {
    private SocialSteps() {
    }

    /** The home screen of a second start, where the Facebook button shows (the first start hides it). */
    static Activity secondStart() throws Exception {
        Host.launch().finish();
        return Host.launch();
    }

    /** Signs in from home's Facebook button and closes the success panel. */
    static Activity signedInHome() throws Exception {
        Activity home = secondStart();
        Host.click(home.findViewById(R.id.btnFacebook));
        Host.settle(2000);
        Host.click(Host.button(Host.top(home), "OK"));
        return home;
    }

    /** The Facebook stand-in signs in as Ann Lee (10002), whom the game server knows as member 1. */
    static void signInAsAnn() throws Exception {
        File ann = File.createTempFile("ann", ".json");
        Files.write(ann.toPath(), ("{\"id\": \"10002\", \"first_name\": \"Ann\", \"last_name\": \"Lee\","
                + " \"ids_for_business\": [], \"friends\": []}").getBytes("UTF-8"));
        System.setProperty("facebook.account", ann.getPath());
    }

    /** Play from home; the first time the tutorial opens, and Back on it starts the game. */
    static Activity play(Activity home) throws Exception {
        Host.click(home.findViewById(R.id.btnPlay));
        Activity game = Host.follow();
        if (game == null) {
            home.onBackPressed();
            game = Host.follow();
        }
        Host.settle(500);
        return game;
    }

    /**
     * Ends a game as the game does when its board has no room (letThemFall, showWinOrLoss,
     * displayGameOver): stats, best and share image saved, "GameStatus" handed on to GameOverActivity.
     */
    static Activity endGame(Activity game, int score, int butterflies) throws Exception {
        Bitmap snapshot = CommonUtility.croppedBitMap(game.findViewById(R.id.viewContainer), 0, 0);
        DBHelper.updateLevelMoves(1, 12, 3, score, butterflies);
        if (butterflies > 0) DBHelper.updateBestStats(1, 12, score, butterflies, snapshot);
        CommonUtility.saveImage(snapshot, game);
        HashMap<String, Integer> status = new HashMap<>();
        status.put("myLevel", 1);
        status.put("score", score);
        status.put("oldBestScore", 0);
        status.put("butterflies", butterflies);
        SessionHelper.setAttribute(status, "GameStatus");
        BaseUtility.startNextActivity(game, ActivityConstants.PopupWindowLevelFailed);
        Activity over = Host.follow();
        Host.settle(1000);
        return over;
    }

    /** Asks the game-server stand-in directly, as another device would; returns its "data". */
    static Object server(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.HOST + Constants.SERVICE_PATH).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            Map<String, Object> reply = JsonUtils.dataFromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return reply.get("data");
        }
    }
}
