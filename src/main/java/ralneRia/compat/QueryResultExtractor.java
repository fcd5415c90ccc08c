/*
 * Singleton Function that casts its input to a JSONObject and returns the nested queryResult
 * object, or null when the key is absent or its value is not an object.
 */
package ralneRia.compat;

import java.util.function.Function;

import org.json.JSONObject;

public final class QueryResultExtractor implements Function {
    public static final QueryResultExtractor instance = new QueryResultExtractor();

    @Override
    public final Object apply(Object obj) {
        JSONObject object = (JSONObject) obj;
        return object.has("queryResult") ? object.optJSONObject("queryResult") : null;
    }

    private QueryResultExtractor() {
    }
}
