package ralneRia.trigger;

import com.belnevio.engine.lk_command.Trigger;

import ralneRia.clock.ThemeEngine;

/**
 * A Trigger of a theme element: its action is read from the tag's "action" attribute when it is
 * parsed.
 */
public class TriggerAction extends Trigger {
    public TriggerAction(ThemeEngine engine) {
        super(engine, null);
    }
}
