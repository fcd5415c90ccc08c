/*
 * Persists variable values in a ValueSharedPreferences file, opened lazily under the host's data
 * directory and named after that path's hash code. put and get open the store on first use, catch
 * and log every exception, and return the default when a read fails. onDestroy releases the file,
 * and the next put or get opens it again; clear does nothing.
 */
package ralneRia.provider;

import ralneRia.clock.ScriptContext;
import ralneRia.clock.ValueSharedPreferences;
import ralneRia.compat.Tracker;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class VariableStoreImpl implements VariableStore {
    /**
     * Volatile, so the double-checked initialisation in getStore publishes a fully built instance
     * to other threads.
     */
    private volatile ValueSharedPreferences store;
    private final ScriptContext host;

    public VariableStoreImpl(ScriptContext host) {
        this.host = host;
    }

    private ValueSharedPreferences getStore() {
        if (this.store == null) {
            synchronized (this) {
                if (this.store == null) {
                    String uri = this.host.getDataDir();
                    // The preferences name is the decimal hash code of the data directory path.
                    this.store = new ValueSharedPreferences(uri, uri.hashCode() + "");
                }
            }
        }

        return this.store;
    }

    @Override
    public void put(String key, String value) {
        try {
            ValueSharedPreferences preferences = this.getStore();
            ValueSharedPreferences.EditorImpl editor = (ValueSharedPreferences.EditorImpl) preferences.edit();
            // apply is used on the editor returned by edit, which is cast to EditorImpl; failures
            // are logged, not thrown.
            editor.putString(key, value).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            Tracker tracker = this.host.getTracker();
            ErrorLog.logError(ex, TextBuilder.start("setValue failed! key=", key, " value=", value, " e="),
                    "Engine", "VariableStoreImpl");
        }

    }

    @Override
    public String get(String key, String defaultValue) {
        String result = defaultValue;

        try {
            ValueSharedPreferences preferences = this.getStore();
            // Any exception leaves the default value as the result.
            result = preferences.getString(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            Tracker tracker = this.host.getTracker();
            ErrorLog.logError(ex, TextBuilder.start("getValue failed! key=", key, " defaultValue=", defaultValue,
                    " e="), "Engine", "VariableStoreImpl");
        }

        return result;
    }

    @Override
    public void clear() {
    }

    @Override
    public void onDestroy() {
        if (this.store != null) {
            this.store.release();
            // Nulling the field lets getStore reopen the file if it is used again.
            this.store = null;
        }

    }
}
