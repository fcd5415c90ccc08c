/*
 * Deferred callback that, unless only the start is being reset, sets the info scene's top margin
 * to the shared margin plus the capsule margin. The shared margin is read when the callback runs,
 * for example 40 + 12 = 52.
 */
package com.oplus.aodimpl.scene.manager.base

import android.view.ViewGroup.MarginLayoutParams
import kotlin.jvm.internal.Ref.IntRef

internal class SceneLayoutParamsUpdater3(
    private val isOnlyResetStart: Boolean,
    private val infoLp: MarginLayoutParams,
    private val marginTop: IntRef,
    private val sceneCapsuleMargin: Int,
    private val sceneManager: BaseSceneManager
) : Function0<Unit> {
    override fun invoke() {
        updateTopMargin()
    }

    private fun updateTopMargin() {
        if (!isOnlyResetStart) {
            infoLp.topMargin = marginTop.element + sceneCapsuleMargin

            sceneManager.infoSceneView?.layoutParams = infoLp
        }
    }
}
