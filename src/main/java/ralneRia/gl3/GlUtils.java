/*
 * Creates OpenGL ES 2.0 objects on the current GL context: a 2D texture decoded from a file path,
 * and a static vertex buffer from a float array. Each returns the generated GL name and leaves the
 * new object bound to its target.
 */
package ralneRia.gl3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import ralneRia.clock.ThemeEngine;
import ralneRia.io.BitmapLoader;

public class GlUtils {
    public static int loadTexture(String path, ThemeEngine themeEngine) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode only fills outWidth and outHeight, so the downscale can be chosen
        // before any pixels are loaded.
        BitmapLoader.decode(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        int[] maxTextureSize = new int[1];
        // GL_MAX_TEXTURE_SIZE
        GLES20.glGetIntegerv(3379, maxTextureSize, 0);
        int max = Math.max(width, height);
        int sampleSize = 1;
        // Halves the larger side until it fits the GPU limit; for example, 5000 px against a 2048
        // limit goes 5000 to 2500 to 1250, giving a sample size of 4.
        while (max > maxTextureSize[0]) {
            max /= 2;
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapLoader.decode(path, options);
        int[] textureIds = new int[1];
        // If decoding fails, no texture is generated and the default 0 in the array is returned.
        if (bitmap != null) {
            GLES20.glGenTextures(1, textureIds, 0);
            // GL_TEXTURE_2D: nearest min filter, linear mag filter, clamp to edge
            GLES20.glBindTexture(3553, textureIds[0]);
            GLES20.glTexParameterf(3553, 10241, 9728.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLUtils.texImage2D(3553, 0, bitmap, 0);
        }
        return textureIds[0];
    }

    public static int createVertexBuffer(float[] vertices) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Resetting the position makes glBufferData read from the first float.
        buffer.put(vertices);
        ((Buffer) buffer).position(0);
        int[] bufferIds = new int[1];
        // GL_ARRAY_BUFFER, GL_STATIC_DRAW
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(34962, bufferIds[0]);
        // The upload size is four bytes per float; for example, 12 floats upload 48 bytes.
        GLES20.glBufferData(34962, vertices.length * 4, buffer, 35044);
        return bufferIds[0];
    }
}
