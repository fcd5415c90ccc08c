package ralneRia.engine2;

import android.content.Context;
import android.content.ContextWrapper;

import com.renrenix.engine.enginemanager.EngineManager;

/**
 * Context wrapper that resolves classes through the engine's own class loader.
 */
public class EngineContextWrapper extends ContextWrapper {
    public EngineContextWrapper(Context base) {
        super(base);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Returns the loader that loaded EngineManager rather than the base context's loader, so
        // engine classes resolve.
        return EngineManager.class.getClassLoader();
    }
}
