/*
 * Sets up TransitionBase as "Lock2Launcher", going from "LockState" to "LauncherState", and passes
 * the engine and state data through.
 */
package ralneRia.transition

import ralneRia.clock.ThemeEngine

internal class LockToLauncherTransition(
    engineUtil: ThemeEngine,
    stateData: Map<String, Map<String, Map<String, String>>>
) :
    TransitionBase(engineUtil, "Lock2Launcher", "LockState", "LauncherState", stateData) {
}
