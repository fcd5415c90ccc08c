/*
 * Lets a Background.Parser create bitmaps and read their initial sizes for an
 * AodHomelandImageView. Each callback forwards the path string, with the stored view, to the
 * matching static loader on AodHomelandImageView and returns its result unchanged.
 */
package ralneRia.multimage;

import android.graphics.Bitmap;

import com.oplus.egview.widget.multimage.AodHomelandImageView;
import com.oplus.egview.widget.multimage.Background;

/**
 * 回调地址
 * 入口类：AodHomelandImageView
 */
public final class AodBitmapCallbacks implements Background.Parser.IBitmapCreater,
        Background.Parser.IBitmapMeasure {

    public final AodHomelandImageView view;

    public AodBitmapCallbacks(AodHomelandImageView view, int id) {
        this.view = view;
    }

    @Override
    public Bitmap createBitmap(String str) {
        return AodHomelandImageView.loadBackgroundBitmap(this.view, str);
    }

    @Override
    public int[] getBitmapInitSize(String str) {
        return AodHomelandImageView.loadBackgroundInitSize(this.view, str);
    }
}
