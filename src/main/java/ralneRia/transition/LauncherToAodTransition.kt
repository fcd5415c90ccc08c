/*
 * Sets up TransitionBase as "Launcher2Aod", going from "LauncherState" to "AodState", and passes
 * the engine and state data through.
 */
package ralneRia.transition

import ralneRia.clock.ThemeEngine

internal class LauncherToAodTransition(
    engineUtil: ThemeEngine,
    stateData: Map<String, Map<String, Map<String, String>>>
) :
    TransitionBase(engineUtil, "Launcher2Aod", "LauncherState", "AodState", stateData) {
}
