/*
 * Plays short sound effects from raw resources through one SoundPool that allows at most six
 * streams at once. The first playSound call for a resource only starts loading it and records its
 * pool id, and the load-complete listener then plays it. Later calls play the recorded id
 * directly. The muted flag is read from the sound preference, which defaults to on, can be changed
 * by setMuted, and is checked only in playSound.
 */
package com.quaviren.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * Sound effects (music stays with MusicManager). Each effect is loaded on its first request and
 * played once loaded. Muted at start when the sound preference is off.
 */
public class SoundManager {

    private final Context context;
    private final SoundPool soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
    /**
     * Maps a raw resource id to the SoundPool id that load returned; the entry exists from the
     * load request onward.
     */
    private final HashMap<Integer, Integer> soundIds = new HashMap<>();
    private boolean muted;

    public SoundManager(Context context) {
        this.context = context;
        muted = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.quaviren.numbercrunch.sound", true);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                if (status == 0) {
                    pool.play(soundId, 1, 1, 1, 0, 1);
                }
            }
        });
    }

    public void playSound(int rawId) {
        if (muted) {
            return;
        }
        Integer soundId = soundIds.get(rawId);
        if (soundId == null) {
            soundIds.put(rawId, soundPool.load(context, rawId, 1));
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
