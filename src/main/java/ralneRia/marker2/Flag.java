/*
 * Declares an interface with no members, so implementing it adds only a type.
 */
package ralneRia.marker2;

public interface Flag {
}
