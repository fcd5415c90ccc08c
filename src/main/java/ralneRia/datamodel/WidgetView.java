/*
 * Card engine manager for one widget. It builds its component factory from the WidgetInfo,
 * switches the engine into widget mode and loads its view from the config's XML and resource
 * paths. The resumed flag makes onResume and onPause idempotent, so the superclass only ever sees
 * alternating resume and pause calls.
 */
package ralneRia.datamodel;

import android.view.View;

import com.renrenix.engine.enginemanager.EngineContext;
import ralneRia.card.CardEngineManagerImpl;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.widget.WidgetController;
import ralneRia.widget2.WidgetInfo;

public class WidgetView extends CardEngineManagerImpl implements WidgetController {
    /**
     * True between an onResume and the next onPause or onDestroy; repeated calls in the same state
     * are ignored.
     */
    public boolean resumed = false;
    private final WidgetInfo config;

    public WidgetView(EngineContext engineContext, WidgetInfo widgetInfo) {
        super(engineContext, new DefaultComponentFactory(widgetInfo, widgetInfo.createParams()));
        this.config = widgetInfo;
        // Runs after super has built the engine, so the engine exists when widget mode is set.
        getEngine().config.setWidgetMode(true);
    }

    public View createView() {
        return loadView(this.config.xmlPath, this.config.resPath);
    }

    @Override
    public void onDestroy() {
        // Reset first so a destroyed view reads as paused and a later onPause does nothing.
        this.resumed = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.resumed) {
            this.resumed = false;
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (!this.resumed) {
            this.resumed = true;
            super.onResume();
        }
    }
}
