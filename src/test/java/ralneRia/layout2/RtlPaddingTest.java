package ralneRia.layout2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start and end follow the layout direction: left then right in LTR, right then left in RTL. */
public class RtlPaddingTest {

    @Test
    public void startAndEndFollowTheDirection() {
        RtlPadding padding = new RtlPadding();
        padding.setDefaults(1, 2);
        assertEquals(1, padding.getStart());
        assertEquals(2, padding.getEnd());

        padding.setOverride(4, 5);
        padding.setRtl(true);
        assertEquals(4, padding.getStart());
        assertEquals(5, padding.getEnd());
    }
}
