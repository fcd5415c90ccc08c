/*
 * Draws an image element whose source path comes from a static, formatted or expression attribute,
 * optionally suffixed with a number from a srcid expression. parseElement reads the scale type and
 * sets up those expressions. Each new path goes through onStringExpressionChange, which builds the
 * final path, loads a WidgetBitmap handle and arms a fade. onDraw runs a small state machine that
 * cross-fades from the previous bitmap to the new one over 300 ms, redrawing itself until done.
 * drawBitmapByScaleType places each bitmap by scale type, and nine-patch images are stretched into
 * the bounds.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.FormattedExpression;
import ralneRia.expression.StringExpression;
import ralneRia.text.ConcatBuilder;
import ralneRia.util.PathHelper;
import ralneRia.element.TouchTarget;
import ralneRia.util.TextBuilder;

public class BgImageElementView extends ElementView
        implements StringExpression.Listener, TouchTarget {

    /**
     * The fade length in milliseconds, compared against uptimeMillis differences in onDraw.
     */
    private static final int FADE_TRANS_TIME = 300;
    
    protected String src;
    private String srcPath;
    protected ExpressionValue srcIdExpression;
    /**
     * The handle for the most recent path. onDraw reads its bitmap when a fade starts, so it must
     * be assigned before fadeState is set to FADE_TRANS_NONE.
     */
    private WidgetBitmap bitmapHandle;
    
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    private final Matrix matrix = new Matrix();
    /**
     * The bitmap fading out. When it is null, onDraw shows currentBitmap at once with no fade.
     */
    private Bitmap previousBitmap;
    private Bitmap currentBitmap;
    /**
     * A cached NinePatch, rebuilt only when the bitmap it wraps changes.
     */
    private NinePatch ninePatch;
    private String scaleType;
    
    public BgImageElementView(ThemeEngine engine) {
        super(engine);
        paint.setAntiAlias(true);
    }
    
    //------------- Java模拟软件绘制过渡动画 ----------------//
    private int fadeState = FADE_TRANS_DONE;
    /**
     * The initial DONE state has no case in onDraw's switch, so nothing changes until a loaded
     * source sets NONE.
     */
    private static final int FADE_TRANS_NONE = 0;
    private static final int FADE_TRANS_START = 1;
    private static final int FADE_TRANS_DONE = 2;
    /**
     * The alpha of the incoming bitmap, from 0 to 255. The outgoing bitmap is drawn at 255 minus
     * this value.
     */
    private int fadeAlpha;
    private long fadeStartTime; // 开始时间
    //------------------------------------------------
    
    void drawBitmapByScaleType(Canvas canvas, Bitmap bitmap, Rect rect, Paint paint) {
        // Each check below only logs and skips the draw, so a recycled bitmap or an empty view
        // leaves that layer blank for this frame.
        if (bitmap == null || bitmap.isRecycled()) {
            mEngineUtil.logWarn("BgImage", "drawBitmapByScaleType bitmap is null or recycled");
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            mEngineUtil.logWarn("BgImage", ConcatBuilder.concat("drawBitmapByScaleType bitmap width or height is zero! bw=", bw, ", bh=", bh));
            return;
        }
        // 目标区域宽高
        int tw = rect.width();
        int th = rect.height();
        if (tw <= 0 || th <= 0) {
            mEngineUtil.logWarn("BgImage", ConcatBuilder.concat("drawBitmapByScaleType rect width or height is zero! targetW=", tw, ", targetH=", th));
            return;
        }
        // 绘制九宫格
        if (bitmap.getNinePatchChunk() != null) {
            // A bitmap with a nine-patch chunk ignores scaleType and is stretched to fill rect.
            // The cached NinePatch is reused while it wraps this same bitmap object.
            if (ninePatch == null || ninePatch.getBitmap() != bitmap) {
                ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
            }
            ninePatch.draw(canvas, rect, paint);
            return;
        } else {
            ninePatch = null;
        }
        // fitXY and fill both stretch the whole bitmap into rect, ignoring its aspect ratio.
        if ("fitXY".equals(scaleType) || "fill".equals(scaleType)) {
            canvas.drawBitmap(bitmap, null, rect, paint);
        } else if ("fitCenter".equals(scaleType)) {
            matrix.reset();
            // Worked example: a 200x100 target and a 100x100 bitmap give ratio 2 > 1, so scale =
            // 100/100 = 1 and the x offset = (200-100)/2 = 50, leaving equal gaps on both sides.
            // Offsets are measured from the canvas origin, which matches rect because onDraw
            // always passes bounds starting at 0,0.
            if (tw / (float)th > bw / (float)bh) {
                // 用目标高度计算缩放、居中水平偏移
                float scale = th / (float)bh;
                matrix.postScale(scale, scale);
                matrix.postTranslate((tw - (bw * scale)) / 2f, 0);
            } else {
                // 用目标宽度计算缩放、居中垂直偏移
                float scale = tw / (float)bw;
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, (th - (bh * scale)) / 2f);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        } else if ("center".equals(scaleType)) {
            matrix.reset();
            // center draws at natural size around rect's center. A bitmap larger than rect extends
            // equally past each side.
            matrix.postTranslate((rect.centerX() - bitmap.getWidth() / 2f), (rect.centerY() - bitmap.getHeight() / 2f));
            canvas.drawBitmap(bitmap, matrix, paint);
        } else { // centerCrop
            matrix.reset();
            // centerCrop is also the fallback for any other value. With the same 200x100 target
            // and 100x100 bitmap, scale = 200/100 = 2 and the y offset = (100-200)/2 = -50, so 50
            // scaled pixels fall outside at the top and at the bottom.
            if (tw / (float)th > bw / (float)bh) {
                // 先尝试填满宽度, 用目标宽度计算缩放、居中垂直偏移
                float scale = tw / (float)bw;
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, (th - (bh * scale)) / 2f);
            } else {
                // 先尝试填满高度, 用目标高度计算缩放、居中水平偏移
                float scale = th / (float)bh;
                matrix.postScale(scale, scale);
                matrix.postTranslate((tw - (bw * scale)) / 2f, 0);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // The bounds are rebuilt every frame, so a size change takes effect on the next draw.
        bounds.set(0, 0, getWidth(), getHeight());
        boolean done = true;
        // 状态机
        switch (fadeState) {
            case FADE_TRANS_START:
                if (fadeStartTime >= 0) {
                    long now = SystemClock.uptimeMillis();
                    // Worked example: 150 ms after the start, normalized is 0.5, so fadeAlpha is
                    // 127 and the old bitmap is drawn at 128. From 300 ms on, alpha clamps to 255
                    // and done becomes true.
                    float normalized = (now - fadeStartTime) / (float)FADE_TRANS_TIME;
                    done = normalized >= 1.0f;
                    // 绘制软件alpha过渡
                    fadeAlpha = (int)(255 * Math.min(normalized, 1.0f) + 0.0f);
                }
                break;
            case FADE_TRANS_NONE:
                done = false;
                // When a new path was loaded, this frame rotates the bitmaps: current becomes
                // previous, and the handle's bitmap becomes current. It then starts timing at
                // alpha 0.
                fadeStartTime = SystemClock.uptimeMillis();
                fadeState = FADE_TRANS_START;
                previousBitmap = currentBitmap;
                currentBitmap = bitmapHandle.getBitmap();
                fadeAlpha = 0;
                break;
        }
        final int currentAlpha = fadeAlpha;
        // 没有旧的bitmap则不做过渡动画
        if (previousBitmap == null) {
            // 绘制当前bitmap
            if (currentBitmap != null) {
                drawBitmapByScaleType(canvas, currentBitmap, bounds, paint);
            }
            // Returning here skips invalidate, so the first image appears at once and no fade
            // frames follow.
            return;
        }
        // After the fade ends, one bitmap is drawn at the paint's full alpha: the previous one
        // when alpha is 0, the current one when alpha is 255.
        if (done) {
            if (currentAlpha == 0) {
                drawBitmapByScaleType(canvas, previousBitmap, bounds, paint);
            }
            if (currentAlpha == 255) {
                drawBitmapByScaleType(canvas, currentBitmap, bounds, paint);
            }
        } else {
            // 绘制旧的bitmap
            paint.setAlpha(255 - currentAlpha);
            drawBitmapByScaleType(canvas, previousBitmap, bounds, paint);
            
            // The same paint is used for every draw, so its alpha is restored to 255 after each
            // faded layer. Otherwise later frames would be drawn dimmed.
            paint.setAlpha(255);
            
            // 绘制当前bitmap
            if (currentAlpha > 0) {
                paint.setAlpha(currentAlpha);
                drawBitmapByScaleType(canvas, currentBitmap, bounds, paint);
                paint.setAlpha(255);
            }
            if (!done) {
                // Requests another frame until normalized reaches 1.
                invalidate();
            }
        }
    }
    
    @Override
    public void onExpressionChange(String name, float value) {
        if (name == null)
            return;
        // A srcid change re-runs the path build from the last unsuffixed src. For example,
        // "bg.png" with srcid 3 becomes "bg_3.png".
        if ("srcid".equals(name)) {
            if (!TextUtils.isEmpty(src)) {
                onStringExpressionChange(src);
            }
        } else {
            super.onExpressionChange(name, value);
        }
    }
    
    @Override
    public void onStringExpressionChange(String value) {
        mEngineUtil.logInfo("BgImage", PathHelper.join(TextBuilder.start("onStringExpressionChange name = "), name, ", value = ", value));
        // src keeps the unsuffixed value so a later srcid change can rebuild the path from it.
        this.src = value;
        String previousSrcPath = srcPath;
        srcPath = value;
        try {
            if (srcIdExpression != null) {
                int index;
                // Choosing where the suffix goes: legacy mode uses the first dot ("a.b.png"
                // becomes "a_3.b.png"). A ".9.png" name keeps that whole extension ("btn.9.png"
                // becomes "btn_3.9.png"). Otherwise the last dot is used.
                if (mEngineUtil.isLegacyMode()) {
                    index = srcPath.indexOf('.');
                } else if (srcPath.toLowerCase().endsWith(".9.png")) {
                    index = srcPath.length() - 6;
                } else {
                    index = srcPath.lastIndexOf('.');
                }
                // The srcid value is truncated to an int, so 2.7 adds "_2".
                srcPath = srcPath.substring(0, index) + "_" + (int)srcIdExpression.getValue() + srcPath.substring(index);
            }
        } catch (Throwable e) {
            // If there is no dot, index is -1 and substring throws. The error is logged and
            // srcPath stays the unsuffixed value. A null value also throws here and is then left
            // unloaded below.
            mEngineUtil.logError("BgImage", TextBuilder.start("onStringExpressionChange error! ").append(e.getMessage()).toString());
        }
        // When the path changes away from one starting with "input_data/", the engine is asked to
        // update the old handle from that path to the same path without the prefix. This runs
        // before bitmapHandle is replaced.
        if (mEngineUtil != null && previousSrcPath != null && !previousSrcPath.equals(srcPath) && previousSrcPath.startsWith("input_data/")) {
            String newWallpaperPath = previousSrcPath.replaceFirst("input_data/", "");
            mEngineUtil.updateBitmapPath(bitmapHandle, previousSrcPath, newWallpaperPath);
        }
        if (srcPath != null) {
            // A null path keeps the old handle and starts no fade.
            bitmapHandle = mEngineUtil.loadWidgetBitmap(srcPath, this, getForceLoad());
            // Setting NONE makes the next onDraw swap the bitmaps and begin the cross-fade.
            fadeState = FADE_TRANS_NONE;
            invalidate();
        }
    }
    
    @Override
    protected boolean parseElement(XmlPullParser xml, String name) throws Throwable {
        parseBaseElement(xml);
        
        // 旋转的时候x和y表达式对调
        if (mParentGroup != null && mParentGroup.getRotation() == 90f) {
            // Under a parent rotated exactly 90 degrees, the y attribute drives x and the x
            // attribute drives y. These replace whatever x and y held after parseBaseElement.
            x = new ExpressionValue(mEngineUtil, "x", xml.getAttributeValue(null, "y"), 0f, this, true);
            y = new ExpressionValue(mEngineUtil, "y", xml.getAttributeValue(null, "x"), 0f, this, true);
        }
        
        String scaleType = xml.getAttributeValue(null, "scaleType");
        // A missing scaleType becomes centerCrop in legacy mode and fill otherwise. An
        // unrecognized value becomes centerCrop.
        if (TextUtils.isEmpty(scaleType)) {
            if (mEngineUtil.isLegacyMode()) {
                this.scaleType = "centerCrop";
            } else {
                this.scaleType = "fill";
            }
        } else {
            if ("centerCrop".equals(scaleType)
                    || "fitCenter".equals(scaleType)
                    || "center".equals(scaleType)
                    || "fitXY".equals(scaleType)
                    || "fill".equals(scaleType)) {
                this.scaleType = scaleType;
            } else {
                this.scaleType = "centerCrop";
            }
        }
        
        String src = xml.getAttributeValue(null, "src");
        // Sources are checked in priority order: src, then srcFormat with srcParas (or
        // srcFormatExp), then srcExp. Only the first one present is used.
        if (!TextUtils.isEmpty(src)) {
            new StringExpression(mEngineUtil, src, this);
            String srcId = xml.getAttributeValue(null, "srcid");
            if (!TextUtils.isEmpty(srcId)) {
                srcIdExpression = new ExpressionValue(mEngineUtil, "srcid", srcId, 0f, null, false);
                // This expression reports under the name "srcid", which onExpressionChange routes
                // back into a path rebuild.
                srcIdExpression.setListenerAndNotify(this, true);
            }
        } else {
            String format = xml.getAttributeValue(null, "srcFormat");
            if (!TextUtils.isEmpty(format)) {
                String args = xml.getAttributeValue(null, "srcParas");
                if (TextUtils.isEmpty(args)) {
                    args = xml.getAttributeValue(null, "srcFormatExp");
                }
                new FormattedExpression(mEngineUtil, format, args, this);
            } else {
                String exp = xml.getAttributeValue(null, "srcExp");
                if (!TextUtils.isEmpty(exp)) {
                    new StringExpression(mEngineUtil, exp, this);
                }
            }
            String srcId = xml.getAttributeValue(null, "srcid");
            if (TextUtils.isEmpty(srcId)) {
                // Only when src is absent does "number" act as a fallback for srcid.
                srcId = xml.getAttributeValue(null, "number");
            }
            if (!TextUtils.isEmpty(srcId)) {
                srcIdExpression = new ExpressionValue(mEngineUtil, "srcid", srcId, 0f, null, false);
                srcIdExpression.setListenerAndNotify(this, true);
            }
        }
        return true;
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onTouchUp(float x, float y) {

    }

    @Override
    public void onDoubleDown() {

    }

    @Override
    public void onTouchCancel(float x, float y) {

    }

    @Override
    public boolean isTouched(float x, float y) {
        return false;
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    public boolean isBlockTouch() {
        return false;
    }
}
