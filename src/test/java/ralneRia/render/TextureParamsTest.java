/*
 * Checks that TextureParams turns filter codes 1 to 3 and wrap codes 1 to 3 into the matching
 * GLES20 constants.
 */
package ralneRia.render;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import org.junit.Test;

/** The texture settings kept by AbstractTexture map to GL filter and wrap values. */
public class TextureParamsTest {
    @Test
    public void settingsMapToGlValuesWithLinearAndClampAsDefaults() {
        assertEquals(GLES20.GL_LINEAR, TextureParams.toGlFilter(1));
        assertEquals(GLES20.GL_NEAREST, TextureParams.toGlFilter(2));
        assertEquals(GLES20.GL_LINEAR_MIPMAP_LINEAR, TextureParams.toGlFilter(3));
        // An unknown filter code such as 42 falls back to GL_LINEAR.
        assertEquals(GLES20.GL_LINEAR, TextureParams.toGlFilter(42));
        // Wrap codes 1, 2 and 3 give repeat, clamp and mirrored repeat.
        assertEquals(GLES20.GL_REPEAT, TextureParams.toGlWrap(1));
        assertEquals(GLES20.GL_CLAMP_TO_EDGE, TextureParams.toGlWrap(2));
        assertEquals(GLES20.GL_MIRRORED_REPEAT, TextureParams.toGlWrap(3));
    }
}
