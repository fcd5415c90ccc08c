package com.oplus.liquidfun.liquidworld.shader;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import com.oplus.liquidfun.liquidworld.utils.FileHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread instance in charge of compiling all shaders and keeping track of
 * their GL handles.
 */
public final class ShaderManager {

    private static final String TAG = "ShaderManager";
    private static final String SHADER_DIRECTORY = "liquid/shaders";
    private static final String VERTEX_SHADER_EXTENSION = "glslv";
    private static final String FRAGMENT_SHADER_EXTENSION = "glslf";

    /**
     * One manager per thread, because shader handles belong to the GL context current on that
     * thread.
     */
    private static final ThreadLocal<ShaderManager> SHADER_MANAGER_THREAD_LOCAL = new ThreadLocal<ShaderManager>() {
        @Override
        protected ShaderManager initialValue() {
            return new ShaderManager();
        }
    };
    /**
     * Creates a new instance of the {@link ShaderProgram} based on the specified shaders.
     * If linking fails, the returned shader program has the id 0 and no parameters.
     */
    public static ShaderProgram createProgram(String vertexShaderName, String fragShaderName) {
        // Uses the calling thread's manager, so loadAllShaders must already have run on this
        // thread.
        final ShaderManager mgr = ShaderManager.get();
        int programId = GLES20.glCreateProgram();
        // Keys are full asset file names including the extension, as stored by loadAllShaders.
        final Integer vertexShader = mgr.mCompiledShaders.get(vertexShaderName);
        // A missing shader attaches 0. Linking then fails and the returned program has id 0.
        GLES20.glAttachShader(programId, vertexShader == null ? 0 : vertexShader.intValue());
        final Integer fragShader = mgr.mCompiledShaders.get(fragShaderName);
        GLES20.glAttachShader(programId, fragShader == null ? 0 : fragShader.intValue());
        GLES20.glLinkProgram(programId);
        // Get linking status
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            Log.e(TAG, "Could not link shaders " + vertexShaderName + " and " + fragShaderName + ". OpenGL log:");
            Log.e(TAG, GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            // An id of 0 marks the failure and skips the attribute and uniform lookup below.
            programId = 0;
        }
        final HashMap<String, ShaderProgram.ParamInfo> attributes = new HashMap<>(0);
        final HashMap<String, ShaderProgram.ParamInfo> uniforms = new HashMap<>(0);
        if (programId > 0) {
            mgr.initAttributes(attributes, programId);
            mgr.initUniforms(uniforms, programId);
        }
        return new ShaderProgram(vertexShaderName, fragShaderName, programId, attributes, uniforms);
    }

    /**
     * @return the current thread's instance of {@link ShaderManager}.
     */
    public static ShaderManager get() {
        return SHADER_MANAGER_THREAD_LOCAL.get();
    }

    /**
     * Maps shader names to the GLES int handles of a compiled shader in OpenGl.
     */
    private final Map<String, Integer> mCompiledShaders;
    /**
     * Possible size of params for glGet* calls.
     */
    private static final int MAX_NUM_PARAMS = 3;
    /**
     * Scratch output for glGet calls, reused by every query. Each result must be read before the
     * next call.
     */
    final int[] mGlParams;

    // region constructor ----------------------------------------------
    private ShaderManager() {
        mCompiledShaders = new HashMap<>();
        mGlParams = new int[MAX_NUM_PARAMS];
    }
    // endregion constructor ----------------------------------------------

    private void initAttributes(Map<String, ShaderProgram.ParamInfo> attributes, int programId) {
        final int attributesNum = getProgramiv(programId, GLES20.GL_ACTIVE_ATTRIBUTES);
        final int attributeMaxLength = getProgramiv(programId, GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH);
        // The maximum length includes the null terminator, so any active name fits. The string
        // uses the returned length, which excludes it.
        final byte[] buffer = new byte[attributeMaxLength];
        for (int i = 0; i < attributesNum; i++) {
            // mGlParams receives name length, size and type
            GLES20.glGetActiveAttrib(programId, i, attributeMaxLength, mGlParams, 0, mGlParams, 1, mGlParams, 2, buffer, 0);
            final String attributeName = new String(buffer, 0, mGlParams[0]);
            // The active index i is not the attribute location, so the location is queried by
            // name.
            final int location = GLES20.glGetAttribLocation(programId, attributeName);
            attributes.put(attributeName, new ShaderProgram.ParamInfo(attributeName, mGlParams[1], mGlParams[2], location));
        }
    }

    private void initUniforms(Map<String, ShaderProgram.ParamInfo> uniforms, int programId) {
        final int uniformsNum = getProgramiv(programId, GLES20.GL_ACTIVE_UNIFORMS);
        final int uniformMaxLength = getProgramiv(programId, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH);
        final byte[] buffer = new byte[uniformMaxLength];
        for (int i = 0; i < uniformsNum; i++) {
            // mGlParams receives name length, size and type
            GLES20.glGetActiveUniform(programId, i, uniformMaxLength, mGlParams, 0, mGlParams, 1, mGlParams, 2, buffer, 0);
            final String uniformName = new String(buffer, 0, mGlParams[0]);
            // The uniform location is queried by name, as the active index is not the location.
            final int location = GLES20.glGetUniformLocation(programId, uniformName);
            uniforms.put(uniformName, new ShaderProgram.ParamInfo(uniformName, mGlParams[1], mGlParams[2], location));
        }
    }

    /**
     * Compiles the specified shader code into a vertex or fragment shader.
     */
    private int loadShader(int type, String filename, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        // Add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        // Get compilation status
        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + filename + ":");
            Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
            // A failed shader is deleted and 0 returned, so loadAllShaders leaves it out of the
            // map.
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    // This is just a helper for the most basic glGet call when you just
    // want one value.
    int getIntegerv(int pName) {
        // Only for parameters that yield a single value. Later calls overwrite the result.
        GLES20.glGetIntegerv(pName, mGlParams, 0);
        return mGlParams[0];
    }

    int getProgramiv(int programId, int pName) {
        GLES20.glGetProgramiv(programId, pName, mGlParams, 0);
        return mGlParams[0];
    }

    /**
     * Loads and compiles all shader files included under SHADER_DIRECTORY
     */
    public void loadAllShaders(AssetManager assetManager) {
        // Old handles are dropped from the map before reloading. They are not deleted in GL.
        mCompiledShaders.clear();
        final String[] shaderFiles;
        try {
            // list returns bare file names, hence the directory prefix when loading each file.
            shaderFiles = assetManager.list(SHADER_DIRECTORY);
            for (String shaderFile : shaderFiles) {
                final String shaderCode = FileHelper.loadAsset(assetManager, SHADER_DIRECTORY + "/" + shaderFile);
                // Text after the last dot. A name without a dot yields the whole name. Anything
                // not ending in glslv is compiled as a fragment shader.
                final String fileExtension = shaderFile.substring(shaderFile.lastIndexOf('.') + 1);
                final int shaderProg;
                if (fileExtension.equals(VERTEX_SHADER_EXTENSION)) {
                    shaderProg = loadShader(GLES20.GL_VERTEX_SHADER, shaderFile, shaderCode);
                } else {
                    shaderProg = loadShader(GLES20.GL_FRAGMENT_SHADER, shaderFile, shaderCode);
                }
                Log.d(TAG, "loadAllShaders shaderFile=" + shaderFile + " shaderProg=" + shaderProg);
                if (shaderProg != 0) {
                    // Only successful compiles are stored, so createProgram attaches 0 for any
                    // shader that failed.
                    mCompiledShaders.put(shaderFile, shaderProg);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop. Shaders compiled before it stay in the map.
            Log.e(TAG, "Cannot find shader files!", e);
        }
    }

}
