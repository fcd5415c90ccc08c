package ralneRia.gl

/**
 * A holder of GL objects (programs, textures, buffers) that frees them in dispose(), on the GL
 * thread.
 */
interface Disposable {
    fun dispose()
}
