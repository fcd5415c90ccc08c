package ralneRia.feature;

import android.content.Context;
import android.provider.Settings;

import ralneRia.clock.ScriptContext;
import ralneRia.sound.SoundVibrateUtil;

/**
 * Sound and vibration of a lock-screen engine. It follows the system switches: theme sounds play
 * while lock-screen sounds are on, vibration while haptic feedback is on. Subclasses may decide
 * otherwise through isEnabled.
 */
public class BaseFeature extends SoundVibrateUtil {

    public BaseFeature() {
    }

    public void attachEngine(ScriptContext engine) {
        attachHost(engine);
    }

    public void release() {
        detach();
    }

    /** True turns sound and vibration on whatever the system switches say. */
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isSoundEnabled() {
        return isEnabled() || isSystemSwitchOn("lockscreen_sounds_enabled");
    }

    @Override
    public boolean isVibrateEnabled() {
        return isEnabled() || isSystemSwitchOn(Settings.System.HAPTIC_FEEDBACK_ENABLED);
    }

    private boolean isSystemSwitchOn(String name) {
        ScriptContext host = this.host;
        if (host == null) {
            return false;
        }
        Context context = host.getApplicationContext();
        return context != null && Settings.System.getInt(context.getContentResolver(), name, 1) != 0;
    }
}
