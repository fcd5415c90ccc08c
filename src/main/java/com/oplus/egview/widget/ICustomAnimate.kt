/*
 * Declares which animation type ids a view supports and supplies an Animator for each type.
 */
package com.oplus.egview.widget

import android.animation.Animator
import android.os.Bundle

interface ICustomAnimate {

    /**
     * 获取支持的动画类型
     */
    fun getSupportAnimateTypes() : Set<Int>

    /**
     * 获取动画
     */
    fun getAnimator(type: Int,params: Bundle?) : Animator?
}
