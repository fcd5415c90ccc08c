/*
 * Finds which on-device folder holds custom AOD style data, then reads its version.xml into a
 * version code, a default id and a default folder, along with a separate region version. The
 * candidate folders are probed once and lazily. The File objects built from them are passed to
 * parseVersion during construction, and the public values are fixed from that result. One eagerly
 * created instance is shared through getInstance. getCustomFolder works separately: it reads a
 * secure setting holding JSON and returns its uuid when the type is 2.
 */
package com.oplus.aodimpl.utils

import android.content.Context
import android.text.TextUtils
import com.oplus.egview.util.LogUtil
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import ralneRia.animation.FileChecker

/**
 * 获取自定义aod相关数据的工具类
 */
class AodCustomDataManager {

    /**
     * The company folder wins over the product folder, and each is picked only if its version.xml
     * exists (e.g. /my_company/media/aod/style/). When neither exists the value is an empty
     * string, which makes the File properties below null.
     */
    private val mCurrentPath: String by lazy {
        if (FileChecker.exists(COMPANY_CUSTOM_FILE_PATH + CUSTOM_VERSION_FILE_NAME)) {
            COMPANY_CUSTOM_FILE_PATH
        } else if(FileChecker.exists(PRODUCT_CUSTOM_FILE_PATH + CUSTOM_VERSION_FILE_NAME)){
            PRODUCT_CUSTOM_FILE_PATH
        } else {
            ""
        }
    }

    /**
     * The region folder is resolved independently of the company/product choice and is empty when
     * its version.xml is absent.
     */
    private val mCurrentRegionPath: String by lazy {
        if (FileChecker.exists(REGION_CUSTOM_FILE_PATH + CUSTOM_VERSION_FILE_NAME)) {
            REGION_CUSTOM_FILE_PATH
        } else {
            ""
        }
    }

    private val VERSION_FILE: File? by lazy {
        if (TextUtils.isEmpty(mCurrentPath)) null else File(mCurrentPath + CUSTOM_VERSION_FILE_NAME)
    }

    private val regionVersionFile: File? by lazy {
        if (TextUtils.isEmpty(mCurrentRegionPath)) null else File(mCurrentRegionPath + CUSTOM_VERSION_FILE_NAME)
    }

    private val CUSTOM_LIST_FILE: File? by lazy {
        if (TextUtils.isEmpty(mCurrentPath)) null else File(
            mCurrentPath + CUSTOM_LIST_FILE_NAME
        )
    }

    private val regionCustomListFile: File? by lazy {
        if (TextUtils.isEmpty(mCurrentRegionPath)) null else File(
            mCurrentRegionPath + CUSTOM_LIST_FILE_NAME
        )
    }

    /**
     * This must stay below the lazy delegates, because property initializers run in declaration
     * order and parseVersion would otherwise read delegates that are not yet created. versionCode,
     * defaultId and defaultFolder are copied from it once, falling back to -1 or an empty string
     * when it is null.
     */
    private val version: Version? = parseVersion(VERSION_FILE)

    /**
     * parseVersion's gate checks both version files, so this parse proceeds even when only the
     * company/product file exists; the file argument decides what is actually read.
     */
    private val regionCustomVersion: Version? = parseVersion(regionVersionFile)

    init {
        LogUtil.normal("Engine", TAG, "init:$version, path:$mCurrentPath")
    }

    /**
     * 获取内部version.xml中记录的版本号
     */
    val versionCode: Int = version?.version ?: -1

    /**
     * 获取定制化region区域的版本号
     */
    val regionCustomVersionCode: Int = regionCustomVersion?.version ?: -1

    /**
     * 获取内部version.xml中记录的defaultId
     */
    val defaultId: Int = version?.defaultId ?: -1

    /**
     * 获取内部version.xml中编辑的defaultFolder
     */
    val defaultFolder: String = version?.let { mCurrentPath + it.defaultFolder } ?: ""

    /**
     * 修正defaultFolder的内容,只保留最后一级文件夹名
     */
    private fun adapterDefaultFolder(folder: String): String {
        // Keeps only the last path segment: "styles/clock01" gives "clock01" and a trailing
        // separator gives "". An empty string, or a name without a separator, is returned
        // unchanged.
        return if (!TextUtils.isEmpty(folder) && folder.contains(File.separator)) {
            folder.substring(folder.lastIndexOf(File.separator) + 1)
        } else {
            folder
        }
    }

    /**
     * 解析version.xml文件里面记录的数据
     */
    private fun parseVersion(file: File?): Version? {
        LogUtil.normal(
            "Engine",
            TAG,
            "parseVersion:"
        )
        // Stays null when neither version.xml exists, or when opening the file or setting up the
        // parser fails before the Version is created.
        var version: Version? = null
        if (checkIsCustomVersion() || checkIsCustomRegionVersion()) {
            var inputStream: InputStream? = null
            try {
                inputStream = FileInputStream(file)
                val factory = XmlPullParserFactory.newInstance()
                val xmlPullParser = factory.newPullParser()
                xmlPullParser.setInput(inputStream, "UTF-8")
                var eventType = xmlPullParser.eventType
                // Because the Version is created before any tag is read, a missing tag leaves its
                // field at the default (-1 or empty), and an exception mid-parse returns a partly
                // filled Version.
                version = Version()
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        // Tags are matched by name at any nesting depth, so a repeated tag
                        // overwrites the earlier value.
                        XmlPullParser.START_TAG -> {
                            if (xmlPullParser.name == KEY_VERSION) {
                                // -1 is passed as the fallback for the version text.
                                version.version = HomeXmlParseImpl.getInstance()
                                    .parseInt(xmlPullParser.nextText().trim(), -1)
                            } else if (xmlPullParser.name == KEY_DEFAULT_ID) {
                                version.defaultId = HomeXmlParseImpl.getInstance()
                                    .decodeHex(xmlPullParser.nextText().trim())
                            } else if(xmlPullParser.name == KEY_DEFAULT_FOLDER) {
                                // Unlike the two numeric tags, this text is not trimmed of
                                // whitespace before adapterDefaultFolder keeps its last segment.
                                var folder = xmlPullParser.nextText()
                                version.defaultFolder = adapterDefaultFolder(folder)
                            }
                        }
                    }
                    eventType = xmlPullParser.next()
                }
            } catch (e: Exception) {
                LogUtil.normal(
                    "Engine",
                    TAG,
                    "getVersionCode exception, message:" + e.message
                )
            } finally {
                LogUtil.normal(
                    "Engine", TAG,
                    "parseVersion:" + version?.defaultFolder
                )
                // Close errors are caught and logged separately, so the version already read is
                // still returned.
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    LogUtil.normal(
                        "Engine",
                        TAG,
                        "getVersionCode close exception, message:" + e.message
                    )
                }
            }
        }
        return version
    }

    data class Version(
        /**
         * 该处version为version.xml文件中记录的version版本号
         */
        var version: Int = -1,
        /**
         * 该处defaultId为version.xml文件中记录的defaultId ID信息
         */
        var defaultId: Int = -1,
        /**
         * 该处defaultFolder为version.xml文件中记录的defaultFolder信息
         */
        var defaultFolder: String = ""
    )

    fun checkIsCustomRegionVersion(): Boolean {
        /**
         * Returns false when no region folder was resolved or the file is missing. Existence is
         * re-checked on every call, while the folder choice is fixed at first use.
         */
        return regionVersionFile?.exists() == true
    }

    fun checkIsCustomVersion(): Boolean {
        return VERSION_FILE?.exists() == true
    }

    /**
     * 从设置中读取aod样式信息, type为2时返回其中的uuid, 否则返回空字符串
     */
    fun getCustomFolder(context: Context, value: String?): String {
        var json = SettingsNativeApi.getSecureStringValue(
            context.contentResolver,
            "Setting_AodStyleInfo"
        )
        return if (json.isNullOrEmpty()) {
            ""
        } else {
            // Malformed JSON makes this constructor throw JSONException, which is not caught here.
            // A missing type reads as 0, and a missing uuid yields an empty string from optString.
            val jsonObject = JSONObject(json)
            val type = jsonObject.optInt("type", 0)
            if (type == 2) jsonObject.optString("uuid") else ""
        }
    }

    companion object {
        private const val TAG = "AodCustomDataManager"
        private const val CUSTOM_VERSION_FILE_NAME = "version.xml"
        private const val CUSTOM_LIST_FILE_NAME = "aod_extra_list.xml"
        private const val CUSTOM_INTERNAL_FOLDER = "/aod/style/"
        private const val KEY_VERSION = "version"
        private const val KEY_DEFAULT_ID = "defaultId"
        private const val KEY_DEFAULT_FOLDER = "defaultFolder"
        private const val COMPANY_CUSTOM_ROOT_FOLDER = "/my_company/media"
        private const val PRODUCT_CUSTOM_ROOT_FOLDER = "/my_product/res"
        private const val COMPANY_CUSTOM_FILE_PATH = "$COMPANY_CUSTOM_ROOT_FOLDER$CUSTOM_INTERNAL_FOLDER"
        private const val PRODUCT_CUSTOM_FILE_PATH = "$PRODUCT_CUSTOM_ROOT_FOLDER$CUSTOM_INTERNAL_FOLDER"

        private const val REGION_CUSTOM_ROOT_FOLDER = "/my_region/media"

        private const val REGION_CUSTOM_FILE_PATH = "$REGION_CUSTOM_ROOT_FOLDER$CUSTOM_INTERNAL_FOLDER"

        /**
         * Built once when the class is initialized; its constructor does all the file probing and
         * parsing, so the first access pays for that I/O.
         */
        private val instance: AodCustomDataManager = AodCustomDataManager()

        fun getInstance(): AodCustomDataManager {
            return instance
        }
    }
}
