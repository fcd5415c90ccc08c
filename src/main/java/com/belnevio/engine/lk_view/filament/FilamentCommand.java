/*
 * Runs a set of 3D-scene actions against every FilamentView whose name matches the command's
 * target. parseAttributes reads the command's attributes and then turns its child elements into
 * actions. ModelAction, IndirectLightAction, AnimationAction and MaterialAction each become a
 * separate object, while all EntityAction elements merge into one shared object. execute checks
 * the optional condition, then either runs at once or posts the shared runCommand to the main
 * handler with a delay. postCommand removes any delayed run that is still pending.
 */
package com.belnevio.engine.lk_view.filament;

import android.text.TextUtils;

import com.google.android.filament.utils.Float3;
import com.belnevio.engine.lk_command.BaseCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;

/**
 * 执行 FilamentAction 的指令
 *
 */
public class FilamentCommand extends BaseCommand {
	/**
	 * Shared engine state: variables for expressions, the list of live Filament views, logging,
	 * and the destroyed flag.
	 */
	private final ThemeEngine engineUtil;
	private String target;
	private String condition;
	private String delayExpression;
	private List<FilamentAction> actions;
	private EntityAction entityAction;

	/**
	 * A single instance is posted on delayed runs, so postCommand can remove exactly this pending
	 * run by identity.
	 */
	private final Runnable runCommand = new Runnable() {
		@Override
		public void run() {
			// A delayed run may fire after the engine is torn down, so it does nothing once
			// destroyed is set.
			if (engineUtil.destroyed) {
				return;
			}
			runCommandInternal();
		}
	};

	public FilamentCommand(ThemeEngine engineUtil) {
		super(engineUtil);
		this.engineUtil = engineUtil;
	}

	/**
	 * Every view whose name equals target is handled, not just the first. TextUtils.equals counts
	 * two nulls as equal, so a missing target matches views with no name. For each match, list
	 * actions run in parse order and the merged entity action runs last.
	 */
	private void runCommandInternal() {
		engineUtil.logInfo("FilamentCommand", "runCommandInternal target=" + target);
		List<FilamentView> filamentViewList = engineUtil.filamentViews;
		if (filamentViewList == null || filamentViewList.isEmpty()) {
			engineUtil.logError("FilamentCommand", "runCommandInternal failed! filamentViewList is empty!");
			return;
		}
		for (FilamentView filamentView : filamentViewList) {
			if (TextUtils.equals(target, filamentView.getName())) {
				List<FilamentAction> localActions = actions;
				if (localActions != null) {
					for (FilamentAction action : localActions) {
						action.apply(filamentView);
					}
				}
				EntityAction localEntityAction = entityAction;
				if (localEntityAction != null) {
					localEntityAction.apply(filamentView);
				}
			}
		}
	}

	@Override
	public void postCommand() {
		// Cancels only a run posted by execute with a positive delay; an immediate run has already
		// finished.
		MultipleExecutor.removeFromMainHandler(runCommand);
	}

	@Override
	protected boolean parseAttributes(XmlPullParser parser, String endTag) throws Throwable {
		tag = parser.getAttributeValue(null, "tag");
		target = parser.getAttributeValue(null, "target");
		condition = parser.getAttributeValue(null, "condition");
		delayExpression = parser.getAttributeValue(null, "delay");

		// Reads until this command's own end tag (returns true) or the end of the document
		// (returns false). Child end tags such as ModelAction do not match endTag, so the loop
		// passes over them.
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			switch (type) {
				case XmlPullParser.START_TAG: {
					final String tagName = parser.getName();
					FilamentAction action = null;
					if ("ModelAction".equals(tagName)) {
						action = new ModelAction(engineUtil);
					} else if ("IndirectLightAction".equals(tagName)) {
						action = new IndirectLightAction(engineUtil);
					} else if ("AnimationAction".equals(tagName)) {
						action = new AnimationAction(engineUtil);
					} else if ("MaterialAction".equals(tagName)) {
						action = new MaterialAction(engineUtil);
					} else if ("EntityAction".equals(tagName)) {
						if(entityAction == null){
							entityAction = new EntityAction();
						}
						entityAction.parse(parser, tagName);
						// Skips the list-add step below, since the entity action is kept apart and
						// applied after the list.
						continue;
					}

					// Unknown tags leave action null and are ignored, and actions whose parse
					// returns false are dropped.
					if (action != null && action.parse(parser, tagName)) {
						if (actions == null) {
							actions = new ArrayList<>();
						}
						actions.add(action);
					}
				}
				break;
				case XmlPullParser.END_TAG:
					if (endTag != null && endTag.equalsIgnoreCase(parser.getName())) {
						return true;
					}
					break;
			}
		}
		return false;
	}

	@Override
	public void execute() {
		boolean canExecute = true;
		if (condition != null) {
			// A missing condition always allows the command. Otherwise the expression must be
			// above zero, with 1 passed as the fallback value.
			canExecute = ExpressionValue.evaluateNumber(engineUtil.variableManager, condition, 1).doubleValue() > 0;
		}
		if (!canExecute) {
			return;
		}
		int delay = 0;
		if (delayExpression != null) {
			delay = ExpressionValue.evaluateNumber(engineUtil.variableManager, delayExpression, 0).intValue();
		}

		// A delay of zero or less, or a missing one, runs the actions at once on the calling
		// thread.
		if (delay > 0) {
			MultipleExecutor.postToMainDelayedOrRun(runCommand, delay);
		} else {
			runCommandInternal();
		}
	}

	public interface FilamentAction {
		boolean parse(XmlPullParser parser, String endTag) throws Throwable;

		void apply(FilamentView filamentView);
	}

	public static class ModelAction implements FilamentAction {
		private final ThemeEngine engineUtil;
		private String path;
		private String type;
		private String textureDir;
		private String unitCubeTransform;

		private Float3 transform;
		/**
		 * Caches the last evaluated unitCubeTransform text, so the string is split and parsed
		 * again only when the expression result changes.
		 */
		private String lastTransform;//上一次的transform参数

		public ModelAction(ThemeEngine engineUtil) {
			this.engineUtil = engineUtil;
		}

		@Override
		public boolean parse(XmlPullParser parser, String endTag) throws Throwable {
			path = parser.getAttributeValue(null, "path");
			type = parser.getAttributeValue(null, "type");
			textureDir = parser.getAttributeValue(null, "textureDir");
			unitCubeTransform = parser.getAttributeValue(null, "unitCubeTransform");
			// A model action is kept only if it has a path attribute.
			return path != null;
		}

		@Override
		public void apply(FilamentView filamentView) {
			String pathStr = StringExpression.evaluate(engineUtil.variableManager, path);
			// If the path expression evaluates to empty at apply time, nothing is loaded.
			if (TextUtils.isEmpty(pathStr)) {
				return;
			}
			String textureDirStr = StringExpression.evaluate(engineUtil.variableManager, textureDir);
			if (unitCubeTransform != null) {
				String newTransform = StringExpression.evaluate(engineUtil.variableManager, unitCubeTransform);
				if (!TextUtils.equals(newTransform, lastTransform)) {
					lastTransform = newTransform;
					// An empty result clears the scale. For example, "1, 2, 3" splits into three
					// parts that are trimmed and give Float3(1, 2, 3).
					if (TextUtils.isEmpty(newTransform)) {
						transform = null;
					} else {
						try {
							String[] scales = newTransform.split(",");
							engineUtil.logInfo("ModelAction", "doAction transform=" + Arrays.toString(scales));
							if (scales != null) {
								// With any count other than three, transform keeps whatever value
								// it held before.
								if (scales.length == 3) {
									transform = new Float3(Float.parseFloat(scales[0].trim()),
											Float.parseFloat(scales[1].trim()), Float.parseFloat(scales[2].trim()));
								}
							}
						} catch (Exception e) {
							// A number that cannot be parsed clears the transform, and the model
							// then loads with a null transform.
							transform = null;
						}
					}
				}
			}
			filamentView.loadModel(pathStr, type, textureDirStr, transform);
		}
	}

	public static class IndirectLightAction implements FilamentAction {
		private final ThemeEngine engineUtil;
		private String path;
		private String intensity;

		public IndirectLightAction(ThemeEngine engineUtil) {
			this.engineUtil = engineUtil;
		}

		@Override
		public boolean parse(XmlPullParser parser, String endTag) throws Throwable {
			path = parser.getAttributeValue(null, "path");
			intensity = parser.getAttributeValue(null, "intensity");
			return path != null;
		}

		@Override
		public void apply(FilamentView filamentView) {
			String pathStr = StringExpression.evaluate(engineUtil.variableManager, path);
			// 30000 is passed to evaluateNumber as the fallback intensity.
			float intensityV = ExpressionValue.evaluateNumber(engineUtil.variableManager, intensity, 30000).floatValue();
			filamentView.loadIndirectLight(pathStr, intensityV);
		}
	}

	public static class AnimationAction implements FilamentAction {
		private final ThemeEngine engineUtil;
		private String animationName;
		private String animationIndex;
		private String loop, playCount;

		public AnimationAction(ThemeEngine engineUtil) {
			this.engineUtil = engineUtil;
		}

		@Override
		public boolean parse(XmlPullParser parser, String endTag) throws Throwable {
			animationName = parser.getAttributeValue(null, "animationName");
			animationIndex = parser.getAttributeValue(null, "animationIndex");
			loop = parser.getAttributeValue(null, "loop");
			playCount = parser.getAttributeValue(null, "playCount");
			// Needs at least one of animationName or animationIndex to be kept.
			return animationName != null || animationIndex != null;
		}

		@Override
		public void apply(FilamentView filamentView) {
			// Looping defaults to on and playCount to 1 when those attributes are absent.
			boolean loopAnimation = true;
			if (loop != null) {
				loopAnimation = ExpressionValue.evaluateNumber(engineUtil.variableManager, loop, 1) > 0;
			}
			int playCountInt = 1;
			if (playCount != null) {
				playCountInt = ExpressionValue.evaluateNumber(engineUtil.variableManager, playCount, 1).intValue();
			}
			// A name wins over an index when both are given.
			if (animationName != null) {
				// index -1: the animation is selected by name
				filamentView.playAnimation(-1, StringExpression.evaluate(engineUtil.variableManager, animationName),
						loopAnimation, playCountInt);
			} else if (animationIndex != null) {
				// The index expression falls back to 0.
				filamentView.playAnimation(
						ExpressionValue.evaluateNumber(engineUtil.variableManager, animationIndex, 0).intValue(), null,
						loopAnimation, playCountInt);
			} else if (loop != null) {
				filamentView.setLoop(loopAnimation);
			}
		}
	}

	public static class MaterialAction implements FilamentAction {
		private final ThemeEngine engineUtil;

		private String name, texture, emissive;

		public MaterialAction(ThemeEngine engineUtil) {
			this.engineUtil = engineUtil;
		}

		@Override
		public boolean parse(XmlPullParser parser, String endTag) throws Throwable {
			name = parser.getAttributeValue(null, "name");
			texture = parser.getAttributeValue(null, "texture");
			emissive = parser.getAttributeValue(null, "emissive");
			// Kept when either name or texture is present.
			return name != null || texture != null;
		}

		@Override
		public void apply(FilamentView filamentView) {
			String nameStr = StringExpression.evaluate(engineUtil.variableManager, name);
			String textureStr = StringExpression.evaluate(engineUtil.variableManager, texture);
			// Emissive is false when the attribute is absent. Otherwise its expression must be
			// above zero.
			boolean emissiveBool = emissive != null
					&& ExpressionValue.evaluateNumber(engineUtil.variableManager, emissive, 0) > 0;
			filamentView.setMaterialTexture(nameStr, textureStr, emissiveBool);
		}
	}

	public static class EntityAction implements FilamentAction {
		/**
		 * Entity name to texture expression. A later element with the same name overwrites the
		 * earlier texture.
		 */
		private Map<String, String> entityTextures;
		@Override
		public boolean parse(XmlPullParser parser, String endTag) throws Throwable {
			String entity = parser.getAttributeValue(null, "name");
			String texture = parser.getAttributeValue(null, "texture");
			// An element missing either attribute adds nothing, yet parse still returns true.
			if(entity != null && texture != null){
				if(entityTextures == null){
					entityTextures = new HashMap<>();
				}
				entityTextures.put(entity, texture);
			}
			return true;
		}

		@Override
		public void apply(FilamentView filamentView) {
			// Does nothing when no complete name/texture pair was parsed.
			if(entityTextures != null){
				filamentView.setEntityTexture(entityTextures);
			}
		}
	}
}
