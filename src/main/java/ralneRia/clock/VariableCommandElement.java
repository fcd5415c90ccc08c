/*
 * A Variable that can also own VariableAnimation and Trigger children parsed from its XML. When
 * its value changes, the triggers run unless the trigger view is hidden; for numeric variables
 * they run only when the change reaches threshold. Animations are registered with the engine's
 * animation manager, then started or stopped through onAnimationTrigge. If any animation was
 * parsed, the element is published in namedElements under its name.
 */
package ralneRia.clock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.belnevio.engine.lk_command.BaseCommand;
import com.belnevio.engine.lk_command.VariableCommand;
import com.belnevio.engine.lk_view.GroupElement;
import ralneRia.animation.Ticker;
import ralneRia.animation.VariableAnimation;
import ralneRia.expression.ExpressionValue;
import ralneRia.element.TriggerListener;
import ralneRia.provider.Variable;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;
import ralneRia.compat.StatisticsUtils;
import ralneRia.trigger.TriggerAction;

public class VariableCommandElement extends Variable implements TriggerListener {
    private ArrayList<Ticker> animations;
    private ArrayList<TriggerAction> triggers;
    private GroupElement triggerView;
    /**
     * Minimum numeric change that fires the triggers. With the default of 0 every numeric update
     * fires, even one to an equal value, since the absolute difference is always >= 0.
     */
    public float threshold;
    private final ThemeEngine screen;

    public VariableCommandElement(ThemeEngine screen, String name) {
        super(screen.variableManager, name);
        this.screen = screen;
    }

    @Override // ralneRia.provider.Variable
    protected void notifyListeners(String oldValue, String newValue) {
        super.notifyListeners(oldValue, newValue);
        if (this.triggers == null) {
            return;
        }
        GroupElement groupElement = this.triggerView;
        boolean triggerViewHidden = false;
        // Triggers are muted only while the trigger view's visibility is exactly 0.
        if (groupElement != null && groupElement.getVisibility() == 0.0f) {
            triggerViewHidden = true;
        }
        if (triggerViewHidden) {
            return;
        }
        try {
            // numeric values only fire the triggers once they change by at least the threshold
            boolean checkChange = true;
            if (isNumberType()) {
                // For example, with threshold 0.5 a change from "1.0" to "1.4" (0.4) does not
                // fire, while "1.0" to "1.6" (0.6) does. If either value is null, a numeric
                // variable never fires.
                boolean bothValuesSet = oldValue != null && newValue != null;
                checkChange = bothValuesSet && Math.abs(Float.parseFloat(oldValue) - Float.parseFloat(newValue)) >= this.threshold;
            }
            if (checkChange) {
                Iterator<TriggerAction> it = this.triggers.iterator();
                while (it.hasNext()) {
                    TriggerAction trigger = it.next();
                    // Each trigger runs in list order. An exception, including a
                    // NumberFormatException from a non-numeric value above, skips the rest and is
                    // printed below.
                    trigger.trigger();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // ralneRia.provider.Variable
    protected void parseChild(XmlPullParser parser) {
        if ("VariableAnimation".equalsIgnoreCase(parser.getName())) {
            Ticker animation = new VariableAnimation(this.screen, this);
            // The animation is registered and kept only if its parse succeeds.
            if (animation.parse(this.screen, parser)) {
                this.screen.getAnimationManager().register(animation);
                if (this.animations == null) {
                    this.animations = new ArrayList<>();
                }
                this.animations.add(animation);
                return;
            }
            return;
        }
        if ("Trigger".equalsIgnoreCase(parser.getName())) {
            TriggerAction triggerAction = new TriggerAction(this.screen);
            triggerAction.setHost(this);
            if (triggerAction.parseTrigger(parser, "Trigger")) {
                if (this.triggers == null) {
                    this.triggers = new ArrayList<>();
                }
                this.triggers.add(triggerAction);
                List<BaseCommand> commands = triggerAction.getCommands();
                Iterator<BaseCommand> it = commands.iterator();
                while (it.hasNext()) {
                    BaseCommand command = it.next();
                    if (command instanceof VariableCommand) {
                        // Only when threshold is positive and an expression exists: a
                        // VariableCommand that sets a variable this expression depends on is
                        // reported as a recursive-trigger theme error. The trigger is still kept.
                        if (this.threshold > 0.0f) {
                            ExpressionValue expression = this.expression;
                            if (expression != null) {
                                HashSet<String> activeVariables = expression.activeVariables;
                                VariableCommand variableCommand = (VariableCommand) command;
                                if (activeVariables.contains(variableCommand.variableName)) {
                                    ThemeError error = new ThemeError(ErrorType.SCRIPT, ErrorLevel.NORMAL);
                                    error.setMessage("variableCmd_recursive_trigger");
                                    error.setDetail("variableCommand " + variableCommand.variableName + " triggered recursively");
                                    StatisticsUtils.sendThemeErrEvent(this.screen.getTracker(), error);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override // ralneRia.provider.Variable
    public boolean parseXml(XmlPullParser parser) {
        String tmp = parser.getAttributeValue(null, "threshold");
        if (tmp != null) {
            try {
                // An unparsable threshold is printed and ignored, leaving the previous value. It
                // is read before super.parseXml, so any child parsing during that call already
                // sees it.
                this.threshold = Float.parseFloat(tmp);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        boolean result = super.parseXml(parser);
        if (result) {
            ArrayList<Ticker> animations = this.animations;
            if (animations != null && !animations.isEmpty()) {
                // The element is published by name only when it owns at least one animation.
                this.screen.namedElements.put(this.name, this);
            }
        }
        return result;
    }

    @Override // ralneRia.provider.Variable
    public void reset() {
        super.reset();
        ArrayList<Ticker> animations = this.animations;
        if (animations != null) {
            // After the list is emptied, play and stop no longer reach the animations that were
            // parsed before.
            animations.clear();
        }
    }

    @Override // ralneRia.element.TriggerListener
    public void onAnimationTrigge(String action) {
        if (this.animations == null) {
            return;
        }
        // Any action other than "play" or "stop" is ignored, and a null action throws
        // NullPointerException. Both loops hold this element's lock while starting or stopping.
        if (action.equals("play")) {
            synchronized (this) {
                for (Ticker animation : this.animations) {
                    animation.start();
                }
            }
        } else if (action.equals("stop")) {
            synchronized (this) {
                for (Ticker animation : this.animations) {
                    animation.stop();
                }
            }
        }
    }

    public void setTriggerView(GroupElement triggerView) {
        this.triggerView = triggerView;
    }

    @Override // ralneRia.element.TriggerListener
    public void onClickableTrigge(String action) {
    }

    @Override // ralneRia.element.TriggerListener
    public void onVisibilityTrigge(String action) {
    }
}
