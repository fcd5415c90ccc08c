package ralneRia.engine;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrenix.engine.model.ContentProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ralneRia.clock.ScriptContext;
import ralneRia.expression.ExpressionValue;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.util.TextBuilder;

public abstract class BaseEngine implements Engine2 {
    protected final List<ContentProviderInfo> engines = new ArrayList<>();
    private boolean contextPending = true;
    volatile Context context;

    @Nullable
    public Context getContext() {
        return context;
    }

    public boolean isContextPending() {
        return contextPending;
    }

    protected void reset() {
        context = null;
        contextPending = true;
    }

    protected void notifyEngines(@NonNull List<ContentProviderInfo> engines,
                                 boolean isVariableChanged) {
        final Context context = this.context;
        if (context == null) {
            return;
        }
        MultipleExecutor.postOnWorkerHandler(new RefreshTask(this, engines, isVariableChanged));
    }

    public void refreshEngines(boolean isVariableChanged) {
        final Context context = this.context;
        if (context == null || engines.isEmpty()) return;

        final List<ContentProviderInfo> engines = new ArrayList<>(this.engines);
        if (this.context != null)
            MultipleExecutor.postOnWorkerHandler(new RefreshTask(this, engines, isVariableChanged));
    }

    @Override
    public void registerEngine(final ScriptContext scriptContext, final ContentProviderInfo info) {
        engines.add(info);
        if (Logger2.debugEnabled) {
            scriptContext.getTracker()
                    .logVerbose(getClass().getSimpleName(), TextBuilder.start("registerEngine info=")
                            .append(info.uri).append(" condition=").append(info.condition).toString());
        }

        if (!TextUtils.isEmpty(info.condition)) {
            info.conditionExp = new ExpressionValue(scriptContext, null, info.condition
                    , 1f, null, false);
            info.conditionExp.addListener(new ExpressionValue.ExpressionListener() {
                @Override
                public void onExpressionChange(String expression, float value) {
                    if (Logger2.debugEnabled) {
                        scriptContext.getTracker().logVerbose(BaseEngine.this.getClass().getSimpleName()
                                , TextBuilder.start("onExpressionChange condition=")
                                        .append(info.condition)
                                        .append(" value=").append(value).toString());
                    }
                    notifyEngines(Collections.singletonList(info), true);
                }
            });
        } else {
            notifyEngines(Collections.singletonList(info), false);
        }
    }

    @Override
    public void setContext(Context context) {
        if (context == null) return;
        if (this.context != context) {
            this.context = context;
            contextPending = false;
            onContextSet(context);
        }
    }

    protected void onContextSet(Context context) {
    }

    @Override
    public void unregisterEngine(ScriptContext scriptContext) {
        if (!engines.isEmpty()) {
            Iterator<ContentProviderInfo> iterator = engines.iterator();
            while (iterator.hasNext()) {
                final ContentProviderInfo info = iterator.next();
                if (info.engine == null || info.engine == scriptContext) {
                    if (info.conditionExp != null) {
                        info.conditionExp.release();
                        info.conditionExp = null;
                    }
                    iterator.remove();
                }
            }
        }
        if (engines.isEmpty()) {
            reset();
        }
    }

    @Override
    public void updateAll() {
        refreshEngines(true);
    }

    protected abstract void onUpdate(@NonNull Context context,
                                     @NonNull List<ContentProviderInfo> engines,
                                     boolean changed);
}
