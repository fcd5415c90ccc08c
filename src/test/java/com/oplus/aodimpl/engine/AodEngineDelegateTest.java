/*
 * Checks that the script parts of a style's layout.xml reach the views. A Var is evaluated when
 * the view is built, and a text attribute of the form @name shows its value; an ExternalCommands
 * trigger changes the variable when message 1000 arrives; a ContentProviderBinder fills variables
 * from a content provider, whose values the test waits for by polling. Each test builds its own
 * manager and destroys the view at its end.
 */
package com.oplus.aodimpl.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.oplus.aodimpl.AodManager;
import com.oplus.aodimpl.AodRootLayout;
import com.oplus.egview.widget.AodTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralneRia.provider.ContentProviderBinderTest;

/** A9: a Var in the style's layout.xml lives in the root's script context, and a view attribute reads it, and the host's resume fires its ExternalCommands; its VariableBinders fill variables from providers. */
@RunWith(RobolectricTestRunner.class)
public class AodEngineDelegateTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void layoutVarIsEvaluatedAndReadByATextView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File style = mFolder.newFolder("mystyle");
        // Usual precedence gives 2+3*4 = 14; inside the trigger's expression the variable is
        // referred to as #n.
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                + " height=\"wrap_content\"><Var name=\"n\" expression=\"2+3*4\"/>"
                + "<AodTextView id=\"note\" width=\"wrap_content\" height=\"wrap_content\" text=\"@n\"/>"
                + "<ExternalCommands><Trigger action=\"resume\"><VariableCommand name=\"n\" expression=\"#n+1\"/></Trigger>"
                + "</ExternalCommands></GroupLayout>").getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(context.getContentResolver(), "Setting_AodClockModeFolder", "mystyle");
        AodManager manager = new AodManager(context);
        View root = manager.getAODView(new FrameLayout(context), context, mFolder.getRoot().getPath(), new Object());

        AodEngineDelegate delegate = ((AodRootLayout) root).getAodEngineDelegate();
        // The value is read straight from the delegate's variable manager, then as the text of the
        // bound view.
        assertEquals(14f, delegate.getVariableManager().getFloatValue("n"), 0f);
        assertEquals("14", ((AodTextView) ((AodRootLayout) root).findViewById("note")).getText());

        // Message 1000 runs the resume trigger, and idling lets the text update before it is read:
        // 14 + 1 = 15.
        manager.handleMessageFromAodViewManager(1000, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15", ((AodTextView) ((AodRootLayout) root).findViewById("note")).getText());
        manager.destoryRootView();
    }

    @Test
    public void layoutBinderShowsTheProviderValues() throws Exception {
        // The device data provider as ContentProviderBinderTest plays it, under the user-qualified authority.
        Robolectric.setupContentProvider(ContentProviderBinderTest.DeviceProvider.class, "0@deepthinker_data_expositor");
        Context context = RuntimeEnvironment.getApplication();
        File style = mFolder.newFolder("binderstyle");
        Files.write(new File(style, "layout.xml").toPath(), ("<GroupLayout id=\"clock_layout\" width=\"match_parent\""
                + " height=\"wrap_content\"><VariableBinders><ContentProviderBinder"
                + " uri=\"content://deepthinker_data_expositor/device\" countName=\"rows\">"
                + "<Variable name=\"dev_model\" type=\"string\" column=\"model\"/></ContentProviderBinder></VariableBinders>"
                + "<AodTextView id=\"model\" width=\"wrap_content\" height=\"wrap_content\" text=\"@dev_model\"/>"
                + "</GroupLayout>").getBytes(StandardCharsets.UTF_8));
        Settings.Secure.putString(context.getContentResolver(), "Setting_AodClockModeFolder", "binderstyle");
        AodManager manager = new AodManager(context);
        AodRootLayout root = (AodRootLayout) manager.getAODView(new FrameLayout(context), context,
                mFolder.getRoot().getPath(), new Object());

        AodEngineDelegate delegate = root.getAodEngineDelegate();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the countName variable rows is 1, idling the main
        // looper and sleeping 20 ms between tries; on timeout the loop just ends and the assertion
        // below reports the text.
        while (delegate.getVariableManager().getFloatValue("rows") != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Expects the model column of the provider's one row.
        assertEquals("Phone X", ((AodTextView) root.findViewById("model")).getText());
        manager.destoryRootView();
    }
}
