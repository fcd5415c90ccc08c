package ralneRia.widget;

import android.view.View;

import ralneRia.clock.ThemeEngine;
import ralneRia.host.WidgetManager;

/**
 * A widget the host builds for a Widget element (WidgetHost.createWidgetManager): its view and
 * the lifecycle the element passes on, and the engine that runs it.
 */
public interface WidgetController extends WidgetManager {
    View createView();

    void onResume();

    void onPause();

    void onDestroy();

    ThemeEngine getEngine();
}
