package com.oplus.aodimpl;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A7: the editor changes a view's bean through the bridge and saves the style's layout.xml with it. */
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
        Settings.Secure.putString(context.getContentResolver(), "Setting_AodClockModeFolder", "mystyle");
        AodManager manager = new AodManager(context);
        View root = manager.getAODView(new FrameLayout(context), context, mFolder.getRoot().getPath(), new Object());

        AodInterface.updateViewBean(AodInterface.findViewById(root, "note"), "text", "edited");
        File out = new File(mFolder.getRoot(), "saved");
        assertTrue(AodInterface.saveLayout(root, out.getPath()));
        String saved = new String(Files.readAllBytes(new File(out, "layout.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("text=\"edited\"") && saved.contains("id=\"note\""));
        manager.destoryRootView();
    }
}
