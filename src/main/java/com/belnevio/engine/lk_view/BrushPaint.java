package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;

/**
 * The Paint child of an Image: a scratch-off brush. Strokes erase a copy of the image; once the
 * erased share of it reaches the threshold the brush reports finished and the image goes away.
 * Attributes: strokeWidth (px, default 40) and percent (share to erase, 0-100, default 60).
 */
public class BrushPaint {
    public final Paint paint = new Paint();
    private final ThemeEngine mEngineUtil;
    private ImageElementView mView;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private float mStrokeWidth = 40f;
    private float mFinishPercent = 60f;
    private boolean mFinished;

    public BrushPaint(ThemeEngine engine) {
        mEngineUtil = engine;
    }

    public void parse(XmlPullParser parser) {
        mStrokeWidth = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "strokeWidth", mStrokeWidth);
        mFinishPercent = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "percent", mFinishPercent);
    }

    public void bindView(ImageElementView view) {
        mView = view;
    }

    public void init() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mStrokeWidth * (mEngineUtil != null ? mEngineUtil.scale : 1f));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        ensureCanvas();
    }

    /**
     * The canvas strokes erase into: a copy of the image at its drawn size, made once the image is
     * loaded.
     */
    public Canvas getCanvas() {
        ensureCanvas();
        return mCanvas;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /**
     * Called when a stroke ends: measures the erased share and finishes at the threshold.
     */
    public void endStroke() {
        if (mBitmap == null || mBitmap.isRecycled() || mFinished) {
            return;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int step = Math.max(1, Math.min(width, height) / 50);
        int total = 0;
        int cleared = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                total++;
                if ((mBitmap.getPixel(x, y) >>> 24) == 0) {
                    cleared++;
                }
            }
        }
        if (total > 0 && cleared * 100f / total >= mFinishPercent) {
            mFinished = true;
        }
        if (mView != null) {
            mView.invalidate();
        }
    }

    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mCanvas = null;
    }

    private void ensureCanvas() {
        if (mCanvas != null || mView == null) {
            return;
        }
        Bitmap source = mView.getBitmap();
        int width = (int) mView.width.getValue();
        int height = (int) mView.height.getValue();
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) {
            return;
        }
        mBitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
    }
}
