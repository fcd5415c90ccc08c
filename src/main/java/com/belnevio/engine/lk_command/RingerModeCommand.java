/*
 * Sets the device ringer mode through AudioManager and mirrors the number into the "ring_mode"
 * variable. setModeConfig selects one of three behaviours: a fixed mode, a toggle over all three
 * modes, or a cycle over a listed subset. execute applies the selection. curMode is read from the
 * system once in the constructor and afterwards only advanced by this class, while refreshState
 * publishes the real system value.
 */
package com.belnevio.engine.lk_command;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;

import ralneRia.clock.ScriptContext;
import ralneRia.util.TextBuilder;

public class RingerModeCommand extends BaseCommand {
    private AudioManager audioManager;
    private boolean cycle;
    private int curMode;
    private ArrayList<Integer> toggleModes = new ArrayList<>();
    private boolean toggle = false;

    public RingerModeCommand(ScriptContext scriptContext) {
        super(scriptContext);
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) scriptContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // The starting point for toggle and cycle is the ringer mode at construction time.
        this.curMode = this.audioManager.getRingerMode();
    }

    /**
     * The numbers match AudioManager's RINGER_MODE_NORMAL (2), RINGER_MODE_VIBRATE (1) and
     * RINGER_MODE_SILENT (0); -1 marks a name that is not a single mode.
     */
    private int parseMode(String name) {
        if ("normal".equals(name)) {
            return 2;
        }
        if ("vibrate".equals(name)) {
            return 1;
        }
        return "silent".equals(name) ? 0 : -1;
    }

    @Override
    public void execute() {
        int i = 0;
        if (this.audioManager != null) {
            if (this.cycle) {
                int current = this.curMode;
                int currentIndex = -1;
                // Linear search for the position of curMode in the configured list.
                while (true) {
                    if (i >= this.toggleModes.size()) {
                        break;
                    }
                    if (current == this.toggleModes.get(i).intValue()) {
                        currentIndex = i;
                        break;
                    }
                    i++;
                }
                // An unknown current mode leaves currentIndex at -1, and (-1+1) % size then selects the
                // first list entry.
                if (currentIndex == -1) {
                    this.engine.getTracker().logWarn("RingMode", "mCurMode is not in mToggleModes");
                }
                ArrayList<Integer> modes = this.toggleModes;
                // Example with list [2,0]: curMode 2 is at index 0, so the next mode is the entry
                // at (0+1)%2=1, which is 0 (silent); the following execute returns to 2.
                this.curMode = modes.get((currentIndex + 1) % modes.size()).intValue();
            } else if (this.toggle) {
                // Steps through every mode in numeric order: 2→0, 0→1, 1→2.
                this.curMode = (this.curMode + 1) % 3;
            }
            this.engine.getTracker().logDebug("RingMode", TextBuilder.begin("runCommand, mCurMode: ").append(this.curMode).toString());
            // In fixed-mode configuration neither flag is set, so the stored mode is written
            // unchanged on every execute.
            this.audioManager.setRingerMode(this.curMode);
            this.engine.getVariableManager().setValue("ring_mode", "" + this.curMode);
        }
    }

    @Override
    protected void refreshState() {
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) this.engine.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            // Publishes the actual system mode, which can differ from curMode if something else
            // changed it.
            this.engine.getVariableManager().setValue("ring_mode", "" + audioManager.getRingerMode());
        }
    }

    public void setModeConfig(String config) {
        int mode = parseMode(config);
        if (mode >= 0) {
            this.curMode = mode;
        } else if ("toggle".equals(config)) {
            this.toggle = true;
        } else {
            // Comma-separated names such as "normal,silent" become [2,0]; unrecognised entries are
            // ignored, and cycle is enabled only if at least one entry parsed.
            for (String entry : config.split(",")) {
                int entryMode = parseMode(entry);
                if (entryMode >= 0) {
                    this.toggleModes.add(Integer.valueOf(entryMode));
                }
            }
            if (this.toggleModes.size() > 0) {
                this.cycle = true;
            }
        }
    }
}
