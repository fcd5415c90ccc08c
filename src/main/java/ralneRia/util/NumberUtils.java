package ralneRia.util;

/**
 * Number-to-text helpers.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** Appends value and then suffix to sb and returns the whole text. */
    public static String appendInt(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
