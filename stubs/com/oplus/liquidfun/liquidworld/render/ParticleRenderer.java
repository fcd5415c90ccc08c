/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.render;

import android.content.Context;
import android.opengl.GLES20;

import com.google.fpl.liquidfun.ParticleSystem;
import com.oplus.liquidfun.liquidworld.shader.Material;
import com.oplus.liquidfun.liquidworld.shader.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Draws the particles as round points in their colours. The water settings (alpha, threshold and
 * the weight shaping) are handed to the shader as uniforms.
 */
public class ParticleRenderer implements Renderable {
    private Material mMaterial;
    private ByteBuffer mPositions = ByteBuffer.allocateDirect(0);
    private ByteBuffer mColors = ByteBuffer.allocateDirect(0);
    private float mWaterAlpha = 1f;
    private float mWaterAlphaThreshold;
    private float mWeightScale;
    private float mWeightRangeShift;
    private float mWeightCutoff;
    private int mScreenWidth = 1;

    ParticleRenderer() {
    }

    public void setWaterAlpha(float alpha) {
        mWaterAlpha = alpha;
    }

    public void setWaterAlphaThreshold(float threshold) {
        mWaterAlphaThreshold = threshold;
    }

    public void setWeightScale(float weightScale) {
        mWeightScale = weightScale;
    }

    public void setWeightRangeShift(float weightRangeShift) {
        mWeightRangeShift = weightRangeShift;
    }

    public void setWeightCutoff(float weightCutoff) {
        mWeightCutoff = weightCutoff;
    }

    @Override
    public void draw(GLRenderer renderer) {
        if (mMaterial == null) {
            return;
        }
        ParticleSystem particleSystem = renderer.acquireParticleSystem();
        int count;
        float radius;
        try {
            count = particleSystem.getParticleCount();
            radius = particleSystem.getRadius();
            if (mPositions.capacity() < count * 8) {
                mPositions = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder());
                mColors = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
            }
            particleSystem.copyPositionBuffer(0, count, mPositions);
            particleSystem.copyColorBuffer(0, count, mColors);
        } finally {
            renderer.releaseParticleSystem();
        }
        if (count == 0) {
            return;
        }
        mMaterial.beginRender(renderer);
        mMaterial.setVertexAttributeBuffer("aPosition", mPositions.asFloatBuffer(), 0);
        mMaterial.setVertexAttributeBuffer("aColor", mColors, 0);
        GLES20.glUniform2f(mMaterial.getUniformLocation("uWorldSize"),
                renderer.getRenderWorldWidth(), renderer.getRenderWorldHeight());
        GLES20.glUniform1f(mMaterial.getUniformLocation("uPointSize"),
                radius * 2 / renderer.getRenderWorldWidth() * mScreenWidth);
        GLES20.glUniform1f(mMaterial.getUniformLocation("uAlpha"), mWaterAlpha);
        GLES20.glUniform1f(mMaterial.getUniformLocation("uAlphaThreshold"), mWaterAlphaThreshold);
        GLES20.glUniform3f(mMaterial.getUniformLocation("uWeight"), mWeightScale, mWeightRangeShift, mWeightCutoff);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        mMaterial.endRender();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mScreenWidth = width;
    }

    @Override
    public void onSurfaceCreated(Context context) {
        mMaterial = new Material(ShaderProgram.create("particle.glslv", "particle.glslf"));
        mMaterial.addAttribute("aPosition", 2, Material.AttrComponentType.FLOAT, 4, false, 0);
        mMaterial.addAttribute("aColor", 4, Material.AttrComponentType.UNSIGNED_BYTE, 1, true, 0);
        mMaterial.setBlendFunc(Material.BlendFactor.SRC_ALPHA, Material.BlendFactor.ONE_MINUS_SRC_ALPHA);
    }
}
