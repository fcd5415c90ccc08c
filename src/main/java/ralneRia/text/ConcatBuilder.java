package ralneRia.text;

import ralneRia.util.TextBuilder;

/**
 * Joins the given parts, in order and with no separator, into one String. The other names are the
 * ones callers use for the same thing.
 */
public final class ConcatBuilder {

    private ConcatBuilder() {
    }

    public static String concat(Object... parts) {
        return TextBuilder.start(parts).toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    public static String wrap(Object... parts) {
        return concat(parts);
    }
}
