package com.brariro.balloon;

import android.os.Bundle;

/**
 * Constants should be defined here.
 */
public class GameData {

    public static final String LEVEL_HIGHSCORE = "level_highscore";
    public static final boolean DO_LOGGING = false;
    
    // The maximum number of timers allowed in the game.
    public static final int MAX_TIMERS = 1;
    
    //time for doing circle with finger in ms
    public static final int CIRCLE_TIME = 400;
    public static final int CIRCLE_RADIUS = 4;

    // Levels above this one use all balloon colours
    public static final int ADVANCE_BALLOON_NUMBER_THRESHOLD = 5;
    public static final int NUMBER_OF_PROBLEM_BALLOONS_OFFSET = 20;
    public static final int MINIMUM_NUMBER_OF_BALLOONS_NEEDED_FOR_SPIGOS= 4;
    /**
     * This also sizes Banner's way point array: each way point earns one bonus spigo, and 5 way
     * points split the flight into 6 equal steps.
     */
    public static final int BONUS_SPIGOS_COUNT = 5; 

    //levels when seasons are changed
    public static final int LEVELS_PER_SEASON = 3;

    // Average number of balloons expected to be popped per level
    public static final int AVG_POPPING_BALLOONS = 12;

    public static final int MAXIMUM_NUMBER_OF_BALLOONS_LEFT_FOR_LEVEL_COMPLETED = 8;

    /**
     * Float division is needed here, since 1/3 in int arithmetic is 0. For example, 12 * (1f/3f) =
     * 4.0.
     */
    public static final float NUMBER_OF_SPIGOS_PER_POPPED_BALLOON = 1f/3f;

    // Array size holding entity States
    public static final short MAX_ENTITIES = 84;
    
    public static final int BALLOON_PADDING = 5;
    public static final int BALLOON_FLOAT_SPEED_Y = 100;
    public static final int BALLOON_REORDER_SPEED_X = 100;
    public static final int BALLOON_REORDER_SPEED_Y = 600;
    
    // How long to show each frame for in milliseconds
    public static final int FRAME_DELAY = 50;

    // movement speed of the banner (in pixels per 1000ms)
    public static final int MOVE_SPEED_BANNER = 175;

    public static final int OFFSET_X_BANNER = 3;
    public static final int OFFSET_Y_BANNER_SHADOW = 15;
    public static final int OFFSET_X_BANNER_GAME_OVER_TEXT =180;
    public static final int OFFSET_X_BANNER_LEVEL_TEXT = 220;
    public static final int OFFSET_Y_BANNER_LEVEL_TEXT_NUMBER = 19;
    public static final int OFFSET_X_SHADOW = 112;
    public static final int OFFSET_X_BANNER_LEVEL_NUMBER = 315;

    // bundle used for saving the game
    public static Bundle savedInstanceState = new Bundle();

    // gap in pixles to add between bitmaps drawn with the large font
    public static final int LARGE_FONT_SPACING = 1;

    // length of time to show the splash screen in ms
    public static final int SPLASH1_DISPLAY_LENGTH = 3000;
    public static final int SPLASH2_DISPLAY_LENGTH = 6000;

    //time to display adview in ms
    public static final int ADVIEW_DISPLAY_TIME = 8000;
    
    // time to listen for register that there will be a exit tap
    public static final int BACK_BUTTON_REGISTER_TIME = 4000; 
    public static final int QUIT_TOAST_DURATION = 1500;
    
    public static final String OPT_SOUND = "sound";
    public static final boolean OPT_SOUND_DEF = true;
    /**
     * BalloonService plays the first ambient sound after 18000 / 18 = 1000 ms, then every 18000 ms
     * plus 0 to 3000 ms.
     */
    public static final int AMBIENT_SOUND_DELAY = 18000;

    public static final String OPT_VIBRATION = "vibration";
    public static final boolean OPT_VIBRATION_DEF = true;
    /**
     * These are Android vibration patterns: the first value is the delay before starting, then on
     * and off times in ms alternate. Each array below gives one 15 ms pulse per cleared balloon,
     * so vibrate5bal lasts 5 * 15 + 4 * 35 = 215 ms.
     */
    private static final int VIB_ON = 15;
    private static final int VIB_OFF = 35;

    // How to vibrate the device when different number of balloons are cleared
    public static final long[] vibrate2bal = new long[] { 0, VIB_ON,
            VIB_OFF, VIB_ON };
    public static final long[] vibrate3bal = new long[] { 0,
            VIB_ON, VIB_OFF, VIB_ON, VIB_OFF, VIB_ON };
    public static final long[] vibrate4bal = new long[] { 0,
            VIB_ON, VIB_OFF, VIB_ON, VIB_OFF, VIB_ON, VIB_OFF, VIB_ON };
    public static final long[] vibrate5bal = new long[] { 0,
            VIB_ON, VIB_OFF, VIB_ON, VIB_OFF, VIB_ON, VIB_OFF, VIB_ON,
            VIB_OFF, VIB_ON };
}
