package com.oplus.egview.util

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * 设置EgView控件大小和位置的帮助类
 */
object EgViewHelper {

    /**
     * 获取自定义的layoutParams参数
     *
     * @param context 上下文信息
     * @param num     需要设置的数值
     * @return -2：CONSTRAINT_WRAP_CONTENT, -1：CONSTRAINT_SPREAD, 其他：像素值
     */
    private fun getCustomLayoutParams(context: Context, num: Int): Int {
        // -2 and -1 map to WRAP_CONTENT and MATCH_PARENT. Any other value is treated as dp and
        // converted to whole pixels.
        return when(num) {
            -2 -> ViewGroup.LayoutParams.WRAP_CONTENT
            -1 -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> EgCommonHelper.dpToPixels(context, num.toFloat()).toInt()
        }
    }

    /**
     * 根据想要设置的占中心点位置的百分比差值来设置View的边距
     *
     * @param view      需设置的View
     * @param gravity   需设置的位置枚举类
     * @param dpValue   需设置的尺寸数值
     * @param ratioNum  占中心点位置的百分比差值
     */
    fun setMargin(view: View, gravity: Int, dpValue: Int, ratioNum: Float) {
        // The margin is the pixel size scaled by ratioNum and truncated by toInt(). If dpToPixels
        // gives 30f and ratioNum is 0.5, the margin is 15.
        val pixelValue = EgCommonHelper.dpToPixels(view.context, dpValue.toFloat()) * ratioNum
        val layoutParams = view.layoutParams ?: ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Params that are not MarginLayoutParams cast to null. Then no margin is set, and the
        // original params are what gets assigned at the end.
        val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
        // 1: left, 2: top, 3: right, 4: bottom, 5: start, 6: end
        when (gravity) {
            1 -> {
                marginLayoutParams?.leftMargin = pixelValue.toInt()
            }

            2 -> {
                marginLayoutParams?.topMargin = pixelValue.toInt()
            }

            3 -> {
                marginLayoutParams?.rightMargin = pixelValue.toInt()
            }

            4 -> {
                marginLayoutParams?.bottomMargin = pixelValue.toInt()
            }

            5 -> {
                marginLayoutParams?.marginStart = (pixelValue.toInt())
            }

            6 -> {
                marginLayoutParams?.marginEnd = (pixelValue.toInt())
            }

            else -> {}
        }

        // Reassigning the params makes the view request a new layout so the changed margin takes
        // effect.
        view.layoutParams = marginLayoutParams ?: layoutParams
    }

    /**
     * 根据相系数据设置View的大小
     *
     * @param view          需设置的View
     * @param widthPixels   需设置的View宽度
     * @param heightPixels  需设置的View高度
     */
    fun setSize(view: View, widthPixels: Int, heightPixels: Int) {
        var marginLayoutParams: ViewGroup.MarginLayoutParams? = null
        if (view.layoutParams == null) {
            val width = getCustomLayoutParams(view.context, widthPixels)
            val height = getCustomLayoutParams(view.context, heightPixels)
            marginLayoutParams = ViewGroup.MarginLayoutParams(width, height)
            view.layoutParams = marginLayoutParams
        } else {
            // This is a hard cast. Existing params that are not MarginLayoutParams throw
            // ClassCastException here, unlike the safe cast in setMargin.
            marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.width = getCustomLayoutParams(view.context, widthPixels)
            marginLayoutParams.height = getCustomLayoutParams(view.context, heightPixels)
        }
        view.layoutParams = marginLayoutParams
    }
}
