/*
 * Listens for changes to one engine variable named in a "#" part of a where expression. While its
 * info is still registered, it schedules a VariableSyncTask that refreshes that info's query with
 * the new value.
 */
package com.renrenix.engine.model;

import ralneRia.provider.VariableChangeListener;
import ralneRia.compat.MultipleExecutor;

class VariableWatcher implements VariableChangeListener {
    final BaseContentProviderModel model;
    final String variable;
    final ContentProviderInfo info;
    final String[] values;
    final int index;

    VariableWatcher(BaseContentProviderModel model, String variable, ContentProviderInfo info, String[] values, int index) {
        this.model = model;
        this.variable = variable;
        this.info = info;
        this.values = values;
        this.index = index;
    }

    @Override
    public void onVariableChange(String name, String value) {
        // Changes to other variables are ignored, and once unregisterEngine removes the info, late
        // callbacks do nothing.
        if (this.variable.equals(name) && this.model.modelEngines.containsKey(this.info)) {
            MultipleExecutor.execute(new VariableSyncTask(this, value));
        }
    }
}
