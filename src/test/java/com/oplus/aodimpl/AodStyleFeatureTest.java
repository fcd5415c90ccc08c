/*
 * Loads styles from layout.xml files in a temporary folder through AodManager and checks what the
 * root layout answers the host: which features it has, views found by string key, custom
 * animators, and where a right-aligned column places a child. show writes and selects the folder,
 * builds the view and stores the manager in a field, which each test's finally block uses to
 * destroy that view.
 */
package com.oplus.aodimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oplus.egview.layout.AodGroupLayout;
import com.oplus.egview.widget.view.PortraitLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The host's calls on the view of a loaded portrait style: features, views by key, animators. */
@RunWith(RobolectricTestRunner.class)
public class AodStyleFeatureTest {

    /**
     * A portrait container wrapping an image and the clock group; the test looks up both the
     * container and the group.
     */
    private static final String LAYOUT = "<PortraitLayout id=\"portrait\" styleType=\"portrait\""
            + " width=\"match_parent\" height=\"wrap_content\">"
            + "<PortraitImageView id=\"id_portrait_image\" width=\"match_parent\" height=\"wrap_content\"/>"
            + "<GroupLayout id=\"clock_layout\" width=\"wrap_content\" height=\"wrap_content\">"
            + "<TimeView id=\"time\" width=\"wrap_content\" height=\"wrap_content\" textSize=\"40\"/>"
            + "</GroupLayout></PortraitLayout>";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Set by show, so show must run before finally can use it.
     */
    private AodManager manager;

    /** Writes the style's layout.xml, selects it and shows it in a container. */
    private AodRootLayout show(String folder, String layout) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File style = mFolder.newFolder(folder);
        Files.write(new File(style, "layout.xml").toPath(), layout.getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(context.getContentResolver(), "Setting_AodClockModeFolder", folder);
        FrameLayout container = new FrameLayout(context);
        // A new manager per call, so each test destroys only its own view.
        manager = new AodManager(context);
        AodRootLayout root = (AodRootLayout) manager.getAODView(container, context,
                mFolder.getRoot().getPath(), new Object());
        container.addView(root);
        // Runs posted work so the root is complete before inspection; nothing is measured here.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void portraitStyleAnswersTheHostCalls() throws Exception {
        AodRootLayout root = show("portrait", LAYOUT);
        try {
            assertTrue(root.getChildAt(0) instanceof PortraitLayout);
            // For this style feature 1001 must be present and 1004 absent.
            assertTrue(root.hasFeature(1001));
            assertFalse(root.hasFeature(1004));
            assertTrue(root.findViewById("clock_layout") instanceof AodGroupLayout);
            // An unknown key yields null, not an exception.
            assertNull(root.findViewById("no_such_view"));
            // The portrait layout offers the hide animation; no view offers type 4.
            assertTrue(root.getCustomAnimate(2, null) instanceof AnimatorSet);
            assertNull(root.getCustomAnimate(4, null));
        } finally {
            manager.destoryRootView();
        }
    }

    @Test
    public void aRightAlignedColumnKeepsTheChildsRightMargin() throws Exception {
        AodRootLayout root = show("column", "<GroupLayout id=\"column\" width=\"match_parent\""
                + " height=\"wrap_content\" groupLayout=\"vertical\" gravity=\"right\">"
                + "<AodTextView id=\"note\" width=\"wrap_content\" height=\"wrap_content\" textSize=\"16\""
                + " text=\"Hi\" marginRight=\"10\"/></GroupLayout>");
        // show adds the root to a FrameLayout, so its parent is that container.
        View container = (View) root.getParent();
        try {
            // Unlike show, this test measures and lays out at 1080 by 2000, so widths and edges
            // exist.
            container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            container.layout(0, 0, 1080, 2000);
            View column = root.findViewById("column");
            View note = root.findViewById("note");
            int rightMargin = ((ViewGroup.MarginLayoutParams) note.getLayoutParams()).rightMargin;
            // With a zero margin the next equation would hold even if the margin were lost, so it
            // must be positive first.
            assertTrue(rightMargin > 0);
            // The child's right edge must sit one margin inside the padded right edge, e.g. a
            // 1080-wide column with no padding and a 30 px margin puts it at 1050.
            assertEquals(column.getWidth() - column.getPaddingRight() - rightMargin, note.getRight());
        } finally {
            manager.destoryRootView();
        }
    }
}
