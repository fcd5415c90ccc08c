package com.belnevio.engine.lk_opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import ralneRia.gl3.GlUtils;

/**
 * Shows one image file at a time as a full-view textured quad; setImage swaps the frame and draws
 * it once. The file is decoded on the GL thread.
 */
public class GLSourceImageView extends GLTextureView {
    private final FrameQuad mQuad = new FrameQuad();

    public GLSourceImageView(Context context) {
        super(context);
        SceneRenderer renderer = new SceneRenderer();
        renderer.addObject(mQuad);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setPreserveEGLContextOnPause(true);
        setOpaque(false);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setImage(String path) {
        mQuad.mPendingPath = path;
        requestRender();
    }

    private static class FrameQuad extends Renderable {
        // x, y, z, s, t for a triangle strip over the whole view (clip space).
        private static final float[] VERTICES = {
                -1f, -1f, 0f, 0f, 1f,
                1f, -1f, 0f, 1f, 1f,
                -1f, 1f, 0f, 0f, 0f,
                1f, 1f, 0f, 1f, 0f};
        volatile String mPendingPath;
        private MeshBuffer mMesh;

        @Override
        public void initialize() throws Exception {
            stride = GLES20.GL_TRIANGLE_STRIP;
            shader = ShaderProgram2.getFlatProgram();
            mMesh = new MeshBuffer(1);
            mMesh.bufferIds[0] = GlUtils.createVertexBuffer(VERTICES);
            mMesh.bufferIds[1] = 4;
            buffers.clear();
        }

        /**
         * Replaces the texture with the pending file; the quad is drawn only once a frame has
         * loaded.
         */
        @Override
        public void load() {
            String path = mPendingPath;
            if (path == null || mMesh == null) {
                return;
            }
            mPendingPath = null;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            if (mMesh.textureIds[0] != 0) {
                GLES20.glDeleteTextures(1, mMesh.textureIds, 0);
            }
            GLES20.glGenTextures(1, mMesh.textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMesh.textureIds[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            if (buffers.isEmpty()) {
                buffers.add(mMesh);
            }
        }

        @Override
        public void prepare() {
            drawParams.clear();
        }
    }
}
