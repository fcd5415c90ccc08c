/*
 * Holds one message shown in a scene: icon, title, body, key, creation time and the intents or
 * package that open the source app; as a data class, equality and copy cover every constructor
 * field.
 */
package com.oplus.aodimpl.scene.bean

import android.content.Intent
import android.graphics.Bitmap

/**
 * Only mTitle, mMessage and mKey must be passed; mTime, mIntentId and mCardId default to -1.
 */
data class SceneUIData constructor (

    //消息展示的icon
    var mIcon: Bitmap? = null,

    /**
     * 表达的是多说的标题，通知标题，信息的发送人，列车信息中的 【间两车次】，卡片信息中的【路线信息】,机票信息中的:【航班信息】
     */
    var mTitle: String,

    /**
     * 消息体，通知信息，信息内容，列车信息中的 【间两时间后】，卡片信息中的【时间】,机票信息中的:【起降时间】
     */
    var mMessage: String,

    /**
     * 关键字
     */
    var mKey: String,

    //消息创建的时间
    var mTime: Long = -1,

    //打开原生应用的intent
    var mIntent: Intent? = null,

    //打开原生应用的packageName
    var mPackage: String? = null,

    /**
     * 多条信息的intentList
     */
    var mIntentList: List<Intent>? = null,

    /**
     * pushsdk的消息id
     */
    var mIntentId: Long? = -1,

    var mPolicy: String? = null,

    //卡片id
    var mCardId: Int? = -1

)
