package ralneRia.host;

import ralneRia.clock.SoundManager;

/**
 * The host's sound and vibration player (WidgetHost.getSoundVibrateUtil): plays a theme sound,
 * stops the sounds, vibrates once.
 */
public interface SoundVibrator {
    void playSound(SoundManager.SoundOptions options, SoundManager.SoundListener listener);

    void stopSound();

    void vibrate3(long duration);
}
