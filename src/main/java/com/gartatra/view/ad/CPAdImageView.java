/*
 * Shows one image file as a view, cropped about its centre to roughly fill the view. The bitmap is
 * decoded when the view is built and decoded again from the same path each time it is attached to
 * a window, then recycled and cleared on detach. onLayout picks the source rectangle from the
 * bitmap held at that moment, and dispatchDraw draws that rectangle over the whole view on top of
 * any children.
 */
package com.gartatra.view.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ralneRia.image.ImageDecoder;
import ralneRia.config.AdConfig;

public class CPAdImageView extends CPAdBaseView {
    private String imagePath;
    private Bitmap bitmap;
    private Rect srcRect;
    private Rect destRect;
    private Paint paint;

    public CPAdImageView(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
        try {
            // Any failure is swallowed, which leaves bitmap null, so nothing is drawn until
            // onAttachedToWindow decodes the file.
            bitmap = ImageDecoder.decode(imagePath, false, AdConfig.getInstance().getDecodeConfig(), AdConfig.getInstance().getEnginePath());
        } catch (Throwable ignored) {
        }
        srcRect = new Rect();
        destRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bitmap covers them.
        super.dispatchDraw(canvas);
        try {
            if (bitmap != null) {
                // drawBitmap scales srcRect to fill destRect, so any aspect difference that is
                // left over shows as stretching.
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // This replaces the bitmap from the constructor; if decoding fails it throws or
            // returns null, and the view then draws nothing.
            bitmap = BitmapFactory.decodeFile(imagePath);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                // Clearing the field after recycle makes dispatchDraw and onLayout skip the
                // recycled bitmap.
                bitmap = null;
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            destRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            int srcX = 0;
            int srcY = 0;
            int srcW = 0;
            int srcH = 0;
            float fit_w = getMeasuredWidth();
            float fit_h = getMeasuredHeight();
            float fit_dw = fit_w / fit_h;
            if (bitmap != null) {
                srcX = 0;
                srcY = 0;
                srcW = bitmap.getWidth();
                srcH = bitmap.getHeight();
                float img_dw = srcW / (float) srcH;
                // Aspect ratios within 20% of the view's are drawn whole and stretched; for
                // example a 110x100 image in a 100x100 view has ratio 1.1 and is not cropped.
                if (img_dw <= fit_dw * 1.2f && img_dw >= fit_dw * 0.8f) {
                    srcRect.set(0, 0, srcW, srcH);
                } else {
                    // must crop it
                    float dw = srcW / fit_w;
                    float dh = srcH / fit_h;
                    if (dw < dh) {
                        // crop height
                        int nh = (int) (fit_h * dw + 0.5f);
                        srcY = (srcH - nh) / 2;
                        srcH = nh;
                        srcRect.set(srcX, srcY, srcX + srcW, srcY + srcH);
                    } else if (dw >= dh) {
                        // crop width
                        int nw = (int) (fit_w * dh + 0.5f);
                        srcX = (srcW - nw) / 2;
                        srcW = nw;
                        srcRect.set(srcX, srcY, srcX + srcW, srcY + srcH);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        try {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            // The spec sizes are used whatever the spec mode, so the view always takes all the
            // space it is offered.
            setMeasuredDimension(width, height);
        } catch (Throwable ignored) {
        }
    }
}
