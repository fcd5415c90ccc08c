/*
 * Keeps yaw and pitch angles and turns them into either an eye position on a sphere of the given
 * radius around the origin, or a unit direction used as the look-at center. orbit moves the eye
 * and orbitCenter moves the target, and both add to the same accumulated angles.
 * getViewMatrixBuffer builds a look-at matrix from the current eye and center, with +Y as up.
 */
package ralneRia.gl3;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

public class OrbitCamera {
    public float centerX;
    public float centerY;
    public float centerZ;
    public float eyeX;
    public float eyeY;
    public float eyeZ;
    public double pitch;
    public float radius;
    public double yaw;

    public final float[] viewMatrix = new float[16];

    public void orbit(double yawDelta, double pitchDelta) {
        this.yaw += yawDelta;
        this.pitch += pitchDelta;

        // Clamp pitch to [-pi/2, pi/2]
        if (this.pitch > 1.5707963267948966d) {
            this.pitch = 1.5707963267948966d;
        }
        if (this.pitch < -1.5707963267948966d) {
            this.pitch = -1.5707963267948966d;
        }

        // Spherical to Cartesian; for example, radius 10, yaw 0 and pitch 0 give an eye at (10, 0,
        // 0).
        double radiusX = this.radius * Math.cos(this.yaw);
        this.eyeX = (float) (Math.cos(this.pitch) * radiusX);
        this.eyeZ = (float) (Math.cos(this.pitch) * (this.radius * Math.sin(this.yaw)));
        this.eyeY = (float) (this.radius * Math.sin(this.pitch));
    }

    public void orbitCenter(double yawDelta, double pitchDelta) {
        this.yaw += yawDelta;
        this.pitch += pitchDelta;

        if (this.pitch > 1.5707963267948966d) {
            this.pitch = 1.5707963267948966d;
        }
        if (this.pitch < -1.5707963267948966d) {
            this.pitch = -1.5707963267948966d;
        }

        // The center lies on the unit sphere around the origin, not around the eye, and the radius
        // is ignored.
        this.centerX = (float) (Math.cos(this.yaw) * Math.cos(this.pitch));
        this.centerZ = (float) (Math.sin(this.yaw) * Math.cos(this.pitch));
        this.centerY = (float) Math.sin(this.pitch);
    }

    public FloatBuffer getViewMatrixBuffer() {
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setLookAtM(this.viewMatrix, 0, this.eyeX, this.eyeY, this.eyeZ, this.centerX, this.centerY, this.centerZ, 0.0f, 1.0f, 0.0f);
        // The buffer wraps the field's array, so later calls overwrite what earlier callers hold.
        return FloatBuffer.wrap(this.viewMatrix);
    }
}
