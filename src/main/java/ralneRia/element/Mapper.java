/*
 * Generic single-method function that maps an input of type T to a result of type R.
 */
package ralneRia.element;

public interface Mapper<T, R> {

    R apply(T input);
}
