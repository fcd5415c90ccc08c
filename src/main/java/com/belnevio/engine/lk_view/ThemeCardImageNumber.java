/*
 * Draws a number as a row of per-digit bitmaps. onSourceChanged splits the source into a base name
 * and extension and loads ten images, one per digit. The number attribute is bound either to a
 * string expression, when it contains @ or ', or to a numeric expression truncated to a long. Each
 * new numberText resizes the view and redraws it. Without a source, the element draws as a normal
 * image.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.logging.ErrorLog;

/**
 * 数字图片元素
 * <p>
 * 
 * 资源文件资源命名规则：<font color='red'>filename_digit.png</font>，其中filename为<font
 * color='red'>src</font>属性的值，digit为数字
 * 
 * <pre>
 * 如 src=time.png
 * 那么资源文件应该是
 * time_0.png, time_1.png...,time_9.png
 * </pre>
 * 
 */
public class ThemeCardImageNumber extends ImageElementView {
	private final WidgetBitmap[] digitBitmaps = new WidgetBitmap[10];// 数字图片数组
	private String srcBase;// 数字图片的基本名称
	private String numberText = null;// 数字字符串
	private Paint digitPaint;// 数字画笔

	ThemeCardImageNumber(ThemeEngine context) {
		super(context);
		digitPaint = new Paint();
		digitPaint.setAntiAlias(true);// 设置抗锯齿
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			if (!needDraw()) {
				return;
			}

			if (srcBase != null) {
				String text = numberText;
				if (TextUtils.isEmpty(text))
					return;
				int left = 0;
				Bitmap bmp;
				// 开始循环画数字
				for (int i = 0; i < text.length(); i++) {
					char t = text.charAt(i);
					// Any character other than 0-9 falls outside the array and is skipped, so
					// "-12" draws only 1 and 2.
					int digit = t - '0';
					if (digit < 0 || digit >= digitBitmaps.length)
						continue;
					bmp = digitBitmaps[digit].getBitmap();
					if (bmp != null) {
						canvas.drawBitmap(bmp, left, 0, digitPaint);
						left += bmp.getWidth();
					}
				}
			} else {
				super.draw(canvas);
			}
		} catch (Exception e) {
			mEngineUtil.logError(
					"ImageNumber",
					"draw error! number=" + numberText + ", src=" + srcBase
							+ ", error=" + e.getMessage());
		}
	}

	@Override
	protected void onSourceChanged(String srcName) {
		if (TextUtils.isEmpty(srcName)) {
			srcBase = null;
			Arrays.fill(digitBitmaps, null);
		} else {
			// A ".9.png" suffix is kept whole. So "num.9.png" loads num_0.9.png, "time.png" loads
			// time_0.png, and a name with no dot uses an empty extension.
			int extIndex = 0;
			if (srcName.toLowerCase().endsWith(".9.png")) {
				extIndex = srcName.length() - ".9.png".length();
			} else {
				extIndex = srcName.lastIndexOf('.');
				if (extIndex < 0) extIndex = srcName.length();
			}
			srcBase = srcName.substring(0, extIndex);
			String ext = srcName.substring(extIndex);

			try {
				// 加载0-9共10个数字贴图
				for (int i = 0; i < digitBitmaps.length; i++) {
					digitBitmaps[i] = mEngineUtil.loadBitmap(srcBase + "_" + i
							+ ext, this, getForceLoad());
				}
			} catch (Exception e) {
				ErrorLog.logError(e,
						new StringBuilder("initSrc load bitmap failed! "), "Engine",
						"ImageNumber");
			}
		}
		// Resizing waits until a number is known; the first number update sizes the view instead.
		if (numberText != null) {
			updateViewSize();
		}

		invalidate();
	}

	/**
	 * 更新整个view的大小：宽度为各数字贴图宽度之和，高度为其中最大的贴图高度
	 */
	protected void updateViewSize() {
		try {
			String text = numberText;
			int viewWidth = 0;
			int viewHeight = 0;
			int digit;
			if (!TextUtils.isEmpty(text)) {
				// Width is the sum of digit widths and height is the tallest digit. For example,
				// "12" with images 20×30 and 22×32 gives 42×32. Empty or digitless text gives 0×0.
				for (int i = 0; i < text.length(); i++) {
					digit = text.charAt(i) - '0';
					if (digit < 0 || digit >= digitBitmaps.length) {
						continue;
					}
					WidgetBitmap wb = digitBitmaps[digit];
					viewWidth += wb.getWidth();
					if (viewHeight < wb.getHeight())
						viewHeight = wb.getHeight();
				}
			}
			setSize(viewWidth, viewHeight);
			saveBitmapSize(viewWidth, viewHeight);
		} catch (Exception e) {
			ErrorLog.logError(e, new StringBuilder("setViewSize error! "), "Engine",
					"ImageNumber");
		}
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		// Creates digitPaint if it has not been assigned yet. Alpha is clamped to 0–255, and
		// returning true tells View this element applies alpha itself.
		if (null == digitPaint) {
			digitPaint = new Paint();
			digitPaint.setAntiAlias(true);
		}
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 0xff) {
			alpha = 0xff;
		}
		digitPaint.setAlpha(alpha);
		return true;
	}

	@Override
	protected boolean parseElement(XmlPullParser xpp, String tagName)
			throws Throwable {
		// number是要显示的数字
		String number = xpp.getAttributeValue(null, "number");
		boolean result = super.parseElement(xpp, tagName);
		if (result) {
			// 如果数字里面有特殊的字符，需要进行表达式解析
			if (!TextUtils.isEmpty(number)
					&& (number.contains("@") || number.contains("'"))) {
				new StringExpression(mEngineUtil.getVariableManager(), number,
						new StringExpression.Listener() {

							@Override
							public void onStringExpressionChange(String value) {
								if (!TextUtils.equals(numberText, value)) {
									numberText = value;
									updateViewSize();
									invalidate();
								}
							}
						});
			} else {
				// 数值表达式，结果取整后显示
				new ExpressionValue(mEngineUtil, "number", number, 0, null,
						false) {
					@Override
					public void onVariableChange(String key, String old) {
						long number = 0;
						if (this.expression != null) {
							number = ExpressionValue.evaluate(mEngineUtil.variableManager,
									this.expression, 0.0).longValue();
						}
						ThemeCardImageNumber.this.mEngineUtil.logDebug("ImageNumber",
								"onVariableChange number=" + number + " exp="
										+ this.expression);
						String text = String.valueOf(number);

						// Both listeners update only when the text actually differs, so repeated
						// values do not trigger a resize.
						if (!TextUtils.equals(numberText, text)) {
							numberText = text;
							ThemeCardImageNumber.this.updateViewSize();
							ThemeCardImageNumber.this.invalidate();
						}
					}
				};
			}
		}
		return result;
	}

}
