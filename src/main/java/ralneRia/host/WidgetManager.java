/*
 * Marker interface with no members.
 */
package ralneRia.host;

public interface WidgetManager {}
