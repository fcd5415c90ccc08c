package ralneRia.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renrenix.engine.model.ContentProviderInfo;
import com.renrenix.engine.model.SingleSettingModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ralneRia.clock.ScriptContext;
import ralneRia.util.TextBuilder;

/**
 * 按 uri 中的 name 参数将引擎分发到对应的 {@link SingleSettingModel}
 */
public abstract class SettingsEngine implements Engine2 {

    protected final Map<String, SingleSettingModel> models = new ConcurrentHashMap<>();
    private Context context;

    protected void reset() {
        models.clear();
        context = null;
    }

    @Override
    public void registerEngine(final ScriptContext scriptContext, final ContentProviderInfo info) {
        if (info.uri == null) return;
        final Uri uri = Uri.parse(info.uri);
        final String name = uri.getQueryParameter("name");
        if (TextUtils.isEmpty(name)) {
            scriptContext.getTracker().logError("SettingsProviderModel", TextBuilder.start("registerEngine name is empty! uri=")
                    .append(info.uri).toString(), null);
            return;
        }
        SingleSettingModel model = models.get(name);
        if (model == null) {
            model = createModel(name);
            models.put(name, model);
        }

        if (model.getContext() == null) {
            model.setContext(context);
        }
        model.registerEngine(scriptContext, info);
    }

    protected abstract SingleSettingModel createModel(String name);

    @Override
    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        if (this.context != context) {
            this.context = context;
        }
    }


    @Override
    public void unregisterEngine(ScriptContext scriptContext) {
        int contextPendingCount = 0;
        for (SingleSettingModel model : models.values()) {
            model.unregisterEngine(scriptContext);
            if (model.isContextPending()) {
                contextPendingCount++;
            }
        }
        if (contextPendingCount == models.size()) {
            reset();
        }
    }

    @Override
    public void updateAll() {}
}
