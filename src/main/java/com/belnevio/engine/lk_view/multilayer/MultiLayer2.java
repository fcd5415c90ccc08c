/*
 * Draws one textured quad layer in GLES20, configured from a Layer XML element. parse builds
 * expression values for position, size, rotation, scale, alpha, visibility and source, registers
 * this object as their listener, and reads child Source or SourceImage elements into a
 * SourceAnimation. Expression changes only set dirty flags; draw consumes them lazily by reloading
 * the texture, rebuilding the quad, recomposing the model matrix, and then binding uniforms and
 * drawing. parse must run before draw or start, because those read the scale, rotation and delay
 * expressions without null checks; release frees the mesh, animation, texture and any pending
 * delayed start.
 */
package com.belnevio.engine.lk_view.multilayer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.blur.LayerRenderer;
import ralneRia.clock.ThemeEngine;
import ralneRia.compat.MultipleExecutor;
import ralneRia.expression.ExpressionValue;
import ralneRia.expression.StringExpression;
import ralneRia.image.ImageData;
import ralneRia.math.RenderContext;
import ralneRia.math.TextureOffset;
import ralneRia.render2.QuadMesh;
import ralneRia.shader.ShaderProgram2;
import ralneRia.texture.GlTexture;
import ralneRia.util2.ColorParser;

public class MultiLayer2 implements ExpressionValue.ExpressionListener {
    /**
     * Posted by start when delay is positive, to start the animation after that delay; release and
     * start remove it first, so at most one post is pending.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (animation != null) {
                animation.start();
            }
        }
    };
    protected final ThemeEngine engine;
    protected final LayerRenderer host;
    /**
     * Product of the translation, scale and rotation matrices, recomposed in draw whenever any of
     * them is dirty, and sent as u_model.
     */
    protected final float[] modelMatrix = new float[16];
    /**
     * Quad size in GL units, set by createQuad and read by the translation step to position the
     * quad.
     */
    protected float quadWidth = 0;
    protected float quadHeight = 0;
    /**
     * Extra position set through setOffset, added to x, y and z only while the static condition is
     * not met.
     */
    protected float offsetX;
    protected float offsetY;
    protected float offsetZ;
    protected QuadMesh rect;
    protected GlTexture texture;
    private ExpressionValue positionX;
    private ExpressionValue positionY;
    private ExpressionValue positionZ;
    private ExpressionValue width;
    private ExpressionValue height;
    private ExpressionValue rotationX;
    private ExpressionValue rotationY;
    private ExpressionValue rotationZ;
    private ExpressionValue scaleX;
    private ExpressionValue scaleY;
    private ExpressionValue scaleZ;
    private ExpressionValue alpha;
    private ExpressionValue visibility;
    private StringExpression sourceExpression;
    private StringExpression staticCondition;
    /**
     * Current source name, written by parse, setSource and SourceChangeListener; draw loads it
     * when sourceDirty is set.
     */
    String source;
    private ExpressionValue delay;
    /**
     * Allocated on first use and kept between frames, so only the parts marked dirty are
     * recomputed.
     */
    private float[] rotationMatrix;
    private float[] scaleMatrix;
    private float[] translationMatrix;
    private SourceAnimation animation = null;
    /**
     * All dirty flags start true so the first draw builds the quad, texture and every matrix.
     */
    private boolean rotationDirty = true;
    private boolean scaleDirty = true;
    private boolean translationDirty = true;
    /**
     * Package-private so SourceChangeListener can set it directly.
     */
    boolean sourceDirty = true;
    private boolean sizeDirty = true;

    public MultiLayer2(LayerRenderer host) {
        this.host = host;
        this.engine = host.getEngineUtil();
    }

    /**
     * Alpha is mapped from 0..255 to 0..1, so 128 becomes about 0.502. The texture is bound to
     * unit 0 and the program is unbound afterwards; draw checks that texture and rect are non-null
     * before calling this.
     */
    protected void applyUniforms(ShaderProgram2 shaderProgram, float[] viewMatrixOut, float[] projectionMatrixOut) {
        shaderProgram.use();
        shaderProgram.setMatrix("u_project", projectionMatrixOut);
        shaderProgram.setMatrix("u_view", viewMatrixOut);
        shaderProgram.setMatrix("u_model", modelMatrix);
        shaderProgram.setFloat("u_alpha", getAlpha() / 255f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        texture.bind();
        rect.draw();
        GLES20.glUseProgram(0);
    }

    public float getAlpha() {
        // Defaults to fully opaque (255) without an expression, and otherwise clamps to 0..255.
        return alpha == null ? 255 : ColorParser.clamp(alpha.floatValue(), 0, 255);
    }

    public float getHeight() {
        return height == null ? 0 : height.floatValue();
    }

    public float getWidth() {
        return width == null ? 0 : width.floatValue();
    }

    public float getPositionZ() {
        return positionZ == null ? 0 : positionZ.floatValue();
    }

    /**
     * The old texture is disposed first, so if the engine is destroyed, src is empty or the bitmap
     * fails to load, texture stays null and draw logs and skips.
     */
    protected void loadTexture(String src) {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (engine.destroyed) {
            return;
        }
        if (TextUtils.isEmpty(src)) {
            return;
        }
        WidgetBitmap layerBmp = engine.loadBitmap(src, null, -1);
        if (layerBmp != null) {
            Bitmap layerBitmap = layerBmp.getBitmap();
            if (layerBitmap != null) {
                texture = new GlTexture(new ImageData(layerBitmap, false, false));
            } else {
                engine.logError("Layer", "initTexture bitmap is null! src=" + src);
            }
        } else {
            engine.logError("Layer", "initTexture engine bitmap is null! src=" + src);
        }
    }

    /**
     * True only when the condition's value parses as "true", compared case-insensitively; without
     * a staticCondition attribute it is false.
     */
    public boolean isConditionMet() {
        return staticCondition == null ? false : Boolean.parseBoolean(staticCondition.getValue());
    }

    /**
     * Each resource is nulled after disposal, so repeated calls are harmless. This also cancels a
     * pending delayed animation start.
     */
    public void release() {
        if (rect != null) {
            rect.dispose();
            rect = null;
        }
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        MultipleExecutor.removeFromMainHandler(updateRunnable);
    }

    public void draw() {
        // A visibility of 0 or less hides the layer; NaN also hides it, because the test is
        // written as !(value > 0).
        if (visibility != null && !(visibility.floatValue() > 0)) {
            return;
        }
        ShaderProgram2 shaderProgram = host.getLayerProgram();
        if (shaderProgram == null || rect == null) {
            engine.logError("Layer", "onDraw canceled! shaderProgram=" + shaderProgram + " rect=" + rect);
            return;
        }

        // The animation runs first so that a frame switch, which reaches setSource, is loaded in
        // this same draw.
        if (animation != null) {
            animation.update();
        }

        if (sourceDirty) {
            String newSource = this.source;
            // The flag is cleared before loading, so a failed load is not retried every frame;
            // texture stays null until the source changes again.
            sourceDirty = false;
            loadTexture(newSource);
        }

        if (texture == null) {
            engine.logError("Layer", "draw texture null!");
            return;
        }

        // The translation uses quadWidth and quadHeight, so a new quad size forces it to be
        // recomputed.
        if (sizeDirty) {
            createQuad(shaderProgram);
            translationDirty = true;
        }

        // Composed as T·S·R: a vertex is rotated first, then scaled, then translated.
        if (translationDirty || scaleDirty || rotationDirty) {
            Matrix.setIdentityM(modelMatrix, 0);
            if (translationDirty) {
                translationDirty = false;
                if (translationMatrix == null) {
                    translationMatrix = new float[16];
                }
                Matrix.setIdentityM(translationMatrix, 0);
                float screenScale = host.getScale();
                float aspectRatio = host.getAspectRatio();
                float xPixels = positionX == null ? 0f : positionX.floatValue();
                float yPixels = positionY == null ? 0f : positionY.floatValue();
                float zValue = getPositionZ();
                if (!isConditionMet()) {
                    xPixels += offsetX;
                    yPixels += offsetY;
                    zValue += offsetZ;
                }
                // Pixels map onto 0..scale, shifted by half the unused width. For example,
                // screenWidth 1080, scale 2, x 540 and quadWidth 0.5 give 1.0 − 0.75 = 0.25.
                float xOffset = (xPixels / host.getScreenWidth() * screenScale) - (screenScale - quadWidth) / 2;
                // Screen y grows downward, so it is negated. With aspect 2, screenHeight 1920 and
                // quadHeight 0.5, y=0 gives 0.75 and y=960 gives −0.25.
                float yPixelsScaled = -yPixels / host.getScreenHeight() * aspectRatio;
                float yOffset = (aspectRatio - quadHeight) / 2f + yPixelsScaled;
                Matrix.translateM(translationMatrix, 0, xOffset, yOffset, zValue);
            }
            if (translationMatrix != null) {
                Matrix.multiplyMM(modelMatrix, 0, modelMatrix, 0, translationMatrix, 0);
            }
            if (scaleDirty) {
                scaleDirty = false;
                if (scaleMatrix == null) {
                    scaleMatrix = new float[16];
                }
                Matrix.setIdentityM(scaleMatrix, 0);
                // Each scale axis defaults to 1 from parse, so unset axes leave the size
                // unchanged.
                Matrix.scaleM(scaleMatrix, 0, scaleX.floatValue(), scaleY.floatValue(), scaleZ.floatValue());
            }
            if (scaleMatrix != null) {
                Matrix.multiplyMM(modelMatrix, 0, modelMatrix, 0, scaleMatrix, 0);
            }
            if (rotationDirty) {
                rotationDirty = false;
                if (rotationMatrix == null) {
                    rotationMatrix = new float[16];
                }
                Matrix.setIdentityM(rotationMatrix, 0);
                // Angles are in degrees, as Matrix.rotateM takes them. The product Rx·Ry·Rz
                // applies the Z rotation to a vertex first.
                Matrix.rotateM(rotationMatrix, 0, rotationX.floatValue(), 1, 0, 0);
                Matrix.rotateM(rotationMatrix, 0, rotationY.floatValue(), 0, 1, 0);
                Matrix.rotateM(rotationMatrix, 0, rotationZ.floatValue(), 0, 0, 1);
            }
            if (rotationMatrix != null) {
                Matrix.multiplyMM(modelMatrix, 0, modelMatrix, 0, rotationMatrix, 0);
            }
        }

        float[] viewMatrix = host.getViewMatrix();
        // While the static condition is met, the host's static view matrix replaces the regular
        // view matrix.
        applyUniforms(shaderProgram,
                isConditionMet() ? host.getStaticViewMatrix() : viewMatrix,
                host.getProjectionMatrix());
    }

    /**
     * Rebuilds the quad from the current host program and screen metrics and forces the
     * translation to be recomputed. It does nothing until the host has a program.
     */
    public void reset() {
        ShaderProgram2 shaderProgram = host.getLayerProgram();
        if (shaderProgram == null) {
            return;
        }
        createQuad(shaderProgram);
        translationDirty = true;

        if (animation != null)
            animation.update();
    }

    /**
     * With a positive delay, the animation is stopped and restarted later by updateRunnable; an
     * earlier pending post is removed first so repeated calls do not stack.
     */
    public void start() {
        if (animation != null) {
            if (delay.floatValue() > 0) {
                animation.stop();
                MultipleExecutor.removeFromMainHandler(updateRunnable);
                MultipleExecutor.postToMainDelayedOrRun(updateRunnable, (long) delay.floatValue());
            } else {
                animation.start();
            }
        }

        loadTexture(source);
    }

    /**
     * Only position, rotation, scale and size keys set a flag. Alpha and visibility are read
     * directly on every draw, so they need no flag.
     */
    @Override
    public void onExpressionChange(String key, float value) {
        // 检查哪个变量变化，标记，重新计算
        if ("x".equals(key) || "y".equals(key) || "z".equals(key)) {
            translationDirty = true;
            if ("z".equals(key)) {
                // A z change can alter the draw order, so the host is asked to re-sort its layers.
                host.setSortPending(true);
            }
        } else if ("rotationX".equals(key) || "rotationY".equals(key) || "rotationZ".equals(key)) {
            rotationDirty = true;
        } else if ("scaleX".equals(key) || "scaleY".equals(key) || "scaleZ".equals(key)) {
            scaleDirty = true;
        } else if ("width".equals(key) || "height".equals(key)) {
            sizeDirty = true;
        }
    }

    /**
     * Each short attribute name (w, h, rotationZ, scaleZ) takes precedence over its alternative
     * (width, height, rotation, scale). Child events are then read until the Layer end tag, and
     * false is returned if the document ends first.
     */
    public boolean parse(XmlPullParser parser) throws Throwable {
        positionX = new ExpressionValue(engine, "x", parser.getAttributeValue(null, "x"), 0f, null, true);
        positionY = new ExpressionValue(engine, "y", parser.getAttributeValue(null, "y"), 0f, null, true);
        positionZ = new ExpressionValue(engine, "z", parser.getAttributeValue(null, "z"), 0f, null, false);
        String widthText = parser.getAttributeValue(null, "w");
        if (widthText == null) {
            widthText = parser.getAttributeValue(null, "width");
        }
        width = new ExpressionValue(engine, "width", widthText, 0f, null, true);
        String heightText = parser.getAttributeValue(null, "h");
        if (heightText == null) {
            heightText = parser.getAttributeValue(null, "height");
        }
        height = new ExpressionValue(engine, "height", heightText, 0f, null, true);
        String rotationText = parser.getAttributeValue(null, "rotationZ");
        if (rotationText == null) {
            rotationText = parser.getAttributeValue(null, "rotation");
        }
        rotationZ = new ExpressionValue(engine, "rotationZ", rotationText, 0f, null, false);
        rotationX = new ExpressionValue(engine, "rotationX", parser.getAttributeValue(null, "rotationX"), 0f, null, false);
        rotationY = new ExpressionValue(engine, "rotationY", parser.getAttributeValue(null, "rotationY"), 0f, null, false);
        String scaleText = parser.getAttributeValue(null, "scaleZ");
        if (scaleText == null) {
            scaleText = parser.getAttributeValue(null, "scale");
        }
        scaleZ = new ExpressionValue(engine, "scaleZ", scaleText, 1f, null, false);
        scaleX = new ExpressionValue(engine, "scaleX", parser.getAttributeValue(null, "scaleX"), 1f, null, false);
        scaleY = new ExpressionValue(engine, "scaleY", parser.getAttributeValue(null, "scaleY"), 1f, null, false);
        alpha = new ExpressionValue(engine, "alpha", parser.getAttributeValue(null, "alpha"), 255f, null, false);
        visibility = new ExpressionValue(engine, "visibility", parser.getAttributeValue(null, "visibility"), 1f, null, false);
        sourceExpression = new StringExpression(engine, parser.getAttributeValue(null, "src"), null);
        // Only the initial value is taken here; later values arrive through SourceChangeListener.
        source = sourceExpression.getValue();
        String staticConditionText = parser.getAttributeValue(null, "staticCondition");
        if (staticConditionText != null) {
            staticCondition = new StringExpression(engine.variableManager, staticConditionText, null);
            staticCondition.setListener(new StringExpression.Listener() {
                @Override
                public void onStringExpressionChange(String value) {
                    // The condition changes the translation only by including or excluding the
                    // offsets, so a recompute is needed only when an offset is non-zero.
                    if (offsetX != 0 || offsetY != 0 || offsetZ != 0) {
                        translationDirty = true;
                    }
                }
            });
        }
        positionX.addListener(this, false);
        positionY.addListener(this, false);
        positionZ.addListener(this, false);
        width.addListener(this, false);
        height.addListener(this, false);
        rotationZ.addListener(this, false);
        rotationX.addListener(this, false);
        rotationY.addListener(this, false);
        scaleZ.addListener(this, false);
        scaleX.addListener(this, false);
        scaleY.addListener(this, false);
        alpha.addListener(this, false);
        visibility.addListener(this, false);
        sourceExpression.setListener(new SourceChangeListener(this));
        translationDirty = true;
        rotationDirty = true;
        scaleDirty = true;
        sizeDirty = true;
        sourceDirty = true;
        delay = new ExpressionValue(engine, "delay", parser.getAttributeValue(null, "delay"), 0f, null, false);
        // The default of -1, like 0, sets no repeat limit; see SourceAnimation.update.
        int repeatCount = (int) new ExpressionValue(engine, "repeat", parser.getAttributeValue(null, "repeat"), -1f, null, false).floatValue();

        // Built in a local variable and stored in the field only at the Layer end tag, so a
        // document that ends early leaves the field unchanged.
        SourceAnimation animation = null;
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Source children add frames to one plain SourceAnimation, and its duration
                    // becomes the largest time. Once a SourceImage has created the animation,
                    // Source tags are ignored, and a SourceImage after Source tags is ignored as
                    // well.
                    if ("Source".equalsIgnoreCase(parser.getName())) {
                        if (animation == null) {
                            animation = new SourceAnimation(this);
                        } else if (animation instanceof ImageSequenceAnimation) {
                            break;
                        }
                        String frame = parser.getAttributeValue(null, "src");
                        if (frame == null) {
                            frame = parser.getAttributeValue(null, "frame");
                        }
                        // A missing time defaults to frame time 0.
                        long time = (long) new ExpressionValue(engine, null, parser.getAttributeValue(null, "time"), 0f, null, false).floatValue();
                        if (time > animation.duration) {
                            animation.duration = time;
                        }
                        SourceAnimation.FrameEntry entry = new SourceAnimation.FrameEntry(frame, time);
                        animation.frames.add(entry);
                    } else if ("SourceImage".equalsIgnoreCase(parser.getName())) {
                        if (animation == null) {
                            animation = new ImageSequenceAnimation(this);
                            // When parse returns false the animation is discarded, so a later
                            // SourceImage or Source child can still create one.
                            if (!animation.parse(engine, parser)) {
                                animation = null;
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The repeat count is applied here and the built animation is published as the
                    // layer's animation.
                    if ("Layer".equalsIgnoreCase(parser.getName())) {
                        if (animation != null) {
                            animation.setRepeatCount(repeatCount);
                        }
                        this.animation = animation;
                        return true;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return false;
    }

    public void setSource(String source) {
        // An unchanged name, including two nulls, is ignored, so an animation that repeats the
        // same frame does not trigger a texture reload.
        if (TextUtils.equals(this.source, source)) {
            return;
        }
        this.source = source;
        sourceDirty = true;
    }

    public void setOffset(float offsetX, float offsetY, float offsetZ) {
        if (this.offsetX == offsetX && this.offsetY == offsetY && this.offsetZ == offsetZ) {
            return;
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        // Offsets are ignored while the static condition is met, so no recompute is needed then;
        // the staticCondition listener covers a later switch.
        if (!isConditionMet()) {
            translationDirty = true;
        }
    }

    protected void createQuad(ShaderProgram2 shaderProgram) {
        if (rect != null) {
            rect.dispose();
            rect = null;
        }
        // Pixels are converted to GL units. For example, width 540 on a 1080-pixel screen with
        // scale 2 gives 1.0, and height is scaled by the aspect ratio in the same way.
        float width = getWidth() / host.getScreenWidth() * host.getScale();
        float height = (this.height == null ? 0 : this.height.floatValue()) / host.getScreenHeight() * host.getAspectRatio();

        this.quadWidth = width;
        this.quadHeight = height;
        rect = new QuadMesh(true, width, height, new RenderContext(0f, 0f, 0f), new TextureOffset(0, 0));
        rect.bindAttributes(shaderProgram.getAttributeLocation("a_position"), shaderProgram.getAttributeLocation("a_texCoord0"));

        sizeDirty = false;
    }
}
