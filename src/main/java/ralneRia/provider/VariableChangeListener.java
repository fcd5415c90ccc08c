/*
 * Callback receiving a variable's name and new value after each change.
 */
package ralneRia.provider;

public interface VariableChangeListener {
    void onVariableChange(String name, String _new);
}
