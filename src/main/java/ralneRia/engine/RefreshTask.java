package ralneRia.engine;

import android.content.Context;

import com.renrenix.engine.model.ContentProviderInfo;

import java.util.List;

class RefreshTask implements Runnable {
    final BaseEngine engine;
    final List<ContentProviderInfo> infos;
    final boolean changed;
    RefreshTask(BaseEngine engine, List<ContentProviderInfo> infos, boolean changed) {
        this.engine = engine;
        this.infos = infos;
        this.changed = changed;
    }
    @Override
    public void run() {
        final Context context = engine.context;
        if (context == null) return;
        engine.onUpdate(context, infos, changed);
    }
}
