package com.garberex.appcompat.cardlist;

import android.opengl.GLES20;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.gl.Disposable;

/**
 * Shared static helpers: GL error check and shader compile, XML attribute
 * readers with defaults, number parsing, bulk dispose, and the physics world's step and
 * pixel-to-metre settings.
 */
public final class SharedHelpers {
    /** Physics time step in seconds; CollisionWorld sets it to 1 / frame rate. */
    public static float timeStep = 1.0f / 60;
    /** Pixels per physics metre; CollisionWorld sets it from the display density. */
    public static float pixelsPerMeter = 55.0f;

    private SharedHelpers() {
    }

    /** Attaches a failure raised while closing to the failure that caused the close. */
    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        if (cause != suppressed) {
            cause.addSuppressed(suppressed);
        }
    }

    /**
     * Logs and drains every pending GL error. The receiver is unused; op names the call (null for
     * none), and the int is the default-argument mask of the call sites.
     */
    public static void checkGlError(Object receiver, String op, int mask) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GLTools", (op == null ? "" : op + ": ") + "glError 0x" + Integer.toHexString(error));
        }
    }

    /** Compiles a shader of the given type; returns 0 and logs the info log on failure. */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGlError(null, "glCreateShader", 1);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("GLTools", "compileShader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Disposes every item and empties the list. */
    public static void disposeAll(java.util.List<? extends Disposable> items) {
        for (Disposable item : items) {
            item.dispose();
        }
        items.clear();
    }

    /** Parses a float; the default for null, empty or malformed text. */
    public static float parseFloat(String text, float defaultValue) {
        if (text == null || text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A float attribute, or the default when absent or malformed. */
    public static float getFloatAttribute(XmlPullParser parser, String name, float defaultValue) {
        return parseFloat(parser.getAttributeValue(null, name), defaultValue);
    }

    /** An int attribute, or the default when absent or malformed. */
    public static int getIntAttribute(XmlPullParser parser, String name, int defaultValue) {
        String text = parser.getAttributeValue(null, name);
        if (text == null || text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A long attribute, or the default when absent or malformed. */
    public static long getLongAttribute(XmlPullParser parser, String name, long defaultValue) {
        String text = parser.getAttributeValue(null, name);
        if (text == null || text.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
