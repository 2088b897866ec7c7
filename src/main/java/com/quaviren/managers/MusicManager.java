/*
 * Plays one background track at a time from raw resource ids, caching a MediaPlayer per id in
 * musicMap so a paused track continues from where it stopped. start picks the track, pausing any
 * other and recording it as previous. pause, stop and release reset currentMusic to -1, which is
 * what lets a later non-forced start play. Both start and resume first check canMusicPlay against
 * the stored preferences.
 */
package com.quaviren.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.quaviren.MyApplication;
import com.quaviren.numbercrunchpaid.R;

import java.util.HashMap;

public class MusicManager {
    private final static String TAG = "MusicManager" ;

    static MediaPlayer mp = null ;
    static final int MUSIC_PREVIOUS  = -1 ;

    /**
     * -1 means no track counts as current; a non-forced start is refused while this is 0 or more.
     */
    private static int currentMusic  = -1 ;
	private static int previousMusic = -1 ;
	
	static HashMap<Integer, MediaPlayer> musicMap = new HashMap<Integer, MediaPlayer>() ;
	private static boolean musicON = false ;
	
    public static void start(Context context, final int music) {
		start(context, music, false) ;
    }

	public static void start(Context context, final int music, boolean forced) {
    	// Music is disabled in the preferences
    	if (!canMusicPlay()) {
    		return ;
    	}

    	// Without forced, a call is ignored while a track is current, so switching tracks needs
    	// forced set to true.
    	if (!forced && currentMusic > -1) {
    		return ;
    	}

    	int m = music ;
    	// MUSIC_PREVIOUS resolves to the last track recorded by pause, release or a forced switch;
    	// with none recorded m stays -1, and when nothing is current the check below returns.
    	if (m == MUSIC_PREVIOUS) {
    		Log.d(TAG, "Using previous music ["+previousMusic+"]") ;
    		m = previousMusic ;
    	}

    	if (currentMusic == m) return ;

    	if (currentMusic != -1) {
    		previousMusic = currentMusic ;
    		MusicManager.pause() ;
    	}

    	currentMusic = m ;

    	if (musicMap.containsKey(m)) {
    		MusicManager.mp = musicMap.get(m) ;
            if (!MusicManager.mp.isPlaying()) {
                MusicManager.mp.start() ;
            }
    	}
    	else {
    		// Only a created player is cached; when create returns null the next start tries again.
    		MusicManager.mp = MediaPlayer.create(context, m) ;
    		if (MusicManager.mp != null) musicMap.put(m, MusicManager.mp) ;
    	}

        if (MusicManager.mp == null) {
            Log.e(TAG, "player was not created successfully") ;
	        return ;
	    }

        try {
            // Only the colorgame_bg track loops; any other id plays once and stops at its end.
            if (m == R.raw.colorgame_bg) {
                MusicManager.mp.setLooping(true) ;
            }
            else {
                MusicManager.mp.setLooping(false) ;
            }
            MusicManager.mp.start() ;
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e) ;
        }
    }

	public static void pause() {
		if (MusicManager.mp != null) {
            try {
                if (MusicManager.mp.isPlaying()) {
                    MusicManager.mp.pause() ;
                }
            }
            catch (Exception e) {
            }
		}

        // The player is kept in mp and in the cache so resume can continue it, but currentMusic
        // becomes -1.
        if (currentMusic != -1) {
            previousMusic = currentMusic ;
            Log.d(TAG, "Previous music was ["+previousMusic+"]") ;
            currentMusic = -1 ;
            Log.d(TAG, "Current music is now ["+currentMusic+"]") ;
        }
	}

    public static void stop() {
        if (MusicManager.mp != null) {
            try {
                if (MusicManager.mp.isPlaying()) {
                    MusicManager.mp.stop() ;
                }

                try {
                    MusicManager.mp.release() ;
                }
                catch (Exception e) {
                }
            }
            catch (Exception e) {
            }

            // Dropping the cache entry makes the next start for this id build a new player. The
            // entry is found by its player, as currentMusic is -1 after pause() and resume().
            musicMap.values().remove(MusicManager.mp) ;

            MusicManager.mp = null ;
        }

        // Unlike pause, stop leaves previousMusic unchanged, so MUSIC_PREVIOUS still names the
        // track recorded earlier.
        currentMusic = -1 ;
    }

	public static void resume() {
		if (!canMusicPlay()) {
            return ;
        }

        // Restarts whatever player mp holds without restoring currentMusic, so it stays -1 after a
        // pause.
        if (MusicManager.mp != null) {
            try {
                if (!MusicManager.mp.isPlaying()) {
                    MusicManager.mp.start() ;
                }
            }
            catch (Exception e) {}
		}
	}
	
	public static void release() {
        Log.d(TAG, "Releasing media players") ;
        try {
            for (MediaPlayer mp : musicMap.values()) {
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.stop() ;
                    }

                    mp.release() ;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e) ;
        }
        // The cache and mp are cleared even if the loop threw, so the next start creates a new
        // player for any id.
        musicMap.clear() ;
        MusicManager.mp = null ;

        if (currentMusic != -1) {
            previousMusic = currentMusic ;
            Log.d(TAG, "Previous music was ["+previousMusic+"]") ;
        }
        currentMusic = -1 ;
        Log.d(TAG, "Current music is now ["+currentMusic+"]") ;
	}

    /**
     * Returns the stored music flag, or true when the key is absent; an exception while reading
     * counts as disabled.
     */
    public static boolean canMusicPlay() {
        boolean canPlay = true ;

        SharedPreferences pref = MyApplication.getInstance().preferences ;
        
        try {
            boolean keyExist = pref.contains("com.quaviren.numbercrunch.music") ;
            canPlay = pref.getBoolean("com.quaviren.numbercrunch.music", true) ;
            
            if (keyExist) {
            	if (!canPlay) {
            		return false ;
            	}
            }
            
        }
        catch (Exception e1) {
            return false ;
        }
        

        return canPlay ;
    }    
}
