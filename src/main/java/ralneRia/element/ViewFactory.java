/*
 * Builds a View by name from a ThemeEngine, with prepare, pause and resume hooks.
 */
package ralneRia.element;

import android.view.View;

import ralneRia.clock.ThemeEngine;

public interface ViewFactory {

    View createView(String name, ThemeEngine engine);

    void onPause();

    void onResume();

    void prepare();
}
