/*
 * Predicate whose behavior is chosen by kind. Kind 0 accepts a File whose name is exactly advance.
 * Any other kind accepts a CardSizeUtils that is not a CardSizeUtils.Invalid, which lets it screen
 * sizes from ParseFunction.FILE_NAME_PARSER.
 */
package ralneRia.lockscreen;

import java.io.File;
import java.util.function.Predicate;

import ralneRia.size.CardSizeUtils;

public final class ResourceFilter implements Predicate {

    public static final ResourceFilter IS_ADVANCE_DIR = new ResourceFilter(0);

    public static final ResourceFilter IS_VALID_SIZE = new ResourceFilter(1);

    public final int kind;

    public ResourceFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0: {
                File file = (File) obj;
                int state = ThemeCardService.STATE_LOADING;
                // The match uses only the name and is case-sensitive, and a file and a directory
                // both pass.
                return file.getName().equals("advance");
            }
            default: {
                CardSizeUtils cardSizeUtils = (CardSizeUtils) obj;
                int state = ThemeCardService.STATE_LOADING;
                // A null value passes, because instanceof is false for null.
                return !(cardSizeUtils instanceof CardSizeUtils.Invalid);
            }
        }
    }
}
