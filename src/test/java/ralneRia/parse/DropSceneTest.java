/*
 * Checks two things: that a StereoDropItem XML tag parses into ParticleItemData, and that a
 * Particle built from item data moves toward its target, loses life and dies. setUp builds a fresh
 * Fallen3dData before each test, on a 1080x1920 screen with a StereDropView bound to a new
 * ThemeEngine. Both tests pass it as the scene data: the parser takes it as an argument and the
 * particle test hands it to ParticleItemData. The screen size and the 500 passed here are the
 * values that the convergence and depth checks depend on.
 */
package ralneRia.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.belnevio.engine.lk_drop.StereDropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;
import ralneRia.particle.Particle;

/** The drop scene: a StereoDropItem tag becomes particle settings, and a particle falls toward its target. */
@RunWith(RobolectricTestRunner.class)
public class DropSceneTest {
    private Fallen3dData mData;

    @Before
    public void setUp() {
        ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null, new Tracker(), new ViewArgs());
        mData = new Fallen3dData(1080, 1920, 500, "", new ArrayList<>(), new ArrayList<>(), new StereDropView(engine));
    }

    @Test
    public void itemTagGivesCountsPositionFlooredVelocityAndScreenConvergence() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<StereoDropItem src=\"\" maxCount=\"20\" respawnCount=\"3\">"
                + "<ItemPosition isRandom=\"false\" x=\"0.2\" y=\"0.3\" z=\"80\"/>"
                + "<ItemVelocity isRandom=\"true\" velocityX=\"-1\" velocityY=\"4\" velocityZ=\"900\" lowestVelocityY=\"2\"/>"
                + "<ItemConvergence x=\"540\" y=\"480\" type=\"screen\"/></StereoDropItem>"));
        // A new pull parser starts before the document, so next moves it onto the StereoDropItem
        // start tag, where parse expects to begin.
        parser.next();
        ParticleItemData item = new StereoDropItemParser().parse(parser, mData);
        assertEquals(20, item.getMaxCount());
        assertEquals(3, item.getRespawnCount());
        assertEquals(new ParticlePos(false, 0.2f, 0.3f, 80), item.getParticlePos());
        // The tag gives velocityX -1 but the item must hold 0, so a negative x does not come
        // through as written; velocityY 4 is above lowestVelocityY 2 and is kept.
        assertEquals(0f, item.getParticleVelocity().getVelocityX(), 0f);
        assertEquals(4f, item.getParticleVelocity().getVelocityY(), 0f);
        // Screen convergence: offsets from the centre as fractions of half the size, y pointing up.
        assertEquals(0f, item.getParticleConvergencePos().getOffsetX(), 0f);
        // With the 1080x1920 screen from setUp, the centre is (540, 960). x 540 gives 0 / 540 = 0,
        // and y 480 lies 480 px above the centre, giving 480 / 960 = 0.5.
        assertEquals(0.5f, item.getParticleConvergencePos().getOffsetY(), 1e-6f);
    }

    @Test
    public void particleMovesTowardTargetSinksAndDiesPastMaxDepth() {
        ParticleItemData item = new ParticleItemData("", 1, 1, new ParticlePos(false, 0.5f, -0.5f, 100),
                new ScaleParams(0f, 0f, "ratio"), new ParticleVelocity(false, 2f, 2f, 1000, 0f, 0f, 0), mData);
        Particle particle = new Particle(item);
        // Life differs from one reset to the next, so resetting until it is at least 0.5 makes the
        // later life and movement checks start from a known lower bound.
        do {
            particle.reset();
        } while (particle.getLife() < 0.5f);
        float life = particle.getLife();

        // The particle starts at (0.5, -0.5, 100); after one 16 ms step x must have shrunk and y
        // grown, both moving toward the target.
        particle.update(16);
        float[] p = particle.getPosition();
        assertTrue(p[0] < 0.5f);
        assertTrue(p[1] > -0.5f);
        // z advances by fadeTime / 1000 * delta * decayZUnit: 1 * 16 * 1.
        assertEquals(116f, p[2], 1e-4f);
        // One 16 ms update takes exactly 0.001 off life.
        assertEquals(life - 0.001f, particle.getLife(), 1e-6f);

        // z gains 100 per 100 ms step, going 116, 216, 316, 416, 516, so the loop ends once z
        // passes 500, the value given to Fallen3dData in setUp. One more step after that must
        // leave the particle dead.
        while (particle.isAlive() && particle.getPosition()[2] < 500f) {
            particle.update(100);
        }
        particle.update(100);
        assertFalse(particle.isAlive());
    }
}
