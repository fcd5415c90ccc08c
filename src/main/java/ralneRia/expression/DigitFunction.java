package ralneRia.expression;

import ralneRia.element.Mapper;
import ralneRia.util.NumberUtils;

class DigitFunction implements Mapper {

    // Returns the digit of the first argument at the position given by the second argument, counted from the right.
    @Override
    public Object apply(Object input) {
        double[] expressionArgs = (double[]) input;
        int number = (int) expressionArgs[0];

        String digits = NumberUtils.appendInt(new StringBuilder(), number, "");
        // Position 1 is the ones digit, so 472 with 2 gives 7. Position 0, or one beyond the
        // length, throws.
        int digit = digits.charAt(digits.length() - (int) expressionArgs[1])-'0';
        return digit*1.0;
    }

}
