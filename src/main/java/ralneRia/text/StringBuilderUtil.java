package ralneRia.text;

public final class StringBuilderUtil {

    /**
     * Appends the three parts to out in that order, with no separator between them.
     */
    public static void appendAll(StringBuilder out,String part1,char part2,String part3) {
        out.append(part1).append(part2).append(part3);
    }
}
