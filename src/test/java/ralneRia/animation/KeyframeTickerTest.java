/*
 * Parses keyframe animations from XML strings and steps them by hand. advance moves Robolectric's
 * system clock, and each check advances the clock and then calls update() before reading the
 * value. The Host stub records the alpha the animation pushes to it. The easing test asks
 * EaseFunctionManager for interpolators by name, by name with a parameter, and by an expression in
 * #__ratio.
 */
package ralneRia.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.TimeInterpolator;
import android.util.Xml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.time.Duration;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.easing.EaseFunctionManager;
import ralneRia.element.EngineHost;

/** Keyframe tickers on the frame clock, with easing by name, by parameters and by expression. */
@RunWith(RobolectricTestRunner.class)
public class KeyframeTickerTest {
    /**
     * A fresh engine for each test; the animations are parsed against it, and the easing test uses
     * its variableManager.
     */
    private ThemeEngine engine;

    /** The element side: keeps the last extra alpha it was given. */
    private static final class Host implements EngineHost {
        /**
         * -1 marks that no alpha was ever set, so the delay check can tell it apart from a frame
         * value of 0.
         */
        float alpha = -1;

        /**
         * Apart from setExtraAlpha the hooks are stubs: getEngineUtil gives null and
         * getVisibilityValue gives 1.
         */
        public ThemeEngine getEngineUtil() { return null; }
        public float getVisibilityValue() { return 1; }
        public void onParentValueChange(String value) { }
        public void onVisibilityTrigge(String trigger) { }
        public void pauseAnimation() { }
        public void setActive(float active) { }
        public void setAnimationSize(float width, float height) { }
        public void setExtraAlpha(float alpha) { this.alpha = alpha; }
        public void setExtraRotation(float rotation) { }
        public void setExtraRotationX(float rotationX) { }
        public void setExtraRotationY(float rotationY) { }
        public void setExtraTranslate(float x, float y) { }
        public void setMoveBy(float dx, float dy) { }
        public void startAnimation() { }
        public void stopAnimation() { }
    }

    @Before
    public void setUp() {
        engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
    }

    private static XmlPullParser parserAt(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Leaves the parser on the root element's start tag before it is handed to parse.
        parser.nextTag();
        return parser;
    }

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void alphaFollowsEasedKeyframesAfterDelayAndStopsAtEndWithoutLoop() throws Exception {
        Host host = new Host();
        AlphaAnimation animation = new AlphaAnimation(host);
        assertTrue(animation.parse(engine, parserAt("<AlphaAnimation delay=\"100\" loop=\"false\">"
                + "<Alpha a=\"0\" time=\"0\" easeExp=\"QuadEaseIn\"/>"
                + "<Alpha a=\"200\" time=\"1000\"/>"
                + "<Alpha a=\"100\" time=\"1500\"/></AlphaAnimation>")));
        // The total is the last keyframe's time, 1500; the 100 ms delay is not part of it.
        assertEquals(1500, animation.getTotalDuration());

        animation.start();
        // Clock times since start: 50 ms is inside the delay. 600 ms less the delay is 500 ms,
        // half of the first 0–1000 segment. 1350 less 100 is 1250 ms. 2350 less 100 is past 1500,
        // where loop="false" stops playing.
        advance(50);
        animation.update();
        assertEquals(-1, host.alpha, 0);       // still in the delay
        advance(550);
        animation.update();
        assertEquals(50, host.alpha, 1e-3);    // 500 ms: quad-in 0.25 of 0..200
        advance(750);
        animation.update();
        assertEquals(150, host.alpha, 1e-3);   // 1250 ms: half way from 200 to 100, linear
        advance(1000);
        animation.update();
        assertEquals(100, host.alpha, 1e-3);   // past the end: the last frame holds
        assertFalse(animation.isPlaying());
    }

    @Test
    public void pauseHoldsTheTimeAndLoopWraps() throws Exception {
        Host host = new Host();
        AlphaAnimation animation = new AlphaAnimation(host);
        assertTrue(animation.parse(engine, parserAt("<AlphaAnimation>"
                + "<Alpha a=\"0\" time=\"0\"/><Alpha a=\"100\" time=\"1000\"/></AlphaAnimation>")));
        animation.start();
        // 300 ms pass before pause. The 5000 ms spent paused are not counted, and 200 more after
        // play give 500 ms, half of the linear 0–100 segment, so 50. Another 1100 ms brings the
        // time to 1600. With no loop attribute the animation keeps playing, as the last check
        // shows.
        advance(300);
        animation.pause();
        advance(5000);
        animation.play();
        advance(200);
        animation.update();
        assertEquals(50, host.alpha, 1e-3);
        advance(1100);
        animation.update();
        assertEquals(60, host.alpha, 1e-3);    // 1600 ms wraps to 600
        assertTrue(animation.isPlaying());
    }

    @Test
    public void easingsByParametersAndByExpression() {
        EaseFunctionManager manager = EaseFunctionManager.getInstance();
        // With parameter 0, BackEaseOut gives 0.875 at 0.5, which is 1 - 0.5^3.
        TimeInterpolator back = manager.getEaseFunction2(engine.variableManager, "BackEaseOut(0)");
        assertEquals(0.875f, back.getInterpolation(0.5f), 1e-4f);
        // An all-lowercase name still resolves. The expo in-out curve is 0.5 at the midpoint and
        // exactly 1 at the end.
        TimeInterpolator expo = manager.getEaseFunction2(engine.variableManager, "expoeaseinout");
        assertEquals(0.5f, expo.getInterpolation(0.5f), 1e-4f);
        assertEquals(1f, expo.getInterpolation(1f), 0f);
        // An expression in #__ratio is evaluated at the input ratio: 0.5 cubed is 0.125. An
        // unknown name gives null rather than a default easing.
        TimeInterpolator byExpression = manager.getEaseFunction2(engine.variableManager, "#__ratio*#__ratio*#__ratio");
        assertEquals(0.125f, byExpression.getInterpolation(0.5f), 1e-4f);
        assertNull(manager.getEaseFunction2(engine.variableManager, "NoSuchEase"));
    }
}
