/*
 * Defines message tag flags as distinct powers of two so several can be combined into one int
 * bitmask. It lists the nine single flags in TAGS as a read-only list and turns a mask into a
 * readable string of names.
 */
package com.oplus.flashbackmsgsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageTag {
    /**
     * All 31 value bits are set, so this mask overlaps every single flag.
     */
    public static final int TAG_ALL = Integer.MAX_VALUE;
    public static final int TAG_BUS = 128;
    public static final int TAG_BUTTON = 4;
    public static final int TAG_COMMON = 16;
    public static final int TAG_DEFAULT = 1;
    public static final int TAG_MEDIA = 8;
    public static final int TAG_QUEUE = 256;
    public static final int TAG_TAKEOUT = 32;
    public static final int TAG_TAXI = 64;
    public static final int TAG_TEXT = 2;
    public static final List<Integer> TAGS;

    static {
        ArrayList arrayList = new ArrayList();
        arrayList.add(TAG_DEFAULT);
        arrayList.add(TAG_TEXT);
        arrayList.add(TAG_BUTTON);
        arrayList.add(TAG_MEDIA);
        arrayList.add(TAG_COMMON);
        arrayList.add(TAG_TAKEOUT);
        arrayList.add(TAG_TAXI);
        arrayList.add(TAG_BUS);
        arrayList.add(TAG_QUEUE);
        TAGS = Collections.unmodifiableList(arrayList);
    }

    /**
     * Checks each flag in ascending bit order and joins the names with a bar. For example, 2 | 8 =
     * 10 gives text|media, and TAG_ALL gives all nine names. A mask of 0, or one with only
     * undefined bits, gives an empty string.
     */
    public static String tagToString(int tags) {
        StringBuilder sb = new StringBuilder();
        if ((tags & TAG_DEFAULT) != 0) {
            sb.append("default");
            sb.append("|");
        }
        if ((tags & TAG_TEXT) != 0) {
            sb.append("text");
            sb.append("|");
        }
        if ((tags & TAG_BUTTON) != 0) {
            sb.append("button");
            sb.append("|");
        }
        if ((tags & TAG_MEDIA) != 0) {
            sb.append("media");
            sb.append("|");
        }
        if ((tags & TAG_COMMON) != 0) {
            sb.append("common");
            sb.append("|");
        }
        if ((tags & TAG_TAKEOUT) != 0) {
            sb.append("takeout");
            sb.append("|");
        }
        if ((tags & TAG_TAXI) != 0) {
            sb.append("taxi");
            sb.append("|");
        }
        if ((tags & TAG_BUS) != 0) {
            sb.append("bus");
            sb.append("|");
        }
        if ((tags & TAG_QUEUE) != 0) {
            sb.append("queue");
            sb.append("|");
        }
        // Drops the trailing separator; skipped when no flag matched, since the builder is then
        // empty.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
