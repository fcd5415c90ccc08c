/*
 * Draws a rectangle with smooth rounded corners, filling it and optionally stroking its outline
 * with paths from SmoothCorners.addRoundRect. Colors, radius, stroke width, alpha, tint and color
 * filter live in a RoundedRectState that is returned as the constant state and shared with
 * drawables made from it until mutate copies it. Setters update that state or the paints and then
 * invalidate, and the dirty flag makes the next draw rebuild both paths from the current bounds.
 */
package ralneRia.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedRectDrawable extends Drawable {

  //绘制画笔
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Both tint filters are always assigned together from state.tintList and tintMode, so they hold
   * the same instance.
   */
  private PorterDuffColorFilter fillTintFilter;
  private PorterDuffColorFilter strokeTintFilter;

  //绘制路径和边框
  private RectF bounds = new RectF();
  private Path fillPath = new Path();
  private Path strokePath = new Path();

  //相关属性设置状态
  private RoundedRectState state;
  /**
   * Set by invalidateSelf and onBoundsChange; cleared by draw once the paths match the bounds and
   * radius.
   */
  private boolean dirty;

  public RoundedRectDrawable() {
    this(new RoundedRectState());
  }

  public RoundedRectDrawable(@NonNull RoundedRectState state) {
    this.state = state;
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint.setStyle(Paint.Style.STROKE);
    // Applies the fill and stroke lists to the paint colors for the initial drawable state.
    onStateChange(getState());
  }

  @NonNull
  private PorterDuffColorFilter createTintFilter(@Nullable ColorStateList tint, @Nullable PorterDuff.Mode tintMode) {
    // Null means no tint, so draw uses no filter unless state.colorFilter is set.
    if (tint == null || tintMode == null) {
      return null;
    }
    final int color = tint.getColorForState(getState(), Color.TRANSPARENT);
    return new PorterDuffColorFilter(color, tintMode);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  public void setCornerRadius(float radius) {
    state.cornerRadius = radius;
    invalidateSelf();
  }

  public void setFillColor(@ColorInt int color) {
    ColorStateList colorStateList = ColorStateList.valueOf(color);
    // Compares list references, not colors.
    if (state.fillTintList != colorStateList) {
      state.fillTintList = colorStateList;
      onStateChange(getState());
    }
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    fillPaint.setColorFilter(state.colorFilter != null ? state.colorFilter : fillTintFilter);
    final int alpha = fillPaint.getAlpha();
    // Scales paint alpha by state alpha: 255 becomes 256, leaving the paint alpha unchanged; with
    // state alpha 128, 255 * 129 >>> 8 gives 128.
    fillPaint.setAlpha(alpha * (state.alpha + (state.alpha >>> 7)) >>> 8); // >>>7 are needed for 100% opaque

    strokePaint.setStrokeWidth(state.strokeWidth);
    strokePaint.setColorFilter(state.colorFilter != null ? state.colorFilter : strokeTintFilter);
    final int stroke = strokePaint.getAlpha();
    strokePaint.setAlpha(stroke * (state.alpha + (state.alpha >>> 7)) >>> 8);

    // Both paths come from the same bounds and radius; the stroke is centred on that outline, so
    // half its width lies outside the bounds.
    if (dirty) {
      Path path = fillPath;
      bounds.set(getBounds());

      SmoothCorners.addRoundRect(path, bounds, state.cornerRadius);
      fillPath = path;

      Path spath = strokePath;
      bounds.set(getBounds());

      SmoothCorners.addRoundRect(spath, bounds, state.cornerRadius);
      strokePath = spath;

      dirty = false;
    }
    // A tint filter forces drawing even when the paint color is zero; otherwise the stroke also
    // needs a positive width.
    boolean useFillPaint = (fillPaint != null && fillPaint.getColor() != 0) || fillTintFilter != null;
    boolean useStrokePaint = (strokePaint != null && strokePaint.getStrokeWidth() > 0 && strokePaint.getColor() != 0) || strokeTintFilter != null;

    if (useFillPaint) {
      canvas.drawPath(fillPath, fillPaint);
    }

    if (useStrokePaint) {
      canvas.drawPath(strokePath, strokePaint);
    }

    // Restores the unscaled alphas so the scaling does not compound across draws.
    fillPaint.setAlpha(alpha);
    strokePaint.setAlpha(stroke);
  }

  @Override
  @Nullable
  public ConstantState getConstantState() {
    // Drawables made from this state share it, so setters on one affect the others until mutate.
    return state;
  }

  @Override
  public void invalidateSelf() {
    // Rebuild the paths on the next draw
    dirty = true;
    // Also reached from the setters and onStateChange, so each of them marks the paths for
    // rebuilding.
    super.invalidateSelf();
  }

  @Override
  public boolean isStateful() {
    if (super.isStateful() || (state.tintList != null && state.tintList.isStateful())
            || (state.extraTintList != null && state.extraTintList.isStateful())
            || (state.strokeTintList != null && state.strokeTintList.isStateful())
            || (state.fillTintList != null && state.fillTintList.isStateful())) {
      return true;
    }
    return false;
  }

  @NonNull
  @Override
  public Drawable mutate() {
    // Copies on every call; the copy still shares the color lists and filter objects.
    state = new RoundedRectState(state);
    return this;
  }

  @Override
  protected void onBoundsChange(Rect rect) {
    dirty = true;
    super.onBoundsChange(rect);
  }

  @Override
  protected boolean onStateChange(final int[] stateSet) {
    // The tint filter is rebuilt and reported as a change whenever tintList and tintMode are set,
    // while fill and stroke colors count only when the resolved color differs, using the current
    // color when no state matches.
    boolean invalidate = false;

    // Only the fill and stroke lists set paint colors here. tintList acts through the color
    // filters instead, which are rebuilt for the new state.
    if (state.tintList != null && state.tintMode != null) {
      fillTintFilter = strokeTintFilter = createTintFilter(state.tintList, state.tintMode);
      invalidate = true;
    }
    if (state.fillTintList != null) {
      final int oldFillTint = fillPaint.getColor();
      final int fillTint = state.fillTintList.getColorForState(stateSet, oldFillTint);
      if (oldFillTint != fillTint) {
        fillPaint.setColor(fillTint);
        invalidate = true;
      }
    }
    if (state.strokeTintList != null) {
      final int oldStrokeTint = strokePaint.getColor();
      final int strokeTint = state.strokeTintList.getColorForState(stateSet, oldStrokeTint);
      if (oldStrokeTint != strokeTint) {
        strokePaint.setColor(strokeTint);
        invalidate = true;
      }
    }
    if (invalidate) {
      invalidateSelf();
    }
    return invalidate;
  }

  @Override
  public void setAlpha(@IntRange(from = 0, to = 0xFF) int alpha) {
    if (state.alpha != alpha) {
      state.alpha = alpha;
      invalidateSelf();
    }
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    if (state.colorFilter != colorFilter) {
      state.colorFilter = colorFilter;
      invalidateSelf();
    }
  }

  @Override
  public void setTint(@ColorInt int color) {
    setTintList(ColorStateList.valueOf(color));
  }

  @Override
  public void setTintList(@Nullable ColorStateList tint) {
    state.tintList = tint;
    fillTintFilter = strokeTintFilter = createTintFilter(tint, state.tintMode);
    // Calls the superclass directly, so dirty is not set and the paths are reused with the new
    // filters.
    super.invalidateSelf();
  }

  @Override
  public void setTintMode(@Nullable PorterDuff.Mode tintMode) {
    state.tintMode = tintMode;
    fillTintFilter = strokeTintFilter = createTintFilter(state.tintList, tintMode);
    super.invalidateSelf();
  }

  /**
   * Defaults give full alpha, SRC_IN tinting and zero stroke width and radius, so no stroke is
   * drawn unless a tint filter is set.
   */
  static final class RoundedRectState extends ConstantState {

    @Nullable
    public ColorFilter colorFilter = null;
    @Nullable
    public ColorStateList fillTintList = null;
    @Nullable
    public ColorStateList strokeTintList = null;
    @Nullable
    public ColorStateList extraTintList = null;
    @Nullable
    public ColorStateList tintList = null;
    @Nullable
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public float strokeWidth;
    public float cornerRadius;
    public int alpha = 0xFF;

    @Override
    public int getChangingConfigurations() {
      return 0;
    }

    @NonNull
    @Override
    public Drawable newDrawable() {
      final RoundedRectDrawable drawable = new RoundedRectDrawable(this);
      // Marks the paths for building before the first draw.
      drawable.dirty = true;
      return drawable;
    }

    public RoundedRectState() {
    }

    /**
     * Copies field references only; lists and the color filter remain shared with the source
     * state.
     */
    public RoundedRectState(RoundedRectState state) {
      colorFilter = state.colorFilter;
      fillTintList = state.fillTintList;
      strokeTintList = state.strokeTintList;
      extraTintList = state.extraTintList;
      tintList = state.tintList;
      strokeWidth = state.strokeWidth;
      cornerRadius = state.cornerRadius;
      alpha = state.alpha;
      tintMode = state.tintMode;
    }
  }
}
