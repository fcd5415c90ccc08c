/*
 * Factory contract for scene managers; both results are nullable, so a factory can return null for
 * the kind it doesn't build.
 */
package com.oplus.aodimpl.scene.interface_

import com.oplus.aodimpl.scene.manager.info.BaseInfoSceneManager
import com.oplus.aodimpl.scene.manager.music.BaseMusicSceneManager

interface ISceneGenerateInterface {
        fun createMusicSceneManager(visibility: Boolean, type: Int): BaseMusicSceneManager?
        fun createInfoSceneManager(visibility: Boolean, type: Int): BaseInfoSceneManager?
}
