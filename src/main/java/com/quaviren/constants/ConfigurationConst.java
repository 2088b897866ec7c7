package com.quaviren.constants;

public class ConfigurationConst {

    public static final String mintKey = "YOUR_MINT_API_KEY";

    // Design screen size in dp that HEIGHT_RATIO and WIDTH_RATIO divide by
    public static final int STD_HEIGHT = 640;
    public static final int STD_WIDTH = 360;
}
