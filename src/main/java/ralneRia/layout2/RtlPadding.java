/*
 * Turns start and end padding into physical left and right values that follow the layout
 * direction. setDefaults supplies fallback values, and setOverride records explicit start and end
 * values that take priority once they are set. setRtl recomputes which value goes on which side.
 * Integer.MIN_VALUE marks a value as unset throughout.
 */
package ralneRia.layout2;

public class RtlPadding {
    private int left = 0;
    private int right = 0;
    /**
     * MIN_VALUE means no override was given for that edge, so the matching default is used
     * instead.
     */
    private int overrideStart = Integer.MIN_VALUE;
    private int overrideEnd = Integer.MIN_VALUE;
    private int defaultStart = 0;
    private int defaultEnd = 0;
    private boolean rtl = false;
    private boolean hasOverride = false;

    public int getStart() {
        return rtl ? right : left;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getEnd() {
        return rtl ? left : right;
    }

    /**
     * Writes the defaults straight to left and right. An argument of MIN_VALUE leaves both the
     * stored default and its side unchanged.
     */
    public void setDefaults(int start, int end) {
        hasOverride = false;
        if (start != Integer.MIN_VALUE) {
            defaultStart = start;
            left = start;
        }
        if (end != Integer.MIN_VALUE) {
            defaultEnd = end;
            right = end;
        }
    }

    public void setRtl(boolean isRtl) {
        // Returning early when the direction is unchanged keeps the current left and right as they
        // are.
        if (isRtl == rtl) {
            return;
        }
        rtl = isRtl;
        if (hasOverride) {
            // Example: defaults 4 and 6, override start 10 and end unset, switching to RTL gives
            // left = 4 (defaultStart) and right = 10.
            if (isRtl) {
                left = overrideEnd != Integer.MIN_VALUE ? overrideEnd : defaultStart;
                right = overrideStart != Integer.MIN_VALUE ? overrideStart : defaultEnd;
            } else {
                left = overrideStart != Integer.MIN_VALUE ? overrideStart : defaultStart;
                right = overrideEnd != Integer.MIN_VALUE ? overrideEnd : defaultEnd;
            }
        } else {
            left = defaultStart;
            right = defaultEnd;
        }
    }

    /**
     * A MIN_VALUE argument leaves its side unchanged for now, and the next direction change
     * resolves that side from the default.
     */
    public void setOverride(int start, int end) {
        overrideStart = start;
        overrideEnd = end;
        hasOverride = true;
        if (rtl) {
            if (end != Integer.MIN_VALUE) {
                left = end;
            }
            if (start != Integer.MIN_VALUE) {
                right = start;
            }
        } else {
            if (start != Integer.MIN_VALUE) {
                left = start;
            }
            if (end != Integer.MIN_VALUE) {
                right = end;
            }
        }
    }
}
