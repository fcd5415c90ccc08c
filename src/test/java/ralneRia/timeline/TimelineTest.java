/*
 * Parses a FramerateController tag into a Timeline and steps the Timeline's own looper clock to
 * check the frame rate the engine holds after each control point.
 */
package ralneRia.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.time.Duration;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;

/** The frame-rate controller steps the engine's frame rate through its control points. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Test
    public void controlPointsSetTheFrameRateThenIdleWithoutLoop() throws Exception {
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<FramerateController loop=\"0\">"
                + "<ControlPoint time=\"0\" frameRate=\"30\"/>"
                + "<ControlPoint time=\"500\" frameRate=\"0\"/>"
                + "<ControlPoint time=\"800\" frameRate=\"10\"/></FramerateController>"));
        // nextTag moves onto the FramerateController start tag; parseXml must accept that tag name
        // and return true.
        parser.nextTag();
        Timeline timeline = new Timeline(engine);
        assertTrue(timeline.parseXml(parser, "FramerateController"));

        timeline.resume();
        // The timeline posts to its own thread's looper, so that looper's clock is advanced. After
        // 10 ms the point at 0 has set 30.
        shadowOf(timeline.thread.getLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(30, engine.getFrameRate());
        // At 510 ms the point at 500 has applied frameRate 0, which gives the engine's default
        // rate.
        shadowOf(timeline.thread.getLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(engine.getDefaultFrameRate(), engine.getFrameRate());   // 0 means the default
        // At 810 ms the last point has passed. With loop 0 the rate must end at the idle rate,
        // even though that point gives 10.
        shadowOf(timeline.thread.getLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(engine.getIdleFrameRate(), engine.getFrameRate());      // last point, no loop
        timeline.release();
    }
}
