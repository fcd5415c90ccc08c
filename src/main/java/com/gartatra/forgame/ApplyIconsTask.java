/*
 * Applies LoadIconsTask's result on the main looper: an empty bitmap list only reveals the
 * favorites hint, and any other list is added as tiles to the strip that task loaded.
 */
package com.gartatra.forgame;

import android.view.View;

import java.util.List;

class ApplyIconsTask implements Runnable {
    final LoadIconsTask task;
    final List bitmaps;

    ApplyIconsTask(LoadIconsTask task, List bitmaps) {
        this.task = task;
        this.bitmaps = bitmaps;
    }

    @Override
    public void run() {
        try {
            if (bitmaps.isEmpty()) {
                if (task.favorite) {
                    task.panel.emptyHint.setVisibility(View.VISIBLE);
                }
            } else {
                task.panel.addItems(bitmaps, task.favorite, task.size);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
