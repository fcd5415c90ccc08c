/*
 * Maps a music scene type code to a new manager on every call and exposes one shared factory built
 * with double-checked locking. Code 0 gives the normal manager, 1 the insight one and 2 the
 * edge-light one. Any other code, for example 5, falls through to a plain BaseMusicSceneManager
 * rather than null.
 */
package com.oplus.aodimpl.scene.factory

import com.oplus.aodimpl.scene.interface_.ISceneGenerateInterface
import com.oplus.aodimpl.scene.manager.info.BaseInfoSceneManager
import com.oplus.aodimpl.scene.manager.music.BaseMusicSceneManager
import com.oplus.aodimpl.scene.manager.music.EdgeLightMusicSceneManager
import com.oplus.aodimpl.scene.manager.music.InsightMusicSceneManager
import com.oplus.aodimpl.scene.manager.music.NormalMusicSceneManager
import com.oplus.egview.util.LogUtil

class MusicSceneFactory : ISceneGenerateInterface {


    /**
     * The interface declares a nullable result, but this override narrows it to non-null because
     * every code maps to some manager.
     */
    override fun createMusicSceneManager(visibility: Boolean, sceneType: Int): BaseMusicSceneManager {
        LogUtil.normal("Engine", TAG, "createMusicSceneManager type is $sceneType")
        return when (sceneType) {
            0 -> NormalMusicSceneManager(visibility)
            1 -> InsightMusicSceneManager(visibility)
            2 -> EdgeLightMusicSceneManager(visibility)
            else -> {
                BaseMusicSceneManager(visibility)
            }
        }
    }

    /**
     * Info managers come from InfoSceneFactory, so this one always returns null.
     */
    override fun createInfoSceneManager(visibility: Boolean, type: Int): BaseInfoSceneManager? = null

    companion object {
        private const val TAG = "MusicSceneFactory"

        @Volatile
        private var instance: MusicSceneFactory? = null
        fun getInstance(): MusicSceneFactory {
            if (instance == null) {
                synchronized(
                    MusicSceneFactory::class
                ) {
                    if (instance == null) {
                        instance = MusicSceneFactory()
                    }
                }
            }
            return instance!!
        }
    }
}
