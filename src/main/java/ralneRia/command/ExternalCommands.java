package ralneRia.command;

import com.belnevio.engine.lk_command.Trigger;
import com.belnevio.engine.lk_command.TriggerCommandHost;

import ralneRia.clock.ScriptContext;

/**
 * The engine's host-command triggers: the ExternalCommands block of a theme and the triggers that
 * the states and transitions add. The host fires them by action name (onExternalCommand), e.g.
 * "LockState" or "Lock2Aod".
 */
public class ExternalCommands extends TriggerCommandHost {

    public ExternalCommands(ScriptContext engine) {
        super(engine);
    }

    /**
     * A fresh trigger whose action is read from its tag.
     */
    @Override
    protected Trigger getTrigger() {
        return new Trigger(mEngineDelegate, null);
    }
}
