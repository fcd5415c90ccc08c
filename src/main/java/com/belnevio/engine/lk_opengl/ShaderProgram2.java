/*
 * Builds, caches and draws with three fixed GLSL programs: a lit textured one, a textured one, and
 * a flat one that passes positions through unchanged. Each getter compiles and links its sources
 * once per thread, looks up attribute, sampler, uniform and material locations in a fixed order,
 * and stores the program in a per-thread map. draw then walks those location lists by index,
 * taking per-object values from drawParams and per-mesh values from each MeshBuffer, so callers
 * must supply values in the same order the add methods ran. Vertex data must be interleaved as
 * position, then texture coordinates, then normal.
 */
package com.belnevio.engine.lk_opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class ShaderProgram2
{
    /**
     * Keyed by thread id, so each thread that calls a getter builds and reuses its own program;
     * the maps are plain HashMaps and are reached only through synchronized static methods.
     */
    private static HashMap<Long, ShaderProgram2> simpleProgramByThread = new HashMap<>();
    private static HashMap<Long, ShaderProgram2> litProgramByThread = new HashMap<>();
    private static HashMap<Long, ShaderProgram2> flatProgramByThread = new HashMap<>();
    /**
     * Zero until linkProgram succeeds; the add and bind methods query locations against this
     * handle, so they must run after linkProgram.
     */
    private int programHandle = 0;
    private int positionLocation = -1;
    /**
     * A value of -1 means the attribute is unused; normalLocation and texCoordLocation stay -1
     * unless bindAttributes asks for them, and draw skips any attribute at -1.
     */
    private int normalLocation = -1;
    private int texCoordLocation = -1;
    /**
     * Locations in the order they were added: draw pairs index i with drawParams entry i for
     * uniformLocations, with MeshBuffer vertexBuffers entry i for materialLocations, and with
     * texture unit i for samplerLocations.
     */
    private ArrayList<Integer> uniformLocations = new ArrayList<>();
    private ArrayList<Integer> materialLocations = new ArrayList<>();
    private ArrayList<Integer> samplerLocations = new ArrayList<>();

    public static synchronized ShaderProgram2 getLitProgram() throws Exception
    {
        long id = Thread.currentThread().getId();
        ShaderProgram2 program = litProgramByThread.get(id);

        // A cached program is returned without recompiling, so later calls on the same thread are
        // cheap.
        if (program != null)
            return program;

        // Lighting runs only when u_LightPos.w is positive; otherwise both diffuse and ambient are
        // 0.5 grey, so the fragment colour becomes tex*0.5 + tex*0.5, the plain texture colour.
        String vertexShader =
                "attribute vec4 a_Position;\n" +
                        "attribute vec4 a_Normal;\n" +
                        "attribute vec2 a_TexCoord;\n" +
                        "uniform mat4 u_Projection;\n" +
                        "uniform mat4 u_Camera;\n" +
                        "uniform vec4 u_LightPos;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "\n" +
                        "uniform vec4 u_Ka;\n" +
                        "uniform vec4 u_Kd;\n" +
                        "\n" +
                        "varying vec4 v_Diffuse;\n" +
                        "varying vec4 v_Ambient;\n" +
                        "\n" +
                        "void main(){\n" +
                        "    mat4 matrix = u_Projection * u_Camera;\n" +
                        "    gl_Position = matrix * a_Position;\n" +
                        "    v_TexCoord = a_TexCoord;\n" +
                        "\n" +
                        "    if(u_LightPos.w > 0.0) {\n" +
                        "        vec3 newNormal=normalize((matrix * a_Normal).xyz-gl_Position.xyz);\n" +
                        "        vec3 vp=normalize(u_LightPos.xyz-gl_Position.xyz);\n" +
                        "        v_Diffuse=u_Kd*max(0.0,dot(newNormal,vp));   \n" +
                        "\n" +
                        "        v_Ambient=u_Ka;\n" +
                        "    } else {\n" +
                        "        v_Diffuse=vec4(0.5,0.5,0.5,1.0);\n" +
                        "        v_Ambient=vec4(0.5,0.5,0.5,1.0);\n" +
                        "    }\n" +
                        "}";

        // The output is texture times ambient plus texture times diffuse; a texel of 1.0 with Ka
        // 0.2 and a full diffuse term gives 0.2 + 1.0 = 1.2, which is clamped when written.
        String fragmentShader =
                "precision mediump float;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "uniform sampler2D u_Sampler0;\n" +
                        "varying vec4 v_Diffuse;\n" +
                        "varying vec4 v_Ambient;\n" +
                        "void main() {\n" +
                        "    vec4 finalColor=texture2D(u_Sampler0, v_TexCoord);\n" +
                        "    gl_FragColor=finalColor*v_Ambient+finalColor*v_Diffuse;\n" +
                        "}";

        program = new ShaderProgram2();
        program.linkProgram(vertexShader, fragmentShader);
        // Needs both normals and texture coordinates, so draw uses a 32-byte stride: 12 for
        // position, 8 for texture, 12 for normal.
        program.bindAttributes(true, true);
        program.addSamplerUniforms(1);
        // The order here fixes the drawParams order: projection matrix, camera matrix, then the
        // 4-float light position.
        program.addUniform("u_Projection");
        program.addUniform("u_Camera");
        program.addUniform("u_LightPos");
        // Material values come per mesh: vertexBuffers entry 0 feeds u_Ka and entry 1 feeds u_Kd.
        program.addMaterialUniform("u_Ka");
        program.addMaterialUniform("u_Kd");
        litProgramByThread.put(id, program);
        return program;
    }

    public static synchronized ShaderProgram2 getTexturedProgram() throws Exception
    {
        long id = Thread.currentThread().getId();
        ShaderProgram2 program = simpleProgramByThread.get(id);

        if (program != null)
            return program;

        String vertexShader =
                "attribute vec4 a_Position;\n" +
                        "attribute vec2 a_TexCoord;\n" +
                        "uniform mat4 u_Projection;\n" +
                        "uniform mat4 u_Camera;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = u_Projection * u_Camera * a_Position;\n" +
                        "  v_TexCoord = a_TexCoord;\n" +
                        "}\n";

        String fragmentShader =
                "precision mediump float;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "uniform sampler2D u_Sampler0;\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(u_Sampler0, v_TexCoord);\n" +
                        "}\n";

        program = new ShaderProgram2();
        program.linkProgram(vertexShader, fragmentShader);
        // No normals, so the stride is 20 bytes: three position floats and two texture floats.
        program.bindAttributes(false, true);
        program.addSamplerUniforms(1);
        // drawParams must hold the projection matrix first and the camera matrix second.
        program.addUniform("u_Projection");
        program.addUniform("u_Camera");
        simpleProgramByThread.put(id, program);
        return program;
    }

    public static synchronized ShaderProgram2 getFlatProgram() throws Exception
    {
        long id = Thread.currentThread().getId();
        ShaderProgram2 program = flatProgramByThread.get(id);

        if (program != null)
            return program;

        // Positions are used directly as clip-space coordinates with no matrices, so this program
        // registers no plain uniforms and draw ignores drawParams for it.
        String vertexShader =
                "attribute vec4 a_Position;\n" +
                        "attribute vec2 a_TexCoord;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = a_Position;\n" +
                        "  v_TexCoord = a_TexCoord;\n" +
                        "}\n";

        String fragmentShader =
                "precision mediump float;\n" +
                        "varying vec2 v_TexCoord;\n" +
                        "uniform sampler2D u_Sampler0;\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(u_Sampler0, v_TexCoord);\n" +
                        "}\n";

        program = new ShaderProgram2();
        program.linkProgram(vertexShader, fragmentShader);
        program.bindAttributes(false, true);
        program.addSamplerUniforms(1);
        flatProgramByThread.put(id, program);
        return program;
    }

    private int compileShader(int type, String shaderCode)
    {
        // Returns 0 when creation or compilation fails, and callers treat 0 as failure.
        int shader = GLES20.glCreateShader(type);

        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);

            // Compile the shader.
            GLES20.glCompileShader(shader);
            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }

    public static synchronized void releaseAll()
    {
        // Forgets this thread's cached programs so the next getter call compiles and links new
        // ones; entries for other threads stay, and the GL program objects are not deleted here.
        long id = Thread.currentThread().getId();
        simpleProgramByThread.remove(id);
        litProgramByThread.remove(id);
        flatProgramByThread.remove(id);
    }

    public void addUniform(String name) throws Exception
    {
        // A uniform that is declared but unused in the shader is dropped by the GLSL compiler and
        // also returns -1, so only uniforms the shader actually uses can be added.
        int location = GLES20.glGetUniformLocation(programHandle, name);
        if (location == -1)
            throw new Exception("There is no " + name + " uniform in shader");
        uniformLocations.add(location);
    }

    /**
     * Same lookup as addUniform, but into materialLocations, which draw fills from each MeshBuffer
     * rather than from drawParams.
     */
    public void addMaterialUniform(String name) throws Exception
    {
        int location = GLES20.glGetUniformLocation(programHandle, name);
        if (location == -1)
            throw new Exception("There is no " + name + " uniform in shader");
        materialLocations.add(location);
    }

    /**
     * Must run before bindAttributes, addSamplerUniforms, addUniform and addMaterialUniform, since
     * they all query programHandle.
     */
    public void linkProgram(String vertexShaderSource, String fragmentShaderSource) throws Exception
    {
        //load vertexshader
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShader == 0)
            throw new Exception("vertexShader load failed");

        //load fragment shader
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (fragmentShader == 0)
            throw new Exception("fragmentShader load failed");

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // If the link failed, delete the program.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                // On link failure the handle becomes 0; the a_Position lookup below then returns
                // -1 and throws, so a failed link also ends in an exception.
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            // Deleting after attaching only marks the shaders; GL frees them once the program is
            // deleted.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);

            positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
            if (positionLocation == -1)
                throw new Exception("There is no a_Position attribute in shader");

            programHandle = program;
        }
    }

    /**
     * primitiveMode is passed to glDrawElements/glDrawArrays.
     */
    public void draw(int primitiveMode, ArrayList meshBuffers, ArrayList drawParams)
    {
        // The program must be in use before the glUniform calls, which act on the current program.
        GLES20.glUseProgram(programHandle);

        //set uniforms
        for (int i = 0; i < uniformLocations.size(); i++)
        {
            // Each entry must be an array-backed FloatBuffer, such as one from FloatBuffer.wrap;
            // 16 floats upload as a 4x4 matrix, 4 as a vec4, and any other length is skipped,
            // leaving that uniform unchanged.
            FloatBuffer buffer = (FloatBuffer)drawParams.get(i);
            if (buffer.array().length == 16)
                GLES20.glUniformMatrix4fv(uniformLocations.get(i), 1, false, buffer.array(), 0);
            else if (buffer.array().length == 4)
                GLES20.glUniform4fv(uniformLocations.get(i), 1, buffer.array(), 0);
        }

        GLES20.glEnableVertexAttribArray(positionLocation);
        // Byte size of one interleaved vertex: 12 for three position floats, plus 8 for texture
        // and 12 for normals when used; the textured program gives 20 and the lit one 32.
        int strideBytes = 12;
        if (texCoordLocation != -1) {
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            strideBytes += 8;
        }
        if (normalLocation != -1) {
            GLES20.glEnableVertexAttribArray(normalLocation);
            strideBytes += 12;
        }

        // The program, plain uniforms and attribute layout are shared by every mesh; only
        // materials, textures and buffers change per mesh.
        for (Object buffer : meshBuffers) {
            Renderable.MeshBuffer meshBuffer = (Renderable.MeshBuffer)buffer;

            for (int i = 0; i < materialLocations.size(); i++)
            {
                FloatBuffer param = meshBuffer.vertexBuffers.get(i);
                if (param.array().length == 16)
                    GLES20.glUniformMatrix4fv(materialLocations.get(i), 1, false, param.array(), 0);
                else if (param.array().length == 4)
                    GLES20.glUniform4fv(materialLocations.get(i), 1, param.array(), 0);
            }

            //set textures
            for (int i = 0; i < samplerLocations.size(); i++) {
                // Sampler i reads texture unit i, which holds textureIds[i].
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, meshBuffer.textureIds[i]);
                GLES20.glUniform1i(samplerLocations.get(i), i);
            }

            // bufferIds slots: 0 is the vertex buffer, 1 the vertex count, 2 the index buffer and
            // 3 the index count; a nonzero index count selects indexed drawing.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.bufferIds[0]);
            if (meshBuffer.bufferIds[3] != 0)
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshBuffer.bufferIds[2]);

            // Offsets are byte positions within each vertex: position at 0, texture at 12, normal
            // at 20 after texture or at 12 without it.
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, strideBytes, 0);
            if (texCoordLocation != -1)
                GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, strideBytes, 12);
            if (normalLocation != -1)
                GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, strideBytes, texCoordLocation != -1 ? 20 : 12);

            // Indices are read as unsigned 16-bit values, so one index buffer can address at most
            // 65536 vertices.
            if (meshBuffer.bufferIds[3] != 0)
                GLES20.glDrawElements(primitiveMode, meshBuffer.bufferIds[3], GLES20.GL_UNSIGNED_SHORT, 0);
            else
                GLES20.glDrawArrays(primitiveMode, 0, meshBuffer.bufferIds[1]);
        }

        // Arrays are disabled after all meshes so the enabled set does not carry into the next
        // draw call.
        GLES20.glDisableVertexAttribArray(positionLocation);
        if (normalLocation != -1)
            GLES20.glDisableVertexAttribArray(normalLocation);
        if (texCoordLocation != -1)
            GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    public void addSamplerUniforms(int countSamplers) throws Exception
    {
        for (int i = 0; i < countSamplers; i++)
        {
            // Names run u_Sampler0, u_Sampler1 and so on; asking for more samplers than the shader
            // uses throws.
            int location = GLES20.glGetUniformLocation(programHandle, "u_Sampler" + i);
            if (location == -1)
                throw new Exception("There is no u_Sampler" + i +" uniform in shader");
            samplerLocations.add(location);
        }
    }

    /**
     * Unrequested attributes stay at -1, which drops them from the stride and attribute setup in
     * draw.
     */
    public void bindAttributes(boolean isNeedNormals, boolean isNeedTextureCoords) throws Exception
    {
        if (isNeedNormals) {
            normalLocation = GLES20.glGetAttribLocation(programHandle, "a_Normal");
            if (normalLocation == -1)
                throw new Exception("There is no a_Normal attribute in shader");
        }

        if (isNeedTextureCoords) {
            texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoord");
            if (texCoordLocation == -1)
                throw new Exception("There is no a_TexCoord attribute in shader");
        }
    }
}
