/*
 * Rebuilds its rounded-rectangle shape on every bounds change, so the corners stay fully round at
 * any size.
 */
package ralneRia.drawable;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * 圆角半径取边界短边一半的 ShapeDrawable
 */
public class RoundRectDrawable extends ShapeDrawable {


    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        // The radius is half the shorter side. For example, bounds of 200x80 give 40, a pill
        // shape, and all eight x/y corner radii share it.
        final float value = Math.min(r.right - r.left, r.bottom - r.top) / 2f;
        float[] outerRadius = new float[]{value, value, value, value, value, value, value, value};
        setShape(new RoundRectShape(outerRadius, null/*inset*/, null/*innerRadii*/));
    }
}
