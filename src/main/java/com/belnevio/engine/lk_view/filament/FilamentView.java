/*
 * Shows a 3D glTF or GLB model with Filament in a transparent TextureView that fills this element,
 * and drives each frame from a FrameTimer whose callback runs doFrame. parseElement reads the
 * refreshRate expression and the Trigger children before init creates the ModelViewer and the
 * timer and fires "init". Every loader and texture method returns early until init has set
 * modelViewer. doFrame shares the playback clock fields with playAnimation, setLoop and
 * resetFrameLoop: raising restartPending makes the next frame restart the clock at zero.
 * Non-looping playback stops the timer and fires "complete" when elapsed time crosses the
 * duration.
 */
package com.belnevio.engine.lk_view.filament;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.filament.Engine;
import com.google.android.filament.IndirectLight;
import com.google.android.filament.MaterialInstance;
import com.google.android.filament.RenderableManager;
import com.google.android.filament.Renderer;
import com.google.android.filament.Texture;
import com.google.android.filament.TextureSampler;
import com.google.android.filament.View;
import com.google.android.filament.android.TextureHelper;
import com.google.android.filament.android.UiHelper;
import com.google.android.filament.gltfio.Animator;
import com.google.android.filament.gltfio.FilamentAsset;
import com.google.android.filament.utils.Float3;
import com.google.android.filament.utils.KTX1Loader;
import com.google.android.filament.utils.ModelViewer;
import com.google.android.filament.utils.Utils;
import com.belnevio.engine.lk_command.Trigger;
import com.belnevio.engine.lk_view.ElementView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.host.WidgetBitmap;
import ralneRia.expression.ExpressionValue;
import ralneRia.trigger.TriggerAction;
import ralneRia.render.FrameListener;
import ralneRia.render.FrameTimer;

public class FilamentView extends ElementView {

    private final TextureView textureView;

    /**
     * Null before init and after onDestroy; doFrame and every loader check for that.
     */
    private ModelViewer modelViewer;

    /**
     * Last requested model and environment paths; a repeat request with the same path skips
     * reloading the file.
     */
    private String modelPath;
    private String indirectLightPath;
    // 帧控制
    private FrameTimer fpsController;
    // 动画时间
    private long startTime = -1;
    // 动画持续时间
    private float animationDuration;
    // 上一帧
    private long lastFrameTime = -1;
    // 重置
    private boolean restartPending = true;
    // 循环动画
    private boolean loop = true;

    /**
     * When positive, scales one clip's duration into the total play time; zero or below means a
     * single pass.
     */
    private int playCount = 0;

    /**
     * A value of -1 means the animation is chosen by animationName in doFrame.
     */
    private int animationIndex;

    private String animationName;

    /**
     * One-shot flag, so the material names are logged only on the first setMaterialTexture call
     * that finds any materials.
     */
    private boolean printMaterialNames = true;

    /**
     * Stays null until parseElement accepts a Trigger child.
     */
    private List<TriggerAction> triggers;

    private ExpressionValue refreshRateValue;

    // Textures set by applyTexture, keyed by material instance handle and parameter name.
    private final Map<String, Texture> textures = new HashMap<>();

    /**
     * Filament's Utils.init loads its native libraries, which must happen before init creates an
     * Engine.
     */
    public FilamentView(ThemeEngine env) {
        super(env);
        Utils.INSTANCE.init();
        textureView = new TextureView(env.context);
        addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Call to initialize.
     */
    public void init() {
        // A non-opaque surface, clearing each frame, translucent blending and no skybox together
        // let whatever is behind the element show through the model.
        UiHelper uiHelper = new UiHelper(UiHelper.ContextErrorPolicy.DONT_CHECK);
        // 透明
        uiHelper.setOpaque(false);
        modelViewer = new ModelViewer(textureView, Engine.create(), uiHelper, null);
        // 透明
        Renderer.ClearOptions clearOptions = modelViewer.getRenderer().getClearOptions();
        clearOptions.clear = true;
        modelViewer.getRenderer().setClearOptions(clearOptions);
        modelViewer.getView().setBlendMode(View.BlendMode.TRANSLUCENT);
        modelViewer.getScene().setSkybox(null);
        // The timer is built only once. Without parseElement there is no expression, so 30 fps is
        // used; otherwise the expression's value is used, which defaults to 60.
        if (fpsController == null) {
            if (refreshRateValue == null) {
                initFpsController(30);
            } else {
                initFpsController((int) refreshRateValue.evaluate());
            }
        }
        dispatchTrigger("init");
    }

    private void initFpsController(int refreshRate) {
        // Clamps the rate to 14..90, e.g. 120 becomes 90 and 10 becomes 14. An existing timer is
        // retuned with setFps rather than replaced.
        refreshRate = refreshRate < 14 ? 14 : refreshRate > 90 ? 90 : refreshRate;
        mEngineUtil.logInfo("FilamentView", "initFpsController refreshRate=" + refreshRate);
        if (fpsController != null) {
            fpsController.setFps(refreshRate);
            return;
        }
        fpsController = new FrameTimer(refreshRate, new FrameListener() {
            @Override
            public void setSwapInterval(int interval) { }
            @Override
            public void onFrame(long frameTime) {
                doFrame(FilamentView.this, frameTime);
            }
        });
    }

    /**
     * Static, taking the view explicitly. It returns without rendering while the engine's
     * rendering is paused or once modelViewer is null.
     */
    static void doFrame(FilamentView v, long frameTime) {
        if (v.mEngineUtil.renderPaused) {
            return;
        }
        ModelViewer modelViewer = v.modelViewer;
        if (modelViewer == null) {
            return;
        }
        // startTime stays -1 until the first frame anchors it, so a cleared restart flag with no
        // start time is treated as a fresh start.
        if (v.startTime < 0 && !v.restartPending) {
            // 外部开始播放
            v.restartPending = true;
        }

        // Anchors the clock at this frame. A duration of -1 forces the recompute below.
        if (v.restartPending) {
            // 开始播放
            v.startTime = frameTime;
            v.lastFrameTime = frameTime;
            v.animationDuration = -1;
        }
        // Nanoseconds to seconds, e.g. a frame 1_500_000_000 ns after startTime gives 1.5.
        double seconds = (frameTime - v.startTime) / 1_000_000_000.0;

        Animator animator = v.modelViewer.getAnimator();
        if (animator != null) {
            if (animator.getAnimationCount() > 0) {
                int index;
                // A non-negative index wins, wrapped by the clip count (index 5 with 3 clips plays
                // clip 2), and its name is published if none is set. Otherwise the name is
                // searched. An unmatched name plays clip 0 but leaves animationIndex at -1, so the
                // search repeats every frame. With neither set, clip 0 is chosen and both values
                // are published.
                if (v.animationIndex >= 0) {
                    index = v.animationIndex % animator.getAnimationCount();
                    if (TextUtils.isEmpty(v.animationName)) {
                        v.setAnimName(animator.getAnimationName(index));
                    }
                } else if (!TextUtils.isEmpty(v.animationName)) {
                    index = 0;
                    for (int i = 0; i < animator.getAnimationCount(); i++) {
                        String animName = animator.getAnimationName(i);
                        if (v.animationName.equals(animName)) {
                            index = i;
                            v.setAnimIndex(index);
                            break;
                        }
                    }
                } else {
                    v.setAnimIndex(0);
                    v.setAnimName(animator.getAnimationName(0));
                    index = 0;
                }
                animator.applyAnimation(index, (float) seconds);
                // Runs once per restart, because restartPending is cleared only here. A 2 s clip
                // with playCount 3 gives 6 s. With no clips the flag stays set, so every frame
                // re-anchors startTime and seconds stays 0.
                if (v.restartPending || v.animationDuration < 0) {
                    v.animationDuration = animator.getAnimationDuration(index);
                    if (v.playCount > 0) {
                        v.animationDuration = v.animationDuration * v.playCount;
                    }
                    v.mEngineUtil.logInfo("FilamentView", "doFrame path=" + v.modelPath + " duration=" + v.animationDuration + " index=" + v.animationIndex + " playCount=" + v.playCount);
                    v.restartPending = false;
                }
            }
            animator.updateBoneMatrices();
        } else{
            v.mEngineUtil.logWarn("FilamentView", "doFrame animator is null! path=" + v.modelPath + " index=" + v.animationIndex + " name=" + v.animationName);
        }
        if (!v.loop) {
            // Fires only on the one frame that crosses the duration: the previous frame was still
            // below it, this one is at or above. For example, with 6 s, a last frame at 5.97 s and
            // this one at 6.0 s, the timer stops, "complete" is dispatched, and this frame is
            // neither rendered nor recorded.
            if (v.animationDuration > 0 && seconds >= v.animationDuration && (v.lastFrameTime - v.startTime) / 1_000_000_000.0 < v.animationDuration) {
                if (v.fpsController != null) {
                    v.fpsController.stop();
                }
                v.mEngineUtil.logInfo("FilamentView", "doFrame onComplete path=" + v.modelPath + " duration=" + v.animationDuration + " index=" + v.animationIndex);
                v.dispatchTrigger("complete");
                return;
            }
        }
        // Recorded after the completion check so the next frame's crossing test compares against
        // this frame.
        v.lastFrameTime = frameTime;
        // Render the scene.
        v.modelViewer.render(frameTime);
    }

    public void onPause() {
        mEngineUtil.logInfo("FilamentView", "onPause");
        // Before init there is no timer, so pause and resume do nothing.
        if (fpsController != null) {
            fpsController.stop();
        }
    }

    public void onResume() {
        mEngineUtil.logInfo("FilamentView", "onResume");
        if (fpsController != null) {
            fpsController.start();
        }
    }

    /**
     * Clearing both the timer and modelViewer makes any later doFrame or loader call return early.
     */
    public void onDestroy() {
        if (fpsController != null) {
            fpsController.stop();
            fpsController = null;
        }
        if (textureView.getParent() != null) {
            removeView(textureView);
        }
        modelViewer = null;
    }

    public void loadModel(String modelPath, String ext, String modelDir, Float3 nodeTransform) {
        if (modelViewer == null) {
            return;
        }
        mEngineUtil.logInfo("FilamentView", "loadModel path=" + modelPath + " type=" + ext + " textureDir=" + modelDir);
        // A new, different path reloads the model. The same or an empty path only reapplies the
        // transform. The path is stored before the read, so after an IOException a repeat call
        // with that path takes the transform-only branch.
        if (!TextUtils.isEmpty(modelPath) && !TextUtils.equals(this.modelPath, modelPath)) {
            this.modelPath = modelPath;
            try {
                ByteBuffer buffer = readFileToBuffer(modelPath);
                // Only the exact extension "glb" is loaded as binary. Anything else is parsed as
                // glTF, whose external resources are resolved through the callback below.
                if ("glb".equals(ext)) {
                    modelViewer.loadModelGlb(buffer);
                } else {
                    modelViewer.loadModelGltf(buffer, new Function1<String, ByteBuffer>() {
                        @Override
                        public ByteBuffer invoke(String uri) {
                            mEngineUtil.logInfo("FilamentView", "loadModel uri=" + uri + " textureDir=" + modelDir);
                            // Resources are looked up relative to modelDir. A failed read is
                            // logged and null is handed back to the loader.
                            ByteBuffer byteBuffer = null;
                            try {
                                // readFileToBuffer already prepends the resource directory
                                byteBuffer = readFileToBuffer(modelDir + "/" + uri);
                            } catch (Exception e) {
                                mEngineUtil.logError("FilamentView", "loadModel error! uri=" + uri + " dir=" + modelDir + " e=" + e.getMessage());
                            }
                            return byteBuffer;
                        }
                    });
                }
                if (nodeTransform != null) {
                    // 转换模型到单位立方体
                    setTransformToUnitCube(nodeTransform);
                }
                // Restarts the clock so the new model's animation plays from time zero.
                resetFrameLoop();
            } catch (IOException exception) {
                mEngineUtil.logError("FilamentView", "loadModel error! " + exception.getMessage());
            }
        } else if (nodeTransform != null) {
            setTransformToUnitCube(nodeTransform);
        }
    }

    public void loadIndirectLight(String environmentMapPath, float environmentIntensity) {
        if (modelViewer == null) {
            return;
        }
        // Same rule as loadModel: only a new, different path reads the KTX1 file. Otherwise only
        // the intensity of the current light is updated, and only when it differs.
        if (!TextUtils.isEmpty(environmentMapPath) && !TextUtils.equals(indirectLightPath, environmentMapPath)) {
            indirectLightPath = environmentMapPath;
            try {
                ByteBuffer buffer = readFileToBuffer(environmentMapPath);
                KTX1Loader.Options options = new KTX1Loader.Options();
                IndirectLight skyboxFile = KTX1Loader.INSTANCE.createIndirectLight(modelViewer.getEngine(), buffer, options);
                skyboxFile.setIntensity(environmentIntensity);
                IndirectLight old = modelViewer.getScene().getIndirectLight();
                // The new light is installed before the old one and its reflections texture are
                // destroyed, so the scene never references a destroyed light.
                modelViewer.getScene().setIndirectLight(skyboxFile);
                if (old != null) {
                    modelViewer.getEngine().destroyIndirectLight(old);
                    modelViewer.getEngine().destroyTexture(old.getReflectionsTexture());
                }
            } catch (IOException exception) {
                mEngineUtil.logError("FilamentView", "loadIndirectLight error! " + exception.getMessage());
            }
        } else {
            IndirectLight skyboxFile = this.modelViewer.getScene().getIndirectLight();
            if (skyboxFile != null && Float.compare(skyboxFile.getIntensity(), environmentIntensity) != 0) {
                skyboxFile.setIntensity(environmentIntensity);
                this.modelViewer.getScene().setIndirectLight(skyboxFile);
            }
        }
    }

    private void resetFrameLoop() {
        // The flag alone restarts the clock on the next frame. The timer is restarted only when
        // the host reports it is resumed, so a paused element stays stopped.
        restartPending = true;
        if (fpsController != null) {
            fpsController.stop();
            if (mEngineUtil.isResume()) {
                fpsController.start();
            }
        }
    }

    @Override
    protected boolean parseElement(final XmlPullParser parser, final String endTag) throws Throwable {
        // Registers this element as the listener of the refreshRate expression, so later changes
        // arrive in onExpressionChange; 60 is the default when the attribute is absent.
        parseBaseElement(parser);
        refreshRateValue = new ExpressionValue(mEngineUtil, "refreshRate", parser.getAttributeValue(null, "refreshRate"), 60.0F, this, false);
        // Publishes "no index, empty name", so the first frame selects clip 0 and publishes its
        // name.
        setAnimIndex(-1);
        setAnimName("");
        int type;
        // Scans child tags until the matching end tag (compared case-insensitively) and returns
        // true; reaching the end of the document returns false. Only Trigger children are read,
        // and only those that parseTrigger accepts are kept.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("Trigger".equals(name)) {
                    TriggerAction trigger = new TriggerAction(mEngineUtil);
                    if (trigger.parseTrigger(parser, name)) {
                        if (triggers == null) {
                            triggers = new ArrayList<>();
                        }
                        triggers.add(trigger);
                    }
                }
            } else if (type == XmlPullParser.END_TAG) {
                if (endTag != null && endTag.equalsIgnoreCase(parser.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private ByteBuffer readFileToBuffer(String path) throws IOException {
        // The path is appended to resourceDir with no separator added, so callers pass paths
        // shaped to follow it. The array is sized from available() and filled by one read.
        String targetPath = mEngineUtil.resourceDir + path;
        try (InputStream stream = new FileInputStream(targetPath)) {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            return ByteBuffer.wrap(buffer);
        }
    }

    private void setTransformToUnitCube(Float3 nodeTransform) {
        if (this.modelViewer == null) {
            return;
        }
        // A null transform falls back to centring the unit cube at (0, 0, -4).
        if (nodeTransform == null) {
            this.modelViewer.transformToUnitCube(new Float3(0f, 0f, -4f));
        } else {
            modelViewer.transformToUnitCube(nodeTransform);
        }
    }

    @Override
    public void onExpressionChange(String expression, float value) {
        // A changed refreshRate retunes the running timer through the same 14..90 clamp.
        if ("refreshRate".equals(expression)) {
            initFpsController((int) value);
        } else {
            super.onExpressionChange(expression, value);
        }
    }

    /**
     * When the element has a name, the value is mirrored into a variable, e.g. name "robot" sets
     * "robot.animationIndex" to "-1".
     */
    private void setAnimIndex(int animationIndex) {
        this.animationIndex = animationIndex;
        if (name == null) {
            return;
        }
        mEngineUtil.variableManager.setValue(name + ".animationIndex", String.valueOf(this.animationIndex));
    }

    /**
     * A null name is published as an empty string.
     */
    private void setAnimName(String animName) {
        this.animationName = animName;
        if (name == null) {
            return;
        }
        String value = animName == null ? "" : animName;
        mEngineUtil.variableManager.setValue(name + ".animationName", value);
    }

    public void setEntityTexture(Map<String, String> entityTextures) {
        if (modelViewer == null) {
            return;
        }
        Engine engine = modelViewer.getEngine();
        FilamentAsset asset = modelViewer.getAsset();
        if (asset == null) {
            return;
        }
        RenderableManager renderableManager = modelViewer.getEngine().getRenderableManager();
        // Entities without a renderable component (instance 0) are skipped. Matches are by entity
        // name, and only the material of primitive 0 is replaced.
        for (int e : asset.getEntities()) {
            int renderable = renderableManager.getInstance(e);
            if (renderable == 0) {
                continue;
            }
            String name = asset.getName(e);
            String texture = entityTextures.get(name);
            if (texture != null && !texture.isEmpty()) {
                mEngineUtil.logInfo("FilamentView", "setEntityTextures renderable=" + renderable + " name=" + name + " texture=" + texture);
                MaterialInstance mi = engine.getRenderableManager().getMaterialInstanceAt(renderable, 0);
                applyTexture(engine, mi, texture, false);
            }
        }
    }

    public void setMaterialTexture(String name, String texturePath, boolean isEmissive) {
        if (modelViewer == null) {
            return;
        }
        FilamentAsset asset = modelViewer.getAsset();
        if (asset == null) {
            return;
        }
        // The first call that sees any materials logs all their names to help with matching. Only
        // the first material whose name equals the request is changed, and a miss is logged as an
        // error.
        MaterialInstance[] materialInstances = asset.getInstance().getMaterialInstances();
        if (printMaterialNames && materialInstances.length > 0) {
            printMaterialNames = false;
            String[] names = new String[materialInstances.length];
            for (int i = 0; i < materialInstances.length; i++) {
                MaterialInstance mi = materialInstances[i];
                names[i] = mi.getName();
            }
            mEngineUtil.logInfo("FilamentView", "setMaterialsTexture print names=" + Arrays.toString(names));
        }
        for (MaterialInstance mi : materialInstances) {
            if (TextUtils.equals(name, mi.getName())) {
                mEngineUtil.logInfo("FilamentView", "setMaterialsTexture name=" + name + " found! texture=" + texturePath + " isEmissive=" + isEmissive);
                applyTexture(modelViewer.getEngine(), mi, texturePath, isEmissive);
                return;
            }
        }
        mEngineUtil.logError("FilamentView", "setMaterialsTexture name=" + name + " not found! texture=" + texturePath);
    }

    private void applyTexture(Engine engine, MaterialInstance mi, String texturePath, boolean setEmissive) {
        // Each of the three checks logs and returns without touching the material.
        WidgetBitmap engineBitmap = mEngineUtil.loadBitmap(texturePath, null, 3);
        if (engineBitmap == null) {
            mEngineUtil.logWarn("FilamentView", "replaceMaterial engineBitmap is null! texture=" + texturePath);
            return;
        }
        Bitmap bitmap = engineBitmap.getBitmap();
        if (bitmap == null) {
            mEngineUtil.logWarn("FilamentView", "replaceMaterial bitmap is null! texture=" + texturePath);
            return;
        }
        if (bitmap.isRecycled()) {
            mEngineUtil.logWarn("FilamentView", "replaceMaterial bitmap is recycled! texture=" + texturePath);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An sRGB texture with the bitmap's size. After the upload to level 0, the remaining mip
        // levels are generated from it.
        Texture texture = new Texture.Builder()
                .width(width).height(height).levels(0xff)
                .format(Texture.InternalFormat.SRGB8_A8)
                .sampler(Texture.Sampler.SAMPLER_2D).build(engine);
        TextureHelper.setBitmap(engine, texture, 0, bitmap);
        texture.generateMipmaps(engine);
        TextureSampler sampler = new TextureSampler();

        if (setEmissive) {
            mi.setParameter("emissiveMap", texture, sampler);
        } else {
            // Selects texture coordinate set 0 for the base colour map before binding it. The
            // emissive path binds only the map.
            mi.setParameter("baseColorIndex", 0);
            mi.setParameter("baseColorMap", texture, sampler);
        }
        // The key joins the material instance's native handle and the parameter name, e.g. handle
        // 4096 and "baseColorMap", so each slot keeps one texture. The replaced texture is
        // destroyed only after the new one is bound.
        Texture old = textures.put(mi.getNativeObject() + (setEmissive ? "emissiveMap" : "baseColorMap"), texture);
        if (old != null) {
            engine.destroyTexture(old);
        }
        // 回收Bitmap
        engineBitmap.recycle();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setLoop(boolean loop) {
        // Setting the same value keeps the current playback position.
        if (this.loop == loop) {
            return;
        }
        this.loop = loop;
        resetFrameLoop();
    }

    private void setPlayback(boolean loop, int playCount, boolean restart) {
        // A restart applies both values and restarts the clock unconditionally. Otherwise the
        // clock restarts only if loop or playCount actually changed.
        if (restart) {
            this.loop = loop;
            this.playCount = playCount;
            resetFrameLoop();
        } else {
            setLoop(loop);
            if (this.playCount != playCount) {
                this.playCount = playCount;
                resetFrameLoop();
            }
        }
    }

    public void playAnimation(int animationIndex, String animationName, boolean loop, int playCount) {
        mEngineUtil.logInfo("FilamentView", "playAnimation index=" + animationIndex + " name=" + animationName + " loop=" + loop + " playCount=" + playCount);
        // Index mode clears the name, so doFrame republishes the clip's name. Name mode sets the
        // index to -1, so doFrame resolves the name. Asking for the current selection keeps the
        // playback position unless loop or playCount changed.
        if (animationIndex >= 0) {
            if (this.animationIndex == animationIndex) {
                setPlayback(loop, playCount, false);
            } else {
                setAnimIndex(animationIndex);
                setAnimName("");
                setPlayback(loop, playCount, true);
            }
        } else {
            if (TextUtils.equals(this.animationName, animationName)) {
                setPlayback(loop, playCount, false);
            } else {
                setAnimName(animationName);
                setAnimIndex(-1);
                setPlayback(loop, playCount, true);
            }
        }
    }

    /**
     * Called with "init" from init and "complete" from doFrame. Every trigger that matches the
     * action fires, in the order they were parsed.
     */
    private void dispatchTrigger(String action) {
        if (triggers == null) {
            return;
        }
        mEngineUtil.logInfo("FilamentView", "onTrigger action=" + action);
        for (Trigger trigger : triggers) {
            if (trigger.matches(action, false)) {
                trigger.trigger();
            }
        }
    }
}
