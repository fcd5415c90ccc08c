/* Stand-in for a class of the OEM physics-animation engine (com.oplus.physicsengine) that this copy lacks and
 * no registry serves, written from its callers Mover, PhysicsWorldTask and DispatchTask. */
package com.oplus.physicsengine.engine;

/** The sides of the active area a mover may not pass, as bits. */
public final class Bound {
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_TOP = 2;
    public static final int SIDE_RIGHT = 4;
    public static final int SIDE_BOTTOM = 8;

    private Bound() {
    }

    /** The set sides joined by "|", e.g. 15 gives "left|top|right|bottom" and 0 gives "none". */
    public static String boundsSideToString(int side) {
        StringBuilder builder = new StringBuilder();
        String[] names = {"left", "top", "right", "bottom"};
        for (int i = 0; i < names.length; i++) {
            if ((side & (1 << i)) != 0) {
                if (builder.length() > 0) {
                    builder.append('|');
                }
                builder.append(names[i]);
            }
        }
        return builder.length() == 0 ? "none" : builder.toString();
    }
}
