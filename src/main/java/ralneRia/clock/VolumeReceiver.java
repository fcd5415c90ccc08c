/*
 * Writes volume changes from the volume-changed broadcast into the engine variables volume_type,
 * volume_level and, when the level moved, volume_level_old. When the PhoneProperty check passes,
 * only stream type 3 is handled and both levels are divided by ten. Any error is swallowed.
 */
package ralneRia.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ralneRia.compat.PhoneProperty;

class VolumeReceiver extends BroadcastReceiver {

    final ThemeEngine engine;

    VolumeReceiver(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Throwable from reading the intent or setting variables is caught and dropped, so
        // onReceive never throws.
        try {
            if (intent != null && "android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                // A missing stream-type extra yields -1, which is stored as "-1" unless the
                // PhoneProperty check discards the event.
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                // on these systems only the music stream is tracked
                if (PhoneProperty.isColorOs14OrAbove() && streamType != 3) {
                    return;
                }
                int newLevel = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                int oldLevel = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0);
                // these systems report volume levels scaled by ten
                if (PhoneProperty.isColorOs14OrAbove()) {
                    // Integer division truncates, so a reported 75 becomes 7 and 70 becomes 7 as
                    // well.
                    newLevel /= 10;
                    oldLevel /= 10;
                }
                this.engine.logInfo("EngineUtil",
                        "registerVolumeReceiver updateVolume newLevel=" + newLevel + " oldLevel=" + oldLevel);
                this.engine.variableManager.setValue("volume_type", "" + streamType);
                this.engine.variableManager.setValue("volume_level", "" + newLevel);
                // volume_level_old is written only on a real change, so an unchanged level leaves
                // the earlier old value in place.
                if (oldLevel != newLevel) {
                    this.engine.variableManager.setValue("volume_level_old", "" + oldLevel);
                }
            }
        } catch (Throwable e) {
        }
    }
}
