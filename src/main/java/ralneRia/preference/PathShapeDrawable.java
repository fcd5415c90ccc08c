/*
 * Fills the drawable's bounds with a single anti-aliased color, using a rounded outline that
 * PathCache builds from the bounds and corner radius. It replaces the parent's own drawing
 * entirely, because draw does not call super.
 */
package ralneRia.preference;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import com.google.android.material.shape.MaterialShapeDrawable;

import ralneRia.shape.PathCache;

public class PathShapeDrawable extends MaterialShapeDrawable {
    private float cornerRadius;
    private int color;
    private Paint paint;
    private Path path;
    public PathShapeDrawable(float cornerRadius, int color) {
        this.cornerRadius = cornerRadius;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        paint.setColor(this.color);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        path.reset();
        // The path is fetched on every draw from the current bounds, so size changes apply on the
        // next draw.
        path = PathCache.getInstance().buildRoundedPath(getBounds(), cornerRadius);
        canvas.drawPath(path, paint);
    }
}
