/*
 * Hosts a scripted widget that the engine host builds from a script file, adds its view as a
 * child, clips drawing to rounded corners and forwards pause and resume. loadScript builds a
 * WidgetInfo, creates a manager, then on the main handler destroys any previous widget, installs
 * the new one and matches its resume state to the engine. resumeTask and pauseTask are posted on
 * the main handler and cancel each other, and the resumed flag makes each of them a no-op when
 * repeated. Alpha and aggregated-visibility changes feed the same pair of tasks.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;


import java.io.File;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.widget2.WidgetInfo;
import ralneRia.expression.ExpressionValue;
import ralneRia.element.Animatable;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;
import ralneRia.compat.StatisticsUtils;
import ralneRia.provider.VariableChangeListener;
import ralneRia.provider.VariableManager;
import ralneRia.widget.WidgetController;
import ralneRia.host.WidgetManager;

public class WidgetElementView extends ElementView implements Animatable {
	private WidgetManager widget;
	private final Path clipPath = new Path();
	/**
	 * Resumes only while a widget exists, the view is visible and alpha is above 0. The resumed
	 * flag blocks a second resume.
	 */
	private final Runnable resumeTask = new Runnable() {
		@Override
		public void run() {
			if (resumed) return;
			if (widget != null && getVisibility() == View.VISIBLE && getAlpha() > 0.0F) {
				((WidgetController) widget).onResume();
				resumed = true;
			}
		}
	};
	private final Runnable pauseTask = new Runnable() {
		@Override
		public void run() {
			if (!resumed) return;
			if (widget != null) {
				((WidgetController) widget).onPause();
				resumed = false;
			}
		}
	};
	/**
	 * 0 disables clipping in onDraw; parseElement passes 45 as the default.
	 */
	private float cornerRadius = 0.0F;
	/**
	 * Set when the radius changes, so the clip path is rebuilt on the next draw.
	 */
	private boolean pathDirty = true;
	private String scriptPath = null;
	private boolean resumed = false;
	/**
	 * Non-null while a visibility re-check is queued, so a burst of callbacks posts only one.
	 */
	private Runnable visibilityTask = null;

	public WidgetElementView(ThemeEngine engine) {
		super(engine);
	}
	
	/**
	 * Forwards later changes of key from source into target as persistent values. The initial
	 * value is defValue or, when that is null, whatever target has persisted.
	 */
	private void bindThemeVariable(VariableManager source, final VariableManager target, final String key, String defValue) {
		source.addListener(key, new VariableChangeListener() {
			@Override
			public void onVariableChange(String key, String value) {
				target.setPersistentValue(key, value);
			}
		});
		if (defValue != null) {
			target.setPersistentValue(key, defValue);
		} else {
			target.loadPersisted(key);
		}
	}
	
	private boolean loadScript(String scriptPath, String resPath) {
		this.scriptPath = scriptPath;
		// Resolved under resourceDir. A missing file returns false and leaves the current widget
		// in place.
		File script = new File(mEngineUtil.resourceDir, scriptPath);
		mEngineUtil.debug("WidgetView", "loadScript scriptPath=" + scriptPath + " scriptExists=" + script.exists() + " resPath=" + resPath);
		if (!script.exists()) {
			mEngineUtil.error("WidgetView", "loadScript script file is not exists!");
			return false;
		}
		// By default the resource path is the script's parent directory; otherwise it is joined
		// under resourceDir. For scriptPath "w/main.js" with no resPath, this gives
		// "<resourceDir>/w/".
		if (TextUtils.isEmpty(resPath)) {
			resPath = script.getParent();
		} else {
			resPath = PathHelper.join(new StringBuilder(), mEngineUtil.resourceDir, resPath);
		}
		if (!resPath.endsWith("/")) {
			resPath += "/";
		}
		mEngineUtil.debug("WidgetView", "loadScript targetResPath=" + resPath + " name=" + name);
		// The widget id is the theme id, "_" and the script path, and the size is the current
		// width and height truncated to int.
		final WidgetInfo info = new WidgetInfo(mEngineUtil.getTracker().getFlag(),
				mEngineUtil.getTracker().getThemeId() + "_" + scriptPath,
				script.getAbsolutePath(), resPath, (int) getWidthValue(), (int) getHeightValue());
		info.putExtra("script", scriptPath);
		if (!TextUtils.isEmpty(name)) {
			info.putExtra("name", name);
		}
		final WidgetManager manager = mEngineUtil.host.createWidgetManager(info);
		if (manager == null) {
			mEngineUtil.error("WidgetView", "loadScript widget manager is null!");
		} else {
			// The swap happens in a posted runnable, so true is returned before the new view
			// exists.
			mEngineUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						// If the engine was destroyed before the runnable ran, only the new
						// manager is destroyed and the old widget is left alone.
						if (mEngineUtil.destroyed) {
							((WidgetController) manager).onDestroy();
							return;
						}
						long startTime = System.currentTimeMillis();
						// The old widget is torn down and resumed is reset so the new widget can
						// receive its own resume.
						if (widget != null) {
							((WidgetController) widget).onDestroy();
							removeAllViews();
							resumed = false;
						}
						widget = manager;
						View view = ((WidgetController) widget).createView();
						onWidgetLoaded(widget, info.widgetId);
						mEngineUtil.debug("WidgetView", "loadScript path=" + scriptPath + " cost=" + (System.currentTimeMillis() - startTime) + " view=" + view);
						addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						// Goes through the posted pause and resume tasks, so resumeTask still
						// checks visibility and alpha.
						if (mEngineUtil.isResume()) {
							onResume();
						} else {
							onPause();
						}
					} catch (Exception e) {
						mEngineUtil.error("WidgetView", TextBuilder.create("loadWidgetView failed! widgetId=").append(info.widgetId).append(" e=").append(e.getMessage()).toString());
						StatisticsUtils.sendParseFailedEvent(mEngineUtil.getTracker(), TextBuilder.create("WidgetView.").append(info.widgetId).toString(), e);
					}
				}
			});
			return true;
		}
		return false;
	}
	
	/**
	 * Runs only in debug mode, where it copies three theme variables from this engine into the
	 * widget's engine and keeps them in sync.
	 */
	protected void onWidgetLoaded(WidgetManager widget, String widgetId) {
		if (mEngineUtil.isDebug()) {
			VariableManager sv = mEngineUtil.variableManager;
			String resId = sv.getStringValue("theme_res_id");
			String enterId = sv.getStringValue("theme_enter_id");
			String resType = sv.getStringValue("theme_res_type");
			mEngineUtil.debug("WidgetView", "onLoadComplete widgetId=" + widgetId + " resId=" + resId + " enterId=" + enterId + " resType=" + resType);
			VariableManager tv = ((WidgetController) widget).getEngine().variableManager;
			bindThemeVariable(sv, tv, "theme_res_id", resId);
			bindThemeVariable(sv, tv, "theme_enter_id", enterId);
			bindThemeVariable(sv, tv, "theme_res_type", resType);
		}
	}

	@Override
	public void onDestroy() {
		visibilityTask = null;
		// Destroys the widget and resets resumed so that a later load starts from the paused
		// state.
		if (widget != null) {
			((WidgetController) widget).onDestroy();
			widget = null;
		}
		resumed = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0.0F) {
			if (pathDirty) {
				pathDirty = false;
				clipPath.reset();
				// Covers the measured size with the given radius on both axes.
				clipPath.addRoundRect(0.0F, 0.0F, getMeasuredWidth(),getMeasuredHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
			}
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public void onExpressionChange(String key, float value) {
		if ("cornerRadius".equals(key)) {
			cornerRadius = value;
			pathDirty = true;
			invalidate();
		} else {
			super.onExpressionChange(key, value);
		}
	}

	@Override
	public void onPause() {
		// Each call cancels the opposite task, so the last call wins. A pause followed quickly by
		// a resume runs only resumeTask.
		mEngineUtil.getMainHandler().removeCallbacks(resumeTask);
		mEngineUtil.getMainHandler().post(pauseTask);
	}

	@Override
	public void onResume() {
		mEngineUtil.getMainHandler().removeCallbacks(pauseTask);
		mEngineUtil.getMainHandler().post(resumeTask);
	}
	
	@Override
	protected boolean onSetAlpha(int alpha) {
		// Alpha 0 pauses the widget. Alpha above 0 requests a resume, which resumeTask still gates
		// on visibility.
		if (alpha > 0) {
			onResume();
		} else {
			onPause();
		}
		return super.onSetAlpha(alpha);
	}
	
	@Override
	public void onVisibilityAggregated(boolean visibility) {
		super.onVisibilityAggregated(visibility);
		// A check is scheduled only while the engine is resumed and not destroyed, and only if
		// none is already queued.
		if (mEngineUtil.isResume() && !mEngineUtil.destroyed && visibilityTask == null) {
			visibilityTask = new Runnable() {
				@Override
				public void run() {
					if (visibilityTask == null) return; // 防止执行到UI线程后已经被取消
					visibilityTask = null;
					if (mEngineUtil.destroyed) return;
					mEngineUtil.debug("WidgetView", TextBuilder.create("onVisibilityAggregated script=").append(scriptPath).append(" visible=").append(getVisibility()).append(" mResumed=").append(mEngineUtil.isResume()).toString());
					// The engine may have paused between posting and running; in that case
					// visibility is not acted on.
					if (!mEngineUtil.isResume()) return;
					if (getVisibility() == VISIBLE) {
						onResume();
					} else {
						onPause();
					}
				}
			};
			mEngineUtil.getMainHandler().post(visibilityTask);
		}
	}
	
	@Override
	protected boolean parseElement(XmlPullParser parser, String tagName) throws Throwable {
		// Width and height may be given as w/width and h/height. Here they are only checked for
		// presence, and either one missing fails before anything else is parsed.
		String width = parser.getAttributeValue(null, "w");
		if (width == null) {
			width = parser.getAttributeValue(null, "width");
		}
		if (width == null) {
			mEngineUtil.warn("WidgetView", "parseElement failed! width is null!");
			return false;
		}
		String height = parser.getAttributeValue(null, "h");
		if (height == null) {
			height = parser.getAttributeValue(null, "height");
		}
		if (height == null) {
			mEngineUtil.warn("WidgetView", "parseElement failed! height is null!");
			return false;
		}
		parseBaseElement(parser);
		// The width variable is reused to hold the cornerRadius attribute, with 45 passed as the
		// default.
		width = parser.getAttributeValue(null, "cornerRadius");
		new ExpressionValue(mEngineUtil, "cornerRadius", width, 45.0F, this, true);
		String scriptPath = parser.getAttributeValue(null, "scriptPath");
		String resPath = parser.getAttributeValue(null, "resPath");
		// The element is registered with the engine only when a script load was posted.
		if (loadScript(scriptPath, resPath)) {
			mEngineUtil.register(this);
			return true;
		}
		return false;
	}
	
	@Override
	public void performAction(String name, Map<String, String> params) {
		if ("setScript".equals(name)) {
			// The result of loadScript is ignored here, so a missing script only logs an error and
			// keeps the current widget.
			loadScript(params.get("scriptPath"), params.get("resPath"));
		} else {
			super.performAction(name, params);
		}
	}
}
