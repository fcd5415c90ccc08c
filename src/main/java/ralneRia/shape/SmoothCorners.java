package ralneRia.shape;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Builds rounded rectangle paths with smooth corners
 */
public class SmoothCorners {

    /**
     * Builds a rounded rectangle with all four corners rounded. The path starts at the middle of the
     * top edge and runs clockwise.
     * 0-----------1
     * |     -     |
     * |           |
     * 3_ _ _ _ _ 2
     *
     * @param path   Rounded rectangle container path
     * @param rect   The boundary of rounded corners
     * @param radius Corner radius
     * @return A path to a rounded corner
     */
    @NonNull
    public static Path addRoundRect(@NonNull Path path, RectF rect, float radius) {
        return addSmoothRoundRect(path, rect, radius, true, true, true, true);
    }

    /**
     * Create a rounded rectangle container path
     *
     * @param path        rounded corners contain the path container
     * @param rect        rounded corners border
     * @param radius      corner radius, negative values are treated as 0
     * @param leftTop     Top left corner rounding or not
     * @param rightTop    Top right corner rounding or not
     * @param leftBottom  Bottom left corner rounding or not
     * @param rightBottom Bottom right corner rounding or not
     * @return A path to a rounded corner
     */
    @NonNull
    public static Path addSmoothRoundRect(@NonNull Path path, RectF rect, float radius, boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        if (radius < 0) radius = 0f;

        // Clearing first lets one Path be reused across calls, as RoundedRectDrawable and
        // PathCache do.
        path.reset();
        float left = rect.left;
        float right= rect.right;
        float bottom = rect.bottom;
        float top = rect.top;
        float width = right - left;
        float height = bottom - top;
        float halfWidth = width / 2;
        float halfHeight= height / 2;

        // Once the radius grows past half of the shorter half side, the straight lead-in of each corner
        // shrinks and the outermost control point moves outwards
        float ratio = radius / Math.min(halfWidth, halfHeight);
        // E.g. a 200x100 rect with radius 40 has halves 100 and 50, so ratio is 0.8, lineFactor is
        // 1 - 0.75*0.1388 ≈ 0.896 and controlFactor is 1 + 0.667*0.0425 ≈ 1.028. An empty rect
        // gives an infinite ratio, which pins both factors at their limits. With radius 0 it gives
        // NaN instead, which leaves both factors at 1.
        float lineFactor;
        if (ratio > 0.5) {
            // Falls linearly from ratio 0.5 to 0.9, then holds at about 0.861.
            lineFactor = 1f - Math.min(1f, (ratio - 0.5f) / 0.4f) * 0.13877845f;
        } else {
            lineFactor = 1f;
        }
        // Grows linearly from ratio 0.6 to 0.9, then holds at about 1.042.
        float controlFactor = ratio > 0.6f
                ? 1f + Math.min(1f, (ratio - 0.6f) / 0.3f) * 0.042454004f : 1f;

        // Top edge,Top right corner
        // 上边，右上角
        path.moveTo(left + halfWidth, top);
        // An unrounded corner is a single straight line into the corner point.
        if (!rightTop) {
            path.lineTo(left + width, top);
        } else {
            // Curve offsets are defined for radius 100 and scaled linearly. Radius 40 gives scale
            // 0.4 and edgeOffset 51.28 × lineFactor, the distance the straight run stops short of
            // the corner.
            float scale = radius / 100f;
            float edgeOffset = scale * 128.19f * lineFactor;
            // The run never ends before the top midpoint where the path starts, so it cannot go
            // backwards. The curve points themselves are not clamped.
            path.lineTo(Math.max(halfWidth, width - edgeOffset) + left, top);
            float edgeX = left + width;
            float control1 = scale * 83.62f * controlFactor;
            float control2Along = scale * 67.45f;
            float control2Across = scale * 4.64f;
            float anchorAlong = scale * 51.16f;
            float anchorAcross = scale * 13.36f;
            // Three cubics make up the corner. The first begins with a control on the top edge and
            // the last ends with one on the right edge, so the joins to the straight runs stay
            // tangent. The outer two mirror each other across the corner diagonal.
            path.cubicTo(edgeX - control1, top, edgeX - control2Along, top + control2Across, edgeX - anchorAlong, top + anchorAcross);
            float control3Along = scale * 34.86f;
            float control3Across = scale * 22.07f;
            path.cubicTo(edgeX - control3Along, top + control3Across, edgeX - control3Across, top + control3Along, edgeX - anchorAcross, top + anchorAlong);
            path.cubicTo(edgeX - control2Across, top + control2Along, edgeX, top + control1, edgeX, Math.min(halfHeight, edgeOffset) + top);
        }
        // Right edge,bottom right corner
        // 右边，右下角
        if (!rightBottom) {
            path.lineTo(left + width, top + height);
        } else {
            float edgeX = left + width;
            float scale = radius / 100f;
            float edgeOffset = scale * 128.19f * lineFactor;
            path.lineTo(edgeX, Math.max(halfHeight, height - edgeOffset) + top);
            float edgeY = top + height;
            float control1 = scale * 83.62f * controlFactor;
            float control2Across = scale * 4.64f;
            float control2Along = scale * 67.45f;
            float anchorAcross = scale * 13.36f;
            float anchorAlong = scale * 51.16f;
            path.cubicTo(edgeX, edgeY - control1, edgeX - control2Across, edgeY - control2Along, edgeX - anchorAcross, edgeY - anchorAlong);
            float control3Across = scale * 22.07f;
            float control3Along = scale * 34.86f;
            path.cubicTo(edgeX - control3Across, edgeY - control3Along, edgeX - control3Along, edgeY - control3Across, edgeX - anchorAlong, edgeY - anchorAcross);
            path.cubicTo(edgeX - control2Along, edgeY - control2Across, edgeX - control1, edgeY, Math.max(halfWidth, width - edgeOffset) + left, edgeY);
        }
        // Bottom edge,bottom left corner
        // 下边，左下角
        if (!leftBottom) {
            path.lineTo(left, height + top);
        } else {
            float scale = radius / 100f;
            float edgeOffset = scale * 128.19f * lineFactor;
            // Edges heading left or up clamp with min, mirroring the max used on the other edges,
            // so each straight run stops at the edge midpoint at most.
            float lineEndX = Math.min(halfWidth, edgeOffset) + left;
            float edgeY = top + height;
            path.lineTo(lineEndX, edgeY);
            float control1 = scale * 83.62f * controlFactor;
            float control2Along = scale * 67.45f;
            float control2Across = scale * 4.64f;
            float anchorAlong = scale * 51.16f;
            float anchorAcross = scale * 13.36f;
            path.cubicTo(left + control1, edgeY, left + control2Along, edgeY - control2Across, left + anchorAlong, edgeY - anchorAcross);
            float control3Along = scale * 34.86f;
            float control3Across = scale * 22.07f;
            path.cubicTo(left + control3Along, edgeY - control3Across, left + control3Across, edgeY - control3Along, left + anchorAcross, edgeY - anchorAlong);
            path.cubicTo(left + control2Across, edgeY - control2Along, left, edgeY - control1, left, Math.max(halfHeight, height - edgeOffset) + top);
        }
        // Left edge,Upper left corner
        // 左边，左上角
        if (!leftTop) {
            path.lineTo(left, top);
        } else {
            float scale = radius / 100f;
            float edgeOffset = scale * 128.19f * lineFactor;
            path.lineTo(left, Math.min(halfHeight, edgeOffset) + top);
            float control1 = scale * 83.62f * controlFactor;
            float control2Across = scale * 4.64f;
            float control2Along = scale * 67.45f;
            float anchorAcross = scale * 13.36f;
            float anchorAlong = scale * 51.16f;
            path.cubicTo(left, top + control1, left + control2Across, top + control2Along, left + anchorAcross, top + anchorAlong);
            float control3Across = scale * 22.07f;
            float control3Along = scale * 34.86f;
            path.cubicTo(left + control3Across, top + control3Along, left + control3Along, top + control3Across, left + anchorAlong, top + anchorAcross);
            path.cubicTo(left + control2Along, top + control2Across, left + control1, top, Math.min(halfWidth, edgeOffset) + left, top);
        }
        path.close();
        return path;
    }
}
