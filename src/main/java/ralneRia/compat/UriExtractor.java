/*
 * Singleton Function that casts its input to a JSONObject and returns its uri value as a string,
 * or null when the key is missing.
 */
package ralneRia.compat;

import java.util.function.Function;

import org.json.JSONObject;

public final class UriExtractor implements Function {
    public static final UriExtractor instance = new UriExtractor();

    @Override
    public final Object apply(Object obj) {
        JSONObject object = (JSONObject) obj;
        return object.has("uri") ? object.optString("uri") : null;
    }

    private UriExtractor() {
    }
}
