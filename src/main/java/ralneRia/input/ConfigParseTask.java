/*
 * Runnable that loads the config file for a ConfigInput, submitted by ConfigInput.onParseEnd
 * through MultipleExecutor. It builds the file path from the engine's resource dir and the input's
 * path, and reports a missing path or file through a log line and a statistics event. Otherwise it
 * reads the whole file, parses it as one JSON object, and posts a runnable that sets every
 * declared variable from its column. Read or parse errors are logged and reported, and the
 * variables keep their parse-time defaults.
 */
package ralneRia.input;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Objects;

import org.json.JSONObject;

import ralneRia.animation.FileChecker;
import ralneRia.compat.Logger2;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.StatisticsUtils;

class ConfigParseTask implements Runnable {
    /**
     * The input whose path, variables and host the task reads; it is not changed except through
     * variable values.
     */
    final ConfigInput configInput;

    ConfigParseTask(ConfigInput configInput) {
        this.configInput = configInput;
    }

    @Override
    public void run() {
        if (this.configInput.path == null) {
            this.configInput.host.logInfo("Input", "parseConfigData mPath is null!");
            StatisticsUtils.sendNoResourceEvent(this.configInput.host.getTracker(), "config path is null!");
        } else {
            // Resource dir "/t/" and path "cfg.json" give "/t/cfg.json"; nothing inserts a
            // separator.
            String configPath = this.configInput.host.resourceDir + this.configInput.path;
            if (!FileChecker.exists(configPath)) {
                this.configInput.host.logInfo("Input", "parseConfigData config file is not exists! path=" + configPath);
                StatisticsUtils.sendNoResourceEvent(this.configInput.host.getTracker(), "config file is not exists! path=" + configPath);
            } else {
                try {
                    try (BufferedReader reader = new BufferedReader(new FileReader(configPath))) {
                        StringBuilder content;
                        String line;
                        // Lines are joined with their line breaks dropped, and JSON treats those
                        // breaks as whitespace.
                        for (content = new StringBuilder(); (line = reader.readLine()) != null; content.append(line)) {
                        }

                        // Throws NullPointerException when the engine has no tracker; the catch
                        // below reports it like a read failure.
                        Objects.requireNonNull(this.configInput.host.getTracker());
                        if (Logger2.debugEnabled) {
                            this.configInput.host.logDebug("Input", "parseConfigData content=" + content);
                        }

                        // A file that is not a single JSON object throws JSONException here, and
                        // no variable is touched.
                        JSONObject json = new JSONObject(content.toString());
                        // Values are applied on the main thread; the column falls back to the default value
                        MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                            @Override
                            public void run() {
                                // json is fully built before posting. The reader is closed by
                                // then, and the runnable needs only the parsed object.
                                for (ConfigInput.ConfigVariable variable : configInput.variables) {
                                    // optString gives "" for a missing column, which falls through
                                    // to the default.
                                    String text = json.optString(variable.column);
                                    if (!TextUtils.isEmpty(text)) {
                                        variable.setValue(text);
                                    } else if (variable.value != null) {
                                        variable.setValue(variable.value);
                                    }
                                }

                            }
                        }, 0L);
                    }

                } catch (Exception e) {
                    this.configInput.host.logInfo("Input", "parseConfigData failed! e=" + e);
                    StatisticsUtils.sendJavaExceptionEvent(this.configInput.host.getTracker(), "config parse failed!", e, null);
                }
            }
        }
    }
}
