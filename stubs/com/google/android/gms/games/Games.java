// Stand-in for Google Play Games: achievements unlocked are kept in memory; the achievements intent carries their ids.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Games {
    public static final Object API = "games";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final class Achievements {
        public static final String ACTION_VIEW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
        public static final String EXTRA_UNLOCKED = "unlocked";
        public static final Set<String> UNLOCKED = new CopyOnWriteArraySet<>();

        /**
         * Unlike Play Games, nothing is sent; the client is ignored and the id only stored.
         */
        public static void unlock(GoogleApiClient client, String id) {
            UNLOCKED.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_VIEW).putExtra(EXTRA_UNLOCKED, UNLOCKED.toArray(new String[0]));
        }
    }
}
