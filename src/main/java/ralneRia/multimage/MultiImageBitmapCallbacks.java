/*
 * Lets Background.Parser create bitmaps and read their initial sizes for a MultiImageView. Each
 * path is forwarded, with the stored view, to MultiImageView's static findBitmap or findInitSize.
 */
package ralneRia.multimage;

import android.graphics.Bitmap;

import com.oplus.egview.widget.multimage.Background;
import com.oplus.egview.widget.multimage.MultiImageView;

/***
 * 入口类：MultiImageView
 * */
public final class MultiImageBitmapCallbacks implements Background.Parser.IBitmapCreater, Background.Parser.IBitmapMeasure {

    public final MultiImageView view;

    public MultiImageBitmapCallbacks(MultiImageView view, int id) {
        this.view = view;
    }

    @Override
    public Bitmap createBitmap(String path) {
        return MultiImageView.findBitmap(this.view, path);
    }

    @Override
    public int[] getBitmapInitSize(String path) {
        return MultiImageView.findInitSize(this.view, path);
    }
}
