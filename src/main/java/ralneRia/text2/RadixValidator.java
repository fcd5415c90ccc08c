/*
 * Checks that a radix is between 2 and 36 inclusive, returning it unchanged or throwing
 * IllegalArgumentException.
 */
package ralneRia.text2;

import ralneRia.ranges.IntRangeImpl;

public final class RadixValidator extends CharFunctions {
    public static int requireRadix(int radix) {
        if (!(2 <= radix && radix <= 36)) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRangeImpl(2, 36));
        } else {
            return radix;
        }
    }

}
