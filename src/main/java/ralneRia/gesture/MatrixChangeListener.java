package ralneRia.gesture;

/**
 * Hears the matrix of a zoomed and moved gesture image, saved under its key as text.
 */
public interface MatrixChangeListener {
    void onMatrixChanged(String key, String matrix);
}
