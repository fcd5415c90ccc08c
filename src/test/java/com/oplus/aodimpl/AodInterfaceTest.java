/*
 * Checks two AodInterface editing paths against style folders written into a temporary directory.
 * The first loads a layout through AodManager using the secure folder setting, changes one view's
 * text with updateViewBean, and expects saveLayout to write a layout.xml holding both the new text
 * and the view id. The second renders a crop layout with EGRender inside an AodEditActivity
 * registered through attachActivityParentType, and gives it a red picture before the first layout.
 * It then expects updateLayoutValues to write image_text_cropped.png with a red centre pixel.
 */
package com.oplus.aodimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A7: the editor changes a view's bean through the bridge and saves the style's layout.xml with it, and saves its crop. */
@RunWith(RobolectricTestRunner.class)
public class AodInterfaceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void editedBeanIsSavedInTheLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File style = mFolder.newFolder("mystyle");
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                + " height=\"wrap_content\"><AodTextView id=\"note\" width=\"wrap_content\" height=\"wrap_content\""
                + " text=\"hello\"/></GroupLayout>").getBytes(StandardCharsets.UTF_8));
        // The setting holds only the folder name, while getAODView receives the temporary root as
        // files dir, so the style resolves to root/mystyle.
        Settings.Secure.putString(context.getContentResolver(), "Setting_AodClockModeFolder", "mystyle");
        AodManager manager = new AodManager(context);
        // A plain Object is passed as the call object; nothing here checks host calls.
        View root = manager.getAODView(new FrameLayout(context), context, mFolder.getRoot().getPath(), new Object());

        AodInterface.updateViewBean(AodInterface.findViewById(root, "note"), "text", "edited");
        File out = new File(mFolder.getRoot(), "saved");
        // saveLayout must return true and write layout.xml inside the named folder, which the read
        // below opens.
        assertTrue(AodInterface.saveLayout(root, out.getPath()));
        String saved = new String(Files.readAllBytes(new File(out, "layout.xml").toPath()), StandardCharsets.UTF_8);
        // The saved text is the assertion message, so a failure prints the whole layout.
        assertTrue(saved, saved.contains("text=\"edited\"") && saved.contains("id=\"note\""));
        manager.destoryRootView();
    }

    /** The editor's screen: the bridge takes its parent type from this class name. */
    public static class AodEditActivity extends Activity {
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropSavesThePictureItShows() throws Exception {
        Activity editor = Robolectric.buildActivity(AodEditActivity.class).setup().get();
        // Registered before rendering, so the bridge has the activity's parent type while the crop
        // layout is built.
        AodInterface.attachActivityParentType(editor);
        File style = mFolder.newFolder("cropstyle");
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                + " height=\"wrap_content\"><AodCropLayout id=\"crop\" width=\"match_parent\" height=\"wrap_content\""
                + " cropWidth=\"100\" cropHeight=\"60\" cropTopMargin=\"10\"/></GroupLayout>").getBytes(StandardCharsets.UTF_8));
        View root = EGRender.renderLayout(editor, style.getPath(), null, false);
        View crop = AodInterface.findViewById(root, "crop");
        // The user picks a picture before the editor's first layout.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Manual selection and the bitmap are both set before the first layout; the idle after
        // setContentView runs that layout with the picture already in place.
        AodInterface.aodCropLayoutSetImageManualSelected(crop, true);
        AodInterface.setImageBitmap(crop, picture);
        FrameLayout container = new FrameLayout(editor);
        container.addView(root);
        editor.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();

        File out = mFolder.newFolder("saved-crop");
        AodInterface.updateLayoutValues(crop, out.getPath());
        Bitmap saved = BitmapFactory.decodeFile(new File(out, "image_text_cropped.png").getPath());
        // The whole 400x300 picture is red, so any crop of it is red. A red centre pixel shows the
        // saved file holds the picture and not an empty image.
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        AodInterface.destroyView(root);
        // Detached only after destroyView has released the rendered tree.
        AodInterface.detachActivityParentType(editor);
    }
}
