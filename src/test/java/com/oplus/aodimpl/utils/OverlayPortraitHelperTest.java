/*
 * Checks, through reflection, that the private static portrait-attribute reader picks up
 * attributes written on a PortraitLayout element nested inside a GroupLayout root that has no
 * attributes of its own. The test writes a layout.xml into a fresh temporary style folder and
 * passes that folder's path to the reader.
 */
package com.oplus.aodimpl.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OverlayPortraitHelperTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void childAttributesAreReadUnderABareGroup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File style = mFolder.newFolder("portrait");
        // The root element carries no attributes, so the assertions can only pass if the reader
        // looks past it to the child. The gradient colours come back as the raw pipe-joined text.
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout><PortraitLayout id=\"p\""
                + " supportSetToLockWallpaper=\"true\" linearGradientColors=\"#FF0000|#00FF00\""
                + " supportGradientColors=\"true\"/></GroupLayout>").getBytes(StandardCharsets.UTF_8));
        Method read = OverlayPortraitHelper.class.getDeclaredMethod("readPortraitAttrs", Context.class, String.class);
        // The reader is private, so it has to be made accessible before it can be invoked; the
        // null receiver passed below works because it is static.
        read.setAccessible(true);
        OverlayPortraitHelper.PortraitAttrSet set =
                (OverlayPortraitHelper.PortraitAttrSet) read.invoke(null, context, style.getPath());
        assertEquals("true", set.supportSetToLockWallpaper);
        assertEquals("#FF0000|#00FF00", set.linearGradientColors);
    }
}
