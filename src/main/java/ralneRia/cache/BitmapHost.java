/*
 * Marker interface with no methods, implemented by ThemeBitmapManager.
 */
package ralneRia.cache;

public interface BitmapHost {
}
