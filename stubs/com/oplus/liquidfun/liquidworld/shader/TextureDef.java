/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.shader;

import android.content.Context;

import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.Vec2;

/**
 * A texture drawn over a body (or at a fixed centre) with a size in world units. The texture is made
 * on first use, on the GL thread.
 */
public class TextureDef {
    private final Texture.Resource mResource;
    private final Body mBody;
    private final Vec2 mCenter;
    private final float mWidth;
    private final float mHeight;
    private Texture mTexture;
    private boolean mLoaded;

    public TextureDef(Texture.Resource resource, Body body, float width, float height) {
        mResource = resource;
        mBody = body;
        mCenter = null;
        mWidth = width;
        mHeight = height;
    }

    public TextureDef(Texture.Resource resource, Vec2 center, float width, float height) {
        mResource = resource;
        mBody = null;
        mCenter = center;
        mWidth = width;
        mHeight = height;
    }

    public Texture getTexture(Context context) {
        if (!mLoaded) {
            mLoaded = true;
            mTexture = Texture.create(context, mResource);
        }
        return mTexture;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /** The body's current position, or the fixed centre. */
    public Vec2 getCenter() {
        return mBody != null ? mBody.getPosition() : mCenter;
    }

    public Body getBody() {
        return mBody;
    }

    public void delete() {
        if (mTexture != null) {
            mTexture.delete();
            mTexture = null;
        }
    }
}
