package ralneRia.engine2;

import android.content.Context;

import ralneRia.host.WidgetHost;
import ralneRia.clock.ThemeEngine;

/**
 * Factory that creates a ThemeEngine for a context and widget host.
 */
public interface ComponentFactory {
    /**
     * The default implementation passes both arguments unchanged into a new engine.
     */
    ThemeEngine create(Context context, WidgetHost host);
}
