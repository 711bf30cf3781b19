/*
 * Holds the shared numeric settings and string keys: game mode codes with their timer periods and
 * start counts, message and score codes, statistics limits, and the names used for intent extras
 * and saved preferences. ColorStripes reads the mode, period and count values to build the launch
 * intent, and ElementBitmapProvider sizes its colour arrays from the two colour counts.
 */
package com.evvobex.colorstripes;

public class Constants {
    public static final int MAX_ELEMENT_COUNT = 200;
    public static final int SECOND_IN_MILLIS = 1000;
    public static final long MAIN_GAME_DURATION_IN_MILLIS = 20000L;

    public static final int LINE_TYPE_VER = 1;
    public static final int LINE_TYPE_HOR = 2;

    /**
     * ElementBitmapProvider fills exactly indices 0..8 of arrays of these sizes, and its clear
     * loop indexes the blot arrays by the line count, so both counts must stay equal at 9.
     */
    public static final int LINE_COLOR_COUNT = 9;
    public static final int BLOT_COLOR_COUNT = 9;

    /**
     * Sent as the GAME_MODE extra; the start dialog pairs TIME_ON with a timer period, while
     * TIME_OFF and MAIN are sent with a period of 0.
     */
    public static final int GAME_MODE_TIME_ON = 1;
    public static final int GAME_MODE_TIME_OFF = 2;
    public static final int GAME_MODE_MAIN = 3;

    public static final int GAME_MODE_MAIN_START_ELEMENT_COUNT = 4;
    /**
     * Sent as the GAME_TIMER_PERIOD extra for the easy, normal and hard timed options, which pair
     * with 20, 25 and 30 start lines respectively.
     */
    public static final int GAME_EASY_PERIOD = 2500;
    public static final int GAME_NORMAL_PERIOD = 1850;
    public static final int GAME_HARD_PERIOD = 1250;

    public static final int TIME_EASY_LINE_COUNT = 20;
    public static final int TIME_NORMAL_LINE_COUNT = 25;
    public static final int TIME_HARD_LINE_COUNT = 30;

    /**
     * Start counts sent for the untimed options of the start dialog.
     */
    public static final int LINE_COUNT_50 = 50;
    public static final int LINE_COUNT_100 = 100;
    public static final int LINE_COUNT_200 = 200;

    public static final int MESSAGE_GAME_FINISHED = 1;
    public static final int MESSAGE_GAME_TIME_OUT = 2;

    public static int GAME_TIME_OUT_IN_MINUTES = 30;

    public static final int SCORE_LOW = 1;
    public static final int SCORE_HIGH = 2;
    public static final int SCORE_FOR_SECOND = 3;

    /**
     * Intent extra keys; the start dialog puts its values under GAME_MODE, START_LINE_COUNT and
     * GAME_TIMER_PERIOD, plus the two play-with keys below.
     */
    public static final String GAME_MODE = "GAME_MODE";
    public static final String START_LINE_COUNT = "START_LINE_COUNT";
    public static final String GAME_SCORE = "GAME_SCORE";
    public static final String GAME_FINISH_TIME = "GAME_FINISH_TIME";
    public static final String GAME_TIMER_PERIOD = "GAME_TIMER_PERIOD";

    public static final String GAME_PLAY_WITH_SPLASHES = "GAME_PLAY_WITH_SPLASHES";

    public static final String GAME_PLAY_WITH_DIAGONAL_STRIPES = "GAME_PLAY_WITH_DIAGONAL_STRIPES";

    public static int STATISTICS_NAME_MAX_LENGTH = 20;
    public static final int STATISTICS_MAX_ITEM_IN_GROUP_COUNT = 5;
    public static final int STATISTICS_MAX_ITEM_IN_MAIN_MODE_COUNT = 15;

    public static final int MAX_CHAR_SCORE_COUNT = 5;

    /* Name for shared preferences */
    public static final String PREFERENCES_NAME = "ColorStripesPreferences";

    /**
     * Keys inside the preferences file named PREFERENCES_NAME; the start dialog reads and writes
     * the first two.
     */
    public static final String PREF_PLAY_WITH_SPLASHES = "PLAY_WITH_SPLASHES";
    public static final String PREF_PLAY_WITH_DIAGONAL_STRIPES = "PREF_PLAY_WITH_DIAGONAL_STRIPES";
    public static final String PREF_LAST_INPUT_USER_NAME = "LAST_INPUT_USER_NAME";
}
