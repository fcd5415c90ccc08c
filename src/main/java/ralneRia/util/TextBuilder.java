package ralneRia.util;

/**
 * Starts a StringBuilder that already holds the given parts, in order, for the caller to go on
 * appending to. The other names are the ones callers use for the same thing.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    public static StringBuilder start(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder begin(Object... parts) {
        return start(parts);
    }

    public static StringBuilder build(Object... parts) {
        return start(parts);
    }

    public static StringBuilder create(Object... parts) {
        return start(parts);
    }

    public static StringBuilder newBuilder(Object... parts) {
        return start(parts);
    }

    public static StringBuilder of(Object... parts) {
        return start(parts);
    }
}
