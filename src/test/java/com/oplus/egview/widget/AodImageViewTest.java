/*
 * Runs with native graphics so that real PNG files can be written and decoded. One test writes two
 * blank images into a temporary style folder. It checks that changing the image name on the same
 * view remeasures it at the new image's size. The other checks that a picture background answers
 * false to a click once released.
 */
package com.oplus.egview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.view.View;

import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.widget.multimage.Background;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AodImageViewTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Writes a blank ARGB image of the given size as name.png in dir; the view is later given only
     * the bare name.
     */
    private void writePng(File dir, String name, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newImageNameIsMeasuredAtItsOwnSize() throws Exception {
        File style = mFolder.newFolder("style");
        writePng(style, "small", 400, 200);
        writePng(style, "large", 800, 400);
        AodImageView view = new AodImageView(RuntimeEnvironment.getApplication());
        view.setViewBean(new ViewBean("img", "AodImageView", style.getPath(), ""));
        // UNSPECIFIED with size 0 lets the view pick its own size, so the measured width follows
        // the image.
        int wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.setImageName("small");
        view.measure(wrap, wrap);
        // Laying out after the first measure means the second measure starts from a view already
        // laid out at the small size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int smallWidth = view.getMeasuredWidth();

        view.setImageName("large");
        view.measure(wrap, wrap);
        // The large image is twice as wide, 800 against 400. A width still at the small size would
        // show that the old image's size was reused.
        assertEquals(smallWidth * 2, view.getMeasuredWidth());
    }

    @Test
    public void backgroundClickAfterReleaseReturnsFalse() {
        View view = new View(RuntimeEnvironment.getApplication());
        Background background = Background.Builder.createBuilder().setResType("pic").build(view, null, null, false);
        // Release comes before the click, so onClick runs on whatever state release left behind.
        background.release();
        assertFalse(background.onClick(view));
    }
}
