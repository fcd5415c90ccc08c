/*
 * Drives one wallpaper-engine preview for a single target string held in mArg. loadPreView records
 * the directory and the target. parseView then destroys any earlier LiveWallpaperEngineManager,
 * builds a new one through createEngineManager, and asks it for a preview view, which becomes
 * mRoot. Lifecycle and UI-state calls go to the current manager only when one exists.
 * onResumeIfNeed resumes the engine only after a successful load, while the preview is shown and
 * before destruction. Edits arrive through updateData, updateMatrixData and fillEditData, and
 * saveScreenBitmapToFile writes the current EngineView screenshot under the resource directory.
 */
package com.oplus.uiengine.ctrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.uiengine.livewallpaper.LiveWallpaperEngineManager;
import com.belnevio.engine.lk_view.EngineView;
import com.belnevio.gesture.GestureImageElement;
import com.renrenix.engine.enginemanager.EngineContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import ralneRia.clock.ThemeEngine;
import ralneRia.clock.ViewArgs;
import ralneRia.engine.ActivityStarter;
import ralneRia.engine2.DefaultComponentFactory;
import ralneRia.kotlinlib.LoadResult;
import ralneRia.gesture.MatrixChangeListener;
import ralneRia.compat.Tracker;
import ralneRia.datamodel.CalendarFeastModel;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class PreviewCtrl implements ActivityStarter {
    private static final String TAG = "PreviewCtrl";

    private final Context mHostContext;
    private final Tracker mTracker;
    /**
     * Resource directory of the current load, set by loadPreView and read by parseView,
     * createEngineManager and saveScreenBitmapToFile.
     */
    private String mDir;

    /**
     * Target name; "lock" and "launcher" get different bindings in createEngineManager, parseView
     * and updateData, and any other value gets none of those target-specific steps.
     */
    private String mArg;
    /**
     * View from the last load, or null when that load failed; fillEditData, saveScreenBitmapToFile
     * and onEditComplete all act on it.
     */
    private View mRoot;
    private EngineContext mEngineContext;
    /**
     * Replaced on each load and set to null on failure or destroy, so every method that forwards
     * to it checks for null first.
     */
    private volatile LiveWallpaperEngineManager mEngineManager;


    /**
     * These three flags together gate onResumeIfNeed; mDestroyed is never cleared once set.
     */
    private boolean mOnShow = false;
    private boolean mLoadViewComplete;
    private boolean mDestroyed = false;

    public PreviewCtrl(Context hostContext, Tracker tracker) {
        mHostContext = hostContext;
        mTracker = tracker;
        // One EngineContext is shared by every engine manager this controller builds over its
        // life.
        mEngineContext = new EngineContext(hostContext, mTracker);
    }


    /**
     * Returns null when the engine yields no view or throws; in both cases the newly built manager
     * is destroyed so no half-built engine stays attached. On success the result holds code 0, the
     * view and the engine's input list.
     */
    private LoadResult<Integer, View, ArrayList<JSONObject>> parseView(final JSONObject inputData,
                                                                                                  final String script,
                                                                                                  Bundle extras, View.OnClickListener callback,
                                                                                                  MatrixChangeListener matrixChangeListener) {
        // Tear down the previous load's manager first, so a repeated load never leaves two engines
        // running for one controller.
        if (mEngineManager != null) {
            mEngineManager.onDestroy();
            mEngineManager = null;
        }
        mEngineManager = createEngineManager(mDir, inputData, extras, callback, matrixChangeListener);

        try {
            View result = mEngineManager.loadPreview(mDir, script);
            if (result == null) {
                mTracker.logWarn(TAG, " mEngineManager.loadView null");
                mEngineManager.onDestroy();
                mEngineManager = null;
                return null;
            }
            // Only EngineView results get target setup: lock turns on preview edit mode, launcher
            // binds the blur variable.
            if (result instanceof EngineView) {
                if ("lock".equals(mArg)) {
                    ((EngineView) result).setPreviewEditMode(true);
                } else if ("launcher".equals(mArg)) {
                    ((EngineView) result).bindBlurVariable("sys_launcher_blur");
                }
            }

            // Lets onResumeIfNeed resume this engine from now on.
            mLoadViewComplete = true;
            return new LoadResult<>(0, result, mEngineManager.getEngine().getInputList());

        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.build("loadLockView e:"), "Engine", TAG);
            // Cleared so onResumeIfNeed never touches a failed load.
            mLoadViewComplete = false;
            if (mEngineManager != null) {
                mEngineManager.onDestroy();
                mEngineManager = null;
            }
        }
        return null;
    }

    /**
     * extras is dereferenced directly, so it must not be null; getInt yields 0 for a missing width
     * or height, and render_type defaults to UnifiedWallpaper.
     */
    protected LiveWallpaperEngineManager createEngineManager(String dir, JSONObject inputData,
                                                            Bundle extras, View.OnClickListener callback, MatrixChangeListener matrixChangeListener) {
        int realWidth = extras.getInt("realWidth");
        int realHeight = extras.getInt("realHeight");
        String renderName = extras.getString("render_type", "UnifiedWallpaper");
        ViewArgs args = new ViewArgs(realWidth, realHeight, null, null, mTracker.getFlag());

        LiveWallpaperEngineManager engineManager = new LiveWallpaperEngineManager(mEngineContext, new DefaultComponentFactory(mTracker, args), renderName);
        engineManager.setActivityLauncher(this);
        engineManager.init();
        ThemeEngine engine = engineManager.getEngine();
        engine.resourceDir = dir;
        // Only lock receives the click and matrix listeners; lock and launcher bind the same two
        // variables from inputData, and other targets bind none.
        if ("lock".equals(mArg)) {
            engine.setClickListener(callback, true, matrixChangeListener);
            engine.bindVariables(inputData, new String[]{"sys_launcher_blur", "sys_img_depth"});
        } else if ("launcher".equals(mArg)) {
            engine.bindVariables(inputData, new String[]{"sys_launcher_blur", "sys_img_depth"});
        }
        // Every manager built here starts in edit mode, whatever the target.
        engine.variableManager.setValue("sys_edit_mode", "1");
        return engineManager;
    }

    protected void fillEditData(JSONObject inputData) {
        // Only a ViewGroup root is walked; a null root or a single non-group view is ignored.
        if (inputData != null && mRoot != null && mRoot instanceof ViewGroup) {
            fillEditData(inputData, (ViewGroup) mRoot);
        }
    }

    /**
     * Depth-first walk: a GestureImageElement receives the data and is not descended into, other
     * ViewGroups are recursed into, and plain views are skipped.
     */
    private void fillEditData(JSONObject inputData, ViewGroup rootView) {
        if (inputData == null || rootView == null) {
            return;
        }
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof GestureImageElement) {
                ((GestureImageElement) child).fillMatrixData(inputData);
            } else if (child instanceof ViewGroup) {
                fillEditData(inputData, (ViewGroup) child);
            }
        }
    }

    protected void onResume() {
        mTracker.logDebug(TAG, mArg + " onResume");
        // The shown flag must be set before onResumeIfNeed, or its check would fail.
        mOnShow = true;
        onResumeIfNeed();
    }

    protected void onPause() {
        mTracker.logDebug(TAG, mArg + " onPause");
        mOnShow = false;
        if (mEngineManager != null) {
            mEngineManager.onPause();
        }
    }

    protected void onDestroy() {
        mTracker.logDebug(TAG, mArg + " onDestroy");
        // Set before the teardown and never reset, so onResumeIfNeed stays a no-op afterwards even
        // if loadPreView runs again.
        mDestroyed = true;
        if (mEngineManager != null) {
            mEngineManager.onDestroy();
            mEngineManager = null;
        }
    }

    protected void onResumeIfNeed() {
        // Called from onResume, updateData and by the factory after a load; it resumes the engine
        // and refreshes the calendar model for it only when all four conditions hold.
        if (mLoadViewComplete && mOnShow && !mDestroyed && mEngineManager != null) {
            mEngineManager.onResume();
            CalendarFeastModel.getInstance().refreshForEngine(mEngineManager.getEngine());
        }
    }

    /**
     * This and the four transition methods below differ only in the arguments passed to
     * onUiStateChanged, and each does nothing when no manager exists.
     */
    protected void launcher() {
        mTracker.logDebug(TAG, mArg + " launcher");
        if (mEngineManager != null) {
            mEngineManager.onUiStateChanged(0, 1, false);
        }
    }

    protected void lock() {
        mTracker.logDebug(TAG, mArg + " lock");
        if (mEngineManager != null) {
            mEngineManager.onUiStateChanged(0, 2, false);
        }
    }

    protected void aod() {
        mTracker.logDebug(TAG, mArg + " aod");
        if (mEngineManager != null) {
            mEngineManager.onUiStateChanged(0, 3, false);
        }
    }

    protected void lock2launcher() {
        mTracker.logDebug(TAG, mArg + " lock2launcher");
        if (mEngineManager != null) {
            mEngineManager.onUiStateChanged(2, 1, true);
        }
    }

    protected void aod2lock() {
        mTracker.logDebug(TAG, mArg + " aod2lock");
        if (mEngineManager != null) {
            mEngineManager.onUiStateChanged(3, 2, true);
        }
    }

    public LoadResult<Integer, View, ArrayList<JSONObject>> loadPreView(String dir, String arg,
                                                                        final JSONObject inputData,
                                                                        final String script,
                                                                        Map<String, View> rootViewMap,
                                                                        Bundle metaData, View.OnClickListener callback,
                                                                        MatrixChangeListener matrixChangeListener) {
        mTracker.logDebug(TAG, arg + " loadPreView inputData:" + inputData);
        // dir and arg must be stored before parsing, since parseView and createEngineManager read
        // them from fields.
        mDir = dir;
        mArg = arg;
        LoadResult<Integer, View, ArrayList<JSONObject>> loadLockPresult = parseView(inputData,
                        script, metaData, callback, matrixChangeListener);
        mRoot = loadLockPresult == null ? null : loadLockPresult.getView();
        // Written even on failure; for arg "lock" the map gets "lock" mapped to the EngineView, or
        // to null.
        rootViewMap.put(mArg, mRoot);
        return loadLockPresult;
    }

    /**
     * Writes to mDir/input_data/fileName, deleting any existing file of that name first. Returns
     * null when the root is not an EngineView or it has no screenshot bitmap.
     */
    protected File saveScreenBitmapToFile(String fileName) {
        if (mRoot instanceof EngineView) {
            Bitmap bitmap = ((EngineView) mRoot).getScreenshotBitmap();
            if (bitmap != null) {
                File folder = new File(mDir, "input_data");
                folder.mkdirs();
                File file = new File(folder, fileName);
                if (file.exists()) {
                    file.delete();
                }
                PreviewUtil.saveBitmapToFile(bitmap, file);
                return file;
            }
        }
        return null;
    }

    protected void onEditComplete() {
        // Only an EngineView root is asked to capture; any other root is ignored.
        if (mRoot instanceof EngineView) {
            ((EngineView) mRoot).captureScreenshot();
        }
    }

    protected void updateData(JSONObject inputData, String inputFileNames) {
        if (mEngineManager != null) {
            String[] chooseInputKeys;
            // Launcher refreshes sys_launcher_followup, every other target refreshes
            // sys_img_depth, and both refresh blur and preview mode.
            if ("launcher".equals(mArg)) {
                chooseInputKeys = new String[]{"sys_launcher_blur",
                        "sys_preview_mode", "sys_launcher_followup"};
            } else {
                chooseInputKeys = new String[]{"sys_launcher_blur",
                        "sys_preview_mode", "sys_img_depth"};
            }
            // File names are set before the variables are updated, then the engine is resumed if
            // the gate allows.
            mEngineManager.getEngine().setInputFileNames(inputFileNames);
            mEngineManager.getEngine().updateVariables(inputData, chooseInputKeys);
            onResumeIfNeed();
        }
    }

    public void updateMatrixData(String variName, String data) {
        if (mEngineManager != null) {
            // Errors from the variable manager are logged and swallowed, so a bad value from a
            // gesture callback does not reach the caller.
            try {
                mEngineManager.getEngine().variableManager.setValue(variName, data);
            } catch (Exception e) {
                ErrorLog.logError(e, TextBuilder.build("updateMatrixData error e = "), "Engine", TAG);
            }
        }
    }

    /**
     * Registered as the manager's activity launcher in createEngineManager; it starts nothing and
     * returns true for every intent.
     */
    @Override
    public boolean startActivity(Intent intent) {
        return true;
    }
}
