/*
 * Names a state for StateBase, with stateName "LockState", which the transition classes use as an
 * endpoint, and shortName "Lock".
 */
package ralneRia.transition

import ralneRia.clock.ScriptContext
import ralneRia.command.ExternalCommands

internal class LockState(
    mEngineDelegate: ScriptContext,
    mExternalCommands: ExternalCommands
) : StateBase(mEngineDelegate, mExternalCommands) {
    override val stateName: String
        get() = "LockState"
    override val shortName: String
        get() = "Lock"
}
