/*
 * Appends a value, a separator character and a rest string to a builder, in that order.
 */
package ralneRia.text;

public final class StringBuilderUtil {

    public static void appendAll(StringBuilder out,String value,char separator,String rest) {
        out.append(value).append(separator).append(rest);
    }
}
