/*
 * Receives load results for a key and scale, and reports visibility.
 */
package ralneRia.cache;

interface ImageListener {
    float getVisibility();

    void onBitmapLoaded(String key, float scale, boolean success);
}
