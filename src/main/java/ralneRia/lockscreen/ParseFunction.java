/*
 * Function whose behavior is chosen by kind. Kind 0 parses a String into an Integer and throws
 * NumberFormatException on text that is not a number. Any other kind passes a File's name to
 * CardSizeUtils.parse.
 */
package ralneRia.lockscreen;

import java.io.File;
import java.util.function.Function;

import ralneRia.size.CardSizeUtils;

public final class ParseFunction implements Function {

    public static final ParseFunction INT_PARSER = new ParseFunction(0);

    public static final ParseFunction FILE_NAME_PARSER = new ParseFunction(1);

    public final int kind;

    public ParseFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return Integer.parseInt((String) obj);
            default:
                File file = (File) obj;
                int state = ThemeCardService.STATE_LOADING;
                // Only the name is parsed, not the path; ResourceFilter.IS_VALID_SIZE can screen
                // the result.
                return CardSizeUtils.parse(file.getName());
        }
    }
}
