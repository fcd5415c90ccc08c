/*
 * Renders a bitmap into a new bitmap of a target size, following an ImageView scale type. A Matrix
 * is built for the chosen scale type. The source is then drawn through that Matrix onto a fresh
 * canvas, using one shared filtering paint.
 */
package ralneRia.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import ralneRia.text.ConcatBuilder;
import ralneRia.util.TextBuilder;
import ralneRia.compat.Logger2;
import ralneRia.math.InterpolationUtil;

public final class BitmapUtils {

    /**
     * Bitmap filtering smooths pixels when the source is scaled, and dithering softens banding
     * when the output config has fewer colour bits.
     */
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);

    public static Bitmap centerCrop(ImageView.ScaleType scaleType, @NonNull Bitmap originBitmap, int targetWidth, int targetHeight) {
        // Zero or negative target sizes return null instead of a bitmap, so callers must handle
        // null.
        if (targetWidth <= 0 || targetHeight <= 0) {
            Logger2.getInstance().info("BitmapUtil", ConcatBuilder.concat("centerCrop target size invalid w ", targetWidth, " h ", targetHeight));
            return null;
        }
        // A matching size returns the input instance itself, not a copy, whatever the scale type.
        if (originBitmap.getWidth() == targetWidth && originBitmap.getHeight() ==
                targetHeight) {
            Logger2.getInstance().info("BitmapUtil", "centerCrop target size equal to origin");
            return originBitmap;
        }
        Matrix transform = new Matrix();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float scale;
            float xCenter;
            float yCenter = 0;
            // Cross-multiplying compares aspect ratios without division. For a 400x200 source into
            // 100x100, 40000 > 20000, so the source is wider. The scale is 100/200 = 0.5, and the
            // 200-pixel-wide result is cropped horizontally.
            if (originBitmap.getWidth() * targetHeight > originBitmap.getHeight() *
                    targetWidth) {
                scale = (float) targetHeight / (float) originBitmap.getHeight();
                xCenter = InterpolationUtil.interpolate(originBitmap.getWidth(), scale,
                        targetWidth, 0.5f);
            } else {
                scale = (float) targetWidth / (float) originBitmap.getWidth();
                yCenter = InterpolationUtil.interpolate(originBitmap.getHeight(), scale,
                        targetHeight, 0.5f);
                xCenter = 0;
            }
            transform.setScale(scale, scale);
            // Offsets are rounded by adding 0.5 and truncating to int, so the image lands on whole
            // pixels.
            transform.postTranslate((int) (xCenter + 0.5f), (int) (yCenter + 0.5f));
        } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            float scale;
            float xCenter = 0;
            float yCenter;
            // Here a wider source scales by width so the whole image fits, leaving empty bands
            // above and below; 400x200 into 100x100 scales by 0.25 to 100x50.
            if (originBitmap.getWidth() * targetHeight > originBitmap.getHeight() *
                    targetWidth) {
                scale = (float) targetWidth / (float) originBitmap.getWidth();
                yCenter = InterpolationUtil.interpolate(originBitmap.getHeight(), scale,
                        targetHeight, 0.5f);
            } else {
                scale = (float) targetHeight / (float) originBitmap.getHeight();
                yCenter = 0;
                xCenter = InterpolationUtil.interpolate(originBitmap.getWidth(), scale,
                        targetWidth, 0.5f);
            }
            transform.setScale(scale, scale);
            transform.postTranslate((int) (xCenter + 0.5f), (int) (yCenter + 0.5f));
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            // Only centering, no scaling. A 100x50 source in a 200x200 target moves by (200-100)/2
            // + 0.5 = 50.5, truncated to 50, and by (200-50)/2 + 0.5 = 75.5, truncated to 75.
            transform.postTranslate((int) (((targetWidth - originBitmap.getWidth())
                    / 2f) + 0.5f), (int) (((targetHeight -
                            originBitmap.getHeight()) / 2f) + 0.5f));
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            // Width and height scale independently, so the aspect ratio is not kept.
            transform.setScale((float) targetWidth / (float) originBitmap.getWidth(),
                    (float) targetHeight / (float) originBitmap.getHeight());
        } else {
            // Any other scale type logs a warning and returns the source unchanged.
            Logger2.getInstance().warn("BitmapUtil", TextBuilder.start("makeBitmapByScaleType "
                    ).append(scaleType.name()).append(" is not supported").toString());
            return originBitmap;
        }
        // The output keeps the source config, falling back to ARGB_8888 when the source reports
        // none.
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, originBitmap.getConfig()
                != null ? originBitmap.getConfig() : Bitmap.Config.ARGB_8888);
        // Marks the output as having alpha, so margins left undrawn stay transparent.
        output.setHasAlpha(true);
        try {
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(originBitmap, transform, PAINT);
            canvas.setBitmap(null);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.getInstance().error("BitmapUtil", "applyMatrix err");
            return output;
        }
        return output;
    }

}
