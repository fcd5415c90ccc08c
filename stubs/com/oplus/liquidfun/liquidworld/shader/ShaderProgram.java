/* Stand-in for a class of the liquid-world library that this copy lacks, written from its callers in
 * com.oplus.liquidfun.liquidworld (LiquidWorld, TextureRenderer, ShaderManager, the scale transformers). */
package com.oplus.liquidfun.liquidworld.shader;

import java.util.Map;

/** A linked program with its active attributes and uniforms, as ShaderManager builds it. */
public class ShaderProgram {
    public static class ParamInfo {
        private final String mName;
        private final int mSize;
        private final int mType;
        private final int mLocation;

        public ParamInfo(String name, int size, int type, int location) {
            mName = name;
            mSize = size;
            mType = type;
            mLocation = location;
        }

        public String getName() {
            return mName;
        }

        public int getSize() {
            return mSize;
        }

        public int getType() {
            return mType;
        }

        public int getLocation() {
            return mLocation;
        }
    }

    private final String mVertexShaderName;
    private final String mFragmentShaderName;
    private final int mId;
    private final Map<String, ParamInfo> mAttributes;
    private final Map<String, ParamInfo> mUniforms;

    public ShaderProgram(String vertexShaderName, String fragmentShaderName, int id,
                         Map<String, ParamInfo> attributes, Map<String, ParamInfo> uniforms) {
        mVertexShaderName = vertexShaderName;
        mFragmentShaderName = fragmentShaderName;
        mId = id;
        mAttributes = attributes;
        mUniforms = uniforms;
    }

    /** Links the two shaders that ShaderManager compiled from the assets. */
    public static ShaderProgram create(String vertexShaderName, String fragmentShaderName) {
        return ShaderManager.createProgram(vertexShaderName, fragmentShaderName);
    }

    public int getId() {
        return mId;
    }

    public boolean isValid() {
        return mId > 0;
    }

    /** -1 for a name the program does not use. */
    public int getAttributeLocation(String name) {
        ParamInfo info = mAttributes.get(name);
        return info == null ? -1 : info.getLocation();
    }

    /** -1 for a name the program does not use. */
    public int getUniformLocation(String name) {
        ParamInfo info = mUniforms.get(name);
        return info == null ? -1 : info.getLocation();
    }

    @Override
    public String toString() {
        return "ShaderProgram(" + mVertexShaderName + ", " + mFragmentShaderName + ", id=" + mId + ")";
    }
}
