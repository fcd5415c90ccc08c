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

/**
 * A variable that also owns VariableAnimations and Triggers. Its triggers fire when its value
 * changes.
 */
public class VariableCommandElement extends Variable implements TriggerListener {
    private ArrayList<Ticker> animations;
    private ArrayList<TriggerAction> triggers;
    private GroupElement triggerView;
    public float threshold;
    private final ThemeEngine screen;

    public VariableCommandElement(ThemeEngine screen, String name) {
        super(screen.variableManager, name);
        this.screen = screen;
    }

    @Override // ralneRia.provider.Variable
    protected void notifyListeners(String oldValue, String newValue) {
        super.notifyListeners(oldValue, newValue);
        boolean noTriggers = this.triggers == null;
        if (noTriggers) {
            return;
        }
        GroupElement groupElement = this.triggerView;
        boolean triggerViewHidden = false;
        // Triggers are skipped while the trigger view's visibility is exactly 0.
        if (groupElement != null && groupElement.getVisibility() == 0.0f) {
            triggerViewHidden = true;
        }
        if (triggerViewHidden) {
            return;
        }
        try {
            boolean numberType = isNumberType();
            // numeric values only fire the triggers once they change by at least the threshold
            boolean checkChange = true;
            if (numberType) {
                boolean bothValuesSet = oldValue != null && newValue != null;
                // With threshold 0.5, a change from 1.0 to 1.3 fires nothing and 1.0 to 1.6 fires.
                // A null old or new value never fires. With the default threshold of 0 every
                // numeric change fires.
                checkChange = bothValuesSet && Math.abs(Float.parseFloat(oldValue) - Float.parseFloat(newValue)) >= this.threshold;
            }
            if (checkChange) {
                Iterator<TriggerAction> it = this.triggers.iterator();
                while (it.hasNext()) {
                    TriggerAction trigger = it.next();
                    trigger.trigger();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // ralneRia.provider.Variable
    protected void parseChild(XmlPullParser parser) {
        boolean isAnimation = "VariableAnimation".equalsIgnoreCase(parser.getName());
        if (isAnimation) {
            Ticker animation = new VariableAnimation(this.screen, this);
            boolean parse = animation.parse(this.screen, parser);
            if (parse) {
                // The animation is registered with the screen's manager before being kept locally
                // for play and stop.
                this.screen.getAnimationManager().register(animation);
                boolean noAnimations = this.animations == null;
                if (noAnimations) {
                    this.animations = new ArrayList<>();
                }
                this.animations.add(animation);
                return;
            }
            return;
        }
        boolean isTrigger = "Trigger".equalsIgnoreCase(parser.getName());
        if (isTrigger) {
            TriggerAction triggerAction = new TriggerAction(this.screen);
            triggerAction.setHost(this);
            boolean parseTrigger = triggerAction.parseTrigger(parser, "Trigger");
            if (parseTrigger) {
                boolean noTriggers = this.triggers == null;
                if (noTriggers) {
                    this.triggers = new ArrayList<>();
                }
                this.triggers.add(triggerAction);
                List<BaseCommand> commands = triggerAction.getCommands();
                Iterator<BaseCommand> it = commands.iterator();
                while (it.hasNext()) {
                    BaseCommand command = it.next();
                    boolean isVariableCommand = command instanceof VariableCommand;
                    // A VariableCommand that sets a variable this expression depends on, with a
                    // positive threshold, is only reported as a theme error. The trigger is still
                    // kept.
                    if (isVariableCommand) {
                        float threshold = this.threshold;
                        boolean hasThreshold = threshold > 0.0f;
                        if (hasThreshold) {
                            ExpressionValue expression = this.expression;
                            boolean hasExpression = expression != null;
                            if (hasExpression) {
                                HashSet<String> hashSet = expression.activeVariables;
                                VariableCommand commandCast = (VariableCommand) command;
                                boolean contains = hashSet.contains(commandCast.variableName);
                                if (contains) {
                                    ThemeError error = new ThemeError(ErrorType.SCRIPT, ErrorLevel.NORMAL);
                                    error.setMessage("variableCmd_recursive_trigger");
                                    error.setDetail("variableCommand " + commandCast.variableName + " triggered recursively");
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
        // threshold is read before super.parseXml. An unparsable value keeps the previous
        // threshold, 0 by default.
        String tmp = parser.getAttributeValue(null, "threshold");
        boolean tmpTrack = tmp != null;
        if (tmpTrack) {
            try {
                this.threshold = Float.parseFloat(tmp);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        boolean result = super.parseXml(parser);
        if (result) {
            ArrayList<Ticker> animations = this.animations;
            boolean noAnimations = animations == null || animations.isEmpty();
            if (!noAnimations) {
                // The variable is registered as triggerable by name only when it owns at least one
                // animation.
                this.screen.namedElements.put(this.name, this);
            }
        }
        return result;
    }

    @Override // ralneRia.provider.Variable
    public void reset() {
        // Only the local list is cleared; the animations stay registered with the animation
        // manager.
        super.reset();
        ArrayList<Ticker> arrayList = this.animations;
        if (arrayList != null) {
            arrayList.clear();
        }
    }

    @Override // ralneRia.element.TriggerListener
    public void onAnimationTrigge(String action) {
        if (this.animations == null) {
            return;
        }
        // Actions other than "play" and "stop" are ignored.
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
