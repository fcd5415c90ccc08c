/*
 * Collects delayed commands in a list and, on request, runs postCommand on each one whose tag or
 * name matches. The list is created on the first addCommand, so both cancel methods do nothing
 * before then.
 */
package ralneRia.clock;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.belnevio.engine.lk_command.BaseCommand;
import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;

public class DelayCommandManager {
    private List<BaseCommand> commands;
    private final Tracker tracker;

    public DelayCommandManager(Tracker logger) {
        this.tracker = logger;
    }

    public void addCommand(BaseCommand command) {
        if (this.commands == null) {
            // Duplicates are kept, so a command added twice gets postCommand twice for each
            // matching cancel.
            this.commands = new ArrayList();
        }
        this.commands.add(command);
    }

    public void cancelCommand(String tag) {
        if (this.commands == null) {
            return;
        }
        this.tracker.logDebug("DelayCommandManager", "cancelCommand target=" + tag);
        // Every match gets postCommand, not just the first. Matched commands stay in the list, and
        // TextUtils.equals lets a null tag match commands whose tag is null.
        for (BaseCommand cmd : this.commands) {
            if (TextUtils.equals(tag, cmd.getTag())) {
                cmd.postCommand();
            }
        }
    }

    public void cancelCommandByName(BaseCommand command) {
        if (this.commands != null) {
            // getName is called on the argument for the log line, so the argument must not be
            // null.
            this.tracker.logDebug("DelayCommandManager", TextBuilder.create("cancelCommandByName name=").append(command.getName()).toString());
            for (BaseCommand cmd : this.commands) {
                if (TextUtils.equals(command.getName(), cmd.getName())) {
                    cmd.postCommand();
                }
            }
        }
    }
}
