/*
 * Turns a word into a fixed soft color: the same word always gives the same hue, with default
 * saturation 0.55 and value 0.80.
 */
package com.quaviren.utils;

import android.graphics.Color;

public class WordColor {

	private static final float SATURATION = 0.55f;
	private static final float LIGHTNESS = 0.80f;
    
	
	public static int generateColor(String word) {
		return generateColor(word, SATURATION, LIGHTNESS);
	}

	public static int generateColor(String word, float saturation, float lightness) {

		float wordWeight = 0;
		int wordLentgh = word.length();
		// Fixes the case so "apple" and "APPLE" get the same color. An empty word throws here.
		String wordCapital = word.toUpperCase().charAt(0) + word.substring(1).toLowerCase();
		
		char[] characters = wordCapital.toCharArray();
		for (char character : characters) {
			wordWeight +=  Math.cos(character);
		}
		
		// The weight is the sum of the cosines of the character codes. Its scaled sine, taken as
		// an absolute value, lies in [0, 1] and becomes a hue of 0–360 degrees.
		float hue = Math.abs((float) Math.sin(wordWeight * ((wordLentgh / 1.2))));
		float hsv[] = { 360f * hue, saturation, lightness };
		return Color.HSVToColor(hsv);
	}
}
