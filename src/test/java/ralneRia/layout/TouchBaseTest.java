/*
 * Checks the drag-and-release behaviour of a slider parsed from inline XML into a TouchBase on a
 * bare ThemeEngine. The test drags twice. The first drag stops between the start and end points;
 * the second ends inside the end point. After each release the test idles the main looper so that
 * work posted by the release runs before the checks. It then reads the trigger's counter variable,
 * the "s.state" variable and the drag handle's x offset.
 */
package ralneRia.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;

/** A slider's handle dragged onto its end point runs the end point's trigger; elsewhere it does not. */
@RunWith(RobolectricTestRunner.class)
public class TouchBaseTest {

    @Test
    public void releaseOnTheEndPointFiresItsTriggerAndTheHandleGoesBack() throws Exception {
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        // The Slider start tag must be the current event before parsing, which is why nextTag is
        // called once the input is set.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<Slider name=\"s\">"
                + "<StartPoint x=\"0\" y=\"0\" w=\"100\" h=\"100\"/>"
                + "<EndPoint x=\"500\" y=\"0\" w=\"100\" h=\"100\">"
                + "<Trigger><VariableCommand name=\"done\" expression=\"#done+1\"/></Trigger></EndPoint>"
                + "</Slider>"));
        parser.nextTag();
        TouchBase slider = new TouchBase(engine);
        assertTrue(slider.parseElementSafely(parser, "Slider"));
        // Theme units are multiplied by engine.scale to get touch coordinates in pixels, so the
        // rectangles in the XML keep matching whatever the display scale is.
        float s = engine.scale;

        // The point at (300, 50) lies between the two rectangles: outside the start point (0–100)
        // and short of the end point (500–600). A touch there does not count as touching the
        // slider.
        assertFalse(slider.isTouched(300 * s, 50 * s));
        // The press lands inside the start point, which the drag has to begin from.
        slider.onTouchDown(50 * s, 50 * s);
        slider.onTouchMove(300 * s, 50 * s);
        // While the handle is away from the end point, the slider is expected to publish state 1.
        assertEquals(1, engine.variableManager.getFloatValue("s.state"), 0);
        slider.onTouchUp(300 * s, 50 * s);           // short of the end point: nothing fires
        ShadowLooper.idleMainLooper();
        assertEquals(0, engine.variableManager.getFloatValue("done"), 0);
        assertEquals(0, slider.dragController.getX(), 1e-3);

        slider.onTouchDown(50 * s, 50 * s);
        // The point (560, 60) lies inside the end point's rectangle, x 500–600 and y 0–100, so the
        // expected state becomes 2.
        slider.onTouchMove(560 * s, 60 * s);
        assertEquals(2, engine.variableManager.getFloatValue("s.state"), 0);
        slider.onTouchUp(560 * s, 60 * s);
        ShadowLooper.idleMainLooper();
        // The trigger's command adds one to done, so a value of 1 proves it ran exactly once. The
        // handle is then expected back at x 0, and the state back at 0.
        assertEquals(1, engine.variableManager.getFloatValue("done"), 0);
        assertEquals(0, slider.dragController.getX(), 1e-3);
        assertEquals(0, engine.variableManager.getFloatValue("s.state"), 0);
    }
}
