/*
 * Empty interface that declares no methods and no constants.
 */
package ralneRia.element;

public interface Tag {

}
