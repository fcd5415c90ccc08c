/*
 * A layer that draws its texture blurred, using a two-pass separable blur in offscreen
 * framebuffers. The blur radius comes from the renderer's blur setting scaled by the layer's depth
 * relative to the camera. The passes re-run only when the radius, texture or target size changes;
 * otherwise the last blurred texture is reused. createQuad sizes and allocates the offscreen
 * targets and the quad the passes draw. It needs the host's blur program to exist, and release
 * frees those targets.
 */
package ralneRia.blur;

import android.opengl.GLES20;

import com.belnevio.engine.lk_view.multilayer.MultiLayer2;

import ralneRia.math.RenderContext;
import ralneRia.math.TextureOffset;
import ralneRia.render2.QuadMesh;
import ralneRia.shader.ShaderProgram2;
import ralneRia.util2.ColorParser;
import ralneRia.util2.ShaderUtils;

public class BlurLayer extends MultiLayer2 {

    /**
     * A receives the horizontal pass and B the vertical pass, whose result is what gets drawn; 0
     * means not allocated.
     */
    private int framebufferA = 0, framebufferB = 0;
    private int textureA = 0, textureB = 0;

    /**
     * A 2x2 quad that covers clip space, drawn with the blur program during the offscreen passes.
     */
    private QuadMesh blurPlane = null;
    private int blurWidth = 0, blurHeight = 0;

    private int lastRadius = 0;
    /**
     * Set whenever the radius, the texture or the targets change; it is cleared only when the
     * passes actually run.
     */
    private boolean blurDirty = true;

    public BlurLayer(LayerRenderer parent) {
        super(parent);
    }

    @Override
    protected void applyUniforms(ShaderProgram2 program, float[] u_view, float[] u_project) {
        // Blur is capped at 10 and mapped to a 0..1 factor, so maxScale tops out at 20; for
        // example, blur 5 gives a factor of 0.5 and maxScale 10. Below 1 the layer draws
        // unblurred.
        float distScale = Math.min(10.0F, host.getBlur()) / 10.0F;
        final float maxScale = 20.0f * distScale;

        if (maxScale < 1) {
            super.applyUniforms(program, u_view, u_project);
            return;
        }

        float magicMaxDraw = host.getCameraDistance() - host.getAspectRatio() * 2.0F;

        // depth relative to the camera, clamped to [-10, 7], mapped onto [0, 1]
        float additionalDistCompensation = 1.0F - (7.0F - ColorParser.clamp(getPositionZ() + host.getCameraDistance() - magicMaxDraw, -10.0F, 7.0F)) / 17.0F;
        // The clamped input equals positionZ + 2 * aspectRatio, because the camera distance
        // cancels out. Example: an input of 0 gives 1 - 7/17 ≈ 0.588, and with maxScale 10 the
        // radius is round(5.88) = 6.
        int radius = Math.round(additionalDistCompensation * maxScale);

        if (radius < 1) {
            super.applyUniforms(program, u_view, u_project);
            return;
        }

        // A new radius invalidates the cached blur even when the texture is unchanged.
        if (radius != lastRadius) {
            lastRadius = radius;
            blurDirty = true;
        }

        if (blurDirty) {
            ShaderProgram2 blurProgram = host.getBlurProgram();
            // If the program or the plane is not ready yet, blurDirty stays set so the passes
            // retry next frame; meanwhile whatever textureB holds is drawn.
            if (blurProgram != null && blurPlane != null) {
                blurDirty = false;

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                // Both passes render at the blur target resolution; the screen viewport is
                // restored after the second pass.
                GLES20.glViewport(0, 0, blurWidth, blurHeight);
                blurProgram.use();

                // First pass blurs horizontally, stepping two texels in x, sampling the layer's
                // own texture into textureA.
                blurProgram.setVec2("uBlurOffset", 2.0f / blurWidth, 0.0f);
                blurProgram.setInt("uBlurRadius", lastRadius);

                {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferA);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureA, 0);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    texture.bind();
                    blurPlane.draw();
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glUseProgram(0);

                // ----------------------------------------------------------------

                blurProgram.use();

                // Second pass blurs vertically and reads textureA, so it must run after the first;
                // its result lands in textureB.
                blurProgram.setVec2("uBlurOffset", 0.0f, 2.0f / blurHeight);
                blurProgram.setInt("uBlurRadius", lastRadius);

                {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferB);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureB, 0);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureA);
                    blurPlane.draw();
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glUseProgram(0);

                // ----------------------------------------------------------------

                host.applyClearColor();
                // Restores the renderer's clear color and full-screen viewport so later layers
                // draw with normal state.
                GLES20.glViewport(0, 0, host.getScreenWidth(), host.getScreenHeight());
            }
        }

        // The final quad is drawn with the layer program, but samples the blurred textureB instead
        // of the original texture.
        program.use();
        program.setMatrix("u_project", u_project);
        program.setMatrix("u_view", u_view);
        program.setMatrix("u_model", modelMatrix);
        program.setFloat("u_alpha", getAlpha() / 255.0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureB);
        rect.draw();
        GLES20.glUseProgram(0);
    }

    @Override
    protected void loadTexture(String path) {
        // A new source image makes the blurred copy stale.
        blurDirty = true;
        super.loadTexture(path);
    }

    @Override
    public void release() {
        // The offscreen quad and targets belong to this layer and are freed before the base class
        // releases its own resources.
        if (blurPlane != null) {
            blurPlane.dispose();
            blurPlane = null;
        }
        deleteBlurTargets();

        super.release();
    }

    private void deleteBlurTargets() {
        // OpenGL ignores zero names, so this also runs cleanly before any targets exist.
        GLES20.glDeleteFramebuffers(2, new int[]{framebufferA, framebufferB}, 0);
        GLES20.glDeleteTextures(2, new int[]{textureA, textureB}, 0);
        framebufferA = framebufferB = 0;
        textureA = textureB = 0;
    }

    @Override
    protected void createQuad(ShaderProgram2 shader) {
        super.createQuad(shader);

        // Width is capped at the screen width and height keeps the layer's aspect; for example, a
        // 2160x1440 layer on a 1080-wide screen gives 1080x720.
        int resX = Math.min(host.getScreenWidth(), (int) getWidth());
        int resY = (int) (getHeight() / getWidth() * resX);
        // Targets are rebuilt only on first use or when the computed size changes.
        if (blurPlane == null || blurWidth != resX || blurHeight != resY) {
            blurWidth = resX;
            blurHeight = resY;
            if (blurPlane != null) {
                blurPlane.dispose();
                blurPlane = null;
            }

            deleteBlurTargets();
            int[] a = ShaderUtils.createFramebuffer(blurWidth, blurHeight);
            framebufferA = a[0];
            textureA = a[1];

            a = ShaderUtils.createFramebuffer(blurWidth, blurHeight);
            framebufferB = a[0];
            textureB = a[1];

            blurPlane = new QuadMesh(true, 2.0f, 2.0f, new RenderContext(0.0f, 0.0f, 0.0f), new TextureOffset(0.0f, 0.0f));

            // Needs the host's blur program, which is created in onSurfaceCreated, to exist before
            // this runs.
            ShaderProgram2 s = host.getBlurProgram();
            blurPlane.bindAttributes(
                    s.getAttributeLocation("a_position"),
                    s.getAttributeLocation("a_texCoord0")
            );

            blurDirty = true;
        }
    }
}
