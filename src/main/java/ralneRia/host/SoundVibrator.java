package ralneRia.host;

/**
 * Marker interface with no methods. WidgetHost.getSoundVibrateUtil returns it.
 */
public interface SoundVibrator {}
