/*
 * Single-method callback that receives one category string.
 */
package ralneRia.element;

public interface CategoryListener {

    void onCategoryChange(String category);
}
