/*
 * Callback pair reporting a changed index and a selected index.
 */
package ralneRia.host;

public interface IndexListener {
    void onIndexChanged(int index);

    void onIndexSelected(int index);
}
