/*
 * Renders a themed text element. parseElement turns XML attributes into expression objects that
 * call back into onExpressionChange (numeric values) or onStringExpressionChange (the text
 * itself). onStringExpressionChange stores, measures and sizes the text. Single-line text sizes
 * the view to the measured string, while wrapping text builds a StaticLayout. draw then paints
 * that layout, draws one aligned line, or scrolls the line as a marquee once MarqueeTask has set
 * marqueeEnabled. The initialized and inTextUpdate flags stop size and line-mode callbacks from
 * re-running the text update during parsing or from inside a text update.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.color.ColorExpression;
import ralneRia.compat.LockUtil;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.FormattedExpression;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;
import ralneRia.util2.FontLoader;

public class TextElementView extends ElementView implements StringExpression.Listener {
	protected TextPaint paint;
	protected FontMetrics fontMetrics;
	/**
	 * Stays false until parseElement has created the text expression; updateLineMode and
	 * updateTextSize only re-layout when it is true.
	 */
	private boolean initialized;
	private ExpressionValue shadowRadius;
	private ExpressionValue shadowDx;
	private ExpressionValue shadowDy;
	private ExpressionValue bold;
	private Layout.Alignment textAlignment;
	private ExpressionValue lineSpacingMult;
	private ExpressionValue lineSpacingAdd;
	protected String text;
	private StaticLayout layout;
	private ExpressionValue autoLineFeed;
	private ExpressionValue multiLine;
	/**
	 * True when either multiLine or autoLineFeed evaluates positive; both onStringExpressionChange
	 * and draw switch to the StaticLayout path on it.
	 */
	private boolean wrapEnabled = false;

	public TextElementView(ThemeEngine lockscreen) {
		super(lockscreen);
		paint = new TextPaint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * A missing expression counts as off. Text is re-laid out only when the mode actually flips
	 * after parsing, because wrapped and single-line text are sized differently.
	 */
	private void updateLineMode() {
		boolean old = wrapEnabled;
		boolean multiLineEnabled = this.multiLine == null ? false
				: this.multiLine.getValue() > 0;
		boolean autoLineFeedEnabled = this.autoLineFeed == null ? false
				: this.autoLineFeed.getValue() > 0;
		wrapEnabled = autoLineFeedEnabled || multiLineEnabled;
		if (wrapEnabled != old && initialized) {
			mEngineUtil
					.logDebug("Text", "initAutoLineFeed multiLine=" + multiLineEnabled
							+ " autoLineFeed=" + autoLineFeedEnabled);
			onStringExpressionChange(text);
		}
	}

	/**
	 * Re-runs the text update with the current text so the view size follows a new text size or
	 * width. It is skipped while onStringExpressionChange is already running, so calls reached
	 * from inside it do not re-enter it.
	 */
	private void updateTextSize(String reason) {
		if (!inTextUpdate && initialized) {
			mEngineUtil.logDebug("Text",
					reason + " updateTextSize text=" + text);
			onStringExpressionChange(text);
		}
	}

	/**
	 * Non-positive weights, including the 0 default when the attribute does not evaluate, leave
	 * the typeface unchanged. The new face is derived from the current one, so a typeface loaded
	 * earlier keeps its family.
	 */
	private void setFontWeight(int weight) {
		if (weight > 0) {
			Typeface oldFace = paint.getTypeface();
			Typeface newFace = Typeface.create(oldFace, weight, false);
			paint.setTypeface(newFace);
		}
	}

	/**
	 * Expressions are created in order: size and fontMetrics before the text expression, so the
	 * first text measurement has metrics to use. initialized is false while the text source is
	 * bound, so line-mode and size callbacks do not re-layout mid-parse.
	 */
	@Override
	protected boolean parseElement(XmlPullParser parser, String tagName)
			throws Throwable {
		parseBaseElement(parser);
		String color = parser.getAttributeValue(null, "color");
		if (!TextUtils.isEmpty(color)) {
			new ColorExpression(mEngineUtil, color,
					paint.getColor(), new ColorExpression.ColorListener() {
						@Override
						public void onColorChanged(int colorValue) {
							paint.setColor(colorValue);
							postInvalidate();
						}
					});
		}

		String size = parser.getAttributeValue(null, "size");
		// Default is 14 dp converted to pixels, then multiplied by the engine scale.
		float defaultSize = LockUtil.dpToPx(mEngineUtil.context, 14.0F)
				* mEngineUtil.scale;
		new ExpressionValue(mEngineUtil, "size", size, defaultSize,
				this, true);
		// Cached here; in old-version mode onStringExpressionChange keeps using this cached value
		// instead of re-reading it on each update.
		fontMetrics = paint.getFontMetrics();

		String autoLineFeed = parser.getAttributeValue(null, "autoLineFeed");
		String multiLine = parser.getAttributeValue(null, "multiLine");
		this.autoLineFeed = new ExpressionValue(this.mEngineUtil,
				"autoLineFeed", autoLineFeed, 0, this, false);
		this.multiLine = new ExpressionValue(this.mEngineUtil, "multiLine",
				multiLine, 0, this, false);
		updateLineMode();

		String marqueeSpeedStr = parser.getAttributeValue(null, "marqueeSpeed");
		marqueeSpeedExp = new ExpressionValue(mEngineUtil, "marqueeSpeed",
				marqueeSpeedStr, 0, this, true);

		String marqueeGapStr = parser.getAttributeValue(null, "marqueeGap");
		marqueeGapExp = new ExpressionValue(mEngineUtil, "marqueeGap",
				marqueeGapStr, 4, this, true);

		String spacingMult = parser.getAttributeValue(null, "spacingMult");
		String spacingAdd = parser.getAttributeValue(null, "spacingAdd");
		lineSpacingMult = new ExpressionValue(mEngineUtil, "spacingMult",
				spacingMult, 1.0f, this, false);
		lineSpacingAdd = new ExpressionValue(mEngineUtil, "spacingAdd",
				spacingAdd, 0.0f, this, false);

		// Pipe-separated as radius|dx|dy|color. For example "4|2" gives radius 4, dx 2, dy 2 and
		// the default color.
		String shadow = parser.getAttributeValue(null, "shadow");
		if (!TextUtils.isEmpty(shadow)) {
			int defaultShadowColor = 0;
			try {
				defaultShadowColor = Color.parseColor("#20000000");
				String[] s = shadow.split("\\|");
				shadowRadius = new ExpressionValue(mEngineUtil,
						"shadowRadius", s[0], 2, this, true);
				shadowDx = new ExpressionValue(mEngineUtil, "shadowDx",
						s.length > 1 ? s[1] : null, 1, this, true);
				// dy is the third part; with only two parts dx is reused, with one part both use 1
				shadowDy = new ExpressionValue(mEngineUtil, "shadowDy",
						s.length > 2 ? s[2] : s.length > 1 ? s[1] : null, 1, this, true);

				// A color is read only when there are exactly four parts, with spaces stripped
				// first; any other count uses the fixed default.
				shadowColor = s.length == 4 ? Color
						.parseColor(s[3].replace(" ", "")) : Color
						.parseColor("#20000000");
			} catch (Throwable e) {
				shadowColor = defaultShadowColor;
			}

			// The radius is halved, and the shadow layer is removed (radius 0) while the alpha
			// value is not positive.
			paint.setShadowLayer(
					mAlphaValue > 0 ? shadowRadius.getValue() / 2 : 0,
					shadowDx.getValue(), shadowDy.getValue(), shadowColor);
		}

		// Format is x0|y0|x1|y1|startColor|endColor with an optional seventh part; "clamp" or
		// "repeat" there replaces the MIRROR default, and any other word keeps it.
		String gradient = parser.getAttributeValue(null, "gradient");
		if (!TextUtils.isEmpty(gradient)) {
			Shader gradientShader = null;
			gradientTileMode = TileMode.MIRROR;
			try {
				String[] s = gradient.split("\\|");
				gradientStartX = new ExpressionValue(mEngineUtil, "gradientX0",
						s[0], 0, this, true);
				gradientStartY = new ExpressionValue(mEngineUtil, "gradientY0",
						s[1], 0, this, true);
				gradientEndX = new ExpressionValue(mEngineUtil, "gradientX1",
						s[2], 0, this, true);
				gradientEndY = new ExpressionValue(mEngineUtil, "gradientY1",
						s[3], 0, this, true);
				gradientStartColor = Color.parseColor(s[4]);
				gradientEndColor = Color.parseColor(s[5]);
				if (s.length == 7) {
					String tileMode = s[6];
					if ("clamp".equals(tileMode))
						gradientTileMode = TileMode.CLAMP;

					else if ("repeat".equals(tileMode))
						gradientTileMode = TileMode.REPEAT;
				}
				gradientShader = new LinearGradient(gradientStartX.getValue(),
						gradientStartY.getValue(), gradientEndX.getValue(), gradientEndY.getValue(),
						gradientStartColor, gradientEndColor, gradientTileMode);
				paint.setShader(gradientShader);
			} catch (Throwable e) {
				e.printStackTrace();
				// Nulling the coordinates makes the gradient branch in onExpressionChange never
				// match, so no shader is rebuilt after a bad gradient.
				gradientStartX = null;
				gradientStartY = null;
				gradientEndX = null;
				gradientEndY = null;
			}
		}

		String boldStr = parser.getAttributeValue(null, "bold");
		bold = new ExpressionValue(mEngineUtil, "bold", boldStr, 0, this, false);
		paint.setFakeBoldText(bold.getValue() > 0);

		String typefaceStr = parser.getAttributeValue(null, "typeface");
		if (!TextUtils.isEmpty(typefaceStr)) {
			Typeface typeface = FontLoader.getTypeface(mEngineUtil, typefaceStr);
			if (typeface != null) {
				paint.setTypeface(typeface);
			}
		}

		String weightStr = parser.getAttributeValue(null, "weight");
		if (!TextUtils.isEmpty(weightStr)) {
			fontWeight = new ExpressionValue(mEngineUtil, "weight", weightStr,
					0, this, false);

			int weight = (int) fontWeight.getValue();

			setFontWeight(weight);
		}
		String letterSpacingStr = parser.getAttributeValue(null, "letterSpacing");
		if (!TextUtils.isEmpty(letterSpacingStr)) {
			letterSpacing = new ExpressionValue(mEngineUtil, "letterSpacing",
					letterSpacingStr, 0, this, true);
			// Paint letter spacing is in ems, not pixels.
			paint.setLetterSpacing(letterSpacing.getValue());
		}

		// Each check for center comes before any check for right. So textalign="right" together
		// with align="center" ends up centered.
		String textAlign = parser.getAttributeValue(null, "textalign");
		if (textAlign != null && textAlign.equals("center")) {
			textAlignment = Layout.Alignment.ALIGN_CENTER;
		} else if (align != null && align.equals("center")) {
			textAlignment = Layout.Alignment.ALIGN_CENTER;
		} else if (textAlign != null && textAlign.equals("right")) {
			textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		} else if (align != null && align.equals("right")) {
			textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		} else {
			textAlignment = Layout.Alignment.ALIGN_NORMAL;
		}

		// New-version mode prefers textExp, then formatExp (or format) with paras, then text. Old
		// mode prefers format with paras, then textExp, then text, and rejects the element only
		// when none is given and it has no name.
		initialized = false;
		if (mEngineUtil.isNewVersion()) {
			String textExp = parser.getAttributeValue(null, "textExp");
			if (!TextUtils.isEmpty(textExp)) {
				new StringExpression(mEngineUtil, textExp, this);
			} else {
				String formatExp = parser.getAttributeValue(null, "formatExp");
				if (TextUtils.isEmpty(formatExp)) {
					formatExp = parser.getAttributeValue(null, "format");
				}

				String paras = parser.getAttributeValue(null, "paras");
				if (!TextUtils.isEmpty(formatExp) && !TextUtils.isEmpty(paras)) {
					new FormattedExpression(mEngineUtil, formatExp, paras, this);
				} else {
					String text = parser.getAttributeValue(null, "text");
					new StringExpression(mEngineUtil, text, this);
				}
			}
		} else {
			String format = parser.getAttributeValue(null, "format");
			String paras = parser.getAttributeValue(null, "paras");

			if (!TextUtils.isEmpty(format) && !TextUtils.isEmpty(paras)) {
				new FormattedExpression(mEngineUtil, format, paras, this);
			} else {
				String textExp = parser.getAttributeValue(null, "textExp");
				if (textExp == null) {
					textExp = parser.getAttributeValue(null, "text");
				}

				if (textExp != null) {
					new StringExpression(mEngineUtil.getVariableManager(), textExp, this);
				} else {
					if (TextUtils.isEmpty(name)) {
						return false;
					}
				}

			}

		}
		initialized = true;

		return parseAnimation(parser, tagName);
	}

	/**
	 * Shifts by a quarter of the height. For example, with height 40 and alignV "bottom", y 100
	 * becomes 110; with "top" it becomes 90.
	 */
	@Override
	public void setTranslationY(float y) {
		float offsetY = y;
		if (alignV != null && height != null) {
			if (alignV.equals("bottom")) {
				offsetY += height.getValue() / 4;
			} else if (alignV.equals("top")) {
				offsetY -= height.getValue() / 4;
			}
		}
		super.setTranslationY(offsetY);

	}

	/**
	 * Dispatches on the key, and most branches also need their own expression field to exist. A
	 * marqueeSpeed key with a value of 0 or less, and any unknown key, go to the superclass.
	 */
	@Override
	public void onExpressionChange(String key, float value) {
		if (key == null) {
			return;
		}

		if (key.equals("size")) {
			paint.setTextSize(value);
			updateTextSize("onSizeChange");
		} else if ((key.equals("shadowRadius") && shadowRadius != null)
				|| (key.equals("shadowDx") && shadowDx != null)
				|| (key.equals("shadowDy") && shadowDy != null)) {
			// The shadow is rebuilt from all three current values and the cached shadowColor, with
			// the same alpha rule as in parsing.
			paint.setShadowLayer(
					mAlphaValue > 0 ? shadowRadius.getValue() / 2 : 0,
					shadowDx.getValue(), shadowDy.getValue(), shadowColor);
		} else if (key.equals("bold") && bold != null) {
			paint.setFakeBoldText(bold.getValue() > 0);
			postInvalidate();
		} else if (key.equals("autoLineFeed") && autoLineFeed != null) {
			updateLineMode();
		} else if (key.equals("multiLine") && multiLine != null) {
			updateLineMode();
		} else if (key.equals("letterSpacing") && letterSpacing != null) {
			paint.setLetterSpacing(letterSpacing.getValue());
		} else if ((key.equals("gradientX0") && gradientStartX != null)
				|| (key.equals("gradientY0") && gradientStartY != null)
				|| (key.equals("gradientX1") && gradientEndX != null)
				|| (key.equals("gradientY1") && gradientEndY != null)) {
			// LinearGradient coordinates are fixed at construction, so any coordinate change needs
			// a new shader.
			Shader gradientShader = new LinearGradient(gradientStartX.getValue(),
					gradientStartY.getValue(), gradientEndX.getValue(), gradientEndY.getValue(),
					gradientStartColor, gradientEndColor, gradientTileMode);
			paint.setShader(gradientShader);
		} else if (key.equals("marqueeSpeed") && value > 0) {
			// marqueeStarted keeps the task from being queued more than once; nothing here resets
			// it.
			if (mEngineUtil != null && !marqueeStarted) {
				mEngineUtil.addTask(new MarqueeTask(this));
				marqueeStarted = true;
			}
		} else if ("weight".equals(key) && fontWeight != null) {
			int weight = (int) fontWeight.getValue();
			setFontWeight(weight);
			postInvalidate();
		} else {
			super.onExpressionChange(key, value);
		}
	}

	@Override
	protected void onExpressionChangeWidth(float width) {
		super.onExpressionChangeWidth(width);
		// Re-measures because wrapped layout width and marquee overflow both depend on the view
		// width.
		updateTextSize("onExpressionChangeWidth");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Set only by MarqueeTask; draw advances the scroll position only once this is true.
	 */
	boolean marqueeEnabled = false;

	/**
	 * Run by the engine once the marquee speed turns positive: lets draw scroll the text.
	 */
	static class MarqueeTask implements Runnable {
		private final TextElementView view;

		MarqueeTask(TextElementView view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.marqueeEnabled = true;
			view.postInvalidate();
		}
	}

	/**
	 * Wrapped text, or null text, paints the prebuilt layout, or nothing if none exists yet.
	 * Single-line text uses baseline -fontMetrics.top so the top of the glyphs sits at y 0.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (!needDraw()) {
			return;
		}

		if (wrapEnabled || text == null) {
			if (layout != null) {
				layout.draw(canvas);
			}
		} else {
			float marqueeSpeed = marqueeSpeedExp.getValue();
			float textWidth = paint == null ? 0 : paint.measureText(text);

			// Non-scrolling text is placed by align. For example, width 200 and text width 120
			// with "center" gives x 40; with "right" it gives x 80.
			if (marqueeSpeed <= 0 || textWidth <= width.getValue()) {
				float startX = 0;
				if ("center".equals(align))
					startX = (width.getValue() - textWidth) / 2;
				else if ("right".equals(align))
					startX = width.getValue() - textWidth;

				canvas.drawText(text, startX, -fontMetrics.top, paint);
			} else {
				canvas.drawText(text, scrollX, -fontMetrics.top, paint);
			}

			// On the first frame the offset starts one text size to the right. After that it moves
			// left by speed × elapsed ms / 1000, so speed 60 over 50 ms moves 3 px.
			if (marqueeSpeed > 0 && marqueeEnabled && textWidth > 0
					&& textWidth > width.getValue()) {
				long now = System.currentTimeMillis();
				if (scrollOffset == Float.MAX_VALUE) {
					scrollOffset = paint.getTextSize() * 1;
				} else {
					float offset = marqueeSpeed * (now - lastDrawTime) / 1000;
					scrollOffset -= offset;

					// Once the text has fully left the left edge, it restarts at the view width
					// plus textSize × gap. The gap defaults to 4 text sizes.
					if (scrollOffset < -paint.measureText(text)) {
						scrollOffset = width.getValue();
						scrollOffset += paint.getTextSize()
								* marqueeGapExp.getValue();
					}

				}
				scrollX = scrollOffset;

				lastDrawTime = now;
				// Schedules the next frame one frame interval ahead; at 30 fps that is 33 ms.
				postInvalidateDelayed(1000L / mEngineUtil.getFrameRate());
			} else {
				scrollX = 0;
			}
		}
	}

	/**
	 * Float.MAX_VALUE marks a marquee that has not taken its first step yet.
	 */
	private float scrollOffset = Float.MAX_VALUE;
	private float scrollX = 0;
	private ExpressionValue gradientStartX;
	private ExpressionValue gradientEndX;
	private ExpressionValue gradientStartY;
	private ExpressionValue gradientEndY;
	private int gradientStartColor;
	private int gradientEndColor;
	private TileMode gradientTileMode;
	private ExpressionValue marqueeSpeedExp;

	private ExpressionValue fontWeight;

	private ExpressionValue letterSpacing;

	private ExpressionValue marqueeGapExp;

	private boolean marqueeStarted;

	private long lastDrawTime;

	private boolean inTextUpdate;

	private int shadowColor;

	/**
	 * The literal string "null" is shown as empty. Exceptions are logged, and inTextUpdate is
	 * cleared after the catch either way.
	 */
	@Override
	public void onStringExpressionChange(String textValue) {
		inTextUpdate = true;
		if ("null".equals(textValue)) {
			textValue = "";
		}
		try {
			this.text = textValue;
			float textWidth = paint.measureText(text);
			if (mEngineUtil.isNewVersion()) {
				fontMetrics = paint.getFontMetrics();
			}
			
			// Adds 0.5 before rounding, so a metrics span of 18.2 gives 19 and an exact 18.0 also
			// gives 19.
			float textHeight = Math.round(fontMetrics.bottom - fontMetrics.top
					+ 0.5F);
			// Single-line text without a marquee sizes the view exactly to the text. Overflowing
			// marquee text keeps the set width. Everything else builds a StaticLayout at the view
			// width, or at the measured text width when no width is set.
			if (!wrapEnabled && marqueeSpeedExp.getValue() <= 0) {
				setSize((int) textWidth, (int) textHeight);
			} else if (!wrapEnabled && marqueeSpeedExp.getValue() > 0
					&& textWidth > width.getValue()) {
				setSize((int) width.getValue(), (int) textHeight);
			} else {
				int w = (int) width.getValue();

				if (width.getValue() <= 0) {
					w = (int) textWidth;
				}

				layout = new StaticLayout(text, paint, w, textAlignment,
						lineSpacingMult.getValue(), lineSpacingAdd.getValue(), true);

				if (width.getValue() <= 0) {
					w = (int) paint.measureText(textValue);
					setSize(w, layout.getHeight());
				} else {
					setSize((int) width.getValue(), layout.getHeight());
				}
				textHeight = layout.getHeight();
			}

			forceLayout();
			postInvalidate();

			// Publishes sizes in unscaled units so other expressions can read them. Width is
			// always the single-line measurement; for wrapped text, height is the layout height.
			if (name != null) {
				mEngineUtil.setVariable(name + ".text_width", (textWidth / mEngineUtil.scale)
						+ "");
				mEngineUtil.setVariable(name + ".text_height", (textHeight / mEngineUtil.scale)
						+ "");
			}
		} catch (Exception e) {
			ErrorLog.logError(e,
					new StringBuilder("onStringExpressionChange error! value=")
							.append(textValue).append(", e="), "Engine", "Text");
		}
		inTextUpdate = false;
	}

}
