/*
 * Describes what script-level code gets from its host: Android contexts, data and resource
 * directories, scale, script version, the variable, command and tracking helpers, and
 * content-provider registration. Only the animation manager and the global trigger group have
 * defaults.
 */
package ralneRia.clock;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import com.belnevio.engine.lk_command.BaseCommand;
import com.belnevio.engine.lk_command.TriggerGroup;
import ralneRia.animation.AnimationManager;
import ralneRia.host.WidgetHost;
import ralneRia.element.TriggerListener;
import ralneRia.provider.VariableManager;
import ralneRia.compat.Tracker;

public interface ScriptContext {
    /**
     * The default returns null, so callers must handle a missing animation manager unless the
     * implementer overrides this.
     */
    default AnimationManager getAnimationManager() {
        return null;
    }

    Context getApplicationContext();

    DelayCommandManager getCommandManager();

    Context getContext();

    WidgetHost getControl();

    String getDataDir();

    /**
     * Also null by default, and callers must check for that.
     */
    default TriggerGroup getGlobalTriggerGroup() {
        return null;
    }

    String getResourceDir();

    float getScale();

    float getScriptVersion();

    List<BaseCommand> getSwitchCommands();

    @NonNull
    Tracker getTracker();

    HashMap<String, TriggerListener> getTriggeAbles();

    VariableManager getVariableManager();

    boolean isResume();

    void registerContentProvider(String name, String uri, String[] columns, String where, String sortOrder, String[] whereArgs, String countName, String listName, String[] variableNames, String[] columnNames, String[] variableTypes);
}
