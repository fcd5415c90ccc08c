/*
 * A clickable floating image item that turns touch and click callbacks into named trigger actions.
 * It can fade in or out and be moved through setXY. Whether it takes clicks depends on
 * setEnableClick and its visibility.
 */
package com.belnevio.engine.lk_view.floating;

import android.view.View;

import com.belnevio.engine.lk_view.ImageElementView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import ralneRia.trigger.TriggerAction;

public class FloatMenuItem extends ImageElementView {
	private List<TriggerAction> triggers;
	private Runnable visibilityRunnable;
	private boolean enableClick;
	private String blockTouch;

	public FloatMenuItem(ThemeEngine engineUtil) {
		super(engineUtil);
		// Inserted at the front of the engine's clickable list, ahead of clickables registered
		// earlier.
		this.mEngineUtil.clickableManager.clickableList.add(0, this);
	}

	private void trigger(String action) {
		mEngineUtil.logInfo("FloatMenuItem", "onTrigger action=" + action);
		if (triggers == null) {
			return;
		}
		for (TriggerAction trigger : triggers) {
			if (trigger.matches(action, false)) {
				trigger.trigger();
			}
		}
	}

	@Override
	public boolean isBlockTouch() {
		// Touches are blocked by default. A blockTouch expression must evaluate above zero, with 1
		// as the fallback.
		if (blockTouch == null) {
			return true;
		}
		return ExpressionValue.evaluateNumber(mEngineUtil.variableManager, blockTouch, 1) > 0 ? true : false;
	}

	@Override
	public boolean isDisable() {
		// enableClick starts false, so the item stays disabled until setEnableClick(true) is
		// called and it is visible.
		return !enableClick || getVisibility() != VISIBLE;
	}

	@Override
	public boolean isTouched(float x, float y) {
		// Hit-testing uses the translation as the item's origin, with strict edges. With
		// translationX 10 and width 50, only 10 < x < 60 counts.
		return x > getTranslationX() && x < getTranslationX() + getWidth() && y > getTranslationY()
				&& y < getTranslationY() + getHeight();
	}

	public void fadeOut(long duration) {
		animate().alpha(0).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator()).start();
	}

	public void fadeIn(long duration) {
		animate().alpha(1).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator()).start();
	}

	@Override
	public void onClick() {
		trigger("click");
	}

	@Override
	public void onTouchCancel(float x, float y) {
		trigger("cancel");
	}

	@Override
	public void onTouchDown(float x, float y) {
		// The base handling runs before the down or up trigger fires.
		super.onTouchDown(x, y);
		trigger("down");
	}

	@Override
	public void onTouchUp(float x, float y) {
		super.onTouchUp(x, y);
		trigger("up");
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibilityRunnable != null) {
			// Runs on every visibility change of this view or its ancestors, whether shown or
			// hidden.
			visibilityRunnable.run();
		}
	}

	@Override
	protected void parseChildren(XmlPullParser parser, String endTag) throws Throwable {
		// Here endTag holds the child's tag name. Trigger children are taken by this class, and
		// the rest go to the base class.
		if ("Trigger".equals(endTag)) {
			TriggerAction trigger = new TriggerAction(mEngineUtil);
			if (trigger.parseTrigger(parser, endTag)) {
				if (triggers == null) {
					triggers = new ArrayList<>();
				}
				triggers.add(trigger);
			}
		} else {
			super.parseChildren(parser, endTag);
		}
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
		// blockTouch is stored as an expression string and evaluated on each isBlockTouch call.
		blockTouch = parser.getAttributeValue(null, "blockTouch");
		return super.parseElement(parser, endTag);
	}

	/** Moves the item to x, y (its position expressions take these values). */
	public void setXY(float x, float y) {
		this.x.setValue(x);
		this.y.setValue(y);
	}

	public void setEnableClick(boolean enableClick) {
		this.enableClick = enableClick;
	}

	public void setOnVisibilityChangeRunnable(Runnable runnable) {
		this.visibilityRunnable = runnable;
	}
}
