/*
 * Fixed integer ids, one per sound effect or music track, kept in one place so callers refer to
 * them by name. Because they are static final primitives, they are compile-time constants copied
 * into each class that uses them, so changing a value means rebuilding those classes too.
 */
package com.quaviren.constants;

public class SoundConstants {

    public static final int SOUND_BEER = 2131296256;
    public static final int BONUSSWAP_EFFECT =2131296258;
    public static final int SOUND_BREAK = 2131296259;
    public static final int MUSIC_COLOR_GAME = 2131296261;
    public static final int MUSIC_COLOR_GAME1 = 2131296262;

    public static final int SOUND_FLOWER = 2131296267;
    public static final int SOUND_MOVED = 2131296274;
    public static final int SOUND_NEWBUTTERFLY = 2131296275;
    public static final int SOUND_PRESSPLAY = 2131296276;
    public static final int SOUND_FALL = 2131296277;
    public static final int SOUND_CELEBRATION = 2131296278;
    public static final int SOUND_STONECRUSH = 2131296279;
    public static final int SOUND_SWAP = 2131296280;
    public static final int MUSIC_LEVELFAIL = 2131296271;
    public static final int MUSIC_LEVELWIN = 2131296284;
    public static final int SOUND_WRONGMOVE = 2131296286;
    public static final int SOUND_WINDOW_TRANSITION = 2131296285;

}
