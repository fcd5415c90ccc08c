/*
 * Image view whose drawing, measuring and touch handling go through a Background built by a
 * Background.Builder. Name, type, zoom and max-size setters write to the builder or to fields, and
 * attaching to a window pushes the current paths, name and type into the builder and builds a
 * Background if none is built yet. Detaching releases that Background and clears the build flag,
 * so the next attach builds a fresh one. A change of name or type also clears the flag, but the
 * new Background is only built on the next attach.
 */
package com.oplus.egview.widget.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;
import com.oplus.egview.widget.AodImageView;

import ralneRia.multimage.MultiImageBitmapCallbacks;
import ralneRia.util.TextBuilder;

public class MultiImageView extends AodImageView {
    public static final String TAG = "MultiImageView";

    protected Background mBackground;
    protected Background.Builder mBuilder;
    protected String mBackgroundName;
    protected String mBackgroundType;

    /**
     * True once a Background has been built. createBackground skips building while it is set;
     * detach and a changed name or type clear it.
     */
    private boolean mIsBuild = false;

    /**
     * Last size read from the Background, kept after detach so onMeasure can still use it when
     * mBackground is null; starts at zero.
     */
    private Point mBackgroundSize = new Point(0, 0);

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsBuild = false;
        mBuilder = Background.Builder.createBuilder();
    }

    /**
     * Static entry point that forwards to the given view's inherited getBitmapInitSize.
     */
    public static int[] findInitSize(MultiImageView view, String name) {
        return view.getBitmapInitSize(name);
    }

    public static Bitmap findBitmap(MultiImageView view, String name) {
        return view.getBitmap(name);
    }

    @Override
    protected boolean needZoomMargin() {
        return false;
    }

    @Override
    public Rect getCustomizeRect() {
        if (!getSupportCustomize()) {
            return null;
        }
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        Log.i(TAG, TextBuilder.start("getCustomizeRect:").append(rect.width()).append("--").append(rect.height()).toString());
        return rect;
    }

    @Override
    public boolean hasCustomizeChange() {
        return getSupportCustomize();
    }

    public Bitmap getFinishBitmap() {
        Background.Parser parser;
        Background.Builder builder = this.mBuilder;
        // The parser is assigned inside the condition, so null comes back when either the builder
        // or its parser is missing.
        if (builder == null || (parser = builder.mParser) == null) {
            return null;
        }
        return parser.mFinishBitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Background background = this.mBackground;
        if (background != null) {
            // The flag is cleared together with dropping the Background, so the next
            // onAttachedToWindow builds again instead of returning early.
            this.mIsBuild = false;
            background.release();
            this.mBackground = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Background background = this.mBackground;
        if (background != null) {
            background.draw(this, canvas, this.mPaintImage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With both dimensions exact, the spec sizes are used and the Background size is never
        // read.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
            return;
        }
        if (this.mBackground != null) {
            this.mBackgroundSize = this.mBackground.getSize();
        }
        int backgroundWidth = this.mBackgroundSize.x;
        int backgroundHeight = this.mBackgroundSize.y;
        // Each non-exact side becomes content size plus padding; for example, a 200x100 background
        // with 10px padding on every side gives 220x120.
        int paddingLeft = getPaddingLeft() + getPaddingRight() + backgroundWidth;
        int paddingTop = getPaddingTop() + getPaddingBottom() + backgroundHeight;
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = paddingLeft;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = paddingTop;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Background background;
        // When a background exists, its onClick result decides the event, and super never sees the
        // down.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (background = this.mBackground) != null) {
            return background.onClick(this);
        }
        return super.onTouchEvent(motionEvent);
    }

    protected Point getBackgroundSize() {
        Background background = this.mBackground;
        return background != null ? background.getSize() : new Point(0, 0);
    }

    private void createBackground() {
        // An empty or null type falls back to "pic" before it is copied into the builder.
        if (TextUtils.isEmpty(this.mBackgroundType)) {
            this.mBackgroundType = "pic";
        }
        if (this.mBuilder == null) {
            this.mBuilder = Background.Builder.createBuilder();
        }
        this.mBuilder.setResPath(getImageFileParentPath()).setCustomResPath(getCustomImageFileParentPath()).setResName(this.mBackgroundName).setResType(this.mBackgroundType);
        LogUtil.normal("Engine", TAG, "create background builder:" + this.mBuilder);
        // The builder still receives the latest paths, name and type even when this early return
        // skips building.
        if (this.mIsBuild) {
            LogUtil.normal("Engine", TAG, "create background builded");
            return;
        }
        this.mIsBuild = true;
        // Two MultiImageBitmapCallbacks are passed, created with 0 and 1 respectively.
        this.mBackground = this.mBuilder.build(this, new MultiImageBitmapCallbacks(this, 0), new MultiImageBitmapCallbacks(this, 1), false);
    }

    public String getBackgroundName() {
        return this.mBackgroundName;
    }

    public String getBackgroundType() {
        return this.mBackgroundType;
    }

    public void setBackgroundType(String type) {
        this.mBackgroundType = type;
        Background.Builder builder = this.mBuilder;
        // The flag is reset only when the builder already holds a non-empty type that differs. The
        // builder itself is not updated here; that happens in createBackground.
        if (builder != null && !TextUtils.isEmpty(builder.mResType) && !this.mBuilder.mResType.equals(type)) {
            this.mIsBuild = false;
            LogUtil.normal("Engine", "MultiImageView", TextBuilder.start("setBackgroundName, mIsBuild:").append(this.mIsBuild).toString());
        }
    }

    @Override
    public void setZoomX(float zoomX) {
        super.setZoomX(zoomX);
        // The zoom is also stored in the builder, so it applies only to a Background built after
        // this call.
        this.mBuilder.setZoomX(zoomX);
    }

    @Override
    public void setZoomY(float zoomY) {
        super.setZoomY(zoomY);
        this.mBuilder.setZoomY(zoomY);
    }

    public void setBackgroundName(String backgroundName) {
        this.mBackgroundName = backgroundName;
        Background.Builder builder = this.mBuilder;
        // The rebuild is triggered only when the builder already holds a different non-empty name.
        // Setting the same name, or setting one before any name has been copied into the builder,
        // keeps the flag as it is.
        if (builder != null && !TextUtils.isEmpty(builder.mResName) && !this.mBuilder.mResName.equals(backgroundName)) {
            this.mIsBuild = false;
            LogUtil.normal("Engine", "MultiImageView", TextBuilder.start("setBackgroundName, mIsBuild:").append(this.mIsBuild).toString());
        }
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        // The value is treated as dp and converted to pixels for the builder. super.setMaxWidth is
        // not called.
        this.mBuilder.setMaxWidth((int) EgCommonHelper.INSTANCE.dpToPixels(getContext(), maxWidth));
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // The value is treated as dp and converted to pixels for the builder, and
        // super.setMaxHeight is not called.
        this.mBuilder.setMaxHeight((int) EgCommonHelper.INSTANCE.dpToPixels(getContext(), maxHeight));
    }
}
