package ralneRia.card;

import com.renrenix.engine.enginemanager.EngineContext;
import com.renrenix.engine.enginemanager.EngineManager;

import ralneRia.cache.ThemeBitmapManager;
import ralneRia.element.Marker;
import ralneRia.engine2.ComponentFactory;

/**
 * Engine manager of theme cards, live wallpapers and their child dialogs: it brings its own bitmap
 * manager and opens full-screen sub-cards through a FullscreenDialogManager.
 */
public class CardEngineManagerImpl extends EngineManager {
    private FullscreenDialogManager mDialogManager;

    public CardEngineManagerImpl(EngineContext context, ComponentFactory factory) {
        super(context, factory);
        setEngineBitmapManager(new ThemeBitmapManager(getEngine()));
    }

    /** Created on first use; one dialog manager per engine manager. */
    @Override
    public Marker getDialogManager() {
        if (mDialogManager == null) {
            mDialogManager = new FullscreenDialogManager(this);
        }
        return mDialogManager;
    }
}
