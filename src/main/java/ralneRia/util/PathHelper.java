package ralneRia.util;

/**
 * Appends the parts, in order and with no separator, to the caller's builder and returns the
 * builder's whole text. A separator is passed as a part of its own. The other names are the ones
 * callers use for the same thing.
 */
public final class PathHelper {

    private PathHelper() {
    }

    public static String join(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String append(StringBuilder sb, Object... parts) {
        return join(sb, parts);
    }

    public static String appendAndBuild(StringBuilder sb, Object... parts) {
        return join(sb, parts);
    }

    public static String buildPath(StringBuilder sb, Object... parts) {
        return join(sb, parts);
    }

    public static String concat(StringBuilder sb, Object... parts) {
        return join(sb, parts);
    }
}
