package com.oplus.aodimpl;

import com.renrenix.engine.model.ProviderRegistry;

import ralneRia.clock.ScriptContext;

/**
 * The content-provider binders of an AOD layout (VariableBinders in layout.xml): the engine's
 * provider registry, created by AodEngineDelegate on the first binder, refreshed on the host's
 * resume message and destroyed with the layout.
 */
public class AodContentProviderModelManager extends ProviderRegistry {

    public AodContentProviderModelManager(ScriptContext engine) {
        super(engine);
    }
}
