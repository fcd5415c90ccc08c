/*
 * Rebuilds layout.xml inside a given folder from a bundled portrait template while keeping a few
 * settings from the folder's current layout. overlayLayout first walks the existing layout.xml
 * breadth-first and collects four attribute values into a PortraitAttrSet. It then parses the
 * template asset, writes the collected values into matching template attributes and serializes the
 * tree back over the same layout.xml. Reading has to finish before writing because both use the
 * same file path, and when the old layout yields no set or the template fails to parse, the
 * template is copied over unchanged.
 */
package com.oplus.aodimpl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.aodimpl.LayoutXmlParseImpl;
import com.oplus.egview.parse.MethodBean;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.List;

import ralneRia.logging.ErrorLog;
import ralneRia.logging.IoErrorLog;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class OverlayPortraitHelper {
    private static final String TAG = "OverlayPortraitHelper";

    /**
     * Only String values pass through; null and any other type, such as a parsed number, become
     * null, which callers then treat as empty.
     */
    private static String convertToString(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    /**
     * Returns null when layout.xml is missing, the parser returns no root, or anything throws;
     * otherwise returns a set whose fields stay null for attributes never found with a non-empty
     * string value.
     */
    private static PortraitAttrSet readPortraitAttrs(Context context, String layoutFolder) {
        File file = new File(PathHelper.appendAndBuild(TextBuilder.start(layoutFolder), File.separator, "layout.xml"));
        if (!file.exists()) {
            LogUtil.normal("Engine", "OverlayPortraitHelper", "overlayLayout layout file not exist");
            return null;
        }
        try (InputStream fileInputStream = new FileInputStream(file)) {
            ViewBean rootViewBean = LayoutXmlParseImpl.getInstance().parseXml(fileInputStream, layoutFolder, layoutFolder, context);
            if (rootViewBean == null) {
                return null;
            }
            PortraitAttrSet portraitAttrSet = new PortraitAttrSet();
            // Breadth-first walk over the view tree
            ArrayDeque<ViewBean> arrayDeque = new ArrayDeque<>();
            arrayDeque.offer(rootViewBean);
            while (!arrayDeque.isEmpty()) {
                ViewBean viewBean = arrayDeque.poll();
                if (viewBean != null) {
                    List<MethodBean> methodBeanList = viewBean.getMethodBeanList();
                    if (methodBeanList != null && methodBeanList.size() != 0) {
                        String supportGradientColors = null;
                        for (MethodBean methodBean : methodBeanList) {
                            String xmlAttribute = methodBean.getXmlAttribute();
                            if (!TextUtils.isEmpty(xmlAttribute)) {
                                String value = convertToString(methodBean.getXmlValue());
                                if (!TextUtils.isEmpty(value)) {
                                    // Wallpaper values are simply overwritten, so the last
                                    // non-empty value met in breadth-first order wins; colors go
                                    // through setLinearGradientColors, which stops replacing once
                                    // a node has locked them.
                                    switch (xmlAttribute) {
                                        case "supportSetLauncherWallpaper":
                                            portraitAttrSet.supportSetLauncherWallpaper = value;
                                            break;
                                        case "supportSetToLockWallpaper":
                                            portraitAttrSet.supportSetToLockWallpaper = value;
                                            break;
                                        case "linearGradientColors":
                                            portraitAttrSet.setLinearGradientColors(value);
                                            break;
                                        case "supportGradientColors":
                                            supportGradientColors = value;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // Checked after the node's whole attribute list, so attribute order within
                        // a node does not matter; only the exact lowercase string "true" counts.
                        // Example: node A has colors X with support false, node B has colors Y
                        // with support true, node C has colors Z; the result is Y, because B locks
                        // it before C is visited.
                        if ("true".equals(supportGradientColors)) {
                            portraitAttrSet.setColorsValid(true);
                        }
                    }
                    // Children are queued even when this node had no attributes; null entries are
                    // skipped when polled.
                    List<ViewBean> viewList = viewBean.getViewList();
                    if (viewList != null && viewList.size() > 0) {
                        for (ViewBean child : viewList) {
                            arrayDeque.offer(child);
                        }
                    }
                }
            }
            return portraitAttrSet;
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("readPortraitAttrs error: "), "Engine", "OverlayPortraitHelper");
            return null;
        }
    }

    private static void overlayStyle(Context context, PortraitAttrSet portraitAttrSet, String layoutFolder) {
        ViewBean viewBean = null;
        // Only IOException from opening the asset is caught here, leaving viewBean null so the
        // fallback below runs; other exceptions from parsing are not caught in this method.
        try (InputStream assetStream = context.getResources().getAssets().open("aod/aod_layout_portrait.xml")) {
            viewBean = LayoutXmlParseImpl.getInstance().parseXml(assetStream, "aod/aod_layout_portrait.xml", "aod/aod_layout_portrait.xml", context);
        } catch (IOException e) {
            IoErrorLog.logError(e, TextBuilder.start("openAssetPortraitLayout error: "), "Engine", TAG);
        }
        if (portraitAttrSet == null || viewBean == null) {
            LogUtil.normal("Engine", TAG, "overlayStyle, portrait attr set or viewBean is null");
            // The fallback overwrites the folder's layout.xml with the untouched template,
            // dropping the values read from the old file.
            AodFileUtils.copyAssetsFile(context, "aod/aod_layout_portrait.xml", layoutFolder, "layout.xml");
            return;
        }
        updateAttributes(viewBean, portraitAttrSet);
        // desParseXml writes the modified template tree to the folder's layout.xml; its result is
        // only logged.
        LogUtil.normal("Engine", TAG, "overlayStyle result: " + LayoutXmlParseImpl.getInstance().desParseXml(viewBean, PathHelper.appendAndBuild(TextBuilder.start(layoutFolder), File.separator, "layout.xml")));
    }

    /**
     * Mutates the template tree in place. Wallpaper attributes take the carried value only when it
     * is non-empty, otherwise the template's own value stays. Gradient colors are replaced only on
     * nodes whose template already has supportGradientColors set to "true" and a
     * linearGradientColors attribute, and only with a non-empty carried value; gradientColorsValid
     * is not consulted, and every such node receives the same colors.
     */
    private static void updateAttributes(ViewBean viewBean, PortraitAttrSet portraitAttrSet) {
        ArrayDeque<ViewBean> arrayDeque = new ArrayDeque<>();
        arrayDeque.offer(viewBean);
        while (!arrayDeque.isEmpty()) {
            ViewBean node = arrayDeque.poll();
            if (node != null) {
                List<MethodBean> methodBeanList = node.getMethodBeanList();
                MethodBean supportGradientBean = null;
                MethodBean linearGradientBean = null;
                if (methodBeanList != null && methodBeanList.size() > 0) {
                    for (MethodBean bean : methodBeanList) {
                        String xmlAttribute = bean.getXmlAttribute();
                        if (!TextUtils.isEmpty(xmlAttribute)) {
                            switch (xmlAttribute) {
                                case "supportSetLauncherWallpaper":
                                    if (!TextUtils.isEmpty(portraitAttrSet.supportSetLauncherWallpaper)) {
                                        bean.setXmlValue(portraitAttrSet.supportSetLauncherWallpaper);
                                    }
                                    break;
                                case "supportSetToLockWallpaper":
                                    if (!TextUtils.isEmpty(portraitAttrSet.supportSetToLockWallpaper)) {
                                        bean.setXmlValue(portraitAttrSet.supportSetToLockWallpaper);
                                    }
                                    break;
                                case "linearGradientColors":
                                    linearGradientBean = bean;
                                    break;
                                case "supportGradientColors":
                                    supportGradientBean = bean;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                if (supportGradientBean != null && "true".equals(convertToString(supportGradientBean.getXmlValue())) && linearGradientBean != null && !TextUtils.isEmpty(portraitAttrSet.linearGradientColors)) {
                    linearGradientBean.setXmlValue(portraitAttrSet.linearGradientColors);
                }
                List<ViewBean> viewList = node.getViewList();
                if (viewList != null && viewList.size() > 0) {
                    for (ViewBean child : viewList) {
                        arrayDeque.offer(child);
                    }
                }
            }
        }
    }

    public static void overlayLayout(Context context, String layoutFolder) {
        LogUtil.normal("Engine", TAG, "overlayLayout: layoutFolder = " + layoutFolder);
        // A missing folder ends the call with nothing written, not even the template fallback.
        if (!AodFileUtils.isFileExist(layoutFolder)) {
            LogUtil.normal("Engine", TAG, "layoutFolder: " + layoutFolder + " not exist");
            return;
        }
        PortraitAttrSet portraitAttrSet = readPortraitAttrs(context, layoutFolder);
        LogUtil.normal("Engine", TAG, "PortraitAttrSet: " + portraitAttrSet);
        overlayStyle(context, portraitAttrSet, layoutFolder);
    }

    /**
     * Carries the values read from the old layout over to the template; fields are package-private
     * and stay null when absent.
     */
    static class PortraitAttrSet {
        boolean gradientColorsValid = false;
        String linearGradientColors = null;
        String supportSetLauncherWallpaper = null;
        String supportSetToLockWallpaper = null;

        /**
         * Locks the colors only when a non-empty color is already stored; calling it before any
         * color was seen has no effect.
         */
        public void setColorsValid(boolean valid) {
            if (valid && !TextUtils.isEmpty(this.linearGradientColors)) {
                this.gradientColorsValid = true;
            }
        }

        /**
         * Replaces the stored colors until they are locked; once gradientColorsValid is true and
         * the colors are non-empty, later values are ignored.
         */
        public void setLinearGradientColors(String colors) {
            if (!this.gradientColorsValid || TextUtils.isEmpty(this.linearGradientColors)) {
                this.linearGradientColors = colors;
            }
        }

        /**
         * gradientColorsValid is left out of this text.
         */
        @Override
        public String toString() {
            StringBuilder builder = TextBuilder.start("supportSetLauncherWallpaper: ");
            builder.append(this.supportSetLauncherWallpaper);
            builder.append(", supportSetToLockWallpaper: ");
            builder.append(this.supportSetToLockWallpaper);
            builder.append(", linearGradientColors: ");
            builder.append(this.linearGradientColors);
            return builder.toString();
        }
    }
}
