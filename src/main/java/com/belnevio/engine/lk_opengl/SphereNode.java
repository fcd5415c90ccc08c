/*
 * Builds a large textured sphere mesh and draws it through the shared textured program.
 * initialize, which needs a current GL context, fills one interleaved vertex buffer with triangles
 * and sets an identity model matrix unless one was already given. setTexture and setModelMatrix
 * may be called from another thread, and the texture swap itself waits until the next load on the
 * render thread. prepare hands the shared projection matrix and the model matrix to draw as its
 * two uniforms.
 */
package com.belnevio.engine.lk_opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import ralneRia.clock.ThemeEngine;
import ralneRia.gl3.GlUtils;

public class SphereNode extends Renderable
{
    /**
     * Marked volatile, so writes from a setter on one thread are seen by load and prepare on the
     * render thread.
     */
    private volatile String textureName;
    private volatile boolean textureDirty;
    private volatile FloatBuffer modelMatrix;
    /**
     * From any viewpoint inside the sphere, every surface point is at most 10000 away, which
     * matches SceneRenderer's far plane.
     */
    private float radius = 5000.0f;
    /**
     * Number of latitude bands; longitude uses 2 * slices segments of the same angle step, so 90
     * gives 2-degree quads over a 90 by 180 grid, 16200 quads.
     */
    private int slices = 90;
    private ThemeEngine textureSource;

    public SphereNode(ThemeEngine context)
    {
        this.textureSource = context;
    }

    @Override
    public void initialize() throws Exception
    {
        // SceneRenderer passes stride to draw as the primitive mode.
        stride = GLES20.GL_TRIANGLES;
        shader = ShaderProgram2.getTexturedProgram();

        // generate vertices and fill vbo
        ArrayList<Float> vertices = new ArrayList<>();
        int i, j;
        // Both steps are pi / slices: latitude spans pi in slices steps and longitude spans 2 pi
        // in 2 * slices steps.
        double sliceStep = Math.PI / (double)slices;
        double segmentStep = Math.PI / (double)slices;
        double sliceAngle1, sliceAngle2;
        double segmentAngle1, segmentAngle2;
        double sin1, cos1, sin2, cos2;

        for (i = 0; i < slices; ++i)
        {
            sliceAngle1 = i * sliceStep;
            sliceAngle2 = (i + 1) * sliceStep;

            sin1 = Math.sin(sliceAngle1);
            cos1 = Math.cos(sliceAngle1);
            sin2 = Math.sin(sliceAngle2);
            cos2 = Math.cos(sliceAngle2);

            for (j = 0; j < 2 * slices; ++j)
            {
                segmentAngle1 = j * segmentStep;
                segmentAngle2 = (j + 1) * segmentStep;

                // get vertices
                float x1 = (float)(radius * sin1 * Math.cos(segmentAngle1));
                // y comes from the cosine of latitude, so angle 0 is the top point at y = radius.
                float y1 = (float)(radius * cos1);
                float z11 = (float)(radius * sin1  * Math.sin(segmentAngle1));
                float x2 = (float)(radius * sin1 *  Math.cos(segmentAngle2));
                float y2 = (float)(radius * cos1);
                float z21 = (float)(radius * sin1  * Math.sin(segmentAngle2));
                float x3 = (float)(radius * sin2 *  Math.cos(segmentAngle2));
                float y3 = (float)(radius * cos2);
                float z31 = (float)(radius * sin2  * Math.sin(segmentAngle2));
                float x4 = (float)(radius * sin2 * Math.cos(segmentAngle1));
                float y4 = (float)(radius * cos2);
                float z41 = (float)(radius * sin2  * Math.sin(segmentAngle1));

                // get texture coords
                float s1 = (float)(segmentAngle1 / Math.PI / 2);
                float s2 = (float)(segmentAngle2 / Math.PI / 2);
                float t1 = (float)(sliceAngle1 / Math.PI);
                float t2 = (float)(sliceAngle2 / Math.PI);

                // two triangles per quad: (p2, p1, p4) and (p2, p4, p3)

                vertices.add(x2);
                vertices.add(y2);
                vertices.add(z21);

                vertices.add(s2);
                vertices.add(t1);

                vertices.add(x1);
                vertices.add(y1);
                vertices.add(z11);

                vertices.add(s1);
                vertices.add(t1);

                vertices.add(x4);
                vertices.add(y4);
                vertices.add(z41);

                vertices.add(s1);
                vertices.add(t2);

                vertices.add(x2);
                vertices.add(y2);
                vertices.add(z21);

                vertices.add(s2);
                vertices.add(t1);

                vertices.add(x4);
                vertices.add(y4);
                vertices.add(z41);

                vertices.add(s1);
                vertices.add(t2);

                vertices.add(x3);
                vertices.add(y3);
                vertices.add(z31);

                vertices.add(s2);
                vertices.add(t2);
            }
        }

        MeshBuffer meshBuffer = new MeshBuffer(1);
        float[] v = new float[vertices.size()];

        for (i = 0; i < v.length; i++)
            v[i] = vertices.get(i);
        // The returned buffer id goes into slot 0, which draw binds as the array buffer.
        meshBuffer.bufferIds[0] = GlUtils.createVertexBuffer(v);
        // Vertex count for glDrawArrays at five floats per vertex: 16200 quads times 6 vertices
        // gives 97200.
        meshBuffer.bufferIds[1] = vertices.size() / 5;
        buffers.add(meshBuffer);

        // Keeps a matrix set by setModelMatrix before initialize.
        if (modelMatrix == null) {
            float[] bfr = new float[16];
            Matrix.setIdentityM(bfr, 0);
            modelMatrix = FloatBuffer.wrap(bfr);
        }
    }

    @Override
    public void load()
    {
        // Runs every frame, but only rebuilds the texture after setTexture.
        if (!textureDirty)
            return;
        // The flag is cleared before loading, so a setTexture arriving during the load marks it
        // dirty again and is picked up on the next frame.
        textureDirty = false;

        // The previous texture object is deleted before its slot is overwritten.
        if (buffers.size() > 0)
            GLES20.glDeleteTextures(1, buffers.get(0).textureIds, 0);

        this.buffers.get(0).textureIds[0] = GlUtils.loadTexture(textureName, textureSource);
    }

    @Override
    public void prepare()
    {
        // Rebuilt each frame because draw reads entries by index: entry 0 becomes u_Projection and
        // entry 1 u_Camera, and rereading projectionBuffer picks up a resized surface.
        this.drawParams.clear();
        drawParams.add(SceneRenderer.projectionBuffer);
        drawParams.add(modelMatrix);
    }

    public void setModelMatrix(FloatBuffer modelMatrix)
    {
        this.modelMatrix = modelMatrix;
    }

    public void setTexture(String textureName)
    {
        this.textureName = textureName;
        this.textureDirty = true;
    }
}
