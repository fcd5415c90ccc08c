/*
 * Builds a ThemeEngine for each context and host, handing every engine the Tracker and ViewArgs
 * fixed when the factory was constructed.
 */
package ralneRia.engine2;

import android.content.Context;

import ralneRia.host.WidgetHost;
import ralneRia.clock.ViewArgs;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.Tracker;

public class DefaultComponentFactory implements ComponentFactory {
    private final Tracker config;
    private final ViewArgs defaults;

    public DefaultComponentFactory(Tracker config) {
        // The default ViewArgs hold two zeros, two nulls and the tracker's flag, read once here
        // rather than per engine.
        this(config, new ViewArgs(0, 0, null, null, config.getFlag()));
    }

    public DefaultComponentFactory(Tracker config, ViewArgs defaults) {
        this.config = config;
        this.defaults = defaults;
    }

    @Override
    public ThemeEngine create(Context context, WidgetHost host) {
        // Engines from one factory share the same config and defaults references.
        return new ThemeEngine(context, host, config, defaults);
    }
}
