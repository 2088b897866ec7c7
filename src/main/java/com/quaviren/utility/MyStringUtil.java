package com.quaviren.utility;

public class MyStringUtil {

    /**
     * Pads with spaces on the left up to len, so "52" with len 4 gives "  52". A space is not a
     * digit, so match offsets in the padded string still index the original tiles.
     */
    public static String padLeft(String s, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < len; i++) {
            sb.append(' ');
        }
        return sb.append(s).toString();
    }
}
