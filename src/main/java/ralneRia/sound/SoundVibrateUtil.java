package ralneRia.sound;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import ralneRia.engine.FeedbackPlayer;

/**
 * The host's sound and vibration player as VibratorCommand drives it: a vibration pattern, once or
 * repeated, and its cancel. Vibration follows isVibrateEnabled, which the host's feature decides.
 */
public abstract class SoundVibrateUtil extends FeedbackPlayer {
    protected SoundVibrateUtil() {
    }

    private Vibrator getVibrator() {
        if (host == null) {
            return null;
        }
        return (Vibrator) host.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * pattern is {wait, vibrate, wait, vibrate, ...} in ms; loop repeats it from the start until
     * cancel.
     */
    public void vibrate(long[] pattern, boolean loop) {
        if (!isVibrateEnabled()) {
            return;
        }
        Vibrator vibrator = getVibrator();
        if (vibrator == null || pattern == null || pattern.length == 0) {
            return;
        }
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, loop ? 0 : -1));
    }

    public void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
