/*
 * Finds preset wallpaper images in a fixed order of system partition directories and reads each
 * directory's wallpaper_info.xml for display order, a version number and a stop-here flag.
 * getAllDirectoryWallpaperResource drives the scan through getWallpaperResource,
 * traversWallpaperFile and parseWallpaperXml, then getAllDirMap orders the paths by the XML name
 * list via sortList and appends grouped wallpapers listed in per-folder wallpaper_config.json
 * files. getCategoryWallpaper turns those JSON files into WallpaperGroup lists, with a Classic
 * group built from the flat scan placed first. getAllDirectoryWallpaperVersionCode sums the XML
 * version numbers without listing any files. The static flag sIsReadProductCustomizeWallpaper is
 * shared across calls: once any partition contributes wallpapers, later XML parses skip the region
 * and operator specific arrays.
 */
package com.oplus.wallpaper.sdk;

import android.content.Context;
import android.os.Build;
import android.os.OplusPropertyList;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.oplus.content.OplusFeatureConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ralneRia.animation.FileChecker;

/**
 * 封装文件读取相关方法
 */
class WallpaperFileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Keys of the HashMap<String, List<String>> the scan returns: absolute image paths in display
     * order, and wallpaper base names (no folder, no extension) in the order the XML lists them.
     */
    protected static final String KEY_WALLPAPER_FILE_PATH = "key_wallpaper_file_path";
    protected static final String KEY_WALLPAPER_FILE_NAME_ARRAY = "key_wallpaper_file_name_array";

    /**
     * The list under this key holds the version number as a single string, e.g. ["5"].
     */
    protected static final String KEY_VERSION_CODE = "version_code";

    /**
     * Internal keys holding the only_load_curr_dir_wallpaper text and the region specific name
     * array read from XML.
     */
    private static final String KEY_ONLY_LOAD_CURR_DIR_WALLPAPER = "key_only_load_curr_dir_wallpaper";
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_REGION = "key_wallpaper_file_name_array_region";

    /**
     * Filled only while sIsReadProductCustomizeWallpaper is true and Utils.isAboveOS121() returns
     * false.
     */
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR = "key_wallpaper_file_name_array_operator";
    /** 是否读取产品配置的区域/运营商壁纸列表，任一分区读到壁纸后置为 false */
    private static boolean sIsReadProductCustomizeWallpaper = true;

    /**
     * XML element names matched by parseWallpaperXml; the region and operator arrays use
     * TAG_WALLPAPER_FILE_NAME_ARRAY plus "_" and a lowercase suffix built by getTagWithSuffix.
     */
    private static final String TAG_ITEM = "item";
    private static final String TAG_ONLY_LOAD_CURR_DIR_WALLPAPER = "only_load_curr_dir_wallpaper";
    private static final String WALLPAPER_XML_FILE = "wallpaper_info.xml"; // wallpaper_info.xml
    private static final String TAG_DEFAULT_LOCK_WALLPAPER_NAME = "default_lock_wallpaper_name";
    private static final String TAG_WALLPAPER_FILE_NAME_ARRAY = "wallpaper_file_name_array";
    private static final String TAG_VERSION_CODE = "versionCode";

    /**
     * Image folder inside each decoupling directory; it is also the fallback when no
     * resolution-specific subfolder exists.
     */
    private static final String WALLPAPER_IMG_FILE = "common"; // wallpaper image

    private static final String WALLPAPER_FILE_DIR = "/decouping_wallpaper"; // decouping wallpaper
    /**
     * Relative path with no leading slash, used only for the grouped-wallpaper lookup in
     * getAllDirMap.
     */
    private static final String WALLPAPER_MY_PRODUCT = "my_product" + WALLPAPER_FILE_DIR;
    /**
     * Appended to a partition root to reach the customize folder, which is read after the four
     * partitions.
     */
    private static final String CUSTOM_WALLPAPER_FILE_DIR = "/media/wallpaper/customize";

    /**
     * Expected inside each subfolder of wallpaper_group; subfolders without it are skipped.
     */
    private static final String WALLPAPER_GROUP_JSON_FILE = "wallpaper_config.json"; // wallpaper group json

    private static final String JSON_TITLE = "title";
    private static final String JSON_GROUP = "group";
    private static final String JSON_VERSION = "version";
    private static final String JSON_WALLPAPERS = "wallpapers";
    private static final String JSON_ORIGINPATH = "originPath";
    private static final String JSON_THUMBPATH = "thumbPath";

    /**
     * Fixed id, title and version 1 given to the group built from the flat scan in
     * addClassicGroup.
     */
    private static final String GROUP_CLASSIC = "Classic";
    private static final String GROUP_CLASSIC_TITLE = "经典壁纸";

    /**
     * Folder of grouped wallpapers under common; addClassicGroup drops any path containing this
     * name.
     */
    private static final String WALLPAPER_GROUP_FILE = "wallpaper_group"; // wallpaper json

    /**
     * 经典壁纸描述文件读取异常时，不添加经典壁纸分类到部分应用分类
     */
    private static void addClassicGroup(List<WallpaperGroup> wallpaperGroups) {
        // With width and height 0 the scan first looks for common/res_0x0 and falls back to
        // common. It also has every side effect of a full scan, including setting
        // sIsReadProductCustomizeWallpaper to false when a partition supplies wallpapers.
        HashMap<String, List<String>> staticDirectory = getAllDirectoryWallpaperResource(0 ,0);
        List<String> wallpaperFiles = staticDirectory == null ? null : staticDirectory.get(KEY_WALLPAPER_FILE_PATH);
        if (wallpaperGroups == null) {
            return;
        }
        WallpaperGroup wallpaperGroup = new WallpaperGroup();
        List<WallpaperItem> wallpaperItems = new ArrayList<>();
        wallpaperGroup.setGroup(GROUP_CLASSIC);
        wallpaperGroup.setTitle(GROUP_CLASSIC_TITLE);
        wallpaperGroup.setVersion(1);
        // If the scan produced no map or no path list, no Classic group is added, so the first
        // group returned by getCategoryWallpaper is then the first JSON group.
        if (wallpaperFiles != null) {
            for (int j = 0; j < wallpaperFiles.size(); j++) {
                String filePath = wallpaperFiles.get(j);
                // getAllDirMap appends grouped wallpaper paths, all lying under
                // common/wallpaper_group, to the same path list; skipping paths containing that
                // name keeps them out of Classic so they appear only in their own group.
                if (!filePath.contains(WALLPAPER_GROUP_FILE)) {
                    WallpaperItem wallpaperItem = new WallpaperItem();
                    // Classic items use the full image for both thumb and origin.
                    wallpaperItem.setThumbPath(filePath);
                    wallpaperItem.setOriginPath(filePath);
                    wallpaperItems.add(wallpaperItem);
                    LogUtils.debugD(TAG, "parseWallpaperJSON JSON thumb " + filePath);
                }
            }
            wallpaperGroup.setWallpaperItem(wallpaperItems);
            wallpaperGroups.add(wallpaperGroup);
        }
    }

    /**
     * Final step of every return from getAllDirectoryWallpaperResource. Returns null when either
     * merged list is empty or when no path matches a listed name, so directories whose XML gives
     * no names yield nothing. Otherwise the map holds the sorted paths, the unsorted name list and
     * a one-element version list.
     */
    private static HashMap<String, List<String>> getAllDirMap(List<String> allFileNameList, List<String> allFilePathList, List<String> versionCodeList, int allDirectoryVersionCode){
        // 根据 allFileNameList 排序 allFilePathList
        if (allFileNameList.size() == 0 || allFilePathList.size() == 0) {
            LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource wallpaper allFileNameList or allFilePathList null");
            return null;
        }
        // sortList keeps only paths whose base name appears in allFileNameList, in that list's
        // order.
        List<String> sortPathList = sortList(allFilePathList, allFileNameList);
        if (sortPathList.size() == 0) {
            LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource sort sortPathList null");
            return null;
        }

        HashMap<String, List<String>> allFileHashMap = new HashMap<>();
        allFileHashMap.put(KEY_WALLPAPER_FILE_PATH, sortPathList);

        // Grouped wallpapers are appended after sorting, so they follow the ordered paths and have
        // no entry in the name list; the path list can therefore be longer than the name list.
        if (FileChecker.exists(WALLPAPER_MY_PRODUCT + "/" + WALLPAPER_IMG_FILE + "/" + WALLPAPER_GROUP_FILE)) {
            parseWallpaperJSONAll(sortPathList, WALLPAPER_MY_PRODUCT + "/" + WALLPAPER_IMG_FILE + "/" + WALLPAPER_GROUP_FILE);
        }

        allFileHashMap.put(KEY_WALLPAPER_FILE_NAME_ARRAY, allFileNameList);
        // The caller passes versionCodeList empty, so it ends up holding the summed code as its
        // only element.
        versionCodeList.add(String.valueOf(allDirectoryVersionCode));
        LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource allDirectoryVersionCode = " + allDirectoryVersionCode);
        allFileHashMap.put(KEY_VERSION_CODE, versionCodeList);
        return allFileHashMap;
    }

    /**
     * Partitions are visited in a fixed priority: company, operator, big-ball, region, then the
     * customize folder and my_product. Each of the first four contributes only when both its path
     * list and its name list exist, and adds its version code to a running sum. If a partition's
     * XML sets only_load_curr_dir_wallpaper to "true", the scan stops after that partition and
     * keeps what earlier partitions gave. Example: company version 3 without the flag, then
     * operator version 2 with it, yields company plus operator files and version "5".
     */
    private static HashMap<String, List<String>> getAllDirectoryWallpaperResource(int w, int h) {
        //获取各个分区下壁纸资源文件列表
        HashMap<String, List<String>> companyMap = getWallpaperResource(Utils.getMyCompanyDirectory(), w, h);
        HashMap<String, List<String>> carrierMap = getWallpaperResource(Utils.getMyOperatorDirectory(), w, h);
        HashMap<String, List<String>>  bigballMap =getWallpaperResource(Utils.getBigBallDirectory(), w, h);
        HashMap<String, List<String>> regionMap = getWallpaperResource(Utils.getRegionDirectory(), w, h);

        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource companyMap = " +
                companyMap + " carrierMap = " + carrierMap
                + " bigballMap = " + bigballMap + " regionMap=" + regionMap);

        // A non-numeric versionCode makes Integer.parseInt throw NumberFormatException out of this
        // method.
        int allDirectoryVersionCode = 0;

        //获取每个分区下的 realFileName，此处得到的realFileName里的多个分区不一定已经去重处理
        List<String> allFileNameList = new ArrayList<>();
        List<String> allFilePathList = new ArrayList<>();
        //获取每个分区版本号
        List<String> versionCodeList = new ArrayList<>();

        List<String> tempList;
        boolean onlyLoadCurrFolderWallpaper = false;
        // Company has its own flag so the first early return depends on company alone; from the
        // operator partition on, onlyLoadCurrFolderWallpaper is reused and changes only when a
        // partition's XML has the element.
        boolean onlyLoadCompanyWallpaper = false;
        if (companyMap != null) {
            tempList = companyMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (tempList != null && tempList.size() > 0) {
                onlyLoadCurrFolderWallpaper = TextUtils.equals(tempList.get(0), "true");
                onlyLoadCompanyWallpaper = onlyLoadCurrFolderWallpaper;
            }
            tempList = companyMap.get(KEY_WALLPAPER_FILE_PATH);
            List<String> realFileNameList = companyMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            if (tempList != null && realFileNameList != null) {
                allFilePathList.addAll(tempList);
                allFileNameList.addAll(realFileNameList);
                // Nothing in this class sets the flag back to true, so from here on every
                // parseWallpaperXml call, in this scan and in later ones, skips region and
                // operator arrays.
                sIsReadProductCustomizeWallpaper = false;
            }
            tempList = companyMap.get(KEY_VERSION_CODE);
            if (tempList != null && tempList.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempList.get(0));
            }
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = " + onlyLoadCompanyWallpaper);
        if (onlyLoadCompanyWallpaper) {
            return getAllDirMap(allFileNameList, allFilePathList, versionCodeList, allDirectoryVersionCode);
        }

        if (carrierMap != null) {
            tempList = carrierMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (tempList != null && tempList.size() > 0) {
                // If the operator XML lacks the element, the value stays false, because a true
                // value would already have returned above.
                onlyLoadCurrFolderWallpaper = TextUtils.equals(tempList.get(0), "true");
            }
            tempList = carrierMap.get(KEY_WALLPAPER_FILE_PATH);
            List<String> realFileNameList = carrierMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            if (tempList != null && realFileNameList != null) {
                allFilePathList.addAll(tempList);
                allFileNameList.addAll(realFileNameList);
                sIsReadProductCustomizeWallpaper = false;
            }
            tempList = carrierMap.get(KEY_VERSION_CODE);
            if (tempList != null && tempList.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempList.get(0));
            }
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCarrierWallpaper = " + onlyLoadCurrFolderWallpaper + ", allDirectoryVersionCode = " + allDirectoryVersionCode);
        if (onlyLoadCurrFolderWallpaper) {
            return getAllDirMap(allFileNameList, allFilePathList, versionCodeList, allDirectoryVersionCode);
        }

        // Same merge and stop rule as the operator partition, applied to the big-ball directory.
        if (bigballMap != null) {
            tempList = bigballMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (tempList != null && tempList.size() > 0) {
                onlyLoadCurrFolderWallpaper = TextUtils.equals(tempList.get(0), "true");
            }
            tempList = bigballMap.get(KEY_WALLPAPER_FILE_PATH);
            List<String> realFileNameList = bigballMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            if (tempList != null && realFileNameList != null) {
                allFilePathList.addAll(tempList);
                allFileNameList.addAll(realFileNameList);
                sIsReadProductCustomizeWallpaper = false;
            }
            tempList = bigballMap.get(KEY_VERSION_CODE);
            if (tempList != null && tempList.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempList.get(0));
            }
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadBigBallWallpaper = " + onlyLoadCurrFolderWallpaper + ", allDirectoryVersionCode = " + allDirectoryVersionCode);
        if (onlyLoadCurrFolderWallpaper) {
            return getAllDirMap(allFileNameList, allFilePathList, versionCodeList, allDirectoryVersionCode);
        }

        // Same merge and stop rule applied to the region directory; it is the last partition whose
        // flag can end the scan.
        if (regionMap != null) {
            tempList = regionMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (tempList != null && tempList.size() > 0) {
                onlyLoadCurrFolderWallpaper = TextUtils.equals(tempList.get(0), "true");
            }
            tempList = regionMap.get(KEY_WALLPAPER_FILE_PATH);
            List<String> realFileNameList = regionMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            if (tempList != null && realFileNameList != null) {
                allFilePathList.addAll(tempList);
                allFileNameList.addAll(realFileNameList);
                sIsReadProductCustomizeWallpaper = false;
            }
            tempList = regionMap.get(KEY_VERSION_CODE);
            if (tempList != null && tempList.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempList.get(0));
            }
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadRegionWallpaper = " + onlyLoadCurrFolderWallpaper + ", allDirectoryVersionCode = " + allDirectoryVersionCode);
        if (onlyLoadCurrFolderWallpaper) {
            return getAllDirMap(allFileNameList, allFilePathList, versionCodeList, allDirectoryVersionCode);
        }

        // On SDK levels above R the customize folder is looked up under the company directory
        // rather than the custom directory.
        HashMap<String, List<String>>  tempMap = null;
        //读取 media/wallpaper/customize 下的场景壁纸
        tempMap = new HashMap<>();
        List<String> customFilePathList = new ArrayList<>();
        File root = Utils.getOplusCustomDirectory();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            root =Utils.getMyCompanyDirectory();
        }
        // This folder never stops the scan and never changes sIsReadProductCustomizeWallpaper, and
        // its only_load element is not consulted. Its images come from common with no
        // resolution-specific lookup.
        if (root != null && root.exists()) {
            File folder = new File(root.getAbsolutePath() + CUSTOM_WALLPAPER_FILE_DIR);
            if (folder.exists()) {
                File commonDir = new File(folder.getAbsolutePath(), WALLPAPER_IMG_FILE);
                traversWallpaperFile(commonDir, customFilePathList);
                tempMap.put(KEY_WALLPAPER_FILE_PATH, customFilePathList);
                File wallpaperXML = new File(folder.getAbsolutePath(), WALLPAPER_XML_FILE);
                parseWallpaperXml(wallpaperXML, tempMap);
            }
            // When the customize folder is missing, tempMap is empty and nothing is added.
            tempList = tempMap.get(KEY_WALLPAPER_FILE_PATH);
            List<String> realFileNameList = tempMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            if (tempList != null && realFileNameList != null) {
                allFilePathList.addAll(tempList);
                allFileNameList.addAll(realFileNameList);
            }
            tempList = tempMap.get(KEY_VERSION_CODE);
            if (tempList != null && tempList.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempList.get(0));
            }
        }

        List<String> myProductFilePathList = new ArrayList<>();
        tempMap = new HashMap<>();
        // my_product is always read last and, like the customize folder, is not subject to the
        // only-load check.
        root = Utils.getMyProductDirectory();
        if (root != null && root.exists()) {
            File folder = new File(root.getAbsolutePath() + WALLPAPER_FILE_DIR);
            if (folder.exists()) {
                File commonDir = new File(folder.getAbsolutePath(), WALLPAPER_IMG_FILE);
                traversWallpaperFile(commonDir, myProductFilePathList);
                tempMap.put(KEY_WALLPAPER_FILE_PATH, myProductFilePathList);
                File wallpaperXML = new File(folder.getAbsolutePath(), WALLPAPER_XML_FILE);
                parseWallpaperXml(wallpaperXML, tempMap);
            }
        }
        // Paths are added whenever images exist, even if no name list was found; sortList then
        // drops them. Exactly one name list is used, in the order operator, region, default.
        // Because the region and operator arrays are parsed only while
        // sIsReadProductCustomizeWallpaper is true, they take effect only when none of the four
        // partitions supplied wallpapers in this or any earlier scan.
        if (myProductFilePathList.size() > 0) {
            allFilePathList.addAll(myProductFilePathList);
            // 优先使用运营商列表，其次区域列表，最后默认列表
            List<String> productRealFileNameList = tempMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            List<String> productRealFileNameRegionList = tempMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
            List<String> productRealFileNameOperatorList = tempMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
            if(productRealFileNameOperatorList != null){
                allFileNameList.addAll(productRealFileNameOperatorList);
            } else if(productRealFileNameRegionList != null){
                allFileNameList.addAll(productRealFileNameRegionList);
            } else if(productRealFileNameList != null){
                allFileNameList.addAll(productRealFileNameList);
            }
            tempList = tempMap.get(KEY_VERSION_CODE);
            if (tempList != null && tempList.size() > 0) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempList.get(0));
            }
        }
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource allFileNameList size:" + allFileNameList.size() + ", allFilePathList size:" + allFilePathList.size() + ", allDirectoryVersionCode = " + allDirectoryVersionCode);

        return getAllDirMap(allFileNameList, allFilePathList, versionCodeList, allDirectoryVersionCode);
    }

    /**
     * Reads only each directory's XML, without listing images, and sums versionCode in the order
     * company, operator, country, customize, my_product. It returns early after the first of the
     * first three whose only_load_curr_dir_wallpaper equals "true". A directory counts even if it
     * has no images. Example: company 4 without the flag and operator 1 with it returns 5.
     */
    protected static int getAllDirectoryWallpaperVersionCode(){
        HashMap<String, String>  map = null;
        int allDirectoryVersionCode = 0;
        map = getWallpaperVersionCode(Utils.getMyCompanyDirectory());
        if(map != null) {
            String tempVersion = map.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(tempVersion)) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempVersion);
            }
            String propertyOnlyLoadCurrFolderWallpaper = map.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if(propertyOnlyLoadCurrFolderWallpaper != null &&
                    TextUtils.equals("true", map.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER))){
                return allDirectoryVersionCode;
            }
        }

        map = getWallpaperVersionCode(Utils.getMyOperatorDirectory());
        if(map != null) {
            String tempVersion = map.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(tempVersion)) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempVersion);
            }
            String propertyOnlyLoadCurrFolderWallpaper = map.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if(propertyOnlyLoadCurrFolderWallpaper != null &&
                    TextUtils.equals("true", map.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER))){
                return allDirectoryVersionCode;
            }
        }

        map = getWallpaperVersionCode(Utils.getMyCountryDirectory());
        if(map != null) {
            String tempVersion = map.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(tempVersion)) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempVersion);
            }
            String propertyOnlyLoadCurrFolderWallpaper = map.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if(propertyOnlyLoadCurrFolderWallpaper != null &&
                    TextUtils.equals("true", map.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER))){
                return allDirectoryVersionCode;
            }
        }

        // The customize and my_product directories have no early return; their codes are always
        // added when present.
        map = getWallpaperVersionCode(Utils.getOplusCustomDirectory());
        if(map != null) {
            String tempVersion = map.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(tempVersion)) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempVersion);
            }
        }

        map = getWallpaperVersionCode(Utils.getMyProductDirectory());
        if(map != null) {
            String tempVersion = map.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(tempVersion)) {
                allDirectoryVersionCode = allDirectoryVersionCode + Integer.parseInt(tempVersion);
            }
        }
        return allDirectoryVersionCode;
    }

    /**
     * 读取预置目录下的分类壁纸
     */
    public static List<WallpaperGroup> getCategoryWallpaper() {
        // Returns null when my_product or its wallpaper_group folder is missing; otherwise returns
        // a list whose first entry is the Classic group, when one could be built.
        File root = Utils.getMyProductDirectory();
        if (root == null || !root.exists()) {
            return null;
        }
        File myProductDecoupingWallpaper = new File(root.getAbsolutePath() + WALLPAPER_FILE_DIR);
        if (myProductDecoupingWallpaper.exists()) {
            File commonDir = new File(myProductDecoupingWallpaper, WALLPAPER_IMG_FILE + "/" + WALLPAPER_GROUP_FILE);
            if(commonDir.exists()){
                return parseWallpaperJSON(commonDir);
            }
        }
        return null;
    }

    /**
     * Reads the whole file as UTF-8 and appends "\n" after every line, including the last. On any
     * failure it returns an empty string, which the callers' JSON parsing rejects, so their catch
     * skips that group.
     */
    private static String getJSONString(File wallpaperJSONFile) {
        StringBuilder wallpaperJSONString = new StringBuilder();
        try (
                FileInputStream in = new FileInputStream(wallpaperJSONFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                wallpaperJSONString.append(line).append("\n");
            }
            reader.close();
            in.close();
        } catch (Exception e) {
            LogUtils.debugE(TAG, "parseWallpaperJSONAll save error:" + e);
            return "";
        }
        return wallpaperJSONString.toString();
    }

    // 从 my_product/decouping_wallpaper/common/wallpaper_group 解析所有分组壁纸的路径
    private static void parseWallpaperJSONAll(List<String> allFilePathList, String jsonFilePath) {
        // For each subfolder in sortDir order, reads its wallpaper_config.json and appends the
        // subfolder path plus originPath without its first character. Example: subfolder
        // /x/wallpaper_group/1_sea with originPath "./a.jpg" gives /x/wallpaper_group/1_sea/a.jpg.
        File rootDecouping = new File(jsonFilePath);
        File[] listFiles = sortDir(rootDecouping);
        if (listFiles != null) {
            for (File file : listFiles) {
                File groupJSONFile = new File(file, WALLPAPER_GROUP_JSON_FILE);
                // A parse error ends processing of that subfolder at the failing entry; paths
                // already appended from it stay in the list.
                if(groupJSONFile.exists()){
                    try {
                        final String wallpaperJSONString = getJSONString(groupJSONFile);
                        JSONObject root = new JSONObject(wallpaperJSONString);
                        JSONArray wallpapers = root.getJSONArray(JSON_WALLPAPERS);
                        for (int i = 0; i < wallpapers.length(); i++) {
                            JSONObject wallpaper = wallpapers.getJSONObject(i);
                            // Entries with a missing or empty originPath are skipped.
                            if (wallpaper != null && wallpaper.has(JSON_ORIGINPATH) && !wallpaper.getString(JSON_ORIGINPATH).isEmpty()) {
                                String origin = file.getAbsolutePath() + wallpaper.getString(JSON_ORIGINPATH).substring(1);
                                allFilePathList.add(origin);
                                LogUtils.debugD(TAG, "parseWallpaperJSONAll origin " + origin);
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.debugE(TAG, "parseWallpaperJSONAll e = "+e);
                    }
                }
            }
        }
    }

    /**
     * Lists a single level and adds the absolute path of every entry, subfolders included, whose
     * name contains neither "preview" nor "thumb". File.listFiles gives no defined order, which is
     * why sortList orders the paths afterwards. A missing or unreadable target leaves the list
     * untouched.
     */
    private static void traversWallpaperFile(File target, List<String> filePathList) {
        if (target == null|| !target.exists()) {
            LogUtils.debugE(TAG, "traversWallpaperFile target not exist");
            return;
        }
        File[] listFiles = target.listFiles();
        if (listFiles == null) {
            LogUtils.debugE(TAG, "traversWallpaperFile target is empty");
            return;
        }
        for (File file : listFiles) {
            if (file.getName().contains("preview")||file.getName().contains("thumb")) {
                continue;
            }
            filePathList.add(file.getAbsolutePath());
        }
    }

    /**
     * 根据配置文件的模块壁纸真实名字排序
     *
     * @param filePathList     文件列表
     * @param realFileNameList 文件名真实名称
     */
    private static List<String> sortList(List<String> filePathList, List<String> realFileNameList) {
        // The base name is the text between the last "/" and the last "."; paths lacking either
        // character are dropped. Example: paths /c/b2.jpg and /c/b1.png with names [b1, b2, b3]
        // give [/c/b1.png, /c/b2.jpg], and b3 is only logged. When two paths share a base name,
        // the later one wins.
        List<String> sortPathList = new ArrayList<>();
        HashMap<String, String> sortFileMap = new HashMap<>(50);
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            if (!TextUtils.isEmpty(filePath) && filePath.lastIndexOf("/") != -1 && filePath.lastIndexOf(".") != -1) {
                String realName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                sortFileMap.put(realName, filePath);
            }
        }
        for (int i = 0; i < realFileNameList.size(); i++) {
            String filePath = sortFileMap.get(realFileNameList.get(i));
            if (!TextUtils.isEmpty(filePath)) {
                sortPathList.add(filePath);
            } else {
                LogUtils.debugD(TAG, "sortList filePath is null");
            }
        }
        return sortPathList;
    }

    /**
     * 从路径获取壁纸资源
     * @param wallpaperDecoupingDirFile : 分区根目录
     * @param w : 屏幕宽度
     * @param h : 屏幕高度
     * @return 壁纸文件路径、文件名列表及版本号
     */
    private static HashMap<String, List<String>> getWallpaperResource(File wallpaperDecoupingDirFile, int w, int h){
        // Returns null when the root or its decoupling_wallpaper folder is missing, and an empty
        // map when neither image folder exists. Otherwise it returns the path list plus whatever
        // the XML supplies.
        if (wallpaperDecoupingDirFile == null || !wallpaperDecoupingDirFile.exists()) {
            LogUtils.debugE(TAG, "getWallpaperResource. wallpaperDecoupingDirFile = " + wallpaperDecoupingDirFile);
            return null;
        }

        File wallpaperDecoupingDir = new File(wallpaperDecoupingDirFile.getAbsolutePath() + WALLPAPER_FILE_DIR);
        if(!wallpaperDecoupingDir.exists()){
            LogUtils.debugE(TAG, "getWallpaperResource wallpaperDecoupingDir is not exist ");
            return null;
        }
        HashMap<String, List<String>> readWallpaperResMap = new HashMap<>();
        List<String> realFileNameList = new ArrayList<>(); // 壁纸文件路径列表

        //优先读取对应分辨率目录，不存在则使用 common 目录
        String wallpaperImgResolutionStr = "/" + WALLPAPER_IMG_FILE + "/res_" + h + "x" + w;
        LogUtils.debugD(TAG, "getWallpaperResource. screenHeight = "+h + " screenWidth =" + w + " wallpaperImgFieDirStr =" +wallpaperImgResolutionStr);
        File wallpaperImgFileDir = new File(wallpaperDecoupingDir.getAbsolutePath() + wallpaperImgResolutionStr);
        if(!wallpaperImgFileDir.exists()){
            wallpaperImgFileDir = new File(wallpaperDecoupingDir.getAbsolutePath() + "/" + WALLPAPER_IMG_FILE);
        }
        LogUtils.debugD(TAG, "getWallpaperResource. wallpaperImgFieDir path = "+wallpaperImgFileDir.getAbsolutePath() + " wallpaperImgFieDirStr exist" +wallpaperImgFileDir.exists());
        if (wallpaperImgFileDir.exists()) {
            traversWallpaperFile(wallpaperImgFileDir, realFileNameList);
            LogUtils.debugD(TAG, "getWallpaperResource. wallpaperImgFieDir = " + realFileNameList.size());
            readWallpaperResMap.put(KEY_WALLPAPER_FILE_PATH, realFileNameList);

            //读取Decoupling目录下的Wallpaper xml文件
            File wallpaperXML = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_XML_FILE);
            // Only the company directory also tries common/wallpaper_info.xml; File.equals
            // compares the abstract paths.
            if (!wallpaperXML.exists() && wallpaperDecoupingDirFile.equals(Utils.getMyCompanyDirectory())) {
                // 兼容 common 目录下的配置文件
                wallpaperXML = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_IMG_FILE + "/" + WALLPAPER_XML_FILE);
            }
            // Without an XML the map holds paths but no name list, and
            // getAllDirectoryWallpaperResource then skips this partition.
            parseWallpaperXml(wallpaperXML, readWallpaperResMap);
        }
        return readWallpaperResMap;
    }

    /**
     * Returns null when the directory, its decoupling folder or every candidate XML is missing.
     * Otherwise it returns a map that may be empty and holds at most the only-load text and the
     * versionCode as single strings.
     */
    private static HashMap<String, String> getWallpaperVersionCode(File wallpaperDecoupingDirFile){
        if (wallpaperDecoupingDirFile != null && wallpaperDecoupingDirFile.exists()) {
            File wallpaperDecoupingDir = new File(wallpaperDecoupingDirFile.getAbsolutePath() + WALLPAPER_FILE_DIR);
            if(!wallpaperDecoupingDir.exists()){
                return null;
            }
            File wallpaperXML = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_XML_FILE);
            // Only the company directory falls back to common/wallpaper_info.xml, and that path is
            // resolved against the decoupling directory.
            if (!wallpaperXML.exists() && wallpaperDecoupingDirFile.equals(Utils.getMyCompanyDirectory())) {
                // 兼容 common 目录下的配置文件
                wallpaperXML = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_IMG_FILE + "/" + WALLPAPER_XML_FILE);
            }
            // This fallback is resolved against the custom directory itself, not its decoupling
            // folder, so it matches the customize folder read by the scan on SDK levels up to R.
            if(!wallpaperXML.exists() && wallpaperDecoupingDirFile.equals(Utils.getOplusCustomDirectory())){
                // 兼容 media/wallpaper/customize 下的配置文件
                wallpaperXML = new File(wallpaperDecoupingDirFile.getAbsolutePath(), "/media/wallpaper/customize/wallpaper_info.xml");
            }
            if(!wallpaperXML.exists()) {
                return null;
            }
            HashMap<String, String>  versionCodeMap = new HashMap<>();
            HashMap<String, List<String>>  hashMap = new HashMap<>();
            // Region and operator arrays may also be parsed into hashMap here, but only the two
            // single values are read back.
            parseWallpaperXml(wallpaperXML, hashMap);

            List<String> tempList = hashMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if(tempList != null && tempList.size() > 0){
                versionCodeMap.put(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER, tempList.get(0));
                LogUtils.debugD(TAG, "getWallpaperVersionCode wallpaperRootDirectory = " + wallpaperDecoupingDirFile + "wallpaperVersionCode " + tempList.get(0));
            }

            tempList = hashMap.get(KEY_VERSION_CODE);
            if(tempList != null && tempList.size() > 0){
                versionCodeMap.put(KEY_VERSION_CODE, tempList.get(0));
            }

            return versionCodeMap;
        }
        return null;
    }

    /**
     * @param wallpaperXML 壁纸描述文件
     * @param readValue readValue组合信息：KEY_VERSION_CODE版本号,KEY_WALLPAPER_FILE_NAME_ARRAY真实文件名列表,KEY_ONLY_LOAD_CURR_DIR_WALLPAPER是否只加载当前目录壁纸
     */
    private static void parseWallpaperXml(File wallpaperXML, HashMap<String, List<String>> readValue) {
        // Walks the document once, acting only on start tags. Each recognised single-value element
        // is stored as a one-element list, so a repeated element overwrites the earlier value. The
        // region and operator array names are built from system properties; when a property is
        // empty the built name is "" and matches no element. Errors are logged, and values stored
        // before the error stay in readValue.
        if (wallpaperXML == null || !wallpaperXML.exists()) {
            LogUtils.debugE(TAG,"parseWallpaperXml wallpaper xml file not exist!!");
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(wallpaperXML);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            String regionMark = getRegionMark();
            String operator = getOperatorName();
            LogUtils.debugD(TAG, "parseWallpaperXml. regionMark = " + regionMark + " , operator = " + operator);
            String wallpaperArrayRegion = getTagWithSuffix(regionMark);
            String wallpaperArrayOperator = getTagWithSuffix(operator);
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String name = xmlPullParser.getName();
                        // nextText consumes the element's text, and the default lock wallpaper
                        // name is only logged.
                        if (TAG_DEFAULT_LOCK_WALLPAPER_NAME.equals(name)) {
                            Log.i(TAG, "name: " + name + ",text: " + xmlPullParser.nextText());
                        } else if (TAG_ONLY_LOAD_CURR_DIR_WALLPAPER.equals(name)) {
                            List<String> list = new ArrayList<>();
                            list.add(xmlPullParser.nextText());
                            readValue.put(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER, list);
                        } else if (TAG_VERSION_CODE.equals(name)) {
                            List<String> list = new ArrayList<>();
                            list.add(xmlPullParser.nextText());
                            readValue.put(KEY_VERSION_CODE, list);
                        } else if (TAG_WALLPAPER_FILE_NAME_ARRAY.equals(name)) {
                            parseWallpaperXmlArray(readValue, xmlPullParser, TAG_WALLPAPER_FILE_NAME_ARRAY, KEY_WALLPAPER_FILE_NAME_ARRAY);
                        } else if (wallpaperArrayRegion.equals(name) && sIsReadProductCustomizeWallpaper) {
                            Log.i(TAG, "name: " + name + ",wallpaperArrayRegion: " + wallpaperArrayRegion);
                            parseWallpaperXmlArray(readValue, xmlPullParser, wallpaperArrayRegion, KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
                        }
                        if(wallpaperArrayOperator.equals(name) && sIsReadProductCustomizeWallpaper && !Utils.isAboveOS121()) {
                            Log.i(TAG, "name: " + name + ",wallpaperArrayOperator: " + wallpaperArrayOperator);
                            parseWallpaperXmlArray(readValue, xmlPullParser, wallpaperArrayOperator, KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            LogUtils.debugE(TAG, "getWallpaperFileArray e = " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Called with the parser on the array's start tag; collects the text of each item child.
     * nextText leaves the parser on the item's end tag, so the next next() moves past it. The
     * first END_TAG reached through next(), normally the array's own closing tag, stops the loop,
     * so any other child element with its own end tag ends collection early. Example: two items a
     * and b give [a, b].
     */
    static void parseWallpaperXmlArray(HashMap<String, List<String>> readValue, XmlPullParser xmlPullParser, String wallpaperArrayName, String key) throws XmlPullParserException, IOException {
        List<String> list = new ArrayList<>();
        String currTag;
        int tag;
        while (true) {
            tag = xmlPullParser.next();
            currTag = xmlPullParser.getName();

            if (tag == XmlPullParser.START_TAG && TAG_ITEM.equals(currTag)) {
                list.add(xmlPullParser.nextText());
            }

            if (tag == XmlPullParser.END_TAG || wallpaperArrayName.equals(currTag)) {
                break;
            }
        }
        // An empty array stores nothing, so an earlier value under the same key is kept.
        if (list.size() > 0) {
            readValue.put(key, list);
        } else {
            LogUtils.debugW(TAG, "parseWallpaperXmlArray list.size = 0.");
        }
    }

    private static String getOperatorName(){
        // A null property becomes "" through Objects.toString. Only when the result is empty are
        // three carrier feature flags checked in order, the first one present supplying a fixed
        // lowercase name; with none present, "" is returned.
        String sysOperatorName = Objects.toString(OplusPropertyList.OPLUS_OPERATOR, "");
        if (TextUtils.isEmpty(sysOperatorName)) {
            if(OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wallpaper_carrier_tim")) {
                sysOperatorName = "tim";
            } else if(OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wallpaper_carrier_claro")) {
                sysOperatorName = "claro";
            } else if(OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wallpaper_carrier_telcel")) {
                sysOperatorName = "telcel";
            }
            LogUtils.debugD(TAG,"sysOperatorName is " + sysOperatorName);
        }
        return sysOperatorName;
    }

    private static String getRegionMark(){
        // Returns "" when the region mark property is null.
        return Objects.toString(OplusPropertyList.OPLUS_REGIONMARK, "");
    }

    // 根据区域或运营商获取对应的壁纸列表标签名
    private static String getTagWithSuffix(String sysOperatorName) {
        // Example: " EU " gives wallpaper_file_name_array_eu; an empty input gives "", which
        // matches no XML element.
        String wallpaperArrayName = "";
        if (!TextUtils.isEmpty(sysOperatorName)) {
            wallpaperArrayName = TAG_WALLPAPER_FILE_NAME_ARRAY + "_" + sysOperatorName.trim().toLowerCase();
            LogUtils.debugD(TAG, "getTagWithSuffix wallpaperArrayName= " + wallpaperArrayName);
        }
        return wallpaperArrayName;
    }

    protected static HashMap<String, List<String>> getWallpaperResource(Context context, int w, int h){
        // Delegates to the partition scan with the given width and height; the result may be null
        // when no wallpapers are found.
        return getAllDirectoryWallpaperResource(w, h);
    }

    // 解析分组壁纸，首个分组为经典壁纸
    private static List<WallpaperGroup> parseWallpaperJSON(File decoupingDir) {
        // Puts the Classic group first, when one can be built, then adds one group per subfolder
        // in sortDir order. Title, group and version are read with get calls, so a missing field
        // throws JSONException and that folder adds no group. A group is added only after all of
        // its entries are parsed.
        List<WallpaperGroup> list = new ArrayList<>();

        // 添加经典壁纸
        addClassicGroup(list);

        File[] subDirLists = sortDir(decoupingDir);
        if (subDirLists != null) {
            for (File subDir : subDirLists) {
                LogUtils.debugD(TAG, "parseWallpaperJSON subDir " + subDir.getAbsolutePath());
                File groupJSONFile = new File(subDir, WALLPAPER_GROUP_JSON_FILE);
                if (groupJSONFile.exists()) {
                    try {
                        final String wallpaperJSONString = getJSONString(groupJSONFile);
                        JSONObject root = new JSONObject(wallpaperJSONString);

                        WallpaperGroup wallpaperGroup = new WallpaperGroup();
                        wallpaperGroup.setTitle(root.getString(JSON_TITLE));
                        wallpaperGroup.setGroup(root.getString(JSON_GROUP));
                        wallpaperGroup.setVersion(root.getInt(JSON_VERSION));

                        JSONArray wallpapers = root.getJSONArray(JSON_WALLPAPERS);
                        List<WallpaperItem> wallpaperItems = new ArrayList<>();
                        for (int i = 0; i < wallpapers.length(); i++) {
                            JSONObject wallpaper = wallpapers.getJSONObject(i);
                            WallpaperItem wallpaperItem = new WallpaperItem();

                            if (wallpaper != null && wallpaper.has(JSON_ORIGINPATH) && !wallpaper.getString(JSON_ORIGINPATH).isEmpty()) {
                                // Thumb and origin are both built from originPath without its
                                // first character; "./b.jpg" in /x/2_city gives /x/2_city/b.jpg
                                // for both.
                                String thumb = subDir.getAbsolutePath() + wallpaper.getString(JSON_ORIGINPATH).substring(1);
                                wallpaperItem.setThumbPath(thumb);
                                String origin = subDir.getAbsolutePath() + wallpaper.getString(JSON_ORIGINPATH).substring(1);
                                wallpaperItem.setOriginPath(origin);
                                LogUtils.debugD(TAG, "parseWallpaperJSON thumb " + origin);
                                wallpaperItems.add(wallpaperItem);
                            }
                        }
                        wallpaperGroup.setWallpaperItem(wallpaperItems);
                        list.add(wallpaperGroup);
                    } catch (Exception e) {
                        LogUtils.debugE(TAG, "parseWallpaperJSON e = "+e);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Lists only subfolders and returns null when the path is not a readable folder. Two names
     * that both contain "_" and have a numeric prefix compare numerically, so "2_sea" sorts before
     * "10_city", where a string comparison would put it after. Any other pair falls back to string
     * order, e.g. "1_sea" before "city".
     */
    private static File[] sortDir(File decoupingDir) {
        File[] listFiles = decoupingDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (listFiles == null) {
            return null;
        }
        Arrays.sort(listFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                String name1 = o1.getName();
                String name2 = o2.getName();
                int underscorePos1 = name1.indexOf("_");
                int underscorePos2 = name2.indexOf("_");

                if (TextUtils.isEmpty(name1) || underscorePos1 == -1 || TextUtils.isEmpty(name2) || underscorePos2 == -1) {
                    return name1.compareTo(name2);
                } else {
                    try {
                        int number1 = Integer.parseInt(name1.substring(0, underscorePos1));
                        int number2 = Integer.parseInt(name2.substring(0, underscorePos2));
                        return Integer.compare(number1, number2);
                    } catch (NumberFormatException e) {
                        // A non-numeric prefix such as "a_x" is logged, and the pair is then
                        // compared as strings.
                        LogUtils.debugE(TAG, "parseWallpaperJSON sortDir e = "+e);
                    }
                    return name1.compareTo(name2);
                }
            }
        });
        return listFiles;
    }
}
