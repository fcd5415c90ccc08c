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

/**
 * Background job that reads the config JSON file and sets each ConfigVariable from its column.
 */
class ConfigParseTask implements Runnable {
    final ConfigInput configInput;

    ConfigParseTask(ConfigInput var1) {
        this.configInput = var1;
    }

    @Override
    public void run() {
        if (this.configInput.path == null) {
            this.configInput.host.logInfo("Input", "parseConfigData mPath is null!");
            StatisticsUtils.sendNoResourceEvent(this.configInput.host.getTracker(), "config path is null!");
        } else {
            // path is appended as is, with no separator added between it and resourceDir.
            String var1 = this.configInput.host.resourceDir + this.configInput.path;
            if (!FileChecker.exists(var1)) {
                this.configInput.host.logInfo("Input", "parseConfigData config file is not exists! path=" + var1);
                StatisticsUtils.sendNoResourceEvent(this.configInput.host.getTracker(), "config file is not exists! path=" + var1);
            } else {
                try {
                    try (BufferedReader var2 = new BufferedReader(new FileReader(var1))) {
                        StringBuilder var3;
                        String var4;
                        // Lines are joined with no newline between them. This is harmless for JSON
                        // whose line breaks are only whitespace.
                        for (var3 = new StringBuilder(); (var4 = var2.readLine()) != null; var3.append(var4)) {
                        }

                        // Requires a tracker. The NullPointerException is caught below like any
                        // parse failure.
                        Objects.requireNonNull(this.configInput.host.getTracker());
                        if (Logger2.debugEnabled) {
                            this.configInput.host.logDebug("Input", "parseConfigData content=" + var3);
                        }

                        // Malformed JSON throws here, so nothing is applied and variables keep the
                        // defaults set during XML parsing.
                        JSONObject var6 = new JSONObject(var3.toString());
                        // Values are applied on the main thread; the column falls back to the default value
                        MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
                            @Override
                            public void run() {
                                // var6 is fully built before posting. The reader is closed by
                                // then, and the runnable needs only the parsed object.
                                for (ConfigInput.ConfigVariable variable : configInput.variables) {
                                    String text = var6.optString(variable.column);
                                    if (!TextUtils.isEmpty(text)) {
                                        variable.setValue(text);
                                    } else if (variable.value != null) {
                                        variable.setValue(variable.value);
                                    }
                                }

                            }
                        }, 0L);
                    }

                } catch (Exception var7) {
                    this.configInput.host.logInfo("Input", "parseConfigData failed! e=" + var7);
                    StatisticsUtils.sendJavaExceptionEvent(this.configInput.host.getTracker(), "config parse failed!", var7, (String) null);
                }
            }
        }
    }
}
