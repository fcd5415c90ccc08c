/*
 * Extends the normal info scene so the clock moves between centre and left as the scene hides and
 * shows. A private InsightMusicSceneManager is used only for these time-placement calls on
 * aodRootLayout. hideScene waits for the alpha animation to end before it chooses a position.
 * showScene moves the time left at once.
 */
package com.oplus.aodimpl.scene.manager.info

import android.animation.Animator
import android.view.View
import com.oplus.aodimpl.AodRootLayout
import com.oplus.aodimpl.scene.manager.music.InsightMusicSceneManager
import com.oplus.egview.util.LogUtil

/**
 * AOD insight info scene manager.
 *
 * @param isForPreview is for preview or not.
 */
class InsightInfoSceneManager(isForPreview: Boolean) :
    NormalInfoSceneManager(isForPreview) {
    private val insightMusicSceneManager: InsightMusicSceneManager = InsightMusicSceneManager(isForPreview)

    companion object {
        private const val TAG = "AodSceneManager--InsightInfoSceneManager"
    }

    override fun hideScene() {
        super.hideScene()
        // Once hidden, place the time by whether the music and info scene views are still visible
        sceneViewAlphaAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                LogUtil.normal(
                    "Engine",
                    TAG, "hideScene, getMusicSceneView=" +
                            "${musicSceneView?.let { musicSceneView?.visibility == View.VISIBLE }}" +
                            ", getInfoSceneView=" +
                            "${infoSceneView?.let { infoSceneView?.visibility == View.VISIBLE }}"
                )
                // Centre only when both views exist and neither is VISIBLE, e.g. music GONE and
                // info INVISIBLE. A null view gives null, and null == true is false, so the time
                // goes left.
                if (musicSceneView?.let {
                        musicSceneView?.visibility != View.VISIBLE
                    } == true &&
                    infoSceneView?.let {
                        infoSceneView?.visibility != View.VISIBLE
                    } == true) {
                    aodRootLayout?.let {
                        insightMusicSceneManager.showCenterTimeInSmallScene(
                            it
                        )
                    }
                } else {
                    aodRootLayout?.let {
                        insightMusicSceneManager.showLeftTimeInSmallScene(it)
                    }
                }
                // Removes every listener on the animator, so this one fires once per hide and
                // listeners don't pile up.
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    override fun showScene() {
        super.showScene()
        LogUtil.normal("Engine", TAG, "showScene")
        // Does not wait for an animation; nothing happens if aodRootLayout is null.
        aodRootLayout?.let {
            insightMusicSceneManager.showLeftTimeInSmallScene(it)
        }
    }
}
