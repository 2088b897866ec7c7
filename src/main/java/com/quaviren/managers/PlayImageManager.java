/*
 * Loads nine planet and two butterfly drawables once into a name-keyed map and hands them out by
 * number through a lazily created shared instance. getPlanetDrawable builds the key from its
 * arguments. recycleDrawables empties the map and frees the bitmaps, after which the next lookup
 * rebuilds everything.
 */
package com.quaviren.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quaviren.MyApplication;
import com.quaviren.numbercrunchpaid.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class PlayImageManager {
    private static PlayImageManager ourInstance = null;
    
    private int[] planetids = {
    		R.drawable.planet_01, R.drawable.planet_02, R.drawable.planet_03,
    		R.drawable.planet_04, R.drawable.planet_05, R.drawable.planet_06,
    		R.drawable.planet_07, R.drawable.planet_08, R.drawable.planet_09,    		
    };
    
    private int[] bids = {
    		R.drawable.butterfly_01, R.drawable.butterfly_02,
    };
    
    /**
     * Keys are zero-padded and 1-based: planet_01 to planet_09, then butterfly_01 and
     * butterfly_02.
     */
    private HashMap<String, Drawable> playDrawables = new HashMap<String, Drawable>();
    private Context mContext = MyApplication.getInstance().getAppContext();

    public static PlayImageManager getInstance() {
    	if (ourInstance == null) {
    		ourInstance = new PlayImageManager();
    	}
        return ourInstance;
    }

    private PlayImageManager() {
    	for (int i = 0; i < planetids.length; i++) {
    		Drawable d = mContext.getResources().getDrawable(planetids[i]);
    		// i+1 stores the first planet, at index 0, as planet_01, matching lookups by planet
    		// number.
    		String name = String.format(Locale.US, "planet_%02d", i+1);
    		playDrawables.put(name, d);    		
    	}
    	
    	for (int i = 0; i < bids.length; i++) {
    		Drawable d = mContext.getResources().getDrawable(bids[i]);
    		String name = String.format(Locale.US, "butterfly_%02d", i+1);
    		playDrawables.put(name, d);
    	}
    }

    public Drawable getPlanetDrawable(int pn, int code) {
    	// After recycleDrawables empties the map, a new instance is built and stored for later
    	// getInstance calls, and this instance looks up its fresh drawables.
    	if (playDrawables.size() == 0) {
    		ourInstance = new PlayImageManager();
    		playDrawables = ourInstance.playDrawables;
    	}
    	
    	String name ;
    	Drawable d = null;
    	
    	// Any pn above zero selects a planet and code is ignored, as pn 3 gives planet_03;
    	// otherwise code picks the butterfly, as code 2 gives butterfly_02.
    	if (pn > 0) {
    		name = String.format(Locale.US, "planet_%02d", pn);
    	}
    	else {
    		name = String.format(Locale.US, "butterfly_%02d", code);
    	}
    	
    	// A number with no loaded image, such as pn 10 or code 0, yields null.
    	if (playDrawables.containsKey(name)) {
    		d = playDrawables.get(name);
    	}
    	
    	return d;
    }
        
    public void recycleDrawables() {
    	// Iterate over a copy, entries are removed from the map inside the loop
    	Set<String> keys = new HashSet<String>(playDrawables.keySet());
    	for (String name : keys) {
    		Drawable d = playDrawables.get(name);
    		
    		playDrawables.remove(name);
    		
    		// Only bitmap-backed drawables are recycled; other kinds are just dropped from the
    		// map.
    		if (d instanceof BitmapDrawable) {
    			BitmapDrawable bd = (BitmapDrawable) d;
    			Bitmap bm = bd.getBitmap();
    			bm.recycle();
    		}
    	}    	
    }    
}
