/*
 * Contract for music scenes. Building the scene view, showing, hiding and moving the scene to its
 * default location are required; the other members default to no-ops.
 */
package com.oplus.aodimpl.scene.interface_

import android.content.Context
import com.oplus.aodimpl.engine.AodEngineDelegate
import com.oplus.egview.parse.ViewBean
import java.io.IOException

interface IMusicSceneControlInterface {
    /**
     * Returns null unless overridden.
     */
    @Throws(IOException::class)
    fun createDefaultMusicViewBean(
        context: Context,
        isArm: Boolean,
        delegate: AodEngineDelegate
    ): ViewBean? = null

    @Throws(IOException::class)
    fun createSceneViewBean(context: Context, width: Int, height: Int, isAod: Boolean): ViewBean?

    fun showScene()
    fun hideScene()
    fun expandScene() {}
    fun shrinkScene() {}
    fun moveSceneToDefaultLocation()
}
