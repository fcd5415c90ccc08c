/*
 * Sets up TransitionBase as "Aod2Lock", going from "AodState" to "LockState", and passes the
 * engine and state data through.
 */
package ralneRia.transition

import ralneRia.clock.ThemeEngine

internal class AodToLockTransition(
    engineUtil: ThemeEngine,
    stateData: Map<String, Map<String, Map<String, String>>>
) :
    TransitionBase(engineUtil, "Aod2Lock", "AodState", "LockState", stateData) {
}
