/*
 * Controller callback that forwards every list update to the static ThemeEngine.updateList for
 * this engine.
 */
package ralneRia.clock;

import androidx.annotation.NonNull;

import java.util.List;

import ralneRia.compat.Controller;

class ListUpdateListener implements Controller.Callback {

    final ThemeEngine engine;

    ListUpdateListener(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onUpdate(@NonNull List<Controller.Item> list) {
        ThemeEngine.updateList(this.engine, list);
    }
}
