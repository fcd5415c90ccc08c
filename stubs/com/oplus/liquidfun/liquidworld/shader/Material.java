/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.shader;

import android.opengl.GLES20;

import com.oplus.liquidfun.liquidworld.render.GLRenderer;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

/** A shader program with its vertex attribute layout and blend state. */
public class Material {
    public enum AttrComponentType {
        BYTE(GLES20.GL_BYTE),
        UNSIGNED_BYTE(GLES20.GL_UNSIGNED_BYTE),
        SHORT(GLES20.GL_SHORT),
        UNSIGNED_SHORT(GLES20.GL_UNSIGNED_SHORT),
        FLOAT(GLES20.GL_FLOAT);

        final int mGlType;

        AttrComponentType(int glType) {
            mGlType = glType;
        }
    }

    public enum BlendFactor {
        ZERO(GLES20.GL_ZERO),
        ONE(GLES20.GL_ONE),
        SRC_ALPHA(GLES20.GL_SRC_ALPHA),
        ONE_MINUS_SRC_ALPHA(GLES20.GL_ONE_MINUS_SRC_ALPHA),
        DST_ALPHA(GLES20.GL_DST_ALPHA),
        ONE_MINUS_DST_ALPHA(GLES20.GL_ONE_MINUS_DST_ALPHA);

        final int mGlFactor;

        BlendFactor(int glFactor) {
            mGlFactor = glFactor;
        }
    }

    private static final class Attribute {
        final int mLocation;
        final int mSize;
        final AttrComponentType mType;
        final int mBytesPerComponent;
        final boolean mNormalized;
        final int mStride;

        Attribute(int location, int size, AttrComponentType type, int bytesPerComponent, boolean normalized, int stride) {
            mLocation = location;
            mSize = size;
            mType = type;
            mBytesPerComponent = bytesPerComponent;
            mNormalized = normalized;
            mStride = stride;
        }
    }

    private final ShaderProgram mProgram;
    private final Map<String, Attribute> mAttributes = new HashMap<>();
    private BlendFactor mSrcFactor;
    private BlendFactor mDstFactor;

    public Material(ShaderProgram program) {
        mProgram = program;
    }

    /** The stride is in bytes; 0 means tightly packed. A name the program lacks is ignored. */
    public void addAttribute(String name, int size, AttrComponentType type, int bytesPerComponent,
                             boolean normalized, int stride) {
        int location = mProgram.getAttributeLocation(name);
        if (location >= 0) {
            mAttributes.put(name, new Attribute(location, size, type, bytesPerComponent, normalized, stride));
        }
    }

    public void setBlendFunc(BlendFactor src, BlendFactor dst) {
        mSrcFactor = src;
        mDstFactor = dst;
    }

    public void beginRender(GLRenderer renderer) {
        GLES20.glUseProgram(mProgram.getId());
        if (mSrcFactor != null && mDstFactor != null) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(mSrcFactor.mGlFactor, mDstFactor.mGlFactor);
        }
    }

    /** offset counts components into the buffer. */
    public void setVertexAttributeBuffer(String name, Buffer buffer, int offset) {
        Attribute attribute = mAttributes.get(name);
        if (attribute == null) {
            return;
        }
        buffer.position(offset);
        GLES20.glVertexAttribPointer(attribute.mLocation, attribute.mSize, attribute.mType.mGlType,
                attribute.mNormalized, attribute.mStride, buffer);
        GLES20.glEnableVertexAttribArray(attribute.mLocation);
    }

    public int getUniformLocation(String name) {
        return mProgram.getUniformLocation(name);
    }

    public void endRender() {
        for (Attribute attribute : mAttributes.values()) {
            GLES20.glDisableVertexAttribArray(attribute.mLocation);
        }
        if (mSrcFactor != null && mDstFactor != null) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glUseProgram(0);
    }
}
