package ralneRia.math;

/**
 * A vertex offset in model space (x, y, z), added to every corner of a QuadMesh.
 */
public final class RenderContext {
    private final float mX;
    private final float mY;
    private final float mZ;

    public RenderContext(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public float x() {
        return mX;
    }

    public float y() {
        return mY;
    }

    public float z() {
        return mZ;
    }
}
