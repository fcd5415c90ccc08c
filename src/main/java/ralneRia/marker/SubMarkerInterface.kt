/*
 * Declares a marker interface extending MarkerInterface with no members of its own.
 */
package ralneRia.marker

interface SubMarkerInterface : MarkerInterface
