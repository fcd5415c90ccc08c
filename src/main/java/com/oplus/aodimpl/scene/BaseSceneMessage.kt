package com.oplus.aodimpl.scene

import android.content.Intent
import android.graphics.Bitmap

/**
 * 系统填充的场景message样式
 */
data class BaseSceneMessage constructor(
    val mType: Int,
    val mPackageName
    : String,
    val mUserId
    : Int,
    val mTitle: String,
    val mMessage
    : String,
    val mStatus
    : Int,
    var mIcon: Bitmap? = null,
    val mKey
    : String = (mPackageName + mUserId + mType),
    var mUpdateTime
    : Long = System.currentTimeMillis(),
    var mIntent
    : Intent? = null
)
