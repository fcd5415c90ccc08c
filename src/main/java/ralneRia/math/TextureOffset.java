package ralneRia.math;

/**
 * A texture-coordinate offset (u, v) handed to a QuadMesh with its vertex offset.
 */
public final class TextureOffset {
    private final float mU;
    private final float mV;

    public TextureOffset(float u, float v) {
        mU = u;
        mV = v;
    }

    public float u() {
        return mU;
    }

    public float v() {
        return mV;
    }
}
