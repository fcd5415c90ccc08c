/*
 * Samples the average brightness of a rectangle inside a view and publishes it to theme variables.
 * parseArea reads the rect, condition, delay and delayCondition attributes and any nested Variable
 * tags. Changes to the rect string are merged into one RectParseTask posted on engine.handler,
 * which converts the string to pixels. When checking is on, scheduleCheck then runs
 * checkBrightness either at once or after a debounce. checkBrightness captures the region on the
 * calling thread, measures it on a pool thread and hands the number to BrightnessUpdateTask. start
 * and stop switch checking on and off, and stop also cancels any pending work.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.imageutil.ImageUtils;
import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;
import ralneRia.compat.MultipleExecutor;
import ralneRia.provider.ContentProviderVariable;

public class AreaChecker {
	/**
	 * When set and evaluating to 0 or less, checkBrightness returns without capturing anything.
	 */
	private ExpressionValue condition;
	/**
	 * The delay is only applied while this is null or evaluates above 0; otherwise the check runs
	 * immediately.
	 */
	private ExpressionValue delayCondition;
	/**
	 * Milliseconds passed to postDelayed; 0 or a negative value means no debounce.
	 */
	private int delay;
	/**
	 * Filled from Variable child tags; an entry equal to one already in the list is not added
	 * again.
	 */
	final ArrayList<ContentProviderVariable> variables = new ArrayList<ContentProviderVariable>();
	/**
	 * Stays empty until a valid parse, so checkBrightness returns early until then.
	 */
	private final RectF rect = new RectF();
	String rectValue = null;
	final ThemeEngine engine;
	private boolean checking = false;
	/**
	 * Non-null while a parse is queued, so a burst of rect changes posts only one task, and that
	 * task reads the latest rectValue.
	 */
	Runnable checkTask = null;
	private Runnable delayTask = null;
	private final View view;
	
	public AreaChecker(ThemeEngine engine, View view) {
		this.engine = engine;
		this.view = view;
	}
	
	/**
	 * Stores the newest string before checking for a queued task. Several changes before the task
	 * runs therefore collapse into one parse of the last value.
	 */
	static void onRectChanged(AreaChecker checker, String rect) {
		checker.rectValue = rect;
		checker.engine.debug("AreaChecker", "onRectChanged value=" + rect);
		if (checker.checkTask == null) {
			checker.checkTask = new RectParseTask(checker);
			checker.engine.handler.post(checker.checkTask);
		}
	}
	
	static void parseRect(AreaChecker checker, String param) throws RuntimeException {
		checker.engine.debug("AreaChecker", "parseRect rect=" + param);
		String[] arr = param.split(",");
		// All four values are scaled by engine.screenWidth, top and bottom included. For example,
		// "0.1,0.2,0.5,0.3" with w=1080 gives 108,216,540,324. Fewer than four parts or a
		// non-number throws, and RectParseTask handles that.
		float left = Float.parseFloat(arr[0]) * checker.engine.screenWidth;
		float top = Float.parseFloat(arr[1]) * checker.engine.screenWidth;
		float right = Float.parseFloat(arr[2]) * checker.engine.screenWidth;
		float bottom = Float.parseFloat(arr[3]) * checker.engine.screenWidth;
		// Rejects a rect under one pixel wide or tall after scaling, and the previous rect is
		// kept. For example, "0.1,0.2,0.1005,0.3" at width 1080 gives a width of about 0.54, so it
		// is rejected.
		if (right - left < 1.0f || bottom - top < 1.0f) {
			checker.engine.warn("AreaChecker", "parseRect rect is invalid! param=" + param);
			return;
		}
		checker.rect.set(left, top, right, bottom);
		checker.engine.debug("AreaChecker", TextBuilder.create("parseRect rect is ").append(checker.rect).toString());
		// When stopped, nothing is scheduled here; a later start() uses the stored rect.
		if (checker.checking) {
			checker.scheduleCheck();
		}
	}
	
	/**
	 * Acts as a debounce. Each call within the delay removes and reposts the same delayTask, so
	 * only the last call fires. With delay=500 and two calls 200 ms apart, one check runs 500 ms
	 * after the second call.
	 */
	private void scheduleCheck() {
		if (delay > 0 && (delayCondition == null || delayCondition.getValue() > 0.0f)) {
			if (delayTask == null) {
				delayTask = new Runnable() {
					@Override
					public void run() {
						// Cleared first so the next scheduleCheck builds a fresh runnable instead
						// of removing this one.
						delayTask = null;
						if (engine.destroyed) return;
						if (checking) {
							checkBrightness();
						}
					}
				};
			} else {
				engine.handler.removeCallbacks(delayTask);
			}
			engine.handler.postDelayed(delayTask, delay);
		} else {
			checkBrightness();
		}
	}
	
	private void checkBrightness() {
		if (rect.width() < 1.0f || rect.height() < 1.0f) return;
		if (condition != null && condition.getValue() <= 0.0f) {
			engine.warn("AreaChecker", "checkBrightness condition is 0! rect=" + rect);
			return;
		}
		Bitmap bitmap = null;
		long startTime = System.currentTimeMillis();
		try {
			// A capture failure is only logged and leaves bitmap null, which the check below turns
			// into an early return.
			bitmap = ImageUtils.captureViewRegion(view, rect);
		} catch (Exception e) {
			engine.error("AreaChecker", TextBuilder.create("checkBrightness getDownscaledBitmapForView failed! rect=").append(rect).append(" e=").append(e.getMessage()).toString());
		}
		Objects.requireNonNull(engine.getTracker());
		if (Logger2.debugEnabled) {
			engine.debug("AreaChecker", TextBuilder.create("checkBrightness getDownscaledBitmapForView cost=").append(System.currentTimeMillis() - startTime).append(" rect=").append(rect).toString());
		}
		if (bitmap == null) {
			engine.warn("AreaChecker", TextBuilder.create("checkBrightness bitmap is null! rect=").append(rect).toString());
			return;
		}
		final Bitmap snapshot = bitmap;
		// The brightness work runs on the fixed pool. The snapshot is recycled on every path,
		// including the early exit and a failed calculation.
		MultipleExecutor.executeOnFixedPool(new Runnable() {
			@Override
			public void run() {
				// Covers a stop() or engine teardown that happened after the job was queued.
				if (engine.destroyed || !checking) {
					snapshot.recycle();
					return;
				}
				int brightness = 255; // 默认特别亮
				try {
					try {
						brightness = ImageUtils.calculateBrightness(snapshot);
						engine.debug("AreaChecker", "checkBrightness brightness=" + brightness + " rect=" + rect);
					} catch (Exception e) {
						engine.error("AreaChecker", "checkBrightness getBitmapLightness failed! rect="+ rect +", e=" + e.getMessage());
					}
				} finally {
					snapshot.recycle();
				}
				// A failed calculation still posts a result, using 255, which BrightnessUpdateTask
				// reports as is_light "0".
				MultipleExecutor.postToMainDelayedOrRun(new BrightnessUpdateTask(AreaChecker.this, brightness), 0L);
			}
		});
	}

	public void start() {
		checking = true;
		// A pending parse will schedule the check itself once it sets the rect, because checking
		// is now true.
		if (checkTask != null) return;
		scheduleCheck();
	}

	/**
	 * Cancels both queued tasks. A pool job that has not started yet sees checking as false and
	 * drops its bitmap.
	 */
	public void stop() {
		checking = false;
		if (delayTask != null) {
			engine.handler.removeCallbacks(delayTask);
			delayTask = null;
		}
		if (checkTask != null) {
			engine.handler.removeCallbacks(checkTask);
			checkTask = null;
		}
	}
	
	/**
	 * Returns false at once when there is no rect attribute. A non-numeric delay makes
	 * Integer.parseInt throw, and parse() catches that. Afterwards it reads events until an
	 * END_TAG matching tagName, which returns true; reaching the end of the document returns
	 * false.
	 */
	protected boolean parseArea(XmlPullParser parser, String tagName) throws Exception {
		String attr = parser.getAttributeValue(null, "rect");
		if (TextUtils.isEmpty(attr)) {
			return false;
		}
		String condition = parser.getAttributeValue(null, "condition");
		if (!TextUtils.isEmpty(condition)) {
			this.condition = new ExpressionValue(engine, null, condition, 1.0f, null, false);
		}
		condition = parser.getAttributeValue(null, "delay");
		if (condition != null) {
			this.delay = Integer.parseInt(condition);
		}
		condition = parser.getAttributeValue(null, "delayCondition");
		if (!TextUtils.isEmpty(condition)) {
			this.delayCondition = new ExpressionValue(engine, null, condition, 1.0f, null, false);
		}
		// The listener routes every evaluated rect string, including later changes, into
		// onRectChanged.
		new StringExpression(engine, attr, new StringExpression.Listener() {
			@Override
			public void onStringExpressionChange(String value) {
				onRectChanged(AreaChecker.this, value);
			}
		});
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			switch (type) {
				case XmlPullParser.START_TAG:
					// Matched at any nesting depth, and the name is compared case-insensitively.
					if ("Variable".equalsIgnoreCase(parser.getName())) {
						ContentProviderVariable variable = new ContentProviderVariable(engine.variableManager);
						if (variable.parseXml(parser) && !variables.contains(variable)) {
							variables.add(variable);
						}
					}
					continue;
				case XmlPullParser.END_TAG:
					// A null tagName never matches, so parsing then runs to the end of the
					// document and returns false.
					if (tagName != null && tagName.equalsIgnoreCase(parser.getName())) {
						return true;
					}
					break;
			}
		}
		return false;
	}
	
	/**
	 * Any exception from parseArea, such as a bad delay, is logged and reported as a failed parse.
	 */
	public boolean parse(XmlPullParser parser, String tagName) {
		try {
			return parseArea(parser, tagName);
		} catch (Exception e) {
			engine.error("AreaChecker parse failed!", e.getMessage());
			return false;
		}
	}
}
