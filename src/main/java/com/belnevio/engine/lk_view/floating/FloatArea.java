/*
 * Describes one rectangular area for floating items, with its bounds, offsets, alignment, snap
 * duration and a type of avoid or mouth. parseElement builds the numeric values as live
 * ExpressionValues that report back to this object. Any value change then makes the attached
 * listener reschedule a snap for this area. Trigger children are collected, and trigger(action)
 * fires those that match.
 */
package com.belnevio.engine.lk_view.floating;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.logging.ErrorLog;
import ralneRia.trigger.TriggerAction;

/**
 * 浮动组件的区域
 * 
 */
public class FloatArea implements ExpressionValue.ExpressionListener {
	private final ThemeEngine engineUtil;
	public static final int TYPE_AVOID = 0;
	public static final int TYPE_MOUTH = 1;
	/**
	 * Stays TYPE_AVOID only when the type attribute is exactly "avoid". Any other value, or none,
	 * gives TYPE_MOUTH.
	 */
	private int type = TYPE_AVOID;
	public static final int ALIGN_NORMAL = 0;
	public static final int ALIGN_CENTER_HORIZONTAL = 1;
	public static final int ALIGN_CENTER_VERTICAL = 2;

	public static final int ALIGN_LEFT = 3;
	public static final int ALIGN_RIGHT = 4;
	public static final int ALIGN_TOP = 5;
	public static final int ALIGN_BOTTOM = 6;

	public static final int ALIGN_TOP_LEFT = 7;
	public static final int ALIGN_TOP_RIGHT = 8;
	public static final int ALIGN_BOTTOM_LEFT = 9;
	public static final int ALIGN_BOTTOM_RIGHT = 10;

	/**
	 * 对齐方式
	 */
	private int align = ALIGN_NORMAL;

	/**
	 * 范围属性
	 */
	private ExpressionValue left;
	private ExpressionValue top; 
	private ExpressionValue right;
	private ExpressionValue bottom;
	private ExpressionValue offsetX;
	private ExpressionValue offsetY;
	private ExpressionValue duration;
	private AreaListener listener;

	/** 事件 **/
	private List<TriggerAction> triggers;

	/**
	 * All four edges are inclusive: with left 0 and right 100, x = 100 is inside. Unlike the
	 * getters, this method reads the expressions directly, so it relies on parseElement having run
	 * first.
	 */
	public boolean contains(float x, float y) {
		return x >= left.getValue()
				&& x <= right.getValue()
				&& y >= top.getValue()
				&& y <= bottom.getValue();
	}

	public int getAlign() {
		return align;
	}

	/**
	 * The getters return 0 (duration returns 500) before parseElement has created the expressions.
	 */
	public float getBottom() {
		return bottom == null ? 0 : bottom.getValue();
	}

	public long getDuration() {
		return duration == null ? 500 : (long) duration.getValue();
	}

	public float getLeft() {
		return left == null ? 0 : left.getValue();
	}

	public float getOffsetX() {
		return offsetX == null ? 0 : offsetX.getValue();
	}

	public float getOffsetY() {
		return offsetY == null ? 0 : offsetY.getValue();
	}

	public float getRight() {
		return right == null ? 0 : right.getValue();
	}

	public float getTop() {
		return top == null ? 0 : top.getValue();
	}

	public int getType() {
		return type;
	}

	/**
	 * Every trigger that matches the action fires, in the order parsed.
	 */
	public void trigger(String action) {
		if (triggers == null) {
			return;
		}
		for (TriggerAction trigger : triggers) {
			if (trigger.matches(action, false)) {
				trigger.trigger();
			}
		}
	}

	public FloatArea(ThemeEngine engineUtil) {
		this.engineUtil = engineUtil;
	}

	public boolean parseElement(XmlPullParser parser, String endTag) {
		String type = parser.getAttributeValue(null, "type");
		if ("avoid".equals(type)) {
			this.type = TYPE_AVOID;
		} else {
			this.type = TYPE_MOUTH;
		}
		// Each expression is given this object as its listener, so any change to a bound reaches
		// onExpressionChange. Bounds and offsets fall back to 0 and duration to 500.
		left = new ExpressionValue(engineUtil, "left", parser.getAttributeValue(null, "left"), 0, this, true);
		right = new ExpressionValue(engineUtil, "right", parser.getAttributeValue(null, "right"), 0, this, true);
		top = new ExpressionValue(engineUtil, "top", parser.getAttributeValue(null, "top"), 0, this, true);
		bottom = new ExpressionValue(engineUtil, "bottom", parser.getAttributeValue(null, "bottom"), 0, this, true);

		offsetX = new ExpressionValue(engineUtil, "offsetX", parser.getAttributeValue(null, "offsetX"), 0, this, true);
		offsetY = new ExpressionValue(engineUtil, "offsetY", parser.getAttributeValue(null, "offsetY"), 0, this, true);
		duration = new ExpressionValue(engineUtil, "duration", parser.getAttributeValue(null, "duration"), 500, this,
				false);

		String align4 = parser.getAttributeValue(null, "align");
		// Names are matched case-sensitively. An unknown or missing align value gives
		// ALIGN_NORMAL.
		if ("left".equals(align4)) {
			align = ALIGN_LEFT;
		} else if ("right".equals(align4)) {
			align = ALIGN_RIGHT;
		} else if ("top".equals(align4)) {
			align = ALIGN_TOP;
		} else if ("bottom".equals(align4)) {
			align = ALIGN_BOTTOM;
		} else if ("topLeft".equals(align4)) {
			align = ALIGN_TOP_LEFT;
		} else if ("topRight".equals(align4)) {
			align = ALIGN_TOP_RIGHT;
		} else if ("bottomLeft".equals(align4)) {
			align = ALIGN_BOTTOM_LEFT;
		} else if ("bottomRight".equals(align4)) {
			align = ALIGN_BOTTOM_RIGHT;
		} else if ("centerVertical".equals(align4)) {
			align = ALIGN_CENTER_VERTICAL;
		} else if ("centerHorizontal".equals(align4)) {
			align = ALIGN_CENTER_HORIZONTAL;
		} else {
			align = ALIGN_NORMAL;
		}

		try {
			// Collects Trigger children until the matching end tag, which returns true.
			for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					final String tagName = parser.getName();
					if ("Trigger".equals(tagName)) {
						TriggerAction trigger = new TriggerAction(engineUtil);
						if (trigger.parseTrigger(parser, tagName)) {
							if (triggers == null) {
								triggers = new ArrayList<TriggerAction>();
							}
							triggers.add(trigger);
						}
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
		} catch (Exception e) {
			ErrorLog.logError(e, new StringBuilder("parseElement failed! "), "Engine", "FloatArea");
		}
		return false;
	}

	public void setListener(AreaListener listener) {
		this.listener = listener;
	}

	@Override
	public void onExpressionChange(String name, float value) {
		// Any change reschedules a snap. The listener must be a FloatGroup, or the cast throws.
		if (this.listener != null) {
			((FloatGroup) listener).scheduleSnap(this);
		}
	}

	/**
	 * Marker type with no methods. onExpressionChange treats it as a FloatGroup.
	 */
	public interface AreaListener {
	}
}
