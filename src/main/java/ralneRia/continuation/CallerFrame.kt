/*
 * Declares a frame that can point to the frame that called it, or to null when there is none.
 */
package ralneRia.continuation

interface CallerFrame {
    public val callerFrame: CallerFrame?
}
