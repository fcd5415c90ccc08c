/*
 * Renders one bitmap inside an engine element view. parseElement reads the image source and
 * scaling type from XML attributes, then gets a WidgetBitmap holder from the engine utility and
 * registers this view with it. onDraw later pulls the current Bitmap from that holder. It then
 * either center-crops the image inside the padded content area with a matrix or stretches the
 * whole image over the full view bounds.
 */
package com.belnevio.physicsengine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.math.InterpolationUtil;

public class CollisionWorldView extends com.belnevio.engine.lk_view.ElementView {


    private WidgetBitmap widgetBitmap;
    private String imgType;
    private String imgSrc;

    /**
     * Reused on every draw; only right and bottom are ever set, so left and top stay 0.
     */
    private final Rect dstRect = new Rect();
    private final Rect srcRect = new Rect();

    private final Matrix matrix = new Matrix();

    public CollisionWorldView(ThemeEngine context) {
        super(context);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        WidgetBitmap w = this.widgetBitmap;
        if (w != null) {
            Bitmap bitmap = w.getBitmap();
            if (bitmap == null) {
                return;
            }

            // scale uniformly to fill the content area and center the overflow
            if ("center_crop".equals(imgType)) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                int vw = getWidth() - getPaddingLeft() - getPaddingRight();
                int vh = getHeight() - getPaddingTop() - getPaddingBottom();

                float sx, sy, dx, dy;
                // Compares aspect ratios without dividing. A 200x100 bitmap in a 100x100 area
                // gives 20000 > 10000, so the image is wider: it is scaled by height (sy = 1.0)
                // and its horizontal overflow is centered through the 0.5 factor.
                if (bw * vh > vw * bh) {
                    sy = (float)vh / (float)bh;
                    dx = InterpolationUtil.interpolate(bw, sy, vw, 0.5f);
                    sx = sy;
                    dy = 0.0f;
                } else {
                    sx = (float)vw / (float)bw;
                    sy = sx;
                    dx = 0.f;
                    dy = InterpolationUtil.interpolate(bh, sx, vh, 0.5f);
                }

                matrix.reset();
                matrix.setScale(sx, sy);
                // Padding is added after scaling so the crop sits inside the content area, not at
                // the view origin.
                matrix.postTranslate(Math.round(dx) + getPaddingLeft(), Math.round(dy) + getPaddingTop());
                canvas.drawBitmap(bitmap, matrix, null);
                return;
            }

            // Any other type, including a missing one, stretches the full bitmap over the whole
            // view and ignores padding.
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.right = getWidth();
            dstRect.bottom = getHeight();
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String endTag) throws Throwable {
        this.parseBaseElement(parser);
        this.imgSrc = parser.getAttributeValue(null, "worldImgSrc");
        this.imgType = parser.getAttributeValue(null, "worldImgType");
        // Without a source, no bitmap is loaded and the element is not registered, yet parsing
        // still reports success.
        if (this.imgSrc != null) {
            this.widgetBitmap =
                    this.mEngineUtil.loadBitmap(this.imgSrc, this, getForceLoad());
            this.mEngineUtil.registerElement(this);
        }
        return true;
    }
}
