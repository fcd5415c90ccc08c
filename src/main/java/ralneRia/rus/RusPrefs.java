/*
 * Thin helpers over a named private SharedPreferences file reached through the application
 * context. Writes use apply(), so the change is visible in memory at once and is written to disk
 * asynchronously.
 */
package ralneRia.rus;

import android.content.Context;

import java.util.Set;

public class RusPrefs {
    /**
     * Callers should not modify the returned set, since it may be the instance held by
     * SharedPreferences.
     */
    public static Set<String> getStringSet2(Context context, String prefFileName, String key, Set<String> defValues) {
        // Returns defValues when the key is absent.
        return context.getApplicationContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getStringSet(key, defValues);
    }

    public static void putStringSet2(Context context, String prefFileName, String key, Set<String> values) {
        context.getApplicationContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putStringSet(key, values).apply();
    }

    public static void putInt2(Context context, String prefFileName, String key, int value) {
        context.getApplicationContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
