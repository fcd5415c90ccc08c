/*
 * Drives each frame for a list of Renderable objects: onSurfaceCreated sets the clear colour and
 * initializes the objects already in the list, onSurfaceChanged rebuilds the static projection
 * matrix that objects read, and onDrawFrame runs load, prepare and the shader draw on each object
 * in turn.
 */
package com.belnevio.engine.lk_opengl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer
{
    public static FloatBuffer projectionBuffer;
    public static float aspectRatio;

    private ArrayList<Renderable> objects = new ArrayList<>();

    public void addObject(Renderable renderable)
    {
        objects.add(renderable);
    }

    @Override
    public void onDrawFrame(GL10 unused)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        for (Renderable node: objects)
        {
            // Order matters: load may swap textures first, then prepare fills drawParams, which
            // draw reads by position.
            node.load();
            node.prepare();
            node.shader.draw(node.stride, node.buffers, node.drawParams);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        try {
            // A zero height is treated as 1 so the division cannot fail; 1080 by 1920 gives
            // 0.5625.
            aspectRatio = (float)width / (float)(height == 0 ? 1 : height);
            GLES20.glViewport(0, 0, width, height);

            float[] bfr = new float[16];
            Matrix.setIdentityM(bfr, 0);

            // Vertical field of view of 100 degrees, near plane at 1 and far plane at 10000.
            Matrix.perspectiveM(bfr, 0, 100.0f, aspectRatio, 1, 10000);

            projectionBuffer = FloatBuffer.wrap(bfr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        try {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

            for (Renderable node: objects)
                node.initialize();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
