package com.oplus.aodimpl;

import com.renrenix.engine.model.ProviderRegistry;

import ralneRia.clock.ScriptContext;
import ralneRia.lockscreen.PictorialEngineManager;

/**
 * The content-provider binders of an AOD layout (VariableBinders in layout.xml): the engine's
 * provider registry, created by AodEngineDelegate on the first binder, refreshed on the host's
 * resume message and destroyed with the layout. It binds each content URI to the data model that
 * answers it, as the lock screen's PictorialEngineManager does.
 */
public class AodContentProviderModelManager extends ProviderRegistry {

    public AodContentProviderModelManager(ScriptContext engine) {
        super(engine);
        PictorialEngineManager.addDataModels(this, engine.getApplicationContext());
    }
}
