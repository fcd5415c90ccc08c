/*
 * Builds AOD view trees from XML layout descriptions. Each render method opens a layout stream
 * from a folder on disk or from the app assets, parses it through LayoutXmlParseImpl into a
 * ViewBean, loads that bean into a new AodRootLayout and starts its timing.
 * renderLayoutWithExternalScreenLayout reuses renderLayout and then parses a second,
 * external-screen layout into the same root. A callback stored by setPluginCallback is handed to
 * the next root layout created by renderLayout or renderExternalScreenOmojiLayout and then
 * cleared, so it must be set just before the render call meant to receive it.
 */
package com.oplus.aodimpl;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.aodimpl.scene.AodSceneManager;
import com.oplus.aodimpl.utils.AodFeatureOptions;
import com.oplus.aodimpl.utils.AodFileUtils;
import com.oplus.egview.attribute.DispatchBusinessManager;
import com.oplus.egview.parse.ViewBean;
import com.oplus.egview.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EGRender {

    private static final String TAG = "EGRender";
    /**
     * One-shot plugin callback, kept statically until the next render method that creates a root
     * layout consumes it.
     */
    private static Object mPluginCall;

    public static void setPluginCallback(Object o) {
        mPluginCall = o;
    }

    /**
     * Returns null for an empty path, a missing stream, a null parse result or any exception;
     * otherwise returns the fully loaded layout.
     */
    public static AodRootLayout renderLayout(Context context, String layoutFilePath, String resourcePath, boolean needAutoTiming) {
        if (TextUtils.isEmpty(layoutFilePath)) {
            LogUtil.normal("Engine", TAG, "renderLayout() layoutFilePath is emnpt.");
            return null;
        }
        AodRootLayout rootLayout = new AodRootLayout(context, null);
        // The callback is cleared after the hand-off, so only one layout ever receives a given
        // callback.
        if (mPluginCall != null) {
            rootLayout.setPluginCall(mPluginCall);
            mPluginCall = null;
        }
        LogUtil.normal("Engine", TAG, "renderLayout,folderPath:" + layoutFilePath);

        InputStream fileInputStream = null;
        File folderFile = new File(layoutFilePath);
        try {
            // An existing path is treated as a theme folder whose layout.xml is read; any other
            // path must name an asset file, which is opened as given.
            if (folderFile.exists()) {
                LogUtil.normal("Engine", TAG, "folder exist");
                File layoutFile = new File(folderFile, "layout.xml");
                fileInputStream = new FileInputStream(layoutFile);
            } else {
                fileInputStream = context.getAssets().open(layoutFilePath);
            }
            if (fileInputStream == null) {
                LogUtil.normal("Engine", TAG, "renderLayout() InputStream is emnpt.");
                return null;
            }
            // The resource folder and variable manager are set up before parsing, which is given
            // this layout's engine delegate.
            rootLayout.setResourceDir(layoutFilePath);
            rootLayout.initVariableManager();
            ViewBean viewBean = LayoutXmlParseImpl.getInstance().parseXml(fileInputStream, layoutFilePath, resourcePath, context, rootLayout.getAodEngineDelegate());
            if (viewBean != null) {
                // Scene views are only added for the main-screen AOD and only when scene info,
                // scene music or the edge clock flavor is supported; initStyleType receives the
                // path before the scene beans are appended to the parsed tree.
                if (!AodExternalScreenUtils.isExternalScreenAodView()) {
                    if (AodSceneManager.Companion.getInstance(context).getIsSceneInfoSupport()
                            || AodSceneManager.Companion.getInstance(context).getIsSceneMusicSupport()
                            || AodFeatureOptions.Companion.getInstance(context).isSupportFlavorOneEdgeClockAod()) {
                        AodSceneManager.Companion.getInstance(context).initStyleType(layoutFilePath);
                        AodSceneManager.Companion.getInstance(context)
                                .createAndAddSceneViewBean(context, viewBean, rootLayout.getAodEngineDelegate());
                    }
                }
                // In an edit context the cached support views are cleared before the new bean is
                // loaded.
                if (rootLayout.isEditContext()) {
                    DispatchBusinessManager.clearSupportCacheViews();
                }
                LogUtil.normal("Engine", TAG, "renderLayout() reloadBean.");
                // Timing starts only after the bean is loaded; needAutoTiming is passed through
                // unchanged.
                rootLayout.reloadBean(viewBean);
                rootLayout.startAutoTiming(needAutoTiming);
                LogUtil.normal("Engine", TAG, "renderLayout() reloadBean end.");
            } else {
                LogUtil.normal("Engine", TAG, "renderLayout() viewBean is emnpt.");
                return null;
            }
        } catch (Exception e) {
            // Any failure while opening or parsing yields null; the finally block still closes the
            // stream on every path, including the early returns.
            LogUtil.warning("Engine", TAG, "renderLayout e: " + e);
            return null;
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtil.warning("Engine", TAG, "renderLayout close e: " + e);
                }
            }
        }
        return rootLayout;
    }

    /**
     * A null from renderLayout returns null here, but a failure in the external part only logs,
     * and the main layout is still returned.
     */
    public static AodRootLayout renderLayoutWithExternalScreenLayout(Context context, String layoutFilePath, String resourcePath, boolean needAutoTiming) {
        AodRootLayout rootLayout = renderLayout(context, layoutFilePath, resourcePath, needAutoTiming);
        if (rootLayout == null) {
            LogUtil.normal("Engine", TAG, "renderLayoutWithExternalScreenLayout() rootLayout is null.");
            return null;
        }

        // Paths containing "temp_omoji" are used directly; any other path is mapped to its
        // external-layout assets folder by AodFileUtils.
        String externalLayoutPath = !layoutFilePath.contains("temp_omoji") ? AodFileUtils.convertToExternalLayoutAssetsFolder(layoutFilePath) : layoutFilePath;

        InputStream fileInputStream = null;
        File folderFile = new File(externalLayoutPath);
        try {
            // A folder on disk supplies aod_external_omoji_layout.xml; otherwise the mapped path
            // is opened as an asset file.
            if (folderFile.exists()) {
                LogUtil.normal("Engine", TAG, "folder exist");
                File layoutFile = new File(folderFile, "aod_external_omoji_layout.xml");
                fileInputStream = new FileInputStream(layoutFile);
            } else {
                fileInputStream = context.getAssets().open(externalLayoutPath);
            }
            if (fileInputStream == null) {
                LogUtil.normal("Engine", TAG, "renderLayoutWithExternalScreenLayout() InputStream is emnpt.");
                return null;
            }
            // This parse call takes no engine delegate, and its result is stored on the root
            // layout even when null.
            ViewBean viewBean = LayoutXmlParseImpl.getInstance().parseXml(fileInputStream, externalLayoutPath, resourcePath, context);
            rootLayout.setExternalScreenLayoutViewBean(viewBean);

            AodRootLayout tempRootlayout = new AodRootLayout(context, null);
            tempRootlayout.reloadBean(viewBean);
        } catch (Exception e) {
            LogUtil.warning("Engine", TAG, "renderLayoutWithExternalScreenLayout e: " + e);
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtil.warning("Engine", TAG, "renderLayoutWithExternalScreenLayout close e: " + e);
                }
            }
        }
        return rootLayout;
    }

    /**
     * Unlike renderLayout, only an on-disk folder is accepted, and no scene views or
     * external-screen checks are applied.
     */
    public static AodRootLayout renderExternalScreenOmojiLayout(Context context, String layoutFilePath, String resourcePath, boolean needAutoTiming) {
        if (TextUtils.isEmpty(layoutFilePath)) {
            LogUtil.normal("Engine", TAG, "renderExternalScreenOmojiLayout() layoutFilePath is emnpt.");
            return null;
        }
        AodRootLayout rootLayout = new AodRootLayout(context, null);
        if (mPluginCall != null) {
            rootLayout.setPluginCall(mPluginCall);
            mPluginCall = null;
        }
        LogUtil.normal("Engine", TAG, "renderExternalScreenOmojiLayout,folderPath:" + layoutFilePath);

        InputStream fileInputStream = null;
        File folderFile = new File(layoutFilePath);
        try {
            if (!folderFile.exists()) {
                LogUtil.normal("Engine", TAG, "folder not exist: " + folderFile.getAbsolutePath());
                return null;
            }
            File layoutFile = new File(folderFile, "aod_external_omoji_layout.xml");
            File layoutFileCommon = new File(folderFile, "layout.xml");
            LogUtil.normal("Engine", TAG, "folder exist");
            // aod_external_omoji_layout.xml is preferred over layout.xml; if neither exists the
            // stream stays null and the parser receives null.
            if (layoutFile.exists()) {
                fileInputStream = new FileInputStream(layoutFile);
            } else if (layoutFileCommon.exists()) {
                fileInputStream = new FileInputStream(layoutFileCommon);
            }
            rootLayout.setResourceDir(layoutFilePath);
            rootLayout.initVariableManager();
            ViewBean viewBean = LayoutXmlParseImpl.getInstance().parseXml(fileInputStream, layoutFilePath, resourcePath, context, rootLayout.getAodEngineDelegate());
            if (viewBean != null) {
                if (rootLayout.isEditContext()) {
                    DispatchBusinessManager.clearSupportCacheViews();
                }
                LogUtil.normal("Engine", TAG, "renderExternalScreenOmojiLayout() reloadBean.");
                rootLayout.reloadBean(viewBean);
                rootLayout.startAutoTiming(needAutoTiming);
                LogUtil.normal("Engine", TAG, "`renderExternalScreenOmojiLayout`() reloadBean end.");
            } else {
                LogUtil.normal("Engine", TAG, "renderExternalScreenOmojiLayout() viewBean is emnpt.");
                return null;
            }
        } catch (Exception e) {
            // An exception here is only logged, so execution falls through and the partly set-up
            // root layout is returned instead of null.
            LogUtil.warning("Engine", TAG, "renderExternalScreenOmojiLayout e: " + e);
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtil.warning("Engine", TAG, "renderExternalScreenOmojiLayout close e: " + e);
                }
            }
        }
        // Reached after a successful load or after a caught exception.
        return rootLayout;
    }
}
