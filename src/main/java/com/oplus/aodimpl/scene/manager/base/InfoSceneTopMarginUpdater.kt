package com.oplus.aodimpl.scene.manager.base

import android.view.ViewGroup.MarginLayoutParams
import kotlin.jvm.internal.Ref.IntRef

internal class InfoSceneTopMarginUpdater(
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
        // When only the start edge is reset, the top margin and the view's params stay unchanged.
        if (!isOnlyResetStart) {
            // marginTop is read at invoke time, so later changes count; for example, 40 + 8 gives
            // 48.
            infoLp.topMargin = marginTop.element + sceneCapsuleMargin

            sceneManager.infoSceneView?.layoutParams = infoLp
        }
    }
}
