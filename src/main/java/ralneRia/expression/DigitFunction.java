package ralneRia.expression;

import ralneRia.element.Mapper;
import ralneRia.util.NumberUtils;

class DigitFunction implements Mapper {

    // Returns the digit of the first argument at the position given by the second argument, counted from the right.
    @Override
    public Object apply(Object input) {
        double[] a = (double[]) input;
        int i = (int) a[0];

        String s = NumberUtils.appendInt(new StringBuilder(), i, "");
        // Position 1 is the ones digit, so 472 with 2 gives 7. Position 0, or one beyond the
        // length, throws.
        int b = s.charAt(s.length() - (int) a[1])-'0';
        return b*1.0;
    }

}
