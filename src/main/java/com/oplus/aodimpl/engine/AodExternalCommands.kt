/*
 * Supplies the command host with a Trigger built on its engine delegate and no second argument.
 */
package com.oplus.aodimpl.engine

import com.belnevio.engine.lk_command.Trigger
import com.belnevio.engine.lk_command.TriggerCommandHost

class AodExternalCommands(engineDelegate: AodEngineDelegate) : TriggerCommandHost(engineDelegate) {
    override fun getTrigger(): Trigger {
        return Trigger(mEngineDelegate, null)
    }
}
