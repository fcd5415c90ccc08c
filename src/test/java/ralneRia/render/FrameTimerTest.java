/*
 * Drives a 30 fps FrameTimer by calling doFrame directly with frame times in nanoseconds and
 * records which of them the listener's onFrame receives.
 */
package ralneRia.render;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FrameTimer forwards the first frame and then only frames more than 1/fps after the last one. */
@RunWith(RobolectricTestRunner.class)
public class FrameTimerTest {
    @Test
    public void framesWithinTheIntervalAreSkipped() {
        final List<Long> frames = new ArrayList<>();
        FrameTimer timer = new FrameTimer(30, new FrameListener() {
            @Override
            public void onFrame(long time) {
                frames.add(time);
            }

            @Override
            public void setSwapInterval(int interval) {
            }
        });
        timer.start();
        // One millisecond in the nanoseconds that doFrame takes.
        long ms = 1000000L;
        // At 30 fps the interval is about 33.3 ms. 100 passes as the first frame; 116 and 133 are
        // 16 and 33 ms after it and are skipped; 134 is 34 ms after and passes; 150 is skipped;
        // 168 is 34 ms after 134 and passes.
        for (long t : new long[]{100 * ms, 116 * ms, 133 * ms, 134 * ms, 150 * ms, 168 * ms}) {
            timer.doFrame(t);
        }
        timer.stop();
        assertEquals(Arrays.asList(100 * ms, 134 * ms, 168 * ms), frames);
    }
}
