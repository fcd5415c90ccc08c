package ralneRia.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Trigger actions a theme can listen to for host events. Host event n (1-based) of
 * onPowerDisplayEvent or onKeyguardEvent runs entry n-1 of its list.
 */
public final class EngineEvents {

    /** 1 screen off, 2 screen turning on, 3 screen on, 4 AOD shown. */
    public static final List<String> POWER_DISPLAY_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "screen_off", "screen_turning_on", "screen_on", "aod_on"));

    /** 1 and 2 unlock (going away, done), 3 the keyguard shown again. */
    public static final List<String> KEYGUARD_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "keyguard_going_away", "keyguard_done", "keyguard_shown"));

    /** The UI states and their transitions, which also switch on state handling. */
    public static final List<String> EXTRA_COMMANDS = Collections.unmodifiableList(Arrays.asList(
            "AodState", "LockState", "LauncherState",
            "Aod2Lock", "Aod2Launcher", "Lock2Aod", "Lock2Launcher", "Launcher2Aod", "Launcher2Lock"));

    private EngineEvents() {
    }
}
