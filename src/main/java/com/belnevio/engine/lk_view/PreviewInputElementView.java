/*
 * An image element for the theme engine that draws a bitmap chosen by a source expression, scales
 * it to its rectangle, and animates alpha and scale on show, press and bound-input events. Parsing
 * wires the "src" attribute to a StringExpression whose changes reach onStringExpressionChange,
 * which fetches an engine bitmap resource through loadBitmap. setSource can instead decode the
 * file on a lazily started HandlerThread into loadedBitmap, which draw prefers over the resource
 * and reads under the same lock the loader thread writes with. Each draw publishes the shown size
 * as engine variables. Every animation method cancels and replaces the one shared pressAnimator.
 */
package com.belnevio.engine.lk_view;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.host.WidgetBitmap;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.color.ColorExpression;
import ralneRia.image.ImageDecoder2;
import ralneRia.widget.WidgetLoader;

/**
 * Receives source string changes directly; numeric changes for "srcid" and "antiAlias" arrive
 * through onExpressionChange.
 */
public class PreviewInputElementView extends ElementView implements StringExpression.Listener{
    /**
     * Cubic easing curve with control points (0.33, 0) and (0.67, 1), used by every fade and press
     * animation here.
     */
    private static final TimeInterpolator animInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Set by loadBitmap from the engine; getBitmap reads its bitmap and returns null while this is
     * unset.
     */
    protected WidgetBitmap resource;
    protected final Paint paint = new Paint();
    protected String source;
    protected HandlerThread loaderThread;
    protected Handler loaderHandler;
    /**
     * Written on the loader thread and read in draw, both while holding the lock on this view.
     */
    protected Bitmap loadedBitmap;
    /**
     * Blank ARGB_8888 bitmap sized to the source's decoded bounds, created at most once, in
     * setSource.
     */
    protected Bitmap placeholderBitmap;
    /**
     * Cached for the current nine-patch bitmap and rebuilt when a different bitmap arrives.
     */
    private NinePatch ninePatch;
    private final Matrix matrix = new Matrix();
    /**
     * Null or any value other than fitXY, fill, fitCenter or center falls to the crop branch of
     * drawBitmapByScaleType.
     */
    protected String scaleType;
    private boolean ignoreDraw;
    /**
     * Zero means no colour fill is drawn when there is no bitmap.
     */
    private int backgroundColor = 0;
    private Paint colorPaint;
    /**
     * Last published sizes, so the engine variables are written only when a value changes.
     */
    private float lastBmpWidth = 0, lastBmpHeight = 0;
    protected ExpressionValue antiAliasExpr;
    public String currentSource;
    private ViewPropertyAnimator pressAnimator;
    /**
     * Milliseconds startAnimation2 waits before fading in; parseElement can override the 600
     * default.
     */
    private long showDelay = 600l;
    /**
     * From the "bind" attribute; fadeInForBind and fadeOutForBind react only to a matching input
     * name.
     */
    private String bindInputName;
    private boolean pressedAnim =true;
    private float pressedScale = 0.92f;
    private long pressedDuration = 100;



    public PreviewInputElementView(ThemeEngine engine){
        super(engine);
        // Keeps the system's force-dark mode from recolouring the image.
        setForceDarkAllowed(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Suppresses the base view drawing as well as the image.
        if(ignoreDraw) return;
        super.draw(canvas);
        try {
            if (!needDraw()) return;
            // Locks against the loader thread swapping loadedBitmap mid-draw.
            synchronized (this) {
                if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                    // An asynchronously decoded bitmap is stretched into mShowRect, bypassing
                    // scaleType and nine-patch handling.
                    canvas.drawBitmap(loadedBitmap, null, mShowRect, paint);
                    updateBitmapSize(loadedBitmap.getWidth(), loadedBitmap.getHeight());
                    return;
                }
            }
            Bitmap bitmap = getBitmap();
            int bw, bh;
            // Without a bitmap only the optional colour fill is drawn, and 0 x 0 is published.
            if (bitmap == null) {
                if (backgroundColor != 0) {
                    if (colorPaint == null) {
                        colorPaint = new Paint();
                    }
                    colorPaint.setColor(backgroundColor);
                    canvas.drawRect(mShowRect, colorPaint);
                }
                updateBitmapSize(0, 0);
                return;
            }
            bw = bitmap.getWidth();
            bh = bitmap.getHeight();
            boolean ninePatch = bitmap.getNinePatchChunk() != null;
            // A nine-patch stretches to fill its rect, so the element's own positive width and
            // height are published instead; a 20 x 20 patch in a 300 x 80 element reports 300 x
            // 80.
            if (ninePatch) {
                int ww = (int) getWidthValue();
                int wh = (int) getHeightValue();
                if (ww > 0) bw = ww;
                if (wh > 0) bh = wh;
            }
            updateBitmapSize(bw, bh);
            drawBitmapContent(canvas);
        } catch (Exception ex) {
            // Any failure is printed and ends this frame's drawing early.
            ex.printStackTrace();
        }
    }

    private void drawBitmapContent(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) return;
        // With a clip, the image is laid out in a rect at the origin sized to the element's width
        // and height, and mShowRect cuts it.
        if (hasClip()) {
            canvas.save();
            canvas.clipRect(mShowRect);
            drawBitmapByScaleType(canvas, bitmap,
                    new Rect(0, 0, (int) width.getValue(), (int) height.getValue()), paint);
            canvas.restore();
        } else {
            drawBitmapByScaleType(canvas, bitmap, mShowRect, paint);
        }
    }

    protected boolean loadBitmap() {
        // Returns false if fetching or sizing throws.
        try {
            resource = mEngineUtil.getBitmapResource(currentSource, this, getForceLoad());
            // Resize only when a dimension is not given and the size differs from the bitmap
            final boolean sizeNotEquals = !((!TextUtils.isEmpty(width.expression) && !TextUtils.isEmpty(height.expression))
                    || (width.getValue() == resource.getWidth() && height.getValue() == resource.getHeight()));
            // Example: width expression "200", empty height expression, resource 120 x 80; 200
            // differs from 120, so setSize(200, 80).
            if (sizeNotEquals) {
                setSize(
                        (int) (TextUtils.isEmpty(width.expression) ? resource.getWidth() : width.getValue()),
                        (int) (TextUtils.isEmpty(height.expression) ? resource.getHeight() : height.getValue())
                );
            }
            invalidate();
            // Publishes the resource size; draw republishes on each frame.
            updateBitmapSize(resource.getWidth(), resource.getHeight());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void drawBitmapByScaleType(Canvas canvas, Bitmap bitmap, Rect targetRect, Paint paint) {
        // 1. 校验 Bitmap 有效性
        if (bitmap.isRecycled()) {
            mEngineUtil.log("InputMask", "drawBitmapByScaleType bitmap is null or recycled");
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            mEngineUtil.log("InputMask",
                    "drawBitmapByScaleType bitmap width or height is zero! bw=" + bw + ", bh=" + bh);
            return;
        }

        // 2. 校验 targetRect 有效性
        int targetW = targetRect.width();
        int targetH = targetRect.height();
        if (targetW <= 0 || targetH <= 0) {
            mEngineUtil.log("InputMask",
                    "drawBitmapByScaleType rect width or height is zero! targetW=" + targetW + ", targetH=" + targetH);
            return;
        }

        // 3. 处理九宫格
        if (bitmap.getNinePatchChunk() != null) {
            if (ninePatch == null || ninePatch.getBitmap() != bitmap) {
                ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
            }
            ninePatch.draw(canvas, targetRect, paint);
            return;
        } else {
            // Dropping the cache keeps a later nine-patch from reusing a stale wrapper.
            ninePatch = null;
        }

        // Stretches to the rect with no regard for aspect ratio.
        if ("fitXY".equals(scaleType) || "fill".equals(scaleType)) {
            canvas.drawBitmap(bitmap, null, targetRect, paint);
        } else if ("fitCenter".equals(scaleType)) {
            matrix.reset();
            float scale;
            float targetRatio = (float) targetW / targetH;
            float bitmapRatio = (float) bw / bh;
            if (targetRatio > bitmapRatio) {
                scale = (float) targetH / bh;
                matrix.postScale(scale, scale);
                matrix.postTranslate((targetW - bw * scale) / 2, 0);
            } else {
                scale = (float) targetW / bw;
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, (targetH - bh * scale) / 2);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        } else if ("center".equals(scaleType)) {
            matrix.reset();
            matrix.postTranslate(targetRect.centerX() - bitmap.getWidth() / 2f,
                    targetRect.centerY() - bitmap.getHeight() / 2f);
            canvas.drawBitmap(bitmap, matrix, paint);
        } else {
            matrix.reset();
            float scale;
            float targetRatio = (float) targetW / targetH;
            float bitmapRatio = (float) bw / bh;
            if (targetRatio > bitmapRatio) {
                scale = (float) targetW / bw;
                matrix.postScale(scale, scale);
                matrix.postTranslate(0, (targetH - bh * scale) / 2);
            } else {
                scale = (float) targetH / bh;
                matrix.postScale(scale, scale);
                matrix.postTranslate((targetW - bw * scale) / 2, 0);
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public Bitmap getBitmap(){
        if(resource == null)return null;
        return resource.getBitmap();
    }

    @Override
    public void setSource(String src) {
        try {
            // An unset dimension takes the decoded image size times the engine scale, rounded; 100
            // x 50 at scale 1.5 gives 150 x 75.
            if (width.getValue() == 0f || height.getValue() == 0f) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                ImageDecoder2.decodeBounds(mEngineUtil.resourceDir + src, options);
                setSize((int) (options.outWidth * mEngineUtil.scale + 0.5f),
                        (int) (options.outHeight * mEngineUtil.scale + 0.5f));
                requestLayout();
                if (placeholderBitmap == null && options.outWidth > 0 && options.outHeight > 0) {
                    placeholderBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                }
            } else if(placeholderBitmap == null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                ImageDecoder2.decodeBounds(mEngineUtil.resourceDir + src, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    placeholderBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
                }
            }
            Object clientData = getTag();
            // A non-null tag must be a WidgetLoader; any other type throws and the outer catch
            // swallows it.
            if (clientData != null) {
                ((WidgetLoader) clientData).redraw();
            } else {
                if (loaderThread == null){
                    // Started on first use and reused until onDetachedFromWindow quits it.
                    loaderThread = new HandlerThread("");
                    loaderThread.start();
                    // Decodes the image off the UI thread; only the newest request is kept
                    loaderHandler = new Handler(loaderThread.getLooper()) {
                        @Override
                        public void handleMessage(final Message msg) {
                            try {
                                loaderHandler.removeCallbacksAndMessages(null);
                                // The message object holds the source path relative to the
                                // engine's resource directory.
                                Bitmap loaded = ImageDecoder2.decode(mEngineUtil.resourceDir + msg.obj);
                                synchronized (PreviewInputElementView.this) {
                                    if (loadedBitmap != null) {
                                        loadedBitmap = null;
                                    }
                                    loadedBitmap = loaded;
                                }
                                // Called from the loader thread, so the invalidation is posted to
                                // the UI thread.
                                postInvalidate();
                            }catch (Throwable t){
                                t.printStackTrace();
                            }
                         }
                    };
                }
                Message message = Message.obtain();
                message.what = 0;
                message.obj = src;
                // Putting the newest request at the front means it runs before older queued ones,
                // which its handler then discards.
                loaderHandler.sendMessageAtFrontOfQueue(message);
            }
        }catch (Throwable ignored){}
    }

    public String getSrc(){
        // Holds the value set by the source expression, not the path passed to setSource.
        return source;
    }

    @Override
    protected boolean forceIgnoreTouch() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A later setSource starts a fresh loader thread because this field is cleared.
        if(loaderThread!=null){
            loaderHandler.removeCallbacksAndMessages(null);
            loaderThread.quitSafely();
            loaderThread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            // Repeats the detach teardown if the loader thread is still running at finalization.
            if(loaderThread!=null){
                loaderHandler.removeCallbacksAndMessages(null);
                loaderThread.quitSafely();
                loaderThread = null;}
        }   finally {
            super.finalize();
        }
    }

    @Override
    public void onExpressionChange(String key, float value) {
        if(key == null) return;
        // Re-sends the current source so the bitmap is fetched again.
        if(key.equals("srcid")){
            if(!TextUtils.isEmpty(source)){
                onStringExpressionChange(source);
            }
        } else if(key.equals("antiAlias") && antiAliasExpr!=null){
            // An antiAlias value of exactly 1 enables smoothing; the bitmap is then fetched again.
            paint.setAntiAlias(antiAliasExpr.getValue()==1);
            loadBitmap();
        }else{super.onExpressionChange(key, value);}
    }

    @Override
    public void onStringExpressionChange(String value) {
        source = value;
        // loadBitmap reads currentSource, so both fields must be set before it runs.
        currentSource = value;
        loadBitmap();
    }

    @Override
    public void onVisibilityTrigge(String value) {
        super.onVisibilityTrigge(value);
        // Each time the element becomes fully visible, the delayed fade-in is replayed.
        if(mVisibilityValue==1f){
            startAnimation2();
        }
    }

    @Override
    public void startAnimation2() {
        if (this.pressAnimator != null) {
            this.pressAnimator.cancel();
        }
        // Alpha drops to 0 at once; the fade back to 1 takes 200 ms after showDelay and also
        // resets any leftover press scale.
        this.setAlpha(0.0F);
        this.pressAnimator = this.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(200L).setStartDelay(this.showDelay).setInterpolator(animInterpolator).setListener(null);
        this.pressAnimator.start();
    }

    @Override
    protected boolean parseElement(final XmlPullParser parser, final String endTag) throws Throwable {
        parseBaseElement(parser);
        // Under a parent rotated 90 degrees, the x value is read from the "y" attribute and y from
        // "x".
        if (mParentGroup != null && mParentGroup.getRotation() == 90.0F) {
            this.x = new ExpressionValue(this.mEngineUtil, "x", parser.getAttributeValue(null, "y"), 0.0F, this, true);
            this.y = new ExpressionValue(this.mEngineUtil, "y", parser.getAttributeValue(null, "x"), 0.0F, this, true);
        }

        String pressedAnimAttribute = parser.getAttributeValue(null, "pressedAnim");
        if (pressedAnimAttribute == null) {
            this.pressedAnim = true;
        } else {
            this.pressedAnim = Boolean.parseBoolean(pressedAnimAttribute);
        }

        // Missing attributes keep the defaults of 100 ms, 0.92 and 600 ms.
        this.pressedDuration = com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "pressedDuration", 100L);
        this.pressedScale = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "pressedScale", 0.92F);
        this.showDelay = com.garberex.appcompat.cardlist.SharedHelpers.getLongAttribute(parser, "showDelay", 600L);
        this.bindInputName = parser.getAttributeValue(null, "bind");
        String scaleTypeAttribute = parser.getAttributeValue(null, "scaleType");
        // Without a scaleType attribute, crop mode uses centerCrop and otherwise fill.
        if (TextUtils.isEmpty(scaleTypeAttribute)) {
            if (this.mEngineUtil.isCropMode()) {
                this.scaleType = "centerCrop";
            } else {
                this.scaleType = "fill";
            }
        } else if (!"centerCrop".equals(scaleTypeAttribute) && !"fitCenter".equals(scaleTypeAttribute) && !"center".equals(scaleTypeAttribute) && !"fitXY".equals(scaleTypeAttribute) && !"fill".equals(scaleTypeAttribute)) {
            // Any other value is handed to an expression with its own listener, leaving scaleType
            // unset at this point.
            new StringExpression(this.mEngineUtil, scaleTypeAttribute, new PreviewInputExpressionListener(this));
        } else {
            this.scaleType = scaleTypeAttribute;
        }

        String antiAliasAttribute = parser.getAttributeValue(null, "antiAlias");
        if (!TextUtils.isEmpty(antiAliasAttribute)) {
            // Missing antiAlias leaves the paint's default; a given expression defaults to 1.
            this.antiAliasExpr = new ExpressionValue(this.mEngineUtil, "antiAlias", antiAliasAttribute, 1.0F, this, false);
        }

        if (this.antiAliasExpr != null) {
            this.paint.setAntiAlias(this.antiAliasExpr.getValue() == 1.0F);
        }

        String source = parser.getAttributeValue(null, "src");
        if (!TextUtils.isEmpty(source)) {
            // Its changes are delivered to onStringExpressionChange, which triggers loadBitmap.
            new StringExpression(this.mEngineUtil, source, this);
        }

        String colorAttribute = parser.getAttributeValue(null, "color");
        if (!TextUtils.isEmpty(colorAttribute)) {
            new ColorExpression(this.mEngineUtil, colorAttribute, 0, new ColorExpression.ColorListener() {
                @Override
                public void onColorChange(int color) {
                    // The colour only shows when there is no bitmap to draw.
                    PreviewInputElementView.this.backgroundColor = color;
                    PreviewInputElementView.this.postInvalidate();
                }
            });
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.pressedAnim) {
            // Press shrinks the view to pressedScale, e.g. 0.92 makes a 100 px view 92 px; alpha
            // is forced to 1 so a press during a fade-in still shows the view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (this.pressAnimator != null) {
                    this.pressAnimator.cancel();
                }

                this.pressAnimator = this.animate().alpha(1.0F).scaleX(this.pressedScale).scaleY(this.pressedScale).setStartDelay(0L).setDuration(this.pressedDuration).setInterpolator(animInterpolator).setListener(null);
                this.pressAnimator.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (this.pressAnimator != null) {
                    this.pressAnimator.cancel();
                }

                this.pressAnimator = this.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setStartDelay(0L).setDuration(this.pressedDuration).setInterpolator(animInterpolator).setListener(null);
                this.pressAnimator.start();
            }
        }

        // The event always continues to the base view, whether or not an animation ran.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean parseMaskOrBrushPaint(XmlPullParser parser) {
        return false;
    }

    public void fadeInForBind(String inputName){
        // A null bound name matches nothing, so unbound elements ignore these calls.
        if(bindInputName!=null && bindInputName.equals(inputName)) {
            if (pressAnimator != null) {
                pressAnimator.cancel();
            }
            pressAnimator = animate().alpha(1f).scaleX(1).scaleY(1)
                .setDuration(200).setStartDelay(0).setInterpolator(animInterpolator).setListener(null);
            pressAnimator.start();
        }
    }

    public String getBindInputName(){
        return bindInputName;
    }

    public void fadeOutForBind(String inputName){
        // Fades to invisible over 200 ms while keeping full scale.
        if(bindInputName!=null && bindInputName.equals(inputName)){
            if(pressAnimator != null){
                pressAnimator.cancel();
            }
            pressAnimator = animate().alpha(0f).scaleX(1).scaleY(1).setDuration(200).setStartDelay(0)
                    .setInterpolator(animInterpolator).setListener(null);
            pressAnimator.start();
        }
    }

    public void setIgnoreDraw(boolean ig) {
        this.ignoreDraw = ig;
    }

    // Publishes the shown bitmap size as the <name>.bmp_width and <name>.bmp_height variables
    protected void updateBitmapSize(int bw, int bh) {
        if (!TextUtils.isEmpty(name)) {
            float w = bw;
            float h = bh;
            // Outside crop mode the element's own size is published rather than the bitmap's.
            if(!mEngineUtil.isCropMode()){
                w = getWidthValue();
                h = getHeightValue();
            }
            if (lastBmpWidth != w) {
                lastBmpWidth = w;
                //这个值设置为小数
                mEngineUtil.variableManager.setValue(name + ".bmp_width",
                        String.valueOf(w / mEngineUtil.scale));
            }
            if (lastBmpHeight != h) {
                lastBmpHeight = h;
                mEngineUtil.variableManager.setValue(name + ".bmp_height",
                        String.valueOf(h / mEngineUtil.scale));
            }
        }
    }

}
