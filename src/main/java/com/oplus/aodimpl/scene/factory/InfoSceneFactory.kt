/*
 * Produces info scene managers from a type code and hands out one shared factory built with
 * double-checked locking. Type 1 yields a new insight manager on every call; any other type is
 * handed to the normal manager's own getInstance.
 */
package com.oplus.aodimpl.scene.factory

import com.oplus.aodimpl.scene.interface_.ISceneGenerateInterface
import com.oplus.aodimpl.scene.manager.info.BaseInfoSceneManager
import com.oplus.aodimpl.scene.manager.info.InsightInfoSceneManager
import com.oplus.aodimpl.scene.manager.info.NormalInfoSceneManager
import com.oplus.aodimpl.scene.manager.music.BaseMusicSceneManager

class InfoSceneFactory(): ISceneGenerateInterface {

    /**
     * This factory builds no music managers, so callers always get null here.
     */
    override fun createMusicSceneManager(visibility: Boolean, type: Int): BaseMusicSceneManager? = null

    override fun createInfoSceneManager(visibility: Boolean, type: Int): BaseInfoSceneManager? =
        if (type == 1)
            InsightInfoSceneManager(visibility)
        else
            NormalInfoSceneManager.getInstance(visibility)

    companion object {
        @Volatile
        private var instance: InfoSceneFactory? = null
        fun getInstance(): InfoSceneFactory {
            if (instance == null) {
                synchronized(
                    InfoSceneFactory::class
                ) {
                    // The second null check inside the lock keeps two threads that both passed the
                    // first check from creating two factories.
                    if (instance == null ) {
                        instance = InfoSceneFactory()
                    }
                }
            }
            return instance!!
        }
    }
}
