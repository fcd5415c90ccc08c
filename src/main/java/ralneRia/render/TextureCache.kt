/*
 * Memoizes textures by key. createTexture runs once per new key, and null results are cached too,
 * so a failed key is never retried.
 */
package ralneRia.render

import ralneRia.gl.Disposable

class TextureCache(private val createTexture: (String) -> Texture2?) : Disposable {
    private val textures = mutableMapOf<String, Texture2?>().apply {
        // The empty key maps to null up front, so it never reaches createTexture.
        put("", null)
    }

    fun getTexture(key: String): Texture2? {
        return if (textures.containsKey(key)) {
            textures[key]
        } else {
            createTexture(key).also {
                textures[key] = it
            }
        }
    }

    override fun dispose() {
        textures.forEach {
            it.value?.delete()
        }
    }
}
