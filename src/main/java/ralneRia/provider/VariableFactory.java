/*
 * Lets the manager build custom Variable subclasses for new names.
 */
package ralneRia.provider;

public interface VariableFactory {
    Variable create(VariableManager manager, String name);
}
