/*
 * A trigger built from a Trigger element holds commands and animations and runs them when
 * dispatched, usually after an incoming action matches its own. parseTrigger reads the attributes,
 * then feeds each child tag to parseChildElement, which makes an animation or, through
 * createChild, a command. dispatch notifies the target element, forwards to the global trigger
 * group, runs the commands if the condition holds, and starts the animations. getDuration reports
 * the longest animation, also asking other global triggers that accept the target.
 */
package com.belnevio.engine.lk_command;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.trigger.TriggerAction;
import ralneRia.animation.PropertyAnimation;
import ralneRia.animation.TargetAnimation;
import ralneRia.animation.ValueAnimation;
import ralneRia.clock.ScriptContext;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.element.TriggerListener;
import ralneRia.provider.Variable;
import ralneRia.compat.StatisticsUtils;
import ralneRia.util.TextBuilder;

public class Trigger {
	private final List<PropertyAnimation> animations = new ArrayList<PropertyAnimation>();
	private String action;
	/**
	 * Non-null only when action contains a comma; matching then uses this list instead of action.
	 */
	private List<String> actions;
	/**
	 * Set while getDuration walks the global group, so a cycle of triggers targeting each other
	 * stops instead of recursing without end.
	 */
	private boolean computingDuration;
	protected String target;
	protected String property;
	protected String value;
	protected String condition;
	protected final ArrayList<BaseCommand> commands;
	protected TriggerListener triggerable;
	protected Variable host;
	protected final ScriptContext engine;

	public Trigger(ScriptContext engine, String action) {
		this.engine = engine;
		this.action = action;
		this.commands = new ArrayList<BaseCommand>();
		parseActions();
	}

	private void parseActions(){
		// For example, "open, close" becomes ["open", "close"]. An action with no comma, or a null
		// action, leaves actions null.
		if(action!=null && action.contains(",")){
			actions = Arrays.stream(action.split(",")).map(String::trim).collect(Collectors.toList());
		}
	}

	public void addAnimation(PropertyAnimation animation) {
		animations.add(animation);
	}

	public String getAction() {
		return action;
	}

	public ArrayList<BaseCommand> getCommands() {
		return commands;
	}

	/**
	 * Starts from the longest total duration among this trigger's own animations; for example, 300
	 * and 500 give 500. With a target, each other trigger in the global group that accepts the
	 * target is asked too, and the larger value wins. If trigger A reaches B and B reaches A
	 * again, A's flag is already set, so A returns only its own animations and the recursion ends.
	 */
	public long getDuration() {
		long duration = 0;
		for (PropertyAnimation animation : animations) {
			duration = Math.max(duration, animation.getTotalDuration());
		}
		if (target != null && !computingDuration) {
			TriggerGroup group = engine.getGlobalTriggerGroup();
			if (group != null) {
				List<TriggerAction> triggers = group.getTriggers();
				if (triggers != null) {
					computingDuration = true;
					try {
					for (Trigger trigger : triggers) {
						if (trigger == this) {
							continue;
						}
						if (trigger.accepts(target)) {
							duration = Math.max(duration, trigger.getDuration());
						}
					}
					} finally {
						// Reset in finally so an exception from another trigger does not leave
						// this trigger unable to consult the group again.
						computingDuration = false;
					}
				}
			}
		}
		return duration;
	}

	public boolean accepts(String action) {
		return matches(action, false);
	}

	/**
	 * A null action always gives false. With a comma list, case-sensitive matching uses contains,
	 * while ignoreCase scans the list; for example, list ["open", "close"] with "Close" and
	 * ignoreCase true gives true. Without a list, the single action is compared, and a null own
	 * action gives false.
	 */
	public boolean matches(String action, boolean ignoreCase) {
		boolean result = false;
		if (action == null) {
			return false;
		}
		if(actions!=null){
			if (ignoreCase) {
				for (String p : actions) {
					if (action.equalsIgnoreCase(p)) {
						result = true;
						break;
					}
				}
			}else{
				result = actions.contains(action);
			}
		}else if (this.action != null) {
			if (ignoreCase) {
				result = action.equalsIgnoreCase(this.action);
			} else {
				result = action.equals(this.action);
			}
		}
		// Only successful matches are logged, keeping logs quiet for the many triggers that do not
		// match.
		if(result){
			engine.getTracker().logDebug("Trigger", "isAccept result="+result+" ignoreCase="+ignoreCase+" targetAction="+action+" mAction="+this.action+ " mActions="+actions);
		}
		return result;
	}

	public void trigger() {
		dispatch(null);
	}

	/**
	 * The steps run in a fixed order: notify the target, check the condition, forward to the
	 * group, run commands, then start animations. A null params is allowed; trigger() passes null.
	 */
	public void dispatch(Bundle params) {
		if (target != null || action != null || params != null) {
			engine.getTracker().logDebug("Trigger", TextBuilder.of("onTrigger mTarget=").append(target).append(" action=").append(action).append(" params=").append(params).toString());
		}

		if (target != null) {
			// The listener is looked up again on every dispatch and kept in the field. The
			// property attribute chooses the visibility or animation callback and passes value;
			// any other property notifies nothing.
			triggerable = (TriggerListener) engine.getTriggeAbles().get(target);
			if (triggerable != null) {
				if ("visibility".equals(property)) {
					triggerable.onVisibilityTrigge(value);
				}
				if ("animation".equals(property)) {
					triggerable.onAnimationTrigge(value);
				}
			}
		}
		// An empty condition always passes. Otherwise the expression must evaluate above zero; a
		// result of 0 or below skips the group forwarding and every command, but the animations
		// below still start.
		if (TextUtils.isEmpty(condition) || ExpressionValue.evaluate(engine.getVariableManager(), condition, 0.0) > 0) {
			if (target != null) {
				TriggerGroup group = engine.getGlobalTriggerGroup();
				if (group != null) {
					group.onTrigger(target, params);
				}
			}
			// Only the first IntentCommand in the list is kept; it alone decides below whether
			// unlock commands are skipped.
			IntentCommand intentCommand = null;
			Iterator<BaseCommand> iterator = commands.iterator();
			while (iterator.hasNext()) {
				BaseCommand command = iterator.next();
				if (command instanceof IntentCommand) {
					intentCommand = (IntentCommand) command;
					break;
				}
			}
			// Commands run in parse order.
			for (BaseCommand command : commands) {
				boolean isExe = true;
				if (command instanceof VariableCommand) {
					if (this.host != null && this.host.expression != null) {
						HashSet<String> ref = this.host.expression.referencedNames;
						if (ref == null || ref.isEmpty()) {
							isExe = true;
						} else {
							VariableCommand variableCommand = (VariableCommand) command;
							// The command is skipped, with a warning, only when all of these hold:
							// the host expression references the command's variable, the command
							// has a condition, the engine is not resumed, and that condition is
							// nonzero. If any one fails, the command runs.
							if (!this.host.expression.referencedNames.contains(variableCommand.variableName) || variableCommand.conditionExpr == null || engine.isResume() || variableCommand.conditionExpr.floatValue() == 0.0f) {
								isExe = true;
							} else {
								isExe = false;
								engine.getTracker().logWarn("Trigger", "should not exe cmd recursive");
							}
						}
					}
				}
				// Unlock commands are skipped when the trigger also carries a camera intent
				if (isExe && (intentCommand == null || !intentCommand.isDreamEditionCameraIntent() || !(command instanceof ExternCommand) || !((ExternCommand) command).isUnlockCommand())) {
					command.execute();
				}
			}
		}

		// Animations start after the commands whatever the condition gave, each receiving the same
		// params.
		if (!animations.isEmpty()) {
			for (PropertyAnimation animation : animations) {
				animation.start(params);
			}
		}

	}

	/**
	 * Tag names match case-insensitively, and an element whose parse fails is dropped. A command
	 * that has a non-empty tag or name is also registered with the engine's command manager, in
	 * addition to this trigger's list.
	 */
	public void parseChildElement(XmlPullParser parser, String name) {
		if ("ValueAnimation".equalsIgnoreCase(name)) {
			ValueAnimation valueAnimation = new ValueAnimation(engine);
			if (valueAnimation.parse(parser)) {
				animations.add(valueAnimation);
			}
		} else if ("PropertyAnimation".equalsIgnoreCase(name)) {
			TargetAnimation targetAnimation = new TargetAnimation(engine);
			if (targetAnimation.parse(parser)) {
				animations.add(targetAnimation);
			}
		} else {
			BaseCommand command = createChild(parser, name);
			if (command != null && command.parseElementSafely(parser, name)) {
				commands.add(command);
				if (!TextUtils.isEmpty(command.tag) || !TextUtils.isEmpty(command.name)) {
					engine.getCommandManager().addCommand(command);
				}
			}
		}
	}

	public boolean parseTrigger(XmlPullParser parser, String endTag) {
		try {
			int type;
			// An action given to the constructor wins over the XML attribute. parseActions runs
			// again here because action was only just set.
			if (action == null) {
				action = parser.getAttributeValue(null, "action");
				parseActions();
			}
			engine.getTracker().logDebug("Trigger", "parseElement action="+action+" actions="+actions);
			this.target = parser.getAttributeValue(null, "target");
			this.property = parser.getAttributeValue(null, "property");
			this.value = parser.getAttributeValue(null, "value");
			this.condition = parser.getAttributeValue(null, "condition");
			// Returns true, after onParseEnd, only at the matching end tag. Reaching the document
			// end or an exception returns false.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				switch (type) {
					case XmlPullParser.START_TAG:
						// Every start tag inside the trigger, nested or not, is offered to
						// parseChildElement; tags that create nothing are ignored.
						parseChildElement(parser, parser.getName());
						break;
					case XmlPullParser.END_TAG:
						if (endTag == null || !endTag.equalsIgnoreCase(parser.getName())) {
							break;
						}
						onParseEnd();
						return true;
					default:
				}
			}
		} catch (Throwable e) {
			// The stack trace is printed and a parse-failed event carrying endTag is sent;
			// children parsed before the failure stay in the lists.
			e.printStackTrace();
			StatisticsUtils.sendParseFailedEvent(engine.getTracker(), endTag, e);
		}
		return false;
	}

	/**
	 * Unknown tags give null and are skipped. CancelDelayCommand is built as a ConditionalCommand.
	 * The commands that act on the device (intent, sound, vibration, host commands, full screen)
	 * need the theme engine and are built only under one.
	 */
	protected BaseCommand createChild(XmlPullParser parser, String name) {
		if ("Command".equalsIgnoreCase(name)) {
			return new BaseCommand(engine);
		}
		if ("VariableCommand".equalsIgnoreCase(name)) {
			return new VariableCommand(engine);
		}
		if ("CancelDelayCommand".equalsIgnoreCase(name)) {
			return new ConditionalCommand(engine);
		}
		if ("ProviderCommand".equalsIgnoreCase(name)) {
			return new ProviderCommand(engine);
		}
		if ("EventLogCommand".equalsIgnoreCase(name)) {
			return new EventLogCommand(engine);
		}
		if (engine instanceof ThemeEngine) {
			ThemeEngine themeEngine = (ThemeEngine) engine;
			if ("IntentCommand".equalsIgnoreCase(name)) {
				return new IntentCommand(themeEngine);
			}
			if ("SoundCommand".equalsIgnoreCase(name)) {
				return new SoundCommand(themeEngine);
			}
			// Both spellings build the same vibrator command.
			if ("VibratorCommand".equalsIgnoreCase(name) || "VibrateCommand".equalsIgnoreCase(name)) {
				return new VibratorCommand(themeEngine);
			}
			if ("ExternCommand".equalsIgnoreCase(name)) {
				return new ExternCommand(themeEngine);
			}
			if ("FullScreenCommand".equalsIgnoreCase(name)) {
				return new FullScreenCommand(themeEngine);
			}
		}
		return null;
	}

	/**
	 * Hook for subclasses, called just before parseTrigger returns true and never on failure.
	 */
	protected void onParseEnd() {
	}

	/**
	 * dispatch reads the host's expression to decide whether VariableCommands may run.
	 */
	public void setHost(Variable var) {
		this.host = var;
	}
}
