/*
 * Masks the bitmap of an owning ImageElementView with a second bitmap. parseElement reads the
 * xfermode, the alignment and a src expression whose changes reload the mask through loadSource.
 * renderMask and composeMask each keep a host-provided ARGB_8888 buffer sized to the image, draw
 * the image into it and then the mask over it with the xfermode paint; getMaskedBitmap returns the
 * result. With absolute alignment the mask's x and y become an offset from the image's placement;
 * otherwise they are an offset inside the image. A buffer of the wrong size is replaced, and the
 * old one is removed from the host and recycled.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.expression.StringExpression;
import ralneRia.clock.ThemeEngine;
import ralneRia.util2.XferModeUtils;

public class ImageMask extends ElementView {
	private static final int ALIGN_IMAGE = 0;
	private static final int ALIGN_ABSOLUTE = 1;

	/**
	 * ALIGN_IMAGE unless the align attribute is exactly "absolute".
	 */
	private int maskAlign;
	private ImageElementView imageElement;
	private Paint maskPaint;
	private String src;
	private WidgetBitmap maskBitmap;
	private Bitmap maskedBitmap;
	/**
	 * Output buffer sized to the image element's width and height; maskedBitmap normally points at
	 * its Bitmap.
	 */
	private WidgetBitmap cachedMaskBitmap;
	private Canvas maskCanvas;

	private Rect srcRect;
	private Bitmap tempBitmap;
	private Canvas tempCanvas;

	public ImageMask(ThemeEngine factory, ImageElementView imageElement) {
		super(factory);
		this.imageElement = imageElement;
	}

	protected boolean parseElement(XmlPullParser parser, String tagName) throws Throwable {
		parseBaseElement(parser);
		String xfermode = parser.getAttributeValue(null, "xfermode");
		String align = parser.getAttributeValue(null, "align");
		if(align != null && align.equals("absolute")) {
			maskAlign = ALIGN_ABSOLUTE;
		} else {
			maskAlign = ALIGN_IMAGE;
		}
		// The listener fires with each new src value, reloading the mask and asking the image
		// element to redraw.
		new StringExpression(mEngineUtil, parser.getAttributeValue(null, "src"),new StringExpression.Listener() {
				@Override
				public void onStringExpressionChange(String value) {
					src = value;
					loadSource(ImageMask.this);
					imageElement.postInvalidate();
				}
		});
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		// The xfermode string goes straight to XferModeUtils.parse and is null when the attribute
		// is absent.
		maskPaint.setXfermode(XferModeUtils.parse(xfermode));
		// Preallocated only when the image size is already positive; otherwise the render methods
		// allocate it later.
		int maskWidth = (int) imageElement.width.getValue();
		int maskHeight = (int) imageElement.height.getValue();
		if(maskWidth > 0 && maskHeight > 0) {
			cachedMaskBitmap = mEngineUtil.host.getBitmap(maskWidth, maskHeight, Config.ARGB_8888);
		}
		return true;
	}

	/**
	 * Returns true once the mask bitmap is loaded and sized. Under expression sizing, each of
	 * width and height without an expression takes the bitmap's size; otherwise the bitmap size is
	 * used when either dimension is 0. Any exception, such as from reading the size of a missing
	 * bitmap, is swallowed and gives false.
	 */
	static boolean loadSource(ImageMask mask) {
		try{
			mask.maskBitmap = mask.mEngineUtil.loadBitmap(mask.src, mask.imageElement,mask.getForceLoad());
			if(mask.mEngineUtil.useExpressionSize()) {
				if(TextUtils.isEmpty(mask.width.expression)) {
					mask.width.setValue(mask.maskBitmap.getWidth());
				}
				if(TextUtils.isEmpty(mask.height.expression)) {
					mask.height.setValue(mask.maskBitmap.getHeight());
				}
			} else if(mask.width.getValue() == 0 || mask.height.getValue() == 0) {
				mask.setSize(mask.maskBitmap.getWidth(), mask.maskBitmap.getHeight());
			}
			return true;
		}catch(Exception e){
		}
		return false;
	}

	public boolean hasMask() {
		return maskBitmap != null;
	}

	public void renderMask() {
		WidgetBitmap oldBitmap = null;
		// Makes the cached buffer match the image size; a replaced buffer is released only after
		// drawing, at the end.
		int maskWidth = (int)imageElement.width.getValue();
		int maskHeight = (int)imageElement.height.getValue();
		if(cachedMaskBitmap == null) {
			if(maskWidth>0 && maskHeight>0)
				cachedMaskBitmap = mEngineUtil.host.getBitmap(maskWidth,maskHeight,Config.ARGB_8888);
		} else if(cachedMaskBitmap.getWidth()!=maskWidth || cachedMaskBitmap.getHeight()!=maskHeight) {
			oldBitmap = cachedMaskBitmap;
			cachedMaskBitmap = mEngineUtil.host.getBitmap(maskWidth,maskHeight,Config.ARGB_8888);
		}
		if(cachedMaskBitmap == null) return;
		Bitmap maskBitmap = cachedMaskBitmap.getBitmap();
		if(maskBitmap == null) return;
		if(maskBitmap != maskedBitmap) {
			maskedBitmap = maskBitmap;
		}
		// The image fills its mShowRect first. The mask is then drawn over it in its own mShowRect
		// with the xfermode, under the translation and a rotation about pivotX and pivotY.
		Canvas canvas = new Canvas(maskedBitmap);
		maskedBitmap.eraseColor(Color.TRANSPARENT);
		Bitmap bitmap = imageElement.getBitmap();
		if(bitmap != null) canvas.drawBitmap(bitmap, null, imageElement.mShowRect, null);
		canvas.save();
		if (maskAlign == ALIGN_ABSOLUTE) {
			// Absolute example: mask x 120, image x 100, extraX 0 and offsetX 10 shift the mask by
			// 120 - (100 + 0 - 10) = 30.
			canvas.translate(x.getValue() - (imageElement.getXValue() + imageElement.mExtraX - imageElement.mOffsetX), y.getValue() - (imageElement.getYValue() + imageElement.mExtraY - imageElement.mOffsetY));
		} else {
			canvas.translate(x.getValue(), y.getValue());
		}
		canvas.rotate(rotation.getValue(), pivotX.getValue(), pivotY.getValue());
		bitmap = this.maskBitmap.getBitmap();
		if(bitmap != null) {
			canvas.drawBitmap(bitmap, null, mShowRect,maskPaint);
		}
		canvas.restore();
		if (oldBitmap != null) {
			mEngineUtil.host.removeBitmap(oldBitmap);
			oldBitmap.recycle();
		}
	}

	/**
	 * Unlike renderMask, it draws the image into the whole buffer rather than mShowRect, and
	 * releases a replaced buffer before drawing.
	 */
	public void composeMask() {
		float maskDx = 0f;
		float maskDy = 0f;
		if (maskAlign == ALIGN_ABSOLUTE) {
			maskDx = x.getValue() - (imageElement.getXValue() + imageElement.mExtraX - imageElement.mOffsetX);
			maskDy = y.getValue() - (imageElement.getYValue() + imageElement.mExtraY - imageElement.mOffsetY);
		} else {
			maskDx = x.getValue();
			maskDy = y.getValue();
		}
		int maskWidth = (int)imageElement.width.getValue();
		int maskHeight = (int)imageElement.height.getValue();
		WidgetBitmap oldBitmap = null;
		if(cachedMaskBitmap == null && maskWidth>0 && maskHeight>0) {
			cachedMaskBitmap = mEngineUtil.host.getBitmap(maskWidth,maskHeight,Config.ARGB_8888);
		} else if(cachedMaskBitmap != null && (cachedMaskBitmap.getWidth()!=maskWidth || cachedMaskBitmap.getHeight()!=maskHeight)) {
			oldBitmap = cachedMaskBitmap;
			cachedMaskBitmap = mEngineUtil.host.getBitmap(maskWidth,maskHeight,Config.ARGB_8888);
		}
		if(cachedMaskBitmap == null) return;
		Bitmap maskBitmap = cachedMaskBitmap.getBitmap();
		if(maskBitmap == null) return;
		this.maskedBitmap = maskBitmap;
		if (oldBitmap != null) {
			mEngineUtil.host.removeBitmap(oldBitmap);
			oldBitmap.recycle();
		}
		Bitmap bitmap = imageElement.getBitmap();
		// Without an image bitmap, maskedBitmap still points at the buffer with whatever it last
		// held; without a mask bitmap, the unmasked image is returned as it is.
		if(bitmap == null) return;
		Bitmap maskSource = this.maskBitmap.getBitmap();
		if(maskSource == null) {
			this.maskedBitmap = bitmap;
			return;
		}

		if(srcRect==null) srcRect = new Rect();
		Rect maskRect = this.srcRect;
		// Only when the mask is offset or differs in size from the image is it redrawn into
		// tempBitmap, translated and rotated about its origin; otherwise it is used directly.
		boolean changed = maskDx != 0f || maskDy != 0f || maskSource.getWidth()!=maskWidth || maskSource.getHeight()!=maskHeight;
		if(changed) {
			Bitmap temp = null;
			// The temp bitmap is recreated whenever its size differs from the image size.
			if(tempBitmap==null || tempBitmap.getWidth()!=maskWidth || tempBitmap.getHeight()!=maskHeight) {
				tempBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Config.ARGB_8888);
			}
			tempBitmap.eraseColor(Color.TRANSPARENT);
			temp = tempBitmap;
			if(tempCanvas == null) tempCanvas = new Canvas();
			Canvas tempC = tempCanvas;
			tempC.setBitmap(tempBitmap);
			tempC.save();
			tempC.translate(maskDx, maskDy);
			tempC.rotate(rotation.getValue());
			// srcRect keeps left and top at 0, so setting right and bottom gives first the mask's
			// natural size and later the image's full size.
			maskRect.right = maskSource.getWidth();
			maskRect.bottom = maskSource.getHeight();
			tempC.drawBitmap(maskSource,null,maskRect, null);
			tempC.restore();
			maskSource = temp;
		}
		maskedBitmap.eraseColor(Color.TRANSPARENT);
		maskRect.right = maskWidth;
		maskRect.bottom = maskHeight;
		if(maskCanvas == null) maskCanvas = new Canvas();
		Canvas canvas = maskCanvas;
		// maskBitmap here is the local buffer, the same object as maskedBitmap, so the composite
		// lands in the returned bitmap.
		canvas.setBitmap(maskBitmap);
		canvas.drawBitmap(bitmap, null, maskRect, null);
		canvas.drawBitmap(maskSource, null,maskRect, maskPaint);
	}

	public int getMaskAlign() {
		return maskAlign;
	}

	/**
	 * Result of the last render or compose call; it may be the image's own bitmap when no mask
	 * bitmap was available.
	 */
	public Bitmap getMaskedBitmap() {
		return maskedBitmap;
	}

	public String getSrc() {
		return src;
	}

	/**
	 * Position changes matter for absolute masks and size changes for both, so these trigger a
	 * redraw of the image element.
	 */
	public void onExpressionChange(String name, float value) {
		super.onExpressionChange(name, value);
		if(maskAlign == ALIGN_ABSOLUTE || name.equals("width") || name.equals("height")) {
			imageElement.invalidate();
		}
	}
}
