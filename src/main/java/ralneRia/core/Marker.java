package ralneRia.core;

/**
 * Marker interface.
 */
public interface Marker {
}
