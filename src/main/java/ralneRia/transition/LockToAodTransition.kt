/*
 * Sets up TransitionBase as "Lock2Aod", going from "LockState" to "AodState", and passes the
 * engine and state data through.
 */
package ralneRia.transition

import ralneRia.clock.ThemeEngine

internal class LockToAodTransition(
    engineUtil: ThemeEngine,
    stateData: Map<String, Map<String, Map<String, String>>>
) :
    TransitionBase(engineUtil, "Lock2Aod", "LockState", "AodState", stateData) {
}
