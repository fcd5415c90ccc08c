/*
 * Names a state for StateBase, with stateName "AodState", which the transition classes use as an
 * endpoint, and shortName "Aod".
 */
package ralneRia.transition

import ralneRia.clock.ScriptContext
import ralneRia.command.ExternalCommands

internal class AodState(
    mEngineDelegate: ScriptContext,
    mExternalCommands: ExternalCommands
) : StateBase(mEngineDelegate, mExternalCommands) {
    override val stateName: String
        get() = "AodState"
    override val shortName: String
        get() = "Aod"
}
