/*
 * Turns a preview payload directory into editable menu state and writes that state back to disk.
 * createMenusForThemeStore merges manifest menu entries with saved input data into Bundles, and
 * transformMenuData flattens such Bundles back into a JSONObject keyed by variable name.
 * getInputFileNames lists the files those menus reference. makeDefaultInputData loads saved input
 * data and fills in system defaults. saveInputDataToFile writes config.json under input_data and
 * prunes files nothing refers to, getScriptFileContent reads the script file chosen through
 * wp.config, and updateWpConfig gives that config a fresh id.
 */
package com.oplus.uiengine.ctrl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralneRia.text.ConcatBuilder;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;
import ralneRia.input.InputGroup;
import ralneRia.compat.Tracker;

public class PreviewUtil {

    private static final String TAG = "PreviewUtil";

    private static final String WP_CONFIG_NAME = "wp.config";


    /**
     * System variable names. Their order fixes the order in which createMenusForThemeStore appends
     * system menus, and makeDefaultInputData fills in defaults for the missing ones.
     */
    private static final String[] SYS_MENU_CONSTANTS = new String[]{"sys_img_depth", "sys_preview_mode", "sys_launcher_followup", "sys_launcher_blur"};

    /**
     * Walks the manifest entries and turns each recognised "present" kind into a Bundle:
     * bgselector gives menuType 3, img gives 1, imgdepth gives 2 and the sys_img_depth system
     * constant gives 0. Entries of any other kind are skipped and use up no menuId. Menus are
     * appended to outMenu, which is also the return value, and menuId counts up across all of them
     * starting at 1. varValue takes the non-empty input-data value if there is one, otherwise the
     * manifest value.
     */
    protected static ArrayList<Bundle> createMenusForThemeStore(ArrayList<Bundle> outMenu, JSONObject inputData, List<JSONObject> manifestMenu, Tracker tracker) {
        // Records whether a sys_img_depth menu has been emitted, so the default one at the end is
        // added only when none exists yet.
        boolean containsSysImgDepth = false;
        int index = 0;
        if (manifestMenu != null) {
            for (JSONObject item : manifestMenu) {
                String present = item.optString("present");
                String varName = item.optString("name");
                String varValueOrg = item.optString("value");
                String varValueInputData = null;
                if (inputData != null) {
                    // optString returns "" for a missing key, so the isEmpty checks below treat a
                    // missing input value the same as an empty one.
                    varValueInputData = inputData.optString(varName);
                }
                String varValueOptionsClient = null;
                if (inputData != null) {
                    // The same client option file name applies to every item; it is copied into
                    // each menu bundle only when it is non-empty.
                    varValueOptionsClient = inputData.optString("varValueOptionsClient");
                }
                if ("bgselector".equalsIgnoreCase(present)) {
                    int valueIndex = item.optInt("valueIndex", 0);
                    ArrayList<Bundle> options = new ArrayList<>();
                    JSONArray children = item.optJSONArray("children");
                    if (children != null && children.length() > 0) {
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject child = children.optJSONObject(i);
                            String value = child.optString("value");
                            // An empty manifest value is replaced by the value of the child at
                            // valueIndex. For example, valueIndex 2 with value "" takes the third
                            // child's value. If valueIndex is out of range, varValueOrg stays
                            // empty.
                            if (valueIndex == i && TextUtils.isEmpty(varValueOrg)) {
                                varValueOrg = value;
                            }
                            Bundle bg = new Bundle();
                            bg.putString("varName", child.optString("name"));
                            bg.putString("varValue", child.optString("value"));
                            options.add(bg);
                        }
                    }
                    Bundle menu = new Bundle();
                    // The counter is incremented before it is stored, so the first menu gets id 1
                    // and ids stay consecutive across all branches.
                    index++;
                    menu.putInt("menuId", index);
                    menu.putInt("menuType", 3);
                    menu.putString("varName", varName);
                    menu.putString("varValue", TextUtils.isEmpty(varValueInputData) ? varValueOrg : varValueInputData);
                    menu.putString("varValueOrg", varValueOrg);
                    menu.putParcelableArrayList("varValueOptions", options);
                    if (!TextUtils.isEmpty(varValueOptionsClient)) {
                        menu.putString("varValueOptionsClient", varValueOptionsClient);
                    }
                    String outputX = item.optString("outputX");
                    if (!TextUtils.isEmpty(outputX)) {
                        menu.putString("outputX", outputX);
                    }
                    String outputY = item.optString("outputY");
                    if (!TextUtils.isEmpty(outputY)) {
                        menu.putString("outputY", outputY);
                    }
                    outMenu.add(menu);
                } else if ("img".equalsIgnoreCase(present)) {
                    Bundle menu = new Bundle();
                    index++;
                    menu.putInt("menuId", index);
                    menu.putInt("menuType", 1);
                    menu.putString("varName", varName);
                    menu.putString("varValue", TextUtils.isEmpty(varValueInputData) ? varValueOrg : varValueInputData);
                    menu.putString("varValueOrg", varValueOrg);
                    if (!TextUtils.isEmpty(varValueOptionsClient)) {
                        menu.putString("varValueOptionsClient", varValueOptionsClient);
                    }
                    String outputX = item.optString("outputX");
                    if (!TextUtils.isEmpty(outputX)) {
                        menu.putString("outputX", outputX);
                    }
                    String outputY = item.optString("outputY");
                    if (!TextUtils.isEmpty(outputY)) {
                        menu.putString("outputY", outputY);
                    }
                    outMenu.add(menu);
                } else if ("imgdepth".equalsIgnoreCase(present)) {
                    Bundle menu = new Bundle();
                    index++;
                    menu.putInt("menuId", index);
                    menu.putInt("menuType", 2);
                    menu.putString("varName", varName);
                    String background = item.optString("background");
                    String foreground = item.optString("foreground");
                    String background2InputData = null;
                    if (inputData != null) {
                        // Image-depth overrides are stored under varName + ".background" and
                        // ".foreground", the same keys that transformMenuData writes, so the
                        // values survive a round trip.
                        background2InputData = inputData.optString(varName + ".background");
                    }
                    String foreground2InputData = null;
                    if (inputData != null) {
                        foreground2InputData = inputData.optString(varName + ".foreground");
                    }
                    menu.putString("varBackground", !TextUtils.isEmpty(background2InputData) ? background2InputData : background);
                    menu.putString("varBackgroundOrg", background);
                    menu.putString("varForeground", !TextUtils.isEmpty(foreground2InputData) ? foreground2InputData : foreground);
                    menu.putString("varForegroundOrg", foreground);
                    if (!TextUtils.isEmpty(varValueOptionsClient)) {
                        menu.putString("varValueOptionsClient", varValueOptionsClient);
                    }
                    String outputX = item.optString("outputX");
                    if (!TextUtils.isEmpty(outputX)) {
                        menu.putString("outputX", outputX);
                    }
                    String outputY = item.optString("outputY");
                    if (!TextUtils.isEmpty(outputY)) {
                        menu.putString("outputY", outputY);
                    }
                    outMenu.add(menu);
                } else if ("sysconstant".equalsIgnoreCase(present) && "sys_img_depth".equals(varName) && (inputData == null || !inputData.has("sys_img_depth"))) {
                    containsSysImgDepth = true;
                    Bundle menu = new Bundle();
                    index++;
                    menu.putInt("menuId", index);
                    menu.putInt("menuType", 0);
                    menu.putString("varName", varName);
                    menu.putString("varValue", varValueOrg);
                    outMenu.add(menu);
                }
            }
        }
        // This block is skipped entirely when inputData is null, so in that case neither the
        // system menus nor the default sys_img_depth menu is added.
        if (inputData != null) {
            // Each system constant present in inputData becomes a type-0 menu carrying its input
            // value, appended in array order after all manifest menus.
            for (String varName : SYS_MENU_CONSTANTS) {
                if (inputData.has(varName)) {
                    Bundle menu = new Bundle();
                    index++;
                    menu.putInt("menuId", index);
                    menu.putInt("menuType", 0);
                    menu.putString("varName", varName);
                    menu.putString("varValue", inputData.optString(varName));
                    outMenu.add(menu);
                    if ("sys_img_depth".equals(varName)) {
                        containsSysImgDepth = true;
                    }
                }
            }
            // No sys_img_depth menu so far: add one with the default value
            if (!containsSysImgDepth) {
                Bundle menu = new Bundle();
                menu.putInt("menuId", ++index);
                menu.putInt("menuType", 0);
                menu.putString("varName", "sys_img_depth");
                menu.putString("varValue", "1");
                outMenu.add(menu);
            }
        }
        tracker.logDebug("PreviewCtrlFactory", "createMenusForThemeStore inputData:" + inputData + " xmlData:" + manifestMenu + " result:" + outMenu);
        return outMenu;
    }

    /**
     * Builds a comma-joined list of referenced file names: the varValue of type-1 menus, the
     * varValue of type-3 menus, and the background and foreground of type-2 menus. Each name is
     * preceded by a comma, so a non-empty result starts with one. For example, an img menu "a.png"
     * and an imgdepth menu with "b.png" and "c.png" give ",a.png,b.png,c.png". Null menus give
     * null; menus with no names give "".
     */
    protected static String getInputFileNames(String payloadDir, Collection<Bundle> menus) {
        if (menus == null) return null;
        StringBuilder names = new StringBuilder();
        for (Bundle menu : menus) {
            int menuType = menu.getInt("menuType");
            if (menuType == 1) {
                String fileName = menu.getString("varValue");
                if (!TextUtils.isEmpty(fileName)) {
                    names.append(",");
                    names.append(fileName);
                }
            } else if (menuType == 3) {
                String fileName = menu.getString("varValue");
                if (!TextUtils.isEmpty(fileName)) {
                    names.append(",");
                    names.append(fileName);
                    // Not in the input_data directory: also list the client-side option file
                    File inputDir = new File(payloadDir, "input_data");
                    File inputFile = new File(inputDir, fileName);
                    if (!inputFile.exists()) {
                        String filePath = menu.getString("varValueOptionsClient");
                        if (!TextUtils.isEmpty(filePath)) {
                            names.append(",");
                            names.append(filePath);
                        }
                    }
                }
            } else if (menuType == 2) {
                String fileName = menu.getString("varBackground");
                if (!TextUtils.isEmpty(fileName)) {
                    names.append(",");
                    names.append(fileName);
                }
                fileName = menu.getString("varForeground");
                if (!TextUtils.isEmpty(fileName)) {
                    names.append(",");
                    names.append(fileName);
                }
            }
        }
        return names.toString();
    }

    /**
     * Defaults to manifest.xml. A wp.config line "scriptFile=name" (key compared
     * case-insensitively) switches to that name only if the file exists in payloadDir, and the
     * last such line wins. Returns the file decoded as UTF-8, or null if it is missing or cannot
     * be read.
     */
    protected static String getScriptFileContent(String payloadDir) {
        File wpConfig = new File(payloadDir, WP_CONFIG_NAME);
        boolean existWpConfig = wpConfig.exists();
        String scriptFileName = "manifest.xml";
        if (existWpConfig) {
            try (BufferedReader reader = new BufferedReader(new FileReader(wpConfig))) {
                String line;
                String[] strings;
                while ((line = reader.readLine()) != null) {
                    // Exactly two parts are required, so an empty value (which split reduces to
                    // one part) or a value that itself contains "=" is ignored.
                    strings = line.split("=");
                    if (strings.length == 2 && "scriptFile".equalsIgnoreCase(strings[0])) {
                        String configuredName = strings[1];
                        if (!TextUtils.isEmpty(configuredName) && new File(payloadDir, configuredName).exists()) {
                            scriptFileName = configuredName;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File manifestFile = new File(payloadDir, scriptFileName);
        if (manifestFile.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(manifestFile);
                 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                // The whole file is collected as bytes before decoding, so a multi-byte UTF-8
                // character split across two 1024-byte reads still decodes correctly.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                buffer = byteArrayOutputStream.toByteArray();
                return new String(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads the input data of the payload (or an empty object) and fills in
     * defaults for missing system menu values.
     */
    protected static JSONObject makeDefaultInputData(String payloadDir, @NonNull Tracker tracker) {
        // Missing system values get defaults: sys_preview_mode "0", sys_launcher_followup "1" and
        // sys_launcher_blur "-1".
        JSONObject plainInputData = InputGroup.parseInputData(payloadDir, tracker);
        if (plainInputData == null) {
            plainInputData = new JSONObject();
        }
        for (String sysMenuItem : SYS_MENU_CONSTANTS) {
            if (!plainInputData.has(sysMenuItem)) {
                String newValue = "0";
                if ("sys_launcher_followup".equals(sysMenuItem)) {
                    newValue = "1";
                } else if ("sys_launcher_blur".equals(sysMenuItem)) {
                    newValue = "-1";
                }
                // sys_img_depth is never filled here, so createMenusForThemeStore still takes its
                // own path for it: the manifest entry or the default "1".
                if (!"sys_img_depth".equals(sysMenuItem)) {
                    safePut(plainInputData, sysMenuItem, newValue);
                }
            }
        }
        tracker.logDebug("PreviewCtrlFactory", "makeDefaultInputData " + plainInputData);
        return plainInputData;
    }

    /**
     * Skips null values and swallows any exception from put, so a failed insert leaves the object
     * unchanged without any signal.
     */
    private static void safePut(JSONObject plainInputData, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            plainInputData.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the parent directories, then writes the bitmap as PNG; PNG is lossless, so the
     * quality argument has no effect. Errors are only printed, and the stream is closed in finally
     * whether or not compress succeeded.
     */
    protected static void saveBitmapToFile(Bitmap bitmap, File filePath) {
        File dir = filePath.getParentFile();
        FileOutputStream fileOutputStream = null;
        try {
            if (dir != null) {
                dir.mkdirs();
            }
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies inputData into a new object, leaving out the preview and edit mode flags, and adds
     * sys_launcher_blur_image pointing at input_data/outputFile. The result is written to
     * input_data/config.json through a temporary file that is then renamed into place. keyNames
     * collects the names to keep, and after a successful rename every other file in input_data is
     * deleted. For example, {"bg":"a.png"} with outputFile "blur.png" keeps config.json, blur.png
     * and a.png.
     */
    protected static void saveInputDataToFile(String payloadDir, JSONObject inputData, Tracker tracker, String outputFile) {
        if (TextUtils.isEmpty(payloadDir) || inputData == null) {
            return;
        }
        boolean saveSuccess = false;
        JSONObject jsonObject = new JSONObject();
        Iterator<String> iterator = inputData.keys();
        HashSet<String> keyNames = new HashSet<String>();
        keyNames.add("config.json");
        keyNames.add(outputFile);
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("sys_preview_mode".equals(key) || "sys_edit_mode".equals(key)) {
                // preview and edit mode flags are not saved
                continue;
            }
            // Every non-empty value is added, not only file names, because optString turns any
            // value into a string. A value such as "1" only matters if a file has exactly that
            // name.
            String filePath = inputData.optString(key);
            if (!TextUtils.isEmpty(filePath)) {
                keyNames.add(filePath);
            }
            try {
                jsonObject.put(key, inputData.get(key));
            } catch (JSONException e) {
            }
        }
        try {
            jsonObject.put("sys_launcher_blur_image", "input_data/" + outputFile);
        } catch (JSONException e) {
        }
        if (payloadDir != null) {
            // save config.json to disk through a temporary file
            new File(payloadDir, "input_data").mkdirs();
            File temp = null;
            String configPath = payloadDir;
            if (!configPath.endsWith("/")) {
                configPath = ConcatBuilder.concat(configPath, "/");
            }
            configPath = ConcatBuilder.concat(configPath, "input_data/", "config.json");
            // The temporary name is the config.json path followed by the current time in
            // milliseconds. It sits in the same input_data directory, so the rename stays within
            // one directory. The temporary file is renamed away before pruning and so never
            // survives it.
            temp = new File(TextBuilder.of(configPath).append(System.currentTimeMillis()).toString());
            if (temp.exists()) {
                temp.delete();
            }
            try (FileOutputStream outputStream = new FileOutputStream(temp)) {
                outputStream.write(jsonObject.toString().getBytes());
            } catch (java.io.IOException e) {
                tracker.logWarn("InputGroup", TextBuilder.of("saveInputData write failed! ").append(e.getMessage()).toString());
                temp.delete();
            }
            // The temporary file still exists only if the write succeeded, because it is deleted
            // on failure. The old config.json is therefore removed only when a replacement is
            // ready.
            if (temp.exists()) {
                File file = new File(configPath);
                if (file.exists()) {
                    file.delete();
                }
                saveSuccess = temp.renameTo(file);
            }
        }
        // 删除无用的文件
        if (saveSuccess) {
            // Pruning runs only after the rename succeeded, so a failed save never deletes the
            // files the old config refers to.
            for (File file : new File(payloadDir, "input_data").listFiles()) {
                if (file != null && !keyNames.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Converts the menu bundles into flat input data keyed by variable name.
     *
     * @param menus menu bundles
     * @param tracker used for logging
     */
    protected static JSONObject transformMenuData(Collection<Bundle> menus, Tracker tracker) {
        // Always sets sys_edit_mode to "1". Each menu maps varName to varValue, falling back to
        // varValueOrg. safePut skips null values, so a type-2 menu, which has neither field, adds
        // nothing under its bare name. varValueOptionsClient is a single shared key, and the last
        // non-empty value wins.
        if (menus == null) return null;
        JSONObject data = new JSONObject();
        safePut(data, "sys_edit_mode", "1");
        for (Bundle menu : menus) {
            String theKey = menu.getString("varName");
            String theValue = menu.getString("varValue");
            if (TextUtils.isEmpty(theValue)) {
                theValue = menu.getString("varValueOrg");
            }
            safePut(data, theKey, theValue);
            String fileName = menu.getString("varValueOptionsClient");
            if (!TextUtils.isEmpty(fileName)) {
                safePut(data, "varValueOptionsClient", fileName);
            }
            int menuType = menu.getInt("menuType");
            // Image-depth menus also write name.background and name.foreground, each preferring
            // the edited value over the original. This is the layout that createMenusForThemeStore
            // reads back.
            if (menuType == 2) {
                if (!TextUtils.isEmpty(theKey)) {
                    theValue = menu.getString("varBackground");
                    if (TextUtils.isEmpty(theValue)) {
                        theValue = menu.getString("varBackgroundOrg");
                    }
                    if (!TextUtils.isEmpty(theValue)) {
                        try {
                            data.put(theKey + ".background", theValue);
                        } catch (Exception e) {
                        }
                    }
                    theValue = menu.getString("varForeground");
                    if (TextUtils.isEmpty(theValue)) {
                        theValue = menu.getString("varForegroundOrg");
                    }
                    if (!TextUtils.isEmpty(theValue)) {
                        try {
                            data.put(theKey + ".foreground", theValue);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        tracker.logDebug("PreviewCtrlFactory", "transformMenuData " + menus + " to " + data);
        return data;
    }

    /**
     * Copies wp.config line by line into a temporary file named with a timestamp. Every line that
     * starts with "id=" is replaced with a new random UUID, and all other lines are kept but end
     * with the platform line separator. The original is then deleted and the copy renamed over it.
     * Nothing happens if payloadDir is empty or wp.config is not a regular file.
     */
    protected static void updateWpConfig(String payloadDir, Tracker tracker) {
        if (!TextUtils.isEmpty(payloadDir)) {
            File wpConfig = new File(payloadDir, WP_CONFIG_NAME);
            File wpConfigTemp = new File(payloadDir, TextBuilder.of(WP_CONFIG_NAME).append(System.currentTimeMillis()).toString());
            if (wpConfigTemp.exists()) {
                wpConfigTemp.delete();
            }
            if (wpConfig.exists() && wpConfig.isFile()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(wpConfig));
                     BufferedWriter writer = new BufferedWriter(new FileWriter(wpConfigTemp))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Check if line starts with "id="
                        if (line.startsWith("id=")) {
                            // Generate random UUID
                            UUID uuid = UUID.randomUUID();
                            line = "id=" + uuid;
                        }
                        // Write the current line
                        writer.write(line);
                        writer.newLine();
                    }
                    // Closing explicitly flushes the copy before it replaces the original. The
                    // later close by try-with-resources has no further effect on streams that are
                    // already closed.
                    writer.close();
                    reader.close();
                    // Replace the original wp.config file with the modified file
                    if (wpConfig.exists()) {
                        wpConfig.delete();
                        wpConfigTemp.renameTo(wpConfig);
                    }
                } catch (Exception e) {
                    ErrorLog.logError(e, TextBuilder.of("updateWpConfig error ="), "Engine", TAG);
                }
            }
        }
    }
}
