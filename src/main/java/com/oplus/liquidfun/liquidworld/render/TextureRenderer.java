/*
 * Draws textured quads with OpenGL ES 2.0: an optional background texture, then every queued
 * TextureDef on top of it. draw() holds the renderer's world lock for the whole frame. It first
 * rebuilds the background texture if setBackgroundResource flagged a change, draws it through the
 * optional ScaleTransformer, and then draws each TextureDef at a rect derived from its world
 * center and size, turned by its body's angle. Every quad goes through the eight-argument
 * drawTexture, which reuses one rect, one vertex array and two direct buffers. onSurfaceCreated
 * must run before draw because it builds the material, and onSurfaceChanged supplies the screen
 * size used for aspect and scaling.
 */
package com.oplus.liquidfun.liquidworld.render;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.google.fpl.liquidfun.Vec2;
import com.oplus.liquidfun.liquidworld.scale.ScaleTransformer;
import com.oplus.liquidfun.liquidworld.shader.Material;
import com.oplus.liquidfun.liquidworld.shader.ShaderProgram;
import com.oplus.liquidfun.liquidworld.shader.Texture;
import com.oplus.liquidfun.liquidworld.shader.TextureDef;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link GLRenderer} 中负责渲染的类之一：负责渲染{@link com.oplus.liquidfun.liquidworld.widget.LiquidWorld}
 * 中除流体外的其他内容。包括背景图片和数据模型描述的其他物体。
 *
 */
public class TextureRenderer implements Renderable {

    /**
     * Created lazily by putTextureDef and set back to null by reset; drawTextureDef skips drawing
     * while it is null.
     */
    private List<TextureDef> mTextureDefList;
    /**
     * Normalized device coordinates with y pointing up, so top (1) is greater than bottom (-1);
     * this is the full viewport.
     */
    private final RectF mDrawRect = new RectF(-1f, 1f, 1f, -1f);
    /**
     * Four x,y vertices in triangle-strip order: left-bottom, right-bottom, left-top, right-top
     * (see fillPositions).
     */
    private final float[] mPositions = new float[8];
    // 画布；布局屏幕尺寸
    public int mScreenWidth = 1;
    /**
     * Both sizes start at 1 so the aspect and scaling math never divides by zero before
     * onSurfaceChanged runs.
     */
    public int mScreenHeight = 1;

    /**
     * 4 bytes per float, native byte order, as GL reads it directly.
     */
    private final FloatBuffer mPositionBuffer = ByteBuffer
            .allocateDirect(4 * mPositions.length)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    private final FloatBuffer mTexCoordBuffer = ByteBuffer
            .allocateDirect(4 * mPositions.length) // shares the same length with positions
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    private Material mTextureMaterial;
    /**
     * Created on the first rotated draw and then reused for every vertex.
     */
    private PointF mRotationPoint;

    // background
    private ScaleTransformer mScaleTransformer;
    private Texture mPaperTexture;
    private Texture.Resource mBgResource;
    /**
     * Set by setBackgroundResource; the next draw consumes it and builds the texture there instead
     * of in the setter.
     */
    private boolean mBgChanged = false;

    /**
     * Bottom vertices get v=1 and top vertices v=0, matching the vertex order in mPositions; the
     * position left at 8 is rewound before each draw.
     */
    TextureRenderer() {
        // default texture coordinates
        mTexCoordBuffer.put(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    }

    /**
     * Background path: identity UV matrix, full alpha, no rotation, with the scale transformer
     * allowed to reshape the rect.
     */
    private void drawTexture(GLRenderer renderer,
                             Texture texture,
                             float[] viewProjMatrix,
                             RectF position,
                             ScaleTransformer scaleTransformer) {
        drawTexture(renderer,
                texture,
                viewProjMatrix,
                GLRenderer.MAT4X4_IDENTITY,
                position,
                1f,
                0f,
                scaleTransformer);
    }

    private void drawTextureDef(GLRenderer renderer) {
        if (mTextureDefList == null) {
            return;
        }
        for (TextureDef textureDef : mTextureDefList) {
            Texture texture = textureDef.getTexture(renderer.getContext());
            // Returns rather than skipping, so any defs after one without a texture are not drawn
            // this frame.
            if (null == texture) {
                return;
            }

            float width = textureDef.getWidth();
            float height = textureDef.getHeight();
            Vec2 center = textureDef.getCenter();
            float worldWidth = renderer.getRenderWorldWidth();
            float worldHeight = renderer.getRenderWorldHeight();
            // Maps the world box (center ± half size) to -1..1: x_ndc = 2*(cx - w/2)/W - 1.
            // Example: world width 10, center x 5, width 2 gives left = -0.2 and right = 0.2.
            float left = (2 * center.getX() - width - worldWidth) / worldWidth;
            float top = (2 * center.getY() + height - worldHeight) / worldHeight;
            float right = (2 * center.getX() + width - worldWidth) / worldWidth;
            float bottom = (2 * center.getY() - height - worldHeight) / worldHeight;
            mDrawRect.set(left, top, right, bottom);

            // Defs without a body stay upright; otherwise the body's angle in radians becomes
            // degrees for setPositions.
            if (textureDef.getBody() == null) {
                drawTexture(renderer,
                        texture,
                        GLRenderer.MAT4X4_IDENTITY,
                        GLRenderer.MAT4X4_IDENTITY,
                        mDrawRect,
                        1.0f,
                        0,
                        null);
            } else {
                float angle = (float) Math.toDegrees(textureDef.getBody().getAngle());
                drawTexture(renderer,
                        texture,
                        GLRenderer.MAT4X4_IDENTITY,
                        GLRenderer.MAT4X4_IDENTITY,
                        mDrawRect,
                        1.0f,
                        angle,
                        null);
            }

        }

    }

    private void fillPositions(RectF positions) {
        mPositions[0] = mPositions[4] = positions.left;
        mPositions[1] = mPositions[3] = positions.bottom;
        mPositions[2] = mPositions[6] = positions.right;
        mPositions[5] = mPositions[7] = positions.top;
    }

    /**
     * Rotates input counterclockwise by angle degrees about (x, y), in place; e.g. (1,0) about the
     * origin by 90 gives about (0,1).
     */
    private void rotate(PointF input, float x, float y, float angle) {
        float radians = (float) Math.toRadians(angle);
        float newX = (float) (Math.cos(radians) * (input.x - x) - Math.sin(radians) * (input.y - y) + x);
        float newY = (float) (Math.sin(radians) * (input.x - x) + Math.cos(radians) * (input.y - y) + y);
        input.set(newX, newY);
    }

    /**
     * For a nonzero angle, y is scaled by height/width so both axes share one pixel scale, rotated
     * about the center, then scaled back; without this a turned quad would shear on a non-square
     * screen. The rect's top and bottom stay scaled after return.
     */
    private void setPositions(RectF rect, float angleDegree) {
        if (angleDegree != 0) {
            float aspect = mScreenHeight / (float) mScreenWidth;
            rect.bottom *= aspect;
            rect.top *= aspect;
            fillPositions(rect);
            float centerX = rect.centerX();
            float centerY = rect.centerY();
            if (null == mRotationPoint) {
                mRotationPoint = new PointF();
            }
            for (int i = 0; i < mPositions.length; i += 2) {
                mRotationPoint.set(mPositions[i], mPositions[i + 1]);
                rotate(mRotationPoint, centerX, centerY, angleDegree);
                mPositions[i] = mRotationPoint.x;
                mPositions[i + 1] = mRotationPoint.y / aspect;
            }
        } else {
            fillPositions(rect);
        }
        ((Buffer) mPositionBuffer).position(0); // must reset position !!!
        mPositionBuffer.put(mPositions);
    }

    @Override
    public void draw(GLRenderer renderer) {
        // Release sits in finally so the world lock is freed even if a draw throws.
        renderer.acquireWorld();
        try {


            // A null resource clears the background; otherwise a texture is built from the new
            // resource.
            if (mBgChanged) {
                mBgChanged = false;
                if (mBgResource == null) {
                    mPaperTexture = null;
                } else {
                    mPaperTexture = Texture.create(renderer.getContext(), mBgResource);
                }
            }

            if (mPaperTexture != null) {
                // Reset because drawTextureDef and setPositions change mDrawRect; the transformer
                // then reshapes this full-view rect.
                mDrawRect.set(-1f, 1f, 1f, -1f);
                drawTexture(renderer,
                        mPaperTexture,
                        GLRenderer.MAT4X4_IDENTITY,
                        mDrawRect,
                        mScaleTransformer);
            }

            drawTextureDef(renderer);
        } finally {
            renderer.releaseWorld();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    @Override
    public void onSurfaceCreated(Context context) {

        ShaderProgram shaderProgram = ShaderProgram.create("texture.glslv", "texture.glslf");
        mTextureMaterial = new Material(shaderProgram);
        mTextureMaterial.addAttribute("aPosition", 2, Material.AttrComponentType.FLOAT, 4, false, 0);
        mTextureMaterial.addAttribute("aTexCoord", 2, Material.AttrComponentType.FLOAT, 4, false, 0);
        // ONE, ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha colors.
        mTextureMaterial.setBlendFunc(Material.BlendFactor.ONE, Material.BlendFactor.ONE_MINUS_SRC_ALPHA);

        // Builds the background from a resource set before the surface existed.
        if (mBgResource != null) {
            mPaperTexture = Texture.create(context, mBgResource);
        }
    }

    /**
     * Duplicates are kept; defs draw in insertion order, so later ones land on top.
     */
    public void putTextureDef(TextureDef def) {
        if (mTextureDefList == null) {
            mTextureDefList = new ArrayList<>();
        }
        mTextureDefList.add(def);
    }

    /**
     * Deletes each def and drops the list; the background is untouched.
     */
    public void reset() {
        if (mTextureDefList != null) {
            for (TextureDef def : mTextureDefList) {
                def.delete();
            }
            mTextureDefList = null;
        }
    }

    public void setBackgroundResource(Texture.Resource paperResource) {
        mBgResource = paperResource;
        mBgChanged = true;
    }

    private void drawTexture(GLRenderer renderer,
                             Texture texture,
                             float[] viewProjMatrix,
                             float[] uvMatrix,
                             RectF position,
                             float alphaScale,
                             float angleDegree,
                             ScaleTransformer transformer) {

        // Copied so a transformer edits only this copy, never the shared identity matrix passed
        // in.
        float[] uvMat = Arrays.copyOf(uvMatrix, uvMatrix.length);
        if (transformer != null) {
            transformer.transform(position, uvMat, texture, mScreenWidth, mScreenHeight);
        }
        setPositions(position, angleDegree);
        ((Buffer) mTexCoordBuffer).rewind(); // must reset position !!!
        ((Buffer) mPositionBuffer).rewind(); // must reset position !!!

        mTextureMaterial.beginRender(renderer);

        // Texture unit 0 matches the sampler value set on uDiffuseTexture below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());

        mTextureMaterial.setVertexAttributeBuffer("aPosition", mPositionBuffer, 0);
        mTextureMaterial.setVertexAttributeBuffer("aTexCoord", mTexCoordBuffer, 0);
        GLES20.glUniform1i(mTextureMaterial.getUniformLocation("uDiffuseTexture"), 0);
        GLES20.glUniformMatrix4fv(mTextureMaterial.getUniformLocation("uMvpTransform"), 1, false, viewProjMatrix, 0);
        GLES20.glUniformMatrix4fv(mTextureMaterial.getUniformLocation("uUvTransform"), 1, false, uvMat, 0);
        GLES20.glUniform1f(mTextureMaterial.getUniformLocation("uAlphaScale"), alphaScale);

        // Four strip vertices form two triangles covering the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        mTextureMaterial.endRender();
    }

    /**
     * With null, the background is drawn over the full viewport rect.
     */
    public void setScaleTransformer(ScaleTransformer transformer) {
        mScaleTransformer = transformer;
    }

}
