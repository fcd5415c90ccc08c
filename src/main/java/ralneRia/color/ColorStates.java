/*
 * Builds a two-entry ColorStateList that gives one color while a view is disabled and another
 * color in every other state.
 */
package ralneRia.color;

import android.content.res.ColorStateList;

public class ColorStates {

    private static final int[] EMPTY_STATES = new int[0];

    public static ColorStateList createColorStateList(int normalColor, int disableColor) {
        /*
        disableColor 为 disabled 状态下的 Color 值
        normalColor 为其他状态的 Color 值
        */
        int[][] states = new int[2][];
        int[] colors = new int[2];
        // The negated enabled attribute matches only when the view is not enabled. It must come
        // first, because the empty state set below matches any state and the first matching entry
        // wins.
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = disableColor;
        states[1] = EMPTY_STATES;
        colors[1] = normalColor;
        return new ColorStateList(states, colors);
    }

}
