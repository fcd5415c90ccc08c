/*
 * Runs one of two small tasks picked by the constructor through kind. Kind 0 ends the memory
 * tracker held by a TrackEndTask's outer service and clears the field so it ends only once. Kind 1
 * recursively deletes a file or directory if it exists.
 */
package ralneRia.lockscreen;

import java.io.File;

import ralneRia.compat.FileUtil;

public final class ThemeTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                LockscreenService.TrackEndTask trackEndTask = (LockscreenService.TrackEndTask) this.target;
                // The null check turns a second run into a no-op once the tracker field has been
                // cleared.
                if (trackEndTask.outer.memoryTracker != null) {
                    trackEndTask.outer.memoryTracker.endTrack();
                    trackEndTask.outer.memoryTracker = null;
                    return;
                }
                return;
            default:
                File file = (File) this.target;
                int state = ThemeCardService.STATE_LOADING;
                if (file.exists()) {
                    FileUtil.deleteRecursively(file);
                    return;
                }
                return;
        }
    }

    public ThemeTaskRunnable(LockscreenService.TrackEndTask trackEndTask) {
        this.kind = 0;
        this.target = trackEndTask;
    }

    public ThemeTaskRunnable(File file) {
        this.kind = 1;
        this.target = file;
    }
}
