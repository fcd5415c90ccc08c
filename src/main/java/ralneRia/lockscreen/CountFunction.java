/*
 * Function whose behavior is chosen by kind. Kind 0 ignores its String key and returns a new
 * AtomicInteger at 0; RenderErrorReporter uses it as the computeIfAbsent factory for per-type
 * error counters. Any other kind returns a CardSizeUtils size as a String.
 */
package ralneRia.lockscreen;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import ralneRia.size.CardSizeUtils;

public final class CountFunction implements Function {

    public static final CountFunction NEW_COUNTER = new CountFunction(0);

    public static final CountFunction SIZE_TO_STRING = new CountFunction(1);

    public final int kind;

    public CountFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                int defaultCount = RenderErrorReporter.DEFAULT_COUNT;
                // A fresh counter per call, so each new key gets its own count.
                return new AtomicInteger(0);
            default:
                CardSizeUtils cardSizeUtils = (CardSizeUtils) obj;
                int state = ThemeCardService.STATE_LOADING;
                return String.valueOf(cardSizeUtils.getSize());
        }
    }
}
