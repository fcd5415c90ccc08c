/*
 * A GLSurfaceView renderer that draws a stack of MultiLayer2 layers through one perspective
 * camera. Surface callbacks compile the layer and blur shader programs, build the projection and
 * fixed view matrices, and start or reset the layers. Tilt, scroll, range and mode setters only
 * store input and mark the camera dirty. onDrawFrame then rebuilds the view matrix from that
 * input, re-sorts layers by Z when requested, and draws them in order. Layers read the matrices,
 * screen size, camera distance and blur program back through the getters.
 */
package ralneRia.blur;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.belnevio.engine.lk_view.multilayer.MultiLayer;
import com.belnevio.engine.lk_view.multilayer.MultiLayer2;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ralneRia.gl.GlShaderUtils;
import ralneRia.clock.ThemeEngine;
import ralneRia.shader.ShaderProgram2;
import ralneRia.util2.ColorParser;
import ralneRia.util2.ShaderUtils;

public class LayerRenderer implements GLSurfaceView.Renderer {
    /**
     * Projection and static view are set in onSurfaceChanged; viewMatrix is the moving camera,
     * rebuilt only when dirty.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] staticViewMatrix = new float[16];

    /**
     * Degree limits stored as magnitudes: tiltRange[0] bounds the positive Y angle and
     * tiltRange[1] the negative one; offsetRange[0] bounds negative X and offsetRange[1] positive
     * X.
     */
    private final float[] tiltRange = new float[2];
    private final float[] offsetRange = new float[2];
    // 0 = tilt, 1 = parallax, 2 = parallax and tilt
    private int mode = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private float scale = 0;
    /**
     * Set to 2 * height / width, and used as half the camera's distance from the origin.
     */
    private float aspectRatio = 0;

    private float tiltX, tiltY;
    private float scrollX, scrollY, tiltOffsetX, tiltOffsetY;

    /**
     * dirty forces a camera rebuild on the next frame; sortPending forces the layers to be
     * re-sorted.
     */
    private boolean dirty, sortPending;

    private MultiLayer2[] sortedLayers;
    private List<MultiLayer2> layers;
    private ShaderProgram2 layerProgram = null, blurProgram = null;

    private boolean transparentBackground;

    /**
     * Z of the last camera eye, read by blurred layers for their depth-based radius.
     */
    private float cameraDistance;

    private final MultiLayer multiLayer;

    public LayerRenderer(MultiLayer multiLayer) {
        this.multiLayer = multiLayer;
    }

    /**
     * Iterates layers, so setLayers must have been called first.
     */
    public void releaseResources() {
        for(MultiLayer2 layer : layers) {
            layer.release();
        }

        if (blurProgram != null) {
            blurProgram.dispose();
            blurProgram  = null;
        }

        if (layerProgram != null) {
            layerProgram.dispose();
            layerProgram = null;
        }
    }

    public float getBlur() {
        return multiLayer.getBlur();
    }

    public ShaderProgram2 getBlurProgram() {
        return blurProgram;
    }

    public ThemeEngine getEngineUtil() {
        return multiLayer.getEngineUtil();
    }

    public float getCameraDistance() {
        return cameraDistance;
    }

    public float[] getStaticViewMatrix() {
        return staticViewMatrix;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public ShaderProgram2 getLayerProgram() {
        return layerProgram;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getScale() {
        return scale;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Same choice as in onSurfaceCreated; blurred layers call it to restore state after their
     * offscreen passes.
     */
    public void applyClearColor() {
        if(transparentBackground) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * Deltas accumulate; onDrawFrame maps them to angles and snaps them back to plus or minus one
     * screen size.
     */
    public void scroll(float leftRight, float upDown) {
        scrollX += leftRight;
        scrollY += upDown;
        dirty = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE, ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, and with depth testing off,
        // draw order alone decides which layer covers another.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        if(dirty) {
            Matrix.setIdentityM(viewMatrix, 0);
            float x, y, z;
            dirty = false;
            z = 2 * aspectRatio;
            if(mode == 0) {
                // Mode 0 shifts the eye sideways at a fixed distance; for example, tiltX 9.8 with
                // scale 2 gives x = 1.
                x = tiltX / 9.8f * scale / 2;
                y = tiltY / 9.8f * aspectRatio / 2;
            } else if(mode == 1 || mode == 2) {
                float angleTiltX, angleTiltY;
                if(mode == 2) {
                    if(tiltX < 0) {
                        angleTiltX = tiltX / 9.8f * offsetRange[0];
                    } else {
                        angleTiltX = tiltX / 9.8f * offsetRange[1];
                    }
                    if(tiltY < 0) {
                        angleTiltY = tiltY / 9.8f * tiltRange[0];
                    } else {
                        angleTiltY = tiltY / 9.8f * tiltRange[1];
                    }

                    // The stored offset changes only when either axis moves by 0.1 degrees or
                    // more, which damps small sensor jitter.
                    if(!((Math.abs(tiltOffsetX - angleTiltX) < 0.1f) && (Math.abs(tiltOffsetY - angleTiltY) < 0.1f))) {
                        tiltOffsetX = angleTiltX;
                        tiltOffsetY = angleTiltY;
                    }

                    angleTiltX = tiltOffsetX;
                    angleTiltY = tiltOffsetY;
                } else {
                    angleTiltX = 0.0f;
                    angleTiltY = 0.0f;
                }

                float angleScrollX, angleScrollY;
                if(scrollX < 0) {
                    // A full screen-width scroll reaches the full range; for example, at width
                    // 1080 with offsetRange[1] = 30, scrollX 540 gives 15 degrees. Going past the
                    // limit snaps scrollX to the edge so it cannot build up beyond it.
                    angleScrollX = scrollX / screenWidth * offsetRange[0];
                    if(angleScrollX < -offsetRange[0]) {
                        scrollX = -screenWidth;
                        angleScrollX = -offsetRange[0];
                    }
                } else if(scrollX > 0) {
                    angleScrollX = scrollX / screenWidth * offsetRange[1];
                    if(angleScrollX > offsetRange[1]) {
                        scrollX = screenWidth;
                        angleScrollX = offsetRange[1];
                    }
                } else {
                    angleScrollX = 0;
                }

                if(scrollY < 0) {
                    // Y picks its ranges the opposite way from X, matching the negation and clamp
                    // on angleY below.
                    angleScrollY = scrollY / screenHeight * tiltRange[1];
                    if(angleScrollY < -tiltRange[1]) {
                        scrollY = -screenHeight;
                        angleScrollY = -tiltRange[1];
                    }
                } else if(scrollY > 0) {
                    angleScrollY = scrollY / screenHeight * tiltRange[0];
                    if(angleScrollY > tiltRange[0]) {
                        scrollY = screenHeight;
                        angleScrollY = tiltRange[0];
                    }
                } else {
                    angleScrollY = 0;
                }

                // Tilt and scroll add together, then the sum is clamped to the same ranges.
                float angleX = ColorParser.clamp(angleTiltX + angleScrollX, -offsetRange[0], offsetRange[1]);
                float angleY = ColorParser.clamp(-(angleTiltY + angleScrollY), -tiltRange[1], tiltRange[0]);

                // The eye moves on a sphere of radius 2 * aspectRatio; for example, radius 4 and
                // angleX 30 give x = 2, y = 0, z = sqrt(16 - 4) ≈ 3.46. Math.max keeps the square
                // root from going negative.
                float magicCircleXyHypotenuse = 2 * aspectRatio;

                x = (float) (magicCircleXyHypotenuse * Math.sin(Math.toRadians(angleX)));
                y = (float) (magicCircleXyHypotenuse * Math.sin(Math.toRadians(angleY)));
                z = (float) Math.sqrt(Math.max(0.0, Math.pow(magicCircleXyHypotenuse, 2) - (Math.pow(x, 2)) - (Math.pow(y, 2))));
            } else {
                x = 0;
                y = 0;
            }

            // Kept for BlurLayer, which uses it in its depth calculation.
            cameraDistance = z;
            Matrix.setLookAtM(viewMatrix, 0, x, y, z,
                    0, 0, 0,
                    0f, 1.0f, 0.0f);
        }

        // Ascending Z draws the layers farthest from the camera first, because the camera sits on
        // positive Z looking at the origin.
        if(sortedLayers == null || sortPending) {
            sortPending = false;
            sortedLayers = layers.toArray(new MultiLayer2[0]);
            Arrays.sort(sortedLayers, new Comparator<MultiLayer2>() {
                @Override
                public int compare(MultiLayer2 mLayer1, MultiLayer2 mLayer2) {
                    return Float.compare(mLayer1.getPositionZ(), mLayer2.getPositionZ());
                }
            });
        }

        for(MultiLayer2 layer : sortedLayers) layer.draw();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        screenWidth = width;
        screenHeight = height;

        scale = 2.0f;
        // For example, a 1080x2160 surface gives 4.
        aspectRatio = 2.0f * height / width;

        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(staticViewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        Matrix.setLookAtM(staticViewMatrix, 0, 0, 0, 2 * aspectRatio,
                0, 0, 0,
                0f, 1.0f, 0.0f);
        // With a 90-degree vertical field of view, the z = 0 plane shows a half-height equal to
        // the camera distance.
        Matrix.perspectiveM(projectionMatrix, 0, 90, (float) width / height, 0.1f, 1000f);

        dirty = true;
        // Layers rebuild their size-dependent state against the new screen dimensions.
        for(MultiLayer2 layer : layers) layer.reset();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if(transparentBackground) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        }

        // Programs are compiled here because this is where a GL context exists;
        // BlurLayer.createQuad relies on blurProgram being set.
        Context ctx = multiLayer.getEngineUtil().appContext;
        layerProgram = new ShaderProgram2(GlShaderUtils.createProgram(
                ShaderUtils.loadAssetText(ctx, "shader/layer_vert.glsl"),
                ShaderUtils.loadAssetText(ctx, "shader/layer_frag.glsl")
        ));

        blurProgram = new ShaderProgram2(GlShaderUtils.createProgram(
                ShaderUtils.loadAssetText(ctx, "shader/blur_vert.glsl"),
                ShaderUtils.loadAssetText(ctx, "shader/blur_frag.glsl")
        ));

        // Layers start only after both programs exist.
        for(MultiLayer2 layer : layers) layer.start();
    }

    public void setTilt(float x, float y) {
        this.tiltX = x;
        this.tiltY = y;
        dirty = true;
    }

    public void setSortPending(boolean pending) {
        this.sortPending = pending;
    }

    public void setLayers(List<MultiLayer2> layers) {
        this.layers = layers;
        // Clearing the sorted array makes the next frame sort the new list.
        sortedLayers = null;
    }

    public void setTiltRange(float x, float y) {
        this.tiltRange[0] = Math.abs(x);
        this.tiltRange[1] = Math.abs(y);
        dirty = true;
    }

    public void setOffsetRange(float x, float y) {
        this.offsetRange[0] = Math.abs(x);
        this.offsetRange[1] = Math.abs(y);
        dirty = true;
    }

    public void shiftLayers(float x, float y, float z) {
        for(MultiLayer2 layer : layers) layer.setOffset(x, y, z);
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    /**
     * Scroll is cleared unless the mode is 1 or 2, and tilt unless it is 0 or 2, so leftover input
     * from the previous mode does not move the camera.
     */
    public void setMode(int mode) {
        this.mode = mode;

        if(mode != 1 && mode != 2) {
            scrollX = 0;
            scrollY = 0;
        }

        if(mode != 0 && mode != 2) {
            tiltX = 0;
            tiltY = 0;

            tiltOffsetX = 0;
            tiltOffsetY = 0;
        }

        dirty = true;
    }
}
