package ralneRia.engine;

import android.content.Context;
import android.os.Vibrator;

import java.io.File;

import ralneRia.host.SoundVibrator;
import ralneRia.clock.ScriptContext;
import ralneRia.clock.SoundManager;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.compat.StatisticsUtils;
import ralneRia.util.TextBuilder;

public class FeedbackPlayer implements SoundVibrator {
    protected ScriptContext host;
    private SoundManager player;

    protected FeedbackPlayer() {
    }

    public void detach() {
        if (host == null) return;
        if (player != null) {
            player.release();
            player = null;
        }
        host = null;
    }

    @Override
    public void playSound(final SoundManager.SoundOptions options,
                          final SoundManager.SoundListener listener) {
        final ScriptContext host = this.host;
        if (host == null) return;
        host.getTracker().logDebug(getClass().getSimpleName(),
                "playSound options=" + options + " isEnableSound=" + isSoundEnabled());
        if (!isSoundEnabled()) {
            return;
        }

        if (!new File(options.path).exists()) {
            final ThemeError errInfo = new ThemeError(
                    ErrorType.NO_RESOURCE, ErrorLevel.WARNING);
            errInfo.setMessage("sound_not_found");
            errInfo.setDetail("sound file not exists, path: " + options.path);
            errInfo.setTitle("2");
            StatisticsUtils.sendThemeErrEvent(host.getTracker(), errInfo);
            host.getTracker().logWarn(getClass().getSimpleName(),
                    TextBuilder.start("playSound,path(").append(options.path).append(") is not exist").toString());
            return;
        }

        if (!host.isResume() && options.loop) {
            final ThemeError errInfo = new ThemeError(
                    ErrorType.SCRIPT, ErrorLevel.NORMAL);
            errInfo.setMessage("run_command_after_pause");
            errInfo.setDetail("loop play after pause! path: "
                    + options.path.replace(host.getResourceDir(), ""));
            StatisticsUtils.sendThemeErrEvent(host.getTracker(), errInfo);
        }

        SoundManager player = this.player;
        if (player == null && (this.host != null)) {
            player = this.player = new SoundManager(this.host);
        }
        if (player == null) return;
        player.playSound(options, listener);
    }

    public boolean isSoundEnabled() {
        throw null;
    }

    public void attachHost(ScriptContext host) {
        if (this.host != null) return;
        this.host = host;
    }

    @Override
    public void stopSound() {
        if (player != null) player.pauseAll();
    }

    @Override
    public void vibrate3(long duration) {
        if (!isVibrateEnabled()) return;
        try {
            ((Vibrator) host.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(duration);
        } catch (Exception ignored) {
        }
    }

    public boolean isVibrateEnabled() {
        throw null;
    }
}
