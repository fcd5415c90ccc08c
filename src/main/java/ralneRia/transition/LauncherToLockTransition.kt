/*
 * Sets up TransitionBase as "Launcher2Lock", going from "LauncherState" to "LockState", and passes
 * the engine and state data through.
 */
package ralneRia.transition

import ralneRia.clock.ThemeEngine

internal class LauncherToLockTransition(
    engineUtil: ThemeEngine,
    stateData: Map<String, Map<String, Map<String, String>>>
) :
    TransitionBase(engineUtil, "Launcher2Lock", "LauncherState", "LockState", stateData) {
}
