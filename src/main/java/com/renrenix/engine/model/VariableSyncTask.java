/*
 * Runs through MultipleExecutor after a watched variable changes: it stores the new value in the
 * watcher's slot of the shared selection-args array, then re-queries that info.
 */
package com.renrenix.engine.model;

class VariableSyncTask implements Runnable {
    final VariableWatcher watcher;
    final String newValue;

    VariableSyncTask(VariableWatcher watcher, String newValue) {
        this.watcher = watcher;
        this.newValue = newValue;
    }

    @Override
    public void run() {
        VariableWatcher watcher = this.watcher;
        watcher.values[watcher.index] = this.newValue;
        watcher.model.queryAndUpdate(watcher.info);
    }
}
