/*
 * Provides bitmap helpers for brightness and view capture. calculateBrightness counts each color
 * channel into a 256-bin histogram, reduces each histogram to a mean with computeWeightedMean, and
 * combines the three means with luma weights. captureViewRegion validates the view size and crop
 * rect, clamps the output size to the view, and shifts drawing so the rect's top-left corner lands
 * at the bitmap origin.
 */
package ralneRia.imageutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import ralneRia.compat.Logger2;

public class ImageUtils {

    private static final int ANY_18BIT_COLOR = 255;

    /**
     * Returns the count-weighted mean bin index; for example, two pixels in bin 10 and two in bin
     * 30 give (20 + 60) / 4 = 20. An empty histogram gives 0, and a negative total is logged and
     * reported as 255.
     */
    private static int computeWeightedMean(final int[] colorArray) {
        long totalBright = 0;
        int numPixels = 0;
        for (int index = 0; index < colorArray.length; index++) {
            totalBright += ((long) index) * colorArray[index];
            numPixels += colorArray[index];
        }
        if (totalBright < 0) {
            Logger2.getInstance().error("ImageProcess", "Value of total bright is negative, return max value instead.");
            return ANY_18BIT_COLOR;
        }
        int mean = numPixels != 0 ? (int) (totalBright / numPixels) : 0;

        return mean;
    }

    public static int calculateBrightness(final Bitmap bitmap) {
        final int end = 256;
        if (bitmap == null) {
            Logger2.getInstance().warn("ImageProcess", "getBitmapBrightnessValue bitmap is null!");
            return 0;
        }
        final int cols = bitmap.getWidth();
        final int rows = bitmap.getHeight();
        final int[] redColors = new int[end];
        final int[] greenColors = new int[end];
        final int[] blueColors = new int[end];
        int[] brights = {ANY_18BIT_COLOR, ANY_18BIT_COLOR, ANY_18BIT_COLOR};
        for (int j = 0; j < rows; ++j) {
            for (int i = 0; i < cols; ++i) {
                // Alpha is ignored; each pixel adds one count to the red, green and blue
                // histograms at its component values.
                int color = bitmap.getPixel(i, j);
                int blue = Color.blue(color);
                int green = Color.green(color);
                int red = Color.red(color);
                redColors[red]++;
                greenColors[green]++;
                blueColors[blue]++;
            }
        }
        brights[0] = computeWeightedMean(redColors);
        brights[1] = computeWeightedMean(greenColors);
        brights[2] = computeWeightedMean(blueColors);
        final float redK = 0.299f;
        final float greenK = 0.587f;
        final float blueK = 0.114f;
        // For example, channel means 200, 100 and 50 give 59.8 + 58.7 + 5.7 = 124.2, which is
        // truncated to 124.
        float value = (float) brights[0] * redK + (float) brights[1] * greenK + (float) brights[2] * blueK;
        return (int) value;
    }

    public static Bitmap captureViewRegion(final View view, final RectF rect) {
        final int viewWidth = view.getMeasuredWidth();
        final int viewHeight = view.getMeasuredHeight();
        if (viewWidth < 1 || viewHeight < 1) {
            Logger2.getInstance().warn("ImageProcess", "getDownscaledBitmapForView invalid view size!");
            return null;
        }
        // Rejects rects less than one pixel wide or tall, and rects that start at or beyond the
        // view's right or bottom edge.
        if (rect.width() < 1.0f || rect.height() < 1.0f ||
                rect.left >= (float) viewWidth || rect.top >= (float) viewHeight) {
            Logger2.getInstance().warn("ImageProcess", "getDownscaledBitmapForView invalid crop rect! rect=" + rect +
                    " vW=" + viewWidth + " vH=" + viewHeight);
            return null;
        }
        int width = (int) rect.width();
        int height = (int) rect.height();
        float offsetRectX = 0.0f;
        float offsetRectY = 0.0f;
        // With a positive left edge, drawing shifts left by that amount and the width is cut to
        // what remains of the view; for example, left 80 and width 50 in a 100-wide view give
        // width 20. Otherwise the width runs from the view's left edge to rect.right, so a
        // negative left edge shrinks the bitmap instead of adding blank space.
        if (rect.left > 0.0f) {
            offsetRectX = -rect.left;
            width = Math.min(width, viewWidth - (int) rect.left);
        } else {
            width = Math.min((int) rect.right, viewWidth);
        }
        if (rect.top > 0.0f) {
            offsetRectY = -rect.top;
            height = Math.min(height, viewHeight - (int) rect.top);
        } else {
            height = Math.min((int) rect.bottom, viewHeight);
        }
        // This can still be reached when left or top is not positive and right or bottom is below
        // 1; for example, left -5 and right 0.5 give width 0.
        if (width < 1 || height < 1) {
            Logger2.getInstance().warn("ImageProcess", "getDownscaledBitmapForView invalid bitmap size!");
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Matrix matrix = new Matrix();
        // The scale is identity, so only the translation matters; view content outside the
        // bitmap's bounds is clipped.
        matrix.preScale(1.0f, 1.0f);
        matrix.postTranslate(offsetRectX, offsetRectY);
        canvas.setMatrix(matrix);
        view.draw(canvas);
        return bitmap;
    }
}
