/*
 * Declares an empty marker interface that types implement as a tag.
 */
package ralneRia.marker

interface MarkerInterface
