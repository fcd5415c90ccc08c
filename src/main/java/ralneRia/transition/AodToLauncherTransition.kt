/*
 * Sets up TransitionBase as "Aod2Launcher", going from "AodState" to "LauncherState", and passes
 * the engine and state data through.
 */
package ralneRia.transition

import ralneRia.clock.ThemeEngine

internal class AodToLauncherTransition(
    engineUtil: ThemeEngine,
    stateData: Map<String, Map<String, Map<String, String>>>
) :
    TransitionBase(engineUtil, "Aod2Launcher", "AodState", "LauncherState", stateData) {
}
