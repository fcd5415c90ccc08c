/*
 * Gives each mood or time-of-day tag a fixed integer index. The nineteen INDEX_ values are
 * distinct and cover 0 through 18 with no gaps, so they can address an array of that length.
 */
package com.oplus.music.service;

public interface OnlineMoodPlayTagsIndex {
    public static final int INDEX_AFTERNOON_TEA = 12;
    public static final int INDEX_BAR = 18;
    public static final int INDEX_DELIGHTFUL = 8;
    public static final int INDEX_JOURNEY = 13;
    public static final int INDEX_LONELINESS = 16;
    public static final int INDEX_MISS = 6;
    public static final int INDEX_MORNING = 0;
    public static final int INDEX_NOON = 1;
    public static final int INDEX_NIGHTFALL = 3;
    public static final int INDEX_NIGHHT = 4;
    public static final int INDEX_PASSION = 9;
    public static final int INDEX_QUIET = 7;
    public static final int INDEX_REMINISCENCE = 17;
    public static final int INDEX_SAD = 5;
    public static final int INDEX_SPORT = 10;
    public static final int INDEX_TOUCH = 15;
    public static final int INDEX_WALK = 14;
    public static final int INDEX_WORKING = 11;
    /**
     * The five time-named indices (morning, noon, afternoon, nightfall, night) take 0 to 4, which
     * matches this count. Every other tag starts at 5.
     */
    public static final int TIME_TAGS_COUNT = 5;
    public static final int INDEX_AFTERNOON = 2;
}
