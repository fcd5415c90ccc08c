/*
 * Chooses which layout manifest to load from a resource folder for a view. findSuitableXmlFile
 * drives it: it reduces the screen size (or the ViewArgs size when flag bit 0x40 or 0x100 is set)
 * to a height-by-width ratio suffix and looks for a subfolder with that name. If there is none, it
 * asks findThemeCardSuitableDir (flag 0x40) or findLockscreenSuitableDir for the nearest-ratio
 * folder. It then prefers a locale-specific manifest inside that folder. Failing that, it scans
 * ratio-named top-level manifests and then versioned manifest_1xx files, and it records the folder
 * choice on the ViewArgs through setLabel.
 */
package ralneRia.util2

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.WindowManager
import ralneRia.animation.PatternFilter
import ralneRia.clock.ViewArgs
import ralneRia.compat.Logger2
import ralneRia.compat.Tracker
import ralneRia.text.ConcatBuilder
import ralneRia.logging.ErrorLog
import ralneRia.util.PathHelper
import ralneRia.util.TextBuilder
import ralneRia.file.FileEntry
import java.io.File
import java.math.BigInteger
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class FittedResFounder(private val tracker: Tracker) {
    /**
     * Reads the number after "manifest_" in a file name: "18_9_manifest_105.xml" gives temp
     * "manifest_105.xml", and substring(9, 12) gives 105. It returns 0 when the name has no
     * "manifest_" or parsing fails, and logs the failure.
     */
    private fun parseManifestCode(filename: String): Int {
        var code = 0
        if (filename.contains("manifest_")) {
            try {
                val temp = filename.substring(filename.indexOf("manifest"))
                val codeStr = temp.substring(9, temp.indexOf(".xml"))
                code = codeStr.toInt()
            } catch (e: Exception) {
                ErrorLog.logError(
                    e,
                    TextBuilder.start("getXmlCode Exception:"),
                    "Engine",
                    "FittedResFounder"
                )
            }
        }
        return code
    }

    private fun fileExists(path: String): Boolean {
        val file = FileEntry(path)
        return file.exists()
    }

    /**
     * The delimiter is treated as a regex, and trailing empty pieces are dropped, so "1080x"
     * yields only ["1080"].
     */
    private fun splitParts(source: String, delimiter: String): List<String> {
        return source.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }
    }

    /**
     * Scans subdirectories named "WxH" and keeps every one whose W/H is nearest to the entity's
     * width/height ratio. It returns null when sourcePath is not a directory or no subdirectory
     * name splits into two parts. A non-numeric part throws NumberFormatException out of this
     * method.
     */
    fun findThemeCardSuitableDir(entity: ViewArgs, sourcePath: String): String? {
        val sourceFile = File(sourcePath)
        if (sourceFile.exists() && sourceFile.isDirectory) {
            // The matched card name is used only in the debug log.
            val match = Regex("/card0/(\\d+&\\d+&\\d+)/").find(sourcePath)
            val cardName = match?.groups?.get(1)?.value
            // A zero or negative height is replaced by 1 so the ratio below never divides by zero.
            val maxWidthHeight = if (entity.getHeight() > 0) entity.getHeight() else 1
            val cardRatio = entity.getWidth() * 1f / maxWidthHeight

            tracker.logDebug(
                "FittedResFounder",
                "findThemeCardSuitableDir, cardName = $cardName, cardRatio = $cardRatio, ViewArgs = $entity"
            )
            // Starting at Int.MAX_VALUE makes the first parsable directory always win. With
            // cardRatio 1.0, "2x2" (delta 0) replaces the list, and a later "4x4" (delta 0) is
            // added as a tie.
            var nearestRatio = Int.MAX_VALUE.toFloat()
            val list = ArrayList<CardSizeInfo>()
            for (dir in sourceFile.listFiles()!!) {
                if (dir.isDirectory) {
                    val cardDirName = dir.name
                    val parts = splitParts(cardDirName, "x")
                    if (parts.size < 2) continue

                    val ratio = parts[0].toFloat() / parts[1].toFloat()
                    val delta = abs(ratio - cardRatio)
                    val nearDelta = abs(nearestRatio - cardRatio)
                    val csi = CardSizeInfo(parts[0].toFloat(), parts[1].toFloat(), dir.name)

                    // Only exact float equality counts as a tie; any strictly smaller delta clears
                    // earlier ties.
                    if (delta.equals(nearDelta)) {
                        list.add(csi)
                    } else if (delta < nearDelta) {
                        list.clear()
                        list.add(csi)
                        nearestRatio = ratio
                    }
                    tracker.logDebug(
                        "FittedResFounder",
                        TextBuilder.start("findThemeCardSuitableDir ing, current dir.name = ")
                            .append(dir.name)
                            .append(", srcRatio = ").append(ratio)
                            .append(", newDelta = ").append(delta)
                            .append(", nearRatio = ").append(nearestRatio)
                            .toString()
                    )
                }
            }
            if (list.size == 1) {
                tracker.logDebug(
                    "FittedResFounder",
                    TextBuilder.start("findThemeCardSuitableDir, nearCardInfos.name = ")
                        .append(list[0].path).append(", ").toString()
                )
                return list[0].path
            }
            // With several equal-ratio directories, sorting by height puts the smallest first and
            // the largest last.
            if (list.size > 1) {
                if (list.size > 1) {
                    list.sortWith(CardInfoComparator())
                }
                tracker.logDebug(
                    "FittedResFounder",
                    TextBuilder.start("findThemeCardSuitableDir, nearCardInfos.size = ")
                        .append(list.size)
                        .append(", nearCardInfos.first().path = ")
                        .append(list.first().path)
                        .append(", nearCardInfos.last().path = ").append(list.last().path).append(',')
                        .toString()
                )
                // "2x2", null and unknown sizes take the smallest-height directory, and "4x2" or
                // "4x4" take the largest; ROOT lowercasing lets "4X4" match.
                when (entity.getCardSize()?.lowercase(Locale.ROOT)) {
                    "2x2" -> {
                        return list.first().path
                    }

                    "4x2", "4x4" -> return list.last().path
                    else -> return list.first().path
                }
            }
            // Reached only when no subdirectory produced a candidate.
            return null
        }
        return null
    }

    // 查找锁屏资源合适的目录时，寻找 分辨率与源分辨率最接近的目录
    // 返回null表示未找到匹配的
    fun findLockscreenSuitableDir(xmlPath: String, originResolutionName: String): String? {
        tracker.logDebug("FittedResFounder", "findLockscreenSuitableDir, originResolutionName=$originResolutionName")
        val xmlFolder = FileEntry(xmlPath)
        // Accepts names like "2400x1080": two positive integers without leading zeros, joined by
        // 'x'.
        val pattern = Pattern.compile("^[1-9]\\d*x[1-9]\\d*$")
        val filter = PatternFilter(pattern)
        val xmlDirs = xmlFolder.list(filter)
        if (xmlDirs == null || xmlDirs.isEmpty()) {
            tracker.logInfo("FittedResFounder", "findLockscreenSuitableDir, xml dirs are empty!")
            return null
        }
        var originRatio: Float
        try {
            val origin = splitParts(originResolutionName, "x")
            // A name with fewer than two parts, or with non-numeric parts, throws here, and the
            // method returns null.
            originRatio = Pair(origin[0].toFloat(), origin[1].toFloat()).first / Pair(origin[0].toFloat(), origin[1].toFloat()).second
        } catch (e: Exception) {
            ErrorLog.logError(
                e,
                TextBuilder.start(
                    "findLockscreenSuitableDir, originRatio parse failed! originResolutionName: ",
                    originResolutionName, ", error: "
                ),
                "Engine",
                "FittedResFounder"
            )
            return null
        }
        // Candidates must lie within 1% of the origin ratio. An origin of 20x9 (2.222) allows
        // roughly 2.2000 to 2.2444.
        val maxDiffRatio = 0.01f
        val minRatio = originRatio * (1 - maxDiffRatio)
        val maxRatio = originRatio * (1 + maxDiffRatio)
        tracker.logDebug(
            "FittedResFounder",
            "findLockscreenSuitableDir, originRatio=$originRatio, minRatio=$minRatio, maxRatio=$maxRatio"
        )
        // Starting at the window edge means a candidate is kept only when it is strictly closer
        // than that edge.
        var closestRatio = maxRatio
        var closestFile: FileEntry? = null
        for (dirFile in xmlDirs) {
            val fileName = dirFile.name
            var ratio: Float? = null
            try {
                val parts = splitParts(fileName, "x")
                ratio = parts[0].toFloat() / parts[1].toFloat()
            } catch (e: Exception) {
                ErrorLog.logError(
                    e,
                    TextBuilder.start("findLockscreenSuitableDir ratio parse failed! name: ", fileName, ", error: "),
                    "Engine",
                    "FittedResFounder"
                )
            }
            if (ratio != null && ratio in minRatio..maxRatio) {
                val curDiffRatio = abs(ratio - originRatio)
                // An exact ratio match ends the scan at once.
                if (curDiffRatio == 0.0f) {
                    tracker.logDebug("FittedResFounder", "findLockscreenSuitableDir, ratio equals originRatio, name: $fileName")
                    closestFile = dirFile
                    break
                }
                val closestDiffRatio = abs(closestRatio - originRatio)
                if (curDiffRatio < closestDiffRatio) {
                    closestRatio = ratio
                    closestFile = dirFile
                }
            }
        }
        if (closestFile == null) {
            tracker.logInfo("FittedResFounder", "findLockscreenSuitableDir, closestFile is null!")
        } else {
            tracker.logDebug("FittedResFounder", TextBuilder.start("findLockscreenSuitableDir, closestFile, fileName: ").append(closestFile.name).toString())
        }
        // Only the directory name is returned, not a full path.
        return if (closestFile == null) null else closestFile.name
    }

    fun findSuitableXmlFile(context: Context, xmlPath: String, viewArgs: ViewArgs, widthHeightRatio: Float): String? {
        // The width is taken as the shorter side of the real display size, with the plain display
        // width/height as a fallback if getRealSize throws.
        val widthDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        var minorAxisWidth = try {
            val point = Point()
            widthDisplay.getRealSize(point)
            min(point.x, point.y)
        } catch (e: Exception) {
            Logger2.getInstance().error("Utils", "getWindowWidth,e=$e")
            min(widthDisplay.width, widthDisplay.height)
        }
        val heightDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        var minorAxisHeight = try {
            val point = Point()
            heightDisplay.getRealSize(point)
            // Despite its name, this holds the longer side of the display.
            max(point.x, point.y)
        } catch (e: Exception) {
            Logger2.getInstance().error("Utils", "getWindowHeight,e=$e")
            max(heightDisplay.width, heightDisplay.height)
        }
        // Either flag bit makes the view's own dimensions replace the display dimensions.
        if (viewArgs.getResFlag() and 0x40 != 0 || viewArgs.getResFlag() and 0x100 != 0) {
            minorAxisWidth = viewArgs.getWidth()
            minorAxisHeight = viewArgs.getHeight()
        }
        var resolutionSuffix: String? = null
        if (minorAxisWidth != 0 && minorAxisHeight != 0) {
            // Both sides are reduced by their GCD. A 1080 by 2400 display has GCD 120, which gives
            // 9 and 20 and the suffix "20x9", with height first.
            val gcd = BigInteger(
                minorAxisWidth.toString()
            ).gcd(BigInteger(minorAxisHeight.toString()))
            val widthRatio = (minorAxisWidth / gcd.toInt())
            val heightRatio = (minorAxisHeight / gcd.toInt())
            resolutionSuffix = "$heightRatio" + "x" + "$widthRatio"
            Logger2.getInstance().debug("Utils", "Resolution suffix = $resolutionSuffix")
        } else {
            Logger2.getInstance().error(
                "Utils",
                ConcatBuilder.concat(
                    "getResolutionSuffix,windowWidth = ", minorAxisWidth,
                    ", windowHeight = ", minorAxisHeight
                )
            )
        }
        var suitableXmlPathForScreen: String? = null
        var suitableXml: String? = resolutionSuffix
        // A direct suffix match only needs the folder to exist. A folder found by the searches
        // below must also contain manifest.xml.
        var hasXmlInResFolder = fileExists(PathHelper.join(TextBuilder.start(xmlPath), File.separator, resolutionSuffix))
        if (!hasXmlInResFolder) {
            try {
                // If both dimensions were zero, resolutionSuffix is null and the !! throws. The
                // catch below then leaves suitableXml null.
                if (viewArgs.getResFlag() and 0x40 != 0) {
                    suitableXml = findThemeCardSuitableDir(viewArgs, xmlPath)
                } else {
                    suitableXml = findLockscreenSuitableDir(xmlPath, resolutionSuffix!!)
                }
            } catch (e: Exception) {
                ErrorLog.logError(e, TextBuilder.start("getSuitableXml Exception:"), "Engine", "FittedResFounder")
                suitableXml = null
            }
            // 检查下子目录是否存在
            if (suitableXml != null) {
                if (fileExists(
                        PathHelper.join(
                            TextBuilder.start(xmlPath), File.separator,
                            suitableXml, "/manifest.xml"
                        )
                    )
                ) {
                    hasXmlInResFolder = true
                }
            }
        }
        if (hasXmlInResFolder) {
            var languageXmlPath: String? = null
            // For the locale zh_CN this tries "manifest.xml_zh_CN" and then "manifest.xml_zh". For
            // a bare "en", language equals the locale string and is dropped, so only
            // "manifest.xml_en" is tried.
            val locale = context.resources.configuration.locale
            var language: String? = null
            var country: String? = null
            if (locale != null) {
                language = locale.language
                country = locale.toString()
                @Suppress("DEPRECATION")
                if (TextUtils.equals(language, country)) {
                    language = null
                }
            }
            if (!TextUtils.isEmpty(country)) {
                languageXmlPath = ConcatBuilder.concat("manifest.xml", "_", country)
                val temp = TextBuilder.start(xmlPath).append(File.separator)
                    .append(suitableXml).append('/')
                    .append(languageXmlPath).toString()
                if (!fileExists(temp)) {
                    languageXmlPath = null
                }
            }

            if (TextUtils.isEmpty(languageXmlPath) && !TextUtils.isEmpty(language)) {
                languageXmlPath = ConcatBuilder.concat("manifest.xml", "_", language)
                val temp = TextBuilder.start(xmlPath).append(File.separator)
                    .append(suitableXml).append('/').append(languageXmlPath).toString()
                if (!fileExists(temp)) {
                    languageXmlPath = null
                }
            }
            // Builds a result relative to xmlPath, such as "20x9/manifest.xml" or
            // "20x9/manifest.xml_zh_CN".
            suitableXmlPathForScreen = StringBuffer().append(suitableXml).append("/").append(if (TextUtils.isEmpty(languageXmlPath)) "manifest.xml" else languageXmlPath).toString()
        }
        tracker.logDebug("FittedResFounder", "findSuitableXmlFile getSuitableXml = $suitableXmlPathForScreen")
        // The label is set even when no folder was chosen, in which case it is null.
        viewArgs.setLabel(suitableXmlPathForScreen)
        if (!TextUtils.isEmpty(suitableXmlPathForScreen)) {
            // xmlPath and the relative path are joined with no separator, so this check finds the
            // file only when xmlPath ends with one.
            val xmlFile = FileEntry(ConcatBuilder.concat(xmlPath, suitableXmlPathForScreen))
            if (xmlFile.exists()) {
                tracker.logDebug("FittedResFounder", "findSuitableXmlFile getSuitableXml exists: $xmlFile")
                return suitableXmlPathForScreen
            }
        }
        val filter = XmlNameFilter()
        val xmlDirs = FileEntry(xmlPath).list(filter)
        var closestFileName = "manifest.xml"
        if (xmlDirs != null && xmlDirs.isNotEmpty()) {
            // The search threshold starts as the screen ratio's distance from 16:9. With a ratio
            // of 2.0 the threshold is 0.2222, so "18_9_manifest.xml" (distance 0) wins, while
            // "16_9_manifest.xml" only ties.
            var min = 1.7777778f
            val ratioOfScreen = widthHeightRatio
            min = abs(ratioOfScreen - min)
            for (file in xmlDirs) {
                var delta: Float? = null
                try {
                    var name = file.name
                    // "18_9_manifest_105.xml" is cut to "18_9", which gives 18/9 = 2.0. Names that
                    // do not fit this shape throw and are skipped silently.
                    name = name.substring(0, name.indexOf("manifest") - 1)
                    val pair = splitParts(name, "_")
                    val curRatio = abs(pair[0].toFloat() / pair[1].toFloat() - ratioOfScreen)
                    delta = curRatio
                } catch (e: Throwable) {
                    // ignore
                }
                if (delta != null) {
                    if (delta < min) {
                        min = delta
                        closestFileName = file.name
                    } else if (delta == min && parseManifestCode(closestFileName) < parseManifestCode(file.name)) {
                        closestFileName = file.name
                    }
                }
            }
        }
        var closest: String? = null
        // "manifest.xml" acts as the marker for "nothing chosen" and is never returned from this
        // branch.
        if (closestFileName != "manifest.xml") {
            closest = closestFileName
        }
        if (!TextUtils.isEmpty(closest)) {
            return closest
        }
        // The fixed version file is checked first; as above, the path is joined without a
        // separator.
        val fallbackXml = FileEntry(ConcatBuilder.concat(xmlPath, "manifest_110.xml"))
        return if (fallbackXml.exists()) {
            fallbackXml.name

        } else {
            var xmlFile: FileEntry? = null
            var minVersion = 0
            val allXmls = FileEntry(xmlPath).listAll()
            if (allXmls != null && allXmls.isNotEmpty()) {
                for (file in allXmls) {
                    if (!file.isDirectory && file.name.startsWith("manifest") && file.name.endsWith(
                            ".xml"
                        ) && file.name != "manifest.xml"
                    ) {
                        try {
                            // Skips the nine characters of "manifest_": "manifest_105.xml" gives
                            // 105. Only codes from 100 to 109 qualify, and the highest one is
                            // kept.
                            val code = file.name.substring(9, file.name.indexOf(".xml")).toInt()
                            if (code < 110 && code / 100 == 1 && minVersion < code) {
                                minVersion = code
                                xmlFile = file
                            }
                        } catch (e: Exception) {
                            ErrorLog.logError(e, TextBuilder.start("getXmlFileName Exception:"), "Engine", "FittedResFounder")
                        }
                    }
                }
            }
            // Without any qualifying versioned file, the plain manifest name is returned whether
            // or not it exists.
            if (xmlFile == null) "manifest.xml" else xmlFile.name
        }
    }

    /**
     * Orders card candidates by height, ascending. A null element makes the !! throw a
     * NullPointerException.
     */
    class CardInfoComparator : Comparator<CardSizeInfo?> {
        override fun compare(o1: CardSizeInfo?, o2: CardSizeInfo?): Int {
            return o1!!.height.compareTo(o2!!.height)
        }
    }
}
