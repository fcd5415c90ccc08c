/*
 * Declares the hooks a scene may implement, each with an empty default body so implementors
 * override only what they need; DEFAULT is a no-op instance, and showLargeMusicCard returns true
 * unless overridden.
 */
package com.oplus.aodimpl.scene

import android.content.Context
import android.view.View
import com.oplus.aodimpl.AodRootLayout

/**
 * 给场景提供的接口
 */
interface ISceneInterface {

    companion object {

        val DEFAULT: ISceneInterface = object : ISceneInterface {}
    }

    fun initSceneInterface(rootLayout: AodRootLayout, mSceneViews: List<View>, mContext: Context) {}
    fun showOrHideView(show: Boolean, intArray: Int) {}
    fun initStyleType(isMilletVersion: Boolean, folder: String) {}
    fun initSceneLayout() {}

    fun showLargeMusicCard(isDefaultTemplate: Boolean): Boolean {
        return true
    }

    fun destroy() {}
}
