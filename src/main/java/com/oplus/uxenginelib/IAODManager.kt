/*
 * Contract for an always-on-display manager: a host obtains the AOD view through getAODView,
 * registers update callbacks, and pushes events through handleMessageFromAodViewManager using the
 * ACTION_* codes, with optional Bundle extras under the KEY_* strings. The remaining members
 * expose the smartspace container, advance the burn-in step, refresh the ramless area and tear
 * down the root view.
 */
package com.oplus.uxenginelib

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

interface IAODManager {
    companion object{
        /**
         * The action codes run from 1000 to 1008 and are matched as plain ints, so each value must
         * stay distinct.
         */
        const val ACTION_UPDATE_WIDGET = 1000
        const val ACTION_MEDIA_PLAYING = 1001
        const val ACTION_POST_POINT_ANIM = 1002
        const val ACTION_AOD_UPDATE_TIME = 1003
        const val ACTION_DATE_CHANGED = 1004
        const val ACTION_REPLAY_GIF = 1005
        const val ACTION_START_PLAY_CONTENT = 1006
        const val ACTION_LOW_BRIGHTNESS_ENVIRONMENT = 1007
        const val ACTION_UPDATE_POSITION = 1008

        const val KEY_INTENT_PLAYING = "KEY_INTENT_PLAYING"
        /**
         * Some key strings differ from their constant names, so read Bundle extras by these
         * constants rather than by spelling.
         */
        const val KEY_IS_LOW_BRIGHTNESS_STATE = "BRIGHTNESS_STATE"
        const val KEY_POSITION_MARGIN_TOP = "POSITION_MARGIN_TOP"
        const val KEY_HAND_PAINT_ANIM_DURATION = "KEY_HAND_PAINT_ANIM_DURATION"
        const val KEY_NEED_ANIMATE = "NEED_ANIMATE"
        const val KEY_IS_IN_SHOW = "IS_IN_SHOW"
    }

    /**
     * sAodState defaults to null, and the result is nullable.
     */
    fun getAODView(
     context: Context,
     sAodState: String? = null,
     invokeCallback: IAodInvokeCallback
    ): View?

    fun addAodUpdateCallback(callback: IAodUpdateCallback)

    /**
     * bundle defaults to null for actions that carry no extras.
     */
    fun handleMessageFromAodViewManager(action: Int, bundle: Bundle? = null)

    fun getSmartspaceContainer(): ViewGroup?

    fun nextBurninStep(needZoom: Boolean): Int

    // **************** Ramless Related Start **************** //
    fun updateRamlessArea()
    // **************** Ramless Related End **************** //

    fun destoryRootView()
}
