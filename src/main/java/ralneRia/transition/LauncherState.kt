/*
 * Names a state for StateBase, with stateName "LauncherState", which the transition classes use as
 * an endpoint, and shortName "Launcher".
 */
package ralneRia.transition

import ralneRia.clock.ScriptContext
import ralneRia.command.ExternalCommands

internal class LauncherState(
    mEngineDelegate: ScriptContext,
    mExternalCommands: ExternalCommands
) : StateBase(mEngineDelegate, mExternalCommands) {
    override val stateName: String
        get() = "LauncherState"
    override val shortName: String
        get() = "Launcher"
}
