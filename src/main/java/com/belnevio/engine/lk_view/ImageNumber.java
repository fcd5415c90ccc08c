/*
 * Draws a non-negative number as a row of per-digit bitmaps, with a factory that picks a
 * theme-card variant. Parsing splits the src attribute at its last dot, loads up to ten digit
 * images from that base name, then wires the number expression to this element. Each change of the
 * number re-measures the digit string to size the element, and draw walks the same string to paint
 * the matching images left to right. Both paths build the string the same way, so a formula
 * string, when present, overrides the numeric value.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.host.WidgetBitmap;

public class ImageNumber extends ImageElementView {
    private String imageBaseName;
    private String imageExtension;
    /**
     * Numeric source of the digits; only its absolute, truncated integer part is shown.
     */
    private ExpressionValue numberValue;
    /**
     * Set only when the number attribute starts with a single quote; its string result then
     * replaces the numeric one.
     */
    private StringExpression numberFormula = null;
    private Paint digitPaint = null;
    /**
     * Indexed by digit value, so slot 3 holds <base>_3<ext>; slots after a failed load stay null.
     */
    private WidgetBitmap[] digitImages;

    private ImageNumber(ThemeEngine engine) {
        super(engine);
        this.digitImages = new WidgetBitmap[10];
        Paint paint = new Paint();
        this.digitPaint = paint;
        paint.setAntiAlias(true);
    }

    /**
     * Theme cards and their previews get ThemeCardImageNumber; every other engine gets this class.
     */
    public static ElementView create(ThemeEngine engine) {
        if (!engine.isThemeCard() && !engine.isThemeCardPreview()) {
            return new ImageNumber(engine);
        }
        return new ThemeCardImageNumber(engine);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (!needDraw()) {
                return;
            }
            if (this.imageBaseName == null) {
                super.draw(canvas);
                return;
            }
            // For a value of -42.7 this yields "42": the cast truncates and the sign is dropped.
            String numberStr = "" + ((int) Math.abs(this.numberValue.getValue()));
            if (this.numberFormula != null) {
                numberStr = "" + this.numberFormula.getValue();
            }
            // Each digit is drawn from its own image, laid out left to right
            int curX = 0;
            for (int i = 0; i < numberStr.length(); i++) {
                // Subtracting '0' maps each character to its slot; a character outside 0-9 throws,
                // and the catch below ends drawing for this frame.
                Bitmap bmp = this.digitImages[numberStr.charAt(i) - '0'].getBitmap();
                if (bmp != null) {
                    canvas.drawBitmap(bmp, curX, 0.0f, this.digitPaint);
                    // Only drawn bitmaps advance the pen, so a null bitmap leaves no gap.
                    curX += bmp.getWidth();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onExpressionChange(String name, float value) {
        if (name.equals("number")) {
            try {
                String numberStr = "" + ((int) Math.abs(this.numberValue.getValue()));
                if (this.numberFormula != null) {
                    numberStr = "" + this.numberFormula.getValue();
                }
                // Width is the sum of digit widths and height is the tallest digit: widths 20, 18,
                // 20 with heights 30, 30, 32 give 58 by 32.
                int totalWidth = 0;
                int totalHeight = 0;
                for (int i = 0; i < numberStr.length(); i++) {
                    int index = numberStr.charAt(i) - '0';
                    WidgetBitmap image = this.digitImages[index];
                    totalWidth += image.getWidth();
                    if (totalHeight < image.getHeight()) {
                        totalHeight = image.getHeight();
                    }
                }
                setSize(totalWidth, totalHeight);
                saveBitmapSize(totalWidth, totalHeight);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        super.onExpressionChange(name, value);
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // onSetAlpha can run while digitPaint is still null, so it is created here on demand.
        if (this.digitPaint == null) {
            Paint paint = new Paint();
            this.digitPaint = paint;
            paint.setAntiAlias(true);
        }
        // Alpha is clamped into 0-255, so 300 becomes 255 and -5 becomes 0.
        int a = alpha;
        if (a < 0) {
            a = 0;
        }
        if (a > 255) {
            a = 255;
        }
        this.digitPaint.setAlpha(a);
        return true;
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String name) throws Throwable {
        String src = parser.getAttributeValue(null, "src");
        if (src == null) {
            return super.parseElement(parser, name);
        }
        parseBaseElement(parser);
        GroupElement pParent = this.mParentGroup;
        // Inside a group rotated by 90 degrees the x and y attributes are read swapped.
        if (pParent != null && pParent.getRotation() == 90.0f) {
            this.x = new ExpressionValue(this.mEngineUtil, "x", parser.getAttributeValue(null, "y"), 0.0f, this, true);
            this.y = new ExpressionValue(this.mEngineUtil, "y", parser.getAttributeValue(null, "x"), 0.0f, this, true);
        }
        // 46 is '.', so "digits/num.png" splits into base "digits/num" and extension ".png",
        // giving files such as "digits/num_0.png".
        int idxDot = src.lastIndexOf(46);
        this.imageBaseName = src.substring(0, idxDot);
        this.imageExtension = src.substring(idxDot);
        String numberFormulaStr = parser.getAttributeValue(null, "number");
        if (!TextUtils.isEmpty(numberFormulaStr) && numberFormulaStr.startsWith("'")) {
            this.numberFormula = new StringExpression(this.mEngineUtil.getVariableManager(), numberFormulaStr, null);
        }
        this.numberValue = new ExpressionValue(this.mEngineUtil, "number", parser.getAttributeValue(null, "number"), 0.0f, null, false);
        // Digit images are named <base>_<digit><ext>; loading stops at the first missing one
        for (int i = 0; i < 10; i++) {
            try {
                this.digitImages[i] = this.mEngineUtil.loadBitmap(this.imageBaseName + "_" + i + this.imageExtension, this, getForceLoad());
            } catch (Exception e) {
                break;
            }
        }
        // Listening and notifying come last so the first size calculation already sees the loaded
        // digit images.
        this.numberValue.setListenerAndNotify(this);
        return parseAnimation(parser, name);
    }
}
