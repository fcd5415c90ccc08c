/*
 * Draws one image element of a themed layout onto an Android Canvas, choosing between an
 * asynchronously decoded bitmap, a fill colour, a brush-stroke layer, a mask result, a group
 * xfermode composite or a plain scaled draw. parseElement wires attributes to expression
 * listeners; onStringExpressionChange builds bitmapPath, optionally with a srcid suffix, and
 * onSourceChanged calls loadImage, which fetches from the engine or, for virtual screens, from a
 * WidgetLoader after a delay. When draw reaches a drawing path, it publishes the bitmap size as
 * name.bmp_width and name.bmp_height variables and asks area checkers to re-check only when a hash
 * of the drawn inputs changes. setSource decodes on a dedicated HandlerThread and hands the result
 * to draw under the view's monitor; that thread is quit on detach or finalization.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ThemeEngine;
import ralneRia.color.ColorExpression;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.FormattedExpression;
import ralneRia.expression.StringExpression;
import ralneRia.image.ImageDecoder2;
import ralneRia.element.TouchTarget;
import ralneRia.util2.XferModeUtils;
import ralneRia.widget.AreaCheckerManager;
import ralneRia.widget.WidgetLoader;

public class ImageElementView extends ElementView implements StringExpression.Listener, TouchTarget {
	/**
	 * Shared by the loadedBitmap draw, drawContent and drawBitmapByScaleType; during a group-mask
	 * draw its xfermode is set and then cleared, and its anti-aliasing follows the antiAlias
	 * attribute, or is switched on by xfermode when that attribute is absent.
	 */
	protected final Paint paint = new Paint();
	// IMAGE base
	protected String src; // image name
	// parsed from src
	public String bitmapPath;
	/**
	 * Set by loadImage from the engine or from a WidgetLoader; getBitmap uses it only when
	 * sourceBitmap is null.
	 */
	protected WidgetBitmap imageSource;
	/**
	 * Written only by setBitmapDirect and takes precedence over imageSource in getBitmap.
	 */
	protected Bitmap sourceBitmap;
	protected String scaleType; // scaleType attribute
	/**
	 * Reused by every matrix-based draw and reset before each use, so no transform carries over
	 * between frames.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Cached for the bitmap it was built from; it is rebuilt when a different nine-patch bitmap
	 * arrives and dropped when a plain bitmap is drawn.
	 */
	private NinePatch ninePatch;
	/**
	 * Exists only when the scaleType attribute is not one of the five literal names; setScaleType
	 * releases it.
	 */
	private StringExpression scaleTypeExpr;

	/**
	 * When present, the view acts as a drawing surface: touches extend strokePath and draw renders
	 * the stroke instead of the image.
	 */
	private BrushPaint brushPaint;
	private Path strokePath;
	private float lastTouchX, lastTouchY;
	/**
	 * The element's x and y captured in setBrushPaint and subtracted from touch points, so strokes
	 * are drawn in coordinates relative to the element.
	 */
	private float brushOffsetX, brushOffsetY;

	// Mask support (xfermode attribute)
	protected String xfermodeName; // xfermode="SRC_IN"
	protected ImageMask mask; // parsed from Mask child
	protected ExpressionValue antiAliasAttr; // antiAlias attribute

	/**
	 * Zero means no fill; draw paints it only when there is no bitmap.
	 */
	private int fillColor = 0; // color attribute
	private Paint fillPaint;
	protected ExpressionValue srcIdAttr; // srcid attribute; its value is appended to the file name
	/**
	 * Read from the isBackground attribute before base parsing; when true the element ignores
	 * alignment and sizes itself to the view.
	 */
	private boolean isBackground;

	protected boolean useVirtualScreen;
	private AreaCheckerManager areaChecker;
	/**
	 * Hash of the inputs last reported to the area checkers; a draw that produces the same hash
	 * schedules no check.
	 */
	private int lastHash = 0;
	/**
	 * Last values written to the bmp_width and bmp_height variables, compared so that unchanged
	 * sizes are not rewritten; starting at 0 means a first report of 0 writes nothing.
	 */
	private float lastBitmapWidth = 0;
	private float lastBitmapHeight = 0;

	/**
	 * In this class, a blank ARGB_8888 bitmap sized to the decoded bounds in setSource that feeds
	 * only into the redraw hash.
	 */
	protected Bitmap placeholderBitmap;
	/**
	 * Written by the loader thread and read by draw, both under the view's monitor; when present
	 * and not recycled, it is drawn instead of every other path.
	 */
	protected Bitmap loadedBitmap;
	/**
	 * Created lazily by setSource and quit by onDetachedFromWindow or finalize, which also clear
	 * pending decode requests.
	 */
	protected HandlerThread loaderThread;
	protected Handler loaderHandler;

	public ImageElementView(ThemeEngine engineUtil) {
		super(engineUtil);
	}

	/**
	 * Checks its branches in order: a parsed mask first, then a group xfermode composite, then a
	 * plain draw that respects clipping and scaleType.
	 */
	private void drawContent(Canvas canvas) {
		if (mask != null && mask.hasMask()) {
			// composeMask is chosen only when the view clips and the mask names this image's own
			// src, otherwise renderMask; both paths then read the result from getMaskedBitmap.
			if (hasClip() && src != null && src.equals(mask.getSrc()))
				mask.composeMask();
			else
				mask.renderMask();

			Bitmap result = mask.getMaskedBitmap();
			if (result != null && !result.isRecycled())
				canvas.drawBitmap(result, null, mShowRect, paint);
		} else {
			Bitmap bitmap = getBitmap();

			if (hasGroupMask()) {
				if (bitmap != null) {
					// xfermode — Canvas 重置机制 (1)
					// saveLayer 创建一个离屏透明层
					int layerId = canvas.saveLayer(0, 0,
							mEngineUtil.screenWidth, mEngineUtil.screenHeight,
							paint,
							Canvas.ALL_SAVE_FLAG);

					// Every image of the parent group is drawn with no paint as the destination,
					// so the xfermode below combines this bitmap with them inside the layer.
					if (mParentGroup != null && mParentGroup.getImageViews().size() > 0) {
						for (ImageElementView imgView : mParentGroup.getImageViews()) {
							Bitmap b = imgView.getBitmap();
							Rect r = imgView.getRect();
							if (b == null || b.isRecycled())
								continue;
							canvas.drawBitmap(b, null, r, null);
						}
					}

					// xfermode — Canvas 重置机制 (2)
					// 叠加图层，设置 Xfermode 模式
					if (!TextUtils.isEmpty(xfermodeName))
						paint.setXfermode(XferModeUtils.parse(xfermodeName));

					// xfermode — Canvas 重置机制 (3)
					// 绘制到离屏层
					if (!bitmap.isRecycled())
						canvas.drawBitmap(bitmap, null, getRect(), paint);

					// xfermode — Canvas 重置机制 (4)
					// 重置 Xfermode
					paint.setXfermode(null);

					// xfermode — Canvas 重置机制 (5)
					// 合并离屏层到 Canvas
					canvas.restoreToCount(layerId);
				}
			} else {
				if (bitmap == null || bitmap.isRecycled())
					return;

				// 普通模式（无 Mask）
				// 直接绘制到 Canvas，不需要 Canvas 重置机制
				if (hasClip()) {
					canvas.save();
					canvas.clipRect(mShowRect);
					drawBitmapByScaleType(canvas, bitmap,
							new Rect(0, 0, (int) width.getValue(), (int) height.getValue()), paint);

					canvas.restore();
				} else
					drawBitmapByScaleType(canvas, bitmap, mShowRect, paint);
			}
		}
	}

	/**
	 * mShowRect shifted by the element's x and y; for example (0,0,100,50) with x=20 and y=10
	 * gives (20,10,120,60).
	 */
	private Rect getRect() {
		Rect rect = new Rect(mShowRect);
		float o_x = x.getValue();
		float o_y = y.getValue();
		rect.left += o_x;
		rect.top += o_y;
		rect.right += o_x;
		rect.bottom += o_y;
		return rect;
	}

	private void dispatchDrawFinished() {
		// Notify the area checkers when what is drawn has changed
		if (areaChecker != null && getVisibility() == View.VISIBLE) {
			Bitmap maskedBitmap = mask != null ? mask.getMaskedBitmap() : null;
			int hash = Objects.hash(src, scaleType, bitmapPath,
					fillColor, imageSource, sourceBitmap, maskedBitmap,
					placeholderBitmap, loadedBitmap
			);
			mEngineUtil.logDebug("Image", "onDrawFinished lastHash=" + lastHash + " hash=" + hash);
			if (hash == lastHash)
				return;
			lastHash = hash;
			areaChecker.scheduleCheck();
		}
	}

	protected boolean loadImage() {
		try {
			// Returns true at once for a virtual screen, before any bitmap is known; failures
			// inside the delayed runnable are swallowed and leave the size unchanged.
			if (useVirtualScreen) {
				// Virtual screen: the bitmap comes from the widget loader registered under this path,
				// looked up after a short delay.
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								try {
									WidgetLoader widgetLoader = mEngineUtil.widgetLoaders.get(bitmapPath);
									if(widgetLoader == null)return;
									widgetLoader.addImageView(ImageElementView.this);
									imageSource = widgetLoader.getBitmap();
									if(imageSource == null){
										saveBitmapSize(0, 0);
									} else {
										setSize(imageSource.getWidth(), imageSource.getHeight());
										saveBitmapSize(imageSource.getWidth(), imageSource.getHeight());
									}
								}catch (Throwable throwable){}
							}
						} , 100
				);
				return true;
			} else {
				try {
					imageSource = mEngineUtil.loadBitmap(bitmapPath, this, getForceLoad());

					// The size is replaced unless both width and height expressions are set or the
					// current size already equals the bitmap; a dimension without an expression
					// takes the bitmap's. For example, width="200", no height and a 64x32 bitmap
					// give setSize(200,32).
					boolean sizeChanged = !((!TextUtils.isEmpty(width.expression)
							&& !TextUtils.isEmpty(height.expression))
							|| (width.getValue() == imageSource.getWidth()
							&& height.getValue() == imageSource.getHeight()));

					if (sizeChanged) {
						setSize((int) (TextUtils.isEmpty(width.expression) ? imageSource.getWidth() : width.getValue()),
								(int) (TextUtils.isEmpty(height.expression)
										? imageSource.getHeight()
										: height.getValue()));
					}

					invalidate();
					saveBitmapSize(imageSource.getWidth(),
							imageSource.getHeight());
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Checks run in order: recycled bitmap, empty bitmap, empty target, nine-patch; only then is
	 * scaleType applied, and any unlisted or null scaleType falls to centerCrop.
	 */
	void drawBitmapByScaleType(Canvas canvas, Bitmap bitmap, Rect bitmapRect, Paint paint) {
		if(bitmap.isRecycled()){
			mEngineUtil.logWarn("Image", "drawBitmapByScaleType bitmap is null or recycled");
			return;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw <= 0 || bh <= 0) {
			mEngineUtil.logWarn("Image",
					"drawBitmapByScaleType bitmap width or height is zero! bw=" + bw + ", bh=" + bh
			);
			return;
		}
		int targetW = bitmapRect.width();
		int targetH = bitmapRect.height();

		if (targetW <= 0 || targetH <= 0) {
			mEngineUtil.logWarn("Image",
					"drawBitmapByScaleType rect width or height is zero! targetW=" + targetW
							+ ", targetH=" + targetH
			);
			return;
		}
		// Nine-patch bitmaps always stretch into the rectangle and ignore scaleType.
		if (bitmap.getNinePatchChunk() != null){
			if(ninePatch == null || ninePatch.getBitmap() != bitmap)
				ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
			ninePatch.draw(canvas, bitmapRect, paint);
			return;
		}
		ninePatch = null;
		if ("fitXY".equals(scaleType) || "fill".equals(scaleType)) {
			canvas.drawBitmap(bitmap, null, bitmapRect, paint);
		} else if ("fitCenter".equals(scaleType)) {
			// The matrix translation is measured from the canvas origin, so only the rectangle's
			// width and height matter here. A 100x50 bitmap into 200x200 takes the else branch:
			// s=2 gives 200x100, shifted down by (200-100)/2=50.
			matrix.reset();
			// 等比例拉伸，短边居中
			if ((float) targetW / targetH > (float) bw / bh) {
				// 目标更宽，以高度为基准
				float s = (float) targetH / bh;
				matrix.postScale(s, s);
				matrix.postTranslate((targetW - bw * s) / 2, 0);
			} else {
				// 目标更高，以宽度为基准
				float s = (float) targetW / bw;
				matrix.postScale(s, s);
				matrix.postTranslate(0, (targetH - bh * s) / 2);
			}
			canvas.drawBitmap(bitmap, matrix, paint);
		} else if ("center".equals(scaleType)) {
			// Draws at native size, centred on the rectangle's centre, with no scaling; a bitmap
			// larger than the rectangle overflows it.
			matrix.reset();
			matrix.postTranslate(
					(float) bitmapRect.centerX() - bitmap.getWidth() / 2f,
					(float) bitmapRect.centerY() - bitmap.getHeight() / 2f
			);
			canvas.drawBitmap(bitmap, matrix, paint);
		} else { // centerCrop 等比例拉伸，短边居中，超出裁剪
			// The same 100x50 bitmap into 200x200 uses s=200/50=4, giving 400x200 shifted left by
			// (200-400)/2=-100; the overflow is whatever lies outside the target.
			matrix.reset();
			if ((float) targetW / targetH > (float) bw / bh) {
				// 目标更宽，以宽度为基准
				float s = (float) targetW / bw;
				matrix.postScale(s, s);
				matrix.postTranslate(0, (targetH - bh * s) / 2);
			} else {
				// 目标更高，以高度为基准
				float s = (float) targetH / bh;
				matrix.postScale(s, s);
				matrix.postTranslate((targetW - bw * s) / 2, 0);
			}
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// Priority: the asynchronously loaded bitmap, then the fill colour when there is no
			// bitmap, then the brush layer, then drawContent.
			if (!needDraw()) {
				return;
			}

			// The lock pairs with the loader thread's write, so draw never sees a half-assigned
			// field.
			synchronized (this) {
				if(loadedBitmap != null && !loadedBitmap.isRecycled()) {
					canvas.drawBitmap(loadedBitmap, null, mShowRect, paint);
					saveBitmapSize(loadedBitmap.getWidth(), loadedBitmap.getHeight());
					dispatchDrawFinished();
					return;
				}
			}
			Bitmap bitmap = getBitmap();
			if (bitmap == null) {
				if (fillColor != 0) {
					if(fillPaint == null)
						fillPaint = new Paint();
					fillPaint.setColor(fillColor);
					canvas.drawRect(mShowRect, fillPaint);
				}
				saveBitmapSize(0, 0);
				dispatchDrawFinished();
				return;
			}
			applyBitmapSize(bitmap);

			if (imageSource != null && brushPaint != null) {
				// Each frame redraws the whole accumulated path onto the brush canvas and blits
				// that bitmap at (0,0); once the brush reports finished, it is recycled and the
				// view is hidden with GONE.
				if (!brushPaint.isFinished()) {
					brushPaint.getCanvas().drawPath(strokePath, brushPaint.paint);
					Bitmap bmp = brushPaint.getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						canvas.drawBitmap(bmp, 0, 0, null);
					}
				} else {
					brushPaint.recycle();
					brushPaint = null;
					setVisibility(View.GONE);
				}
				dispatchDrawFinished();
				return;
			}
			drawContent(canvas);
			dispatchDrawFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ============ Alignment Override ============
	@Override
	protected void parseAlign(XmlPullParser parser) {
		// A background element never aligns; its placement comes from resetBackgroundLayout.
		if (isBackground) {
			align = null;
			alignV = null;
		} else {
			super.parseAlign(parser);
		}
	}

	/**
	 * Old expressions are released before being replaced; x and y are pinned to 0 with listeners
	 * notified, and the size follows #view_width and #view_height, so the image fills the view.
	 */
	protected void resetBackgroundLayout() {
		align = null;
		alignV = null;
		x.release();
		y.release();
		width.release();
		height.release();
		x = new ExpressionValue(mEngineUtil, "x", 0);
		y = new ExpressionValue(mEngineUtil, "y", 0);
		onExpressionChange("x", 0);
		onExpressionChange("y", 0);
		width = new ExpressionValue(mEngineUtil, "width", "#view_width", 0, null, true);
		height = new ExpressionValue(mEngineUtil, "height", "#view_height", 0, null, true);

		width.setListener(this);
		height.setListener(this);
	}

	protected void saveBitmapSize(int width, int height) {
		// Nothing is published for an unnamed element. Values are divided by the engine scale:
		// with scale 2, a 300 px width is stored as "150.0".
		if (!TextUtils.isEmpty(name)) {
			float bw = width;
			float bh = height;

			// Outside the new format the view's own size is reported instead of the bitmap's
			if (!mEngineUtil.isNewFormat()) {
				bw = getWidthValue();
				bh = getHeightValue();
			}
			if (lastBitmapWidth != bw) {
				lastBitmapWidth = bw;
				mEngineUtil.variableManager.setValue(name + ".bmp_width", String.valueOf(bw / mEngineUtil.scale));
			}
			if (lastBitmapHeight != bh) {
				lastBitmapHeight = bh;
				mEngineUtil.variableManager.setValue(name + ".bmp_height", String.valueOf(bh / mEngineUtil.scale));
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Same shutdown as onDetachedFromWindow, for a view that is collected without being
		// detached.
		try {
			if (loaderThread != null) {
				loaderHandler.removeCallbacksAndMessages(null);
				loaderThread.quitSafely();
				loaderThread = null;
			}
		} finally {
			super.finalize();
		}
	}

	protected void applyBitmapSize(Bitmap bitmap) {
		if (bitmap == null) {
			saveBitmapSize(0, 0);
		} else {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			// A nine-patch stretches to the view, so its positive view dimensions are reported
			// instead of the bitmap's raw size.
			if (bitmap.getNinePatchChunk() != null) {
				int width = (int) getWidthValue();
				int height = (int) getHeightValue();
				if (width > 0)
					bw = width;
				if (height > 0)
					bh = height;
			}
			saveBitmapSize(bw, bh);
		}
	}

	// ============ Bitmap Access ============
	public Bitmap getBitmap() {
		// A bitmap set by setBitmapDirect wins over the loaded source.
		if (sourceBitmap != null)
			return sourceBitmap;
		if (imageSource == null)
			return null;
		return imageSource.getBitmap();
	}

	// ============ Mask API ============
	public String getSrc() {
		return src;
	}

	public String getXfermode() {
		return xfermodeName;
	}

	/**
	 * True only inside a group and with an xfermode; it also makes the translation setters force
	 * 0, since the composite positions images through getRect.
	 */
	@Override
	protected boolean hasGroupMask() {
		return mParentGroup != null && !TextUtils.isEmpty(xfermodeName);
	}

	/**
	 * The argument is not read; loadImage works from the bitmapPath field already set by the
	 * caller.
	 */
	protected void onSourceChanged(String src) {
		loadImage();
	}

	public void setBitmapDirect(String src, Bitmap bitmap) {
		// The src argument is not used; clearing this.src makes the mask src comparison and the
		// redraw hash see null.
		this.src = null;
		this.sourceBitmap = bitmap;
		applyBitmapSize(bitmap);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (loaderThread != null) {
			loaderHandler.removeCallbacksAndMessages(null);
			loaderThread.quitSafely();
			loaderThread = null;
		}
	}

	@Override
	public void onExpressionChange(String name, float value) {
		if (name == null) {
			return; // 避免空指针异常
		}
		// A srcid change re-runs path building with the current src so that the new suffix is
		// applied.
		if (name.equals("srcid")) {
			if (!TextUtils.isEmpty(src)) {
				onStringExpressionChange(src);
			}
			return;
		}
		if (name.equals("antiAlias") && antiAliasAttr != null) {
			// An antiAlias value of exactly 1 enables it; the image is then reloaded.
			paint.setAntiAlias(antiAliasAttr.getValue() == 1);
			loadImage();
			return;
		}
		super.onExpressionChange(name, value);
	}

	@Override
	public void onStringExpressionChange(String value) {
		src = value;
		String oldPath = bitmapPath;
		bitmapPath = src;
		try {
			if (srcIdAttr != null) {
				int suffixIdx;
				if (mEngineUtil.isNewFormat()) {
					// New format inserts before the first dot, old format before ".9.png" or the
					// last dot. With srcid 3, "clock.png" becomes "clock_3.png" and old-format
					// "btn.9.png" becomes "btn_3.9.png"; a path without a dot makes substring
					// throw, which is logged and leaves bitmapPath equal to src.
					suffixIdx = bitmapPath.indexOf('.');
				} else {
					if (bitmapPath.toLowerCase().endsWith(".9.png")) {
						suffixIdx = bitmapPath.length() - ".9.png".length();
					} else {
						suffixIdx = bitmapPath.lastIndexOf('.');
					}
				}
				bitmapPath = new StringBuilder().append(bitmapPath.substring(0, suffixIdx))
						.append("_")
						.append((int) srcIdAttr.getValue())
						.append(bitmapPath.substring(suffixIdx))
						.toString();
			}
		} catch (Throwable e) {
			mEngineUtil.logError("Image", "onStringExpressionChange error! " + e.getMessage());
		}
		// When the path moves away from an input_data entry, the old entry is released, passing
		// the current imageSource, before the new path is loaded.
		if (mEngineUtil != null && oldPath != null && !oldPath.equals(bitmapPath) && oldPath.startsWith("input_data/")) {
			mEngineUtil.releaseInputData(imageSource, oldPath, oldPath.replaceFirst("input_data/", ""));
		}
		onSourceChanged(bitmapPath);
	}

	@Override
	public boolean isDisable() {
		return false;
	}

	@Override
	public boolean isTouched(float x, float y) {
		// Accepts every touch point, so once registered in setBrushPaint this view receives all
		// touches ahead of the other clickables.
		return true;
	}

	@Override
	public void onClick() {
		// no-op for draw-on-touch canvas
	}

	@Override
	public void onDoubleDown() {
		// no-op
	}

	@Override
	public void onTouchDown(float x, float y) {
		if (brushPaint != null) {
			lastTouchX = x;
			lastTouchY = y;
			strokePath.moveTo(x - brushOffsetX, y - brushOffsetY);
		}
	}

	@Override
	public void onTouchMove(float x, float y) {
		if (brushPaint != null) {
			float dx = Math.abs(x - lastTouchX);
			float dy = Math.abs(y - lastTouchY);
			// Moves of 3 px or less on both axes add no segment, but the reference point still
			// advances to the new position.
			if (dx > 3 || dy > 3) {
				strokePath.lineTo(x - brushOffsetX, y - brushOffsetY);
			}
			lastTouchX = x;
			lastTouchY = y;
			invalidate();
		}
	}

	@Override
	public void onTouchUp(float x, float y) {
		BrushPaint p = brushPaint;
		if (p != null) {
			// Only ends the stroke; draw later recycles the brush once it reports finished.
			p.endStroke();
		}
	}

	@Override
	public void onTouchCancel(float x, float y) {
		// no-op
	}

	// ============ Parsing ============
	@Override
	protected void parseChildren(XmlPullParser parser, String tagName) throws Throwable {
		if ("AreaChecker".equalsIgnoreCase(tagName)) {
			AreaChecker ac = new AreaChecker(mEngineUtil, this);
			if (ac.parse(parser, tagName)) {
				// The manager is created on the first AreaChecker that parses successfully; failed
				// parses add nothing.
				if (areaChecker == null) {
					areaChecker = new AreaCheckerManager(mEngineUtil, this);
				}
				areaChecker.addChecker(ac);
			}
		} else {
			super.parseChildren(parser, tagName);
		}
	}

	@Override
	protected boolean parseElement(XmlPullParser parser, String name) throws Throwable {
		// Set before parseBaseElement so that parseAlign sees it if alignment is parsed during
		// base parsing.
		isBackground = Boolean.parseBoolean(parser.getAttributeValue(null, "isBackground"));
		parseBaseElement(parser);
		if (isBackground) {
			resetBackgroundLayout();
		} else {
			// Under a 90-degree parent rotation, the x and y attributes are swapped.
			if (mParentGroup != null && mParentGroup.getRotation() == 90) {
				x = new ExpressionValue(mEngineUtil, "x", parser.getAttributeValue(null, "y"), 0, this, true);
				y = new ExpressionValue(mEngineUtil, "y", parser.getAttributeValue(null, "x"), 0, this, true);
			}
		}
		// scaleType attribute
		String scaleTypeValue = parser.getAttributeValue(null, "scaleType");
		// Missing scaleType defaults to centerCrop in the new format and to fill in the old one.
		if (TextUtils.isEmpty(scaleTypeValue)) {
			if (mEngineUtil.isNewFormat()) {
				scaleType = "centerCrop";
			} else {
				scaleType = "fill";
			}
		} else if ("centerCrop".equals(scaleTypeValue)
				|| "fitCenter".equals(scaleTypeValue)
				|| "center".equals(scaleTypeValue)
				|| "fitXY".equals(scaleTypeValue)
				|| "fill".equals(scaleTypeValue)) {
			scaleType = scaleTypeValue;
		} else {
			// Any other value is treated as an expression evaluated through its own listener.
			scaleTypeExpr = new StringExpression(mEngineUtil, scaleTypeValue, new ImageElementExpressionListener(this));
		}

		// xfermode="SRC_IN" (Bitmap Mask)
		xfermodeName = parser.getAttributeValue(null, "xfermode");
		String antiAliasValue = parser.getAttributeValue(null, "antiAlias");
		if (!TextUtils.isEmpty(antiAliasValue)) {
			antiAliasAttr = new ExpressionValue(mEngineUtil, "antiAlias", antiAliasValue, 1, this, false);
		}
		// xfermode switches anti-aliasing on, but an explicit antiAlias attribute overrides it.
		if (!TextUtils.isEmpty(xfermodeName))
			paint.setAntiAlias(true);
		if (antiAliasAttr != null)
			paint.setAntiAlias(antiAliasAttr.getValue() == 1);

		// src attribute and its variants
		if (mEngineUtil.isNewFormat()) {
			String signSrc = parser.getAttributeValue(null, "srcid");
			if (!TextUtils.isEmpty(signSrc)) {
				srcIdAttr = new ExpressionValue(mEngineUtil, "srcid", signSrc, 0, null, false);
				srcIdAttr.addListener(this, true);
			}
			String srcId = parser.getAttributeValue(null, "srcExp");
			if (!TextUtils.isEmpty(srcId)) {
				new StringExpression(mEngineUtil, srcId, this);
			} else {
				String srcFormatExp = parser.getAttributeValue(null, "srcFormatExp");
				if (TextUtils.isEmpty(srcFormatExp)) {
					srcFormatExp = parser.getAttributeValue(null, "srcFormat");
				}
				String srcParas = parser.getAttributeValue(null, "srcParas");
				if (!TextUtils.isEmpty(srcFormatExp) && !TextUtils.isEmpty(srcParas)) {
					new FormattedExpression(mEngineUtil, srcFormatExp, srcParas, this);
				} else {
					String src = parser.getAttributeValue(null, "src");
					if (!TextUtils.isEmpty(src)) {
						new StringExpression(mEngineUtil, src, this);
					}
				}
			}
		} else {
			String src = parser.getAttributeValue(null, "src");
			if (!TextUtils.isEmpty(src)) {
				new StringExpression(mEngineUtil, src, this);
				// With srcid, loading waits for the srcid listener; without it, this.src, written
				// by the StringExpression listener, is loaded synchronously and a failed load
				// aborts the parse.
				String signSrc = parser.getAttributeValue(null, "srcid");
				if (!TextUtils.isEmpty(signSrc)) {
					srcIdAttr = new ExpressionValue(mEngineUtil, "srcid", signSrc, 0, null, false);
					srcIdAttr.addListener(this, true);
				} else {
					String virtualScreen = parser.getAttributeValue(null, "useVirtualScreen");
					if (virtualScreen != null && virtualScreen.equals("true"))
						useVirtualScreen = true;

					bitmapPath = this.src;
					if (!loadImage())
						return false;
				}
			} else {
				// Without src, the old format uses srcFormat, with srcParas falling back to
				// srcFormatExp, or else srcExp; the suffix comes from srcid or, failing that, from
				// number.
				String srcFormat = parser.getAttributeValue(null, "srcFormat");
				if (!TextUtils.isEmpty(srcFormat)) {
					String srcParas = parser.getAttributeValue(null, "srcParas");
					if (TextUtils.isEmpty(srcParas))
						srcParas = parser.getAttributeValue(null, "srcFormatExp");
					new FormattedExpression(mEngineUtil, srcFormat, srcParas, this);
				} else {
					String srcExp = parser.getAttributeValue(null, "srcExp");
					if (!TextUtils.isEmpty(srcExp)) {
						new StringExpression(mEngineUtil, srcExp, this);
					}
				}

				String number = parser.getAttributeValue(null, "srcid");
				if (TextUtils.isEmpty(number)) {
					number = parser.getAttributeValue(null, "number");
				}
				if (!TextUtils.isEmpty(number)) {
					srcIdAttr = new ExpressionValue(mEngineUtil, "srcid", number, 0, null, false);
					srcIdAttr.addListener(this, true);
				}
			}
		}
		String color = parser.getAttributeValue(null, "color");
		if (!TextUtils.isEmpty(color)) {
			new ColorExpression(mEngineUtil, color, 0, new ColorExpression.ColorListener() {
				@Override
				public void onColorChanged(int value) {
					// Stored for the no-bitmap path in draw; postInvalidate allows the change to
					// arrive off the UI thread.
					fillColor = value;
					postInvalidate();
				}
			});
		}

		return parseAnimation(parser, name);
	}

	@Override
	protected boolean parseMaskOrBrushPaint(XmlPullParser parser) {
		if ("Mask".equalsIgnoreCase(parser.getName())) {
			mask = new ImageMask(mEngineUtil, this);
			// A Mask that fails to parse aborts the element; unknown tags are accepted and
			// ignored.
			if (!mask.parseElementSafely(parser, "Mask"))
				return false;
		} else if ("Paint".equalsIgnoreCase(parser.getName())) {
			BrushPaint brushPaint = new BrushPaint(mEngineUtil);
			brushPaint.parse(parser);
			brushPaint.bindView(this);
			brushPaint.init();
			this.setBrushPaint(brushPaint);
		}
		return true;
	}

	public void setBitmapPath(String path) {
		bitmapPath = path;
		loadImage();
	}

	public void setBrushPaint(BrushPaint brushPaint) {
		this.brushPaint = brushPaint;
		strokePath = new Path();
		// Offsets are captured once, so later changes to x or y do not move the stroke origin;
		// inserting at index 0 puts this view first among the clickables.
		brushOffsetX = x.getValue();
		brushOffsetY = y.getValue();
		mEngineUtil.clickableManager.clickableList.add(0, this);
	}

	public void setScaleType(String type) {
		// Any scaleType expression is released and forgotten before the literal is stored; a
		// redraw is posted only if there is a bitmap to show.
		if (scaleTypeExpr != null) {
			scaleTypeExpr.release();
			scaleTypeExpr = null;
		}
		scaleType = type;
		if (getBitmap() != null)
			postInvalidate();
	}

	@Override
	public void setSource(String path) {
		// Preprocess image dimensions using inJustDecodeBounds
		try {
			// A zero dimension is filled from the decoded bounds times the scale, rounded:
			// outWidth 101 at scale 1.5 gives (int)(151.5+0.5)=152.
			if (width.getValue() == 0 || height.getValue() == 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				ImageDecoder2.decodeBounds(mEngineUtil.resourceDir + path, options);
				if (options.outWidth > 0 && options.outHeight > 0) {
					setSize((int) (options.outWidth * mEngineUtil.scale + 0.5f), (int) (options.outHeight * mEngineUtil.scale + 0.5f));
					requestLayout();
					if (placeholderBitmap == null) {
						placeholderBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
					}
				}
			} else if (placeholderBitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				ImageDecoder2.decodeBounds(mEngineUtil.resourceDir + path, options);
				int w = options.outWidth;
				int h = options.outHeight;
				if (w > 0 && h > 0) {
					placeholderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				}
			}
			// A view tagged with a WidgetLoader asks it to redraw instead of decoding here.
			if (getTag() != null)
				((WidgetLoader) getTag()).redraw();
			else {
				if (loaderThread == null) {
					loaderThread = new HandlerThread("");
					loaderThread.start();
					loaderHandler = new Handler(loaderThread.getLooper()) {
						@Override
						public void handleMessage(Message msg) {
							try {
								// Requests go to the front of the queue, and the handler clears
								// the rest before decoding, so only the newest pending path is
								// decoded and older pending ones are dropped.
								loaderHandler.removeCallbacksAndMessages(null);
								Bitmap bitmapInfo = ImageDecoder2.decode(mEngineUtil.resourceDir + msg.obj);
								synchronized (ImageElementView.this) {
									if (loadedBitmap != null) {
										loadedBitmap = null;
									}
									loadedBitmap = bitmapInfo;
								}
								ImageElementView.this.postInvalidate();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					};
				}
				android.os.Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = path;
				loaderHandler.sendMessageAtFrontOfQueue(msg);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void setTranslationX(float translationX) {
		// With a group mask, translation is forced to 0; a mask whose align is 1 needs a redraw on
		// every translation change.
		super.setTranslationX(hasGroupMask() ? 0 : translationX);
		if (mask != null && mask.hasMask() && mask.getMaskAlign() == 1) {
			invalidate();
		}
	}

	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(hasGroupMask() ? 0 : translationY);
		if (mask != null && mask.hasMask() && mask.getMaskAlign() == 1) {
			invalidate();
		}
	}
}
