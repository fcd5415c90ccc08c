/*
 * Lifecycle contract for a scene: build its layout, parse its view tree, tear it down.
 */
package com.oplus.aodimpl.scene.interface_

import android.content.Context
import android.view.View

interface IBaseSceneControlInterface {
    /**
     * 创建场景布局
     */
    fun initSceneLayout(onlyResetStart: Boolean = false, context: Context)
    fun parseViewTree(view: View, context: Context)
    fun onAodDestroy()
}
