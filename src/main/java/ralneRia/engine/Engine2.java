package ralneRia.engine;

import android.content.Context;

import com.renrenix.engine.model.ContentProviderInfo;

import ralneRia.clock.ScriptContext;

public interface Engine2 {
    void setContext(Context context);
    void registerEngine(final ScriptContext scriptContext, final ContentProviderInfo info);
    void unregisterEngine(ScriptContext scriptContext);
    void updateAll();
}
