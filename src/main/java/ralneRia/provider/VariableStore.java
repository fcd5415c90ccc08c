/*
 * Key/value persistence backing variables, with clear and destroy hooks.
 */
package ralneRia.provider;

public interface VariableStore {
    void put(String key, String value);

    String get(String key, String defaultValue);

    void onDestroy();

    void clear();
}
