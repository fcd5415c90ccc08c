/*
 * Serves two PreviewCtrl instances, one for the lock target and one for the launcher target,
 * through a ContentProvider. Its call method dispatches string commands, and its data methods
 * return empty results. attachInfo builds both controllers, and until it has run call answers
 * -400. inflateView reads the script and default input data off the main thread. It then has
 * MultipleExecutor.postToMainDelayedOrRun load both previews and report views and menu bundles
 * through the caller's Handler.Callback. Later calls push menu edits into both engines, switch UI
 * states, forward lifecycle events to one controller by name, save edits with a lock screenshot,
 * and report the operations collected in mOperations.
 */
package com.oplus.uiengine.ctrl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.belnevio.engine.lk_view.PreviewInputElementView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import ralneRia.kotlinlib.LoadResult;
import ralneRia.gesture.MatrixChangeListener;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.Tracker;
import ralneRia.util.TextBuilder;

public class PreviewCtrlFactory extends ContentProvider {

    public static final String TAG = "PreviewCtrlFactory";

    /**
     * One Tracker shared by both controllers and every engine they build; init overwrites its
     * flag, theme id and enter id from extras.
     */
    private final Tracker mTracker = new Tracker(512);
    /**
     * Set by inflateView; the edit and refresh paths use it and ignore the dir argument they
     * receive.
     */
    private String mResDir;
    private PreviewCtrl mCtrlLock;
    private PreviewCtrl mCtrlLauncher;
    /**
     * Null until attachInfo runs; call checks it to detect an uninitialized provider.
     */
    private Context mHostContext;

    /**
     * 记录用户操作，由 {@link #getStatInfo} 上报
     */
    private Set<String> mOperations;

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Joins the operation codes with ";" in HashSet iteration order, which is not fixed; the set
     * {"0","1"} may give "0;1" or "1;0". Before a successful load, or with nothing recorded,
     * operationHandled is an empty string, and resultCode is 0 in every case.
     */
    private Bundle getStatInfo(String dir, Bundle extras) {
        Bundle resultStatData = new Bundle();
        StringBuilder operationHandledBuilder = new StringBuilder();
        if (mOperations != null && !mOperations.isEmpty()) {
            int index = 0;
            for (String s : mOperations) {
                if (index == 0) {
                    operationHandledBuilder.append(s);
                } else {
                    operationHandledBuilder.append(";");
                    operationHandledBuilder.append(s);
                }
                index++;
            }
        }
        resultStatData.putString("operationHandled", operationHandledBuilder.toString());
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 0);
        bundle.putBundle("statData", resultStatData);
        return bundle;
    }

    /**
     * Reads requestCode and tracker settings from extras, each optional with defaults 0, 512 and
     * 9, and builds input data and script from dir on the current thread before handing view
     * loading to the executor.
     */
    private void init(final String dir, final Bundle extras, final Handler.Callback callback) {
        final int requestCode = extras == null ? 0 : extras.getInt("requestCode", 0);

        if (extras != null) {
            mTracker.setFlag(extras.getInt("flag", 512));
            mTracker.setThemeId(extras.getString("masterId"));
            mTracker.setEnterId(extras.getInt("enterId", 9));
        }
        final JSONObject inputData = PreviewUtil.makeDefaultInputData(dir, mTracker);
        final String script = PreviewUtil.getScriptFileContent(dir);

        MultipleExecutor.postToMainDelayedOrRun(new Runnable() {
            @Override
            public void run() {
                // An empty or missing script ends the load with -404 and no views, and neither
                // controller is loaded.
                if (TextUtils.isEmpty(script)) {
                    Bundle rs = new Bundle();
                    rs.putInt("resultCode", -404);
                    Message messageRs = new Message();
                    messageRs.what = requestCode;
                    messageRs.obj = null;
                    messageRs.setData(rs);
                    callback.handleMessage(messageRs);
                    mTracker.logDebug(TAG, "inflateView failed sendMessage:" + messageRs);
                    return;
                }
                // totalMenus is only ever passed to createMenusForThemeStore below; the click
                // listener searches it when a click arrives, after loading.
                final ArrayList<Bundle> totalMenus = new ArrayList<>();
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a PreviewInputElementView click with a non-empty bind name is
                        // handled; each menu bundle with a matching varName gets the view's
                        // on-screen centre and is sent with what 5000.
                        if (v instanceof PreviewInputElementView) {
                            String varName = ((PreviewInputElementView) v).getBindInputName();
                            mTracker.logDebug(TAG, "on preview clicked bindInputName:" + varName);
                            if (!TextUtils.isEmpty(varName)) {
                                Message message = new Message();
                                message.what = 5000;
                                for (Bundle b : totalMenus) {
                                    if (varName.equals(b.getString("varName"))) {
                                        // 计算坐标
                                        int[] xy = new int[2];
                                        v.getLocationOnScreen(xy);
                                        float centerX = xy[0] + v.getWidth() / 2.0f;
                                        float centerY = xy[1] + v.getHeight() / 2.0f;
                                        // A 100x40 view at screen position (20, 300) gives
                                        // "70.0,320.0".
                                        b.putString("location", centerX + "," + centerY);
                                        message.setData(b);
                                        mTracker.logDebug(TAG, "on preview click option, callback:" + b);

                                        // mOperations stays null until a load succeeds, so clicks
                                        // before then record nothing; menu types 1 and 2 record
                                        // "0".
                                        if (mOperations != null) {
                                            int menuType = b.getInt("menuType");
                                            if (menuType == 1 || menuType == 2) {
                                                mOperations.add("0");
                                            }
                                        }

                                        // One Message is reused, so with several matching bundles
                                        // its data is replaced before each callback.
                                        callback.handleMessage(message);
                                    }
                                }
                            }
                        } else {
                            mTracker.logDebug(TAG, "on preview clicked wrong view:" + v);
                        }
                    }
                };

                // Both controllers store their root view here under their target name.
                HashMap<String, View> viewMap = new HashMap<>();
                // Lock loads first; its matrix listener records "1" and copies every gesture
                // change into the launcher engine, keeping the two previews in step.
                LoadResult<Integer, View, ArrayList<JSONObject>> lockResult = mCtrlLock.loadPreView(dir, "lock", inputData,
                        script, viewMap, extras, clickListener, new MatrixChangeListener() {
                            @Override
                            public void onMatrixChanged(String variName, String data) {
                                if (mOperations != null) {
                                    mOperations.add("1");
                                }
                                mCtrlLauncher.updateMatrixData(variName, data);
                            }
                        });
                // The launcher preview gets no matrix listener.
                LoadResult<Integer, View, ArrayList<JSONObject>> launcherResult = mCtrlLauncher.loadPreView(dir, "launcher", inputData,
                        script, viewMap, extras, clickListener, null);
                // The lock input list is preferred; the launcher's is used only when the lock one
                // is missing or empty, otherwise inputList stays null.
                ArrayList<JSONObject> inputList = null;
                if (lockResult != null && lockResult.getItems() != null && !lockResult.getItems().isEmpty()) {
                    inputList = lockResult.getItems();
                } else if (launcherResult != null && launcherResult.getItems() != null && !launcherResult.getItems().isEmpty()) {
                    inputList = launcherResult.getItems();
                }

                // Success needs both views; then menus are built, a fresh set starts operation
                // tracking, and the view map goes out in msg.obj.
                if (lockResult != null && lockResult.getView() != null && launcherResult != null && launcherResult.getView() != null) {
                    Bundle rs = new Bundle();
                    rs.putInt("resultCode", 0);
                    ArrayList<Bundle> menuData = PreviewUtil.createMenusForThemeStore(totalMenus, inputData, inputList, mTracker);
                    rs.putParcelableArrayList("menuData", menuData);
                    mOperations = new HashSet<>(); // init
                    Message messageRs = new Message();
                    messageRs.what = requestCode;
                    messageRs.obj = viewMap;
                    messageRs.setData(rs);
                    callback.handleMessage(messageRs);
                    mTracker.logDebug(TAG, "inflateView success sendMessage:" + messageRs);
                    // After reporting, each controller is resumed if its gate allows and put into
                    // its first UI state, lock via aod and launcher via lock.
                    mCtrlLock.onResumeIfNeed();
                    mCtrlLock.aod();
                    mCtrlLauncher.onResumeIfNeed();
                    mCtrlLauncher.lock();
                } else {
                    // If either view is missing the result is -1 with menus but no views, and
                    // mOperations stays null.
                    Bundle rs = new Bundle();
                    rs.putInt("resultCode", -1);
                    ArrayList<Bundle> listData = PreviewUtil.createMenusForThemeStore(totalMenus, inputData, inputList, mTracker);
                    rs.putParcelableArrayList("menuData", listData);
                    Message messageRs = new Message();
                    messageRs.what = requestCode;
                    messageRs.obj = null;
                    messageRs.setData(rs);
                    callback.handleMessage(messageRs);
                    mTracker.logDebug(TAG, "inflateView failed sendMessage:" + messageRs);
                }
            }
        }, 0L);
    }

    private Bundle onDestroy(String dir, Bundle extras) {
        Bundle response = new Bundle();
        // Both controllers are destroyed whatever dir says.
        mCtrlLock.onDestroy();
        mCtrlLauncher.onDestroy();
        return response;
    }

    /**
     * extras is dereferenced directly and must be non-null. The menu values go to gesture elements
     * in both previews, then a lock screenshot named from the current time in milliseconds plus
     * "_screenshot.png" is saved. Input data carrying that image name and the wallpaper config are
     * then written under mResDir.
     */
    private Bundle onEditApply(String dir, Bundle extras) {
        ArrayList<Bundle> menus = extras.getParcelableArrayList("menuData");
        Bundle response = new Bundle();
        if (menus != null) {
            JSONObject inputData = PreviewUtil.transformMenuData(menus, mTracker);
            mCtrlLock.fillEditData(inputData);
            mCtrlLauncher.fillEditData(inputData);
            String imageBitName = System.currentTimeMillis() + "_screenshot.png";
            File bitFile = mCtrlLock.saveScreenBitmapToFile(imageBitName);
            // lockScreenshot is set only when the screenshot file exists.
            if (bitFile != null && bitFile.exists()) {
                response.putString("lockScreenshot", bitFile.getAbsolutePath());
            }
            PreviewUtil.saveInputDataToFile(mResDir, inputData, mTracker, imageBitName);
            PreviewUtil.updateWpConfig(mResDir, mTracker);
        }
        return response;
    }

    private Bundle onEditComplete(String dir, Bundle extras) {
        mCtrlLock.onEditComplete();
        return new Bundle();
    }

    private Bundle onResume(String dir, Bundle extras) {
        Bundle response = new Bundle();

        // Here dir carries the target name, matched ignoring case; any other value does nothing,
        // and onPause below follows the same rule.
        if ("lock".equalsIgnoreCase(dir)) {
            mCtrlLock.onResume();
        } else if ("launcher".equalsIgnoreCase(dir)) {
            mCtrlLauncher.onResume();
        }
        return response;
    }

    private Bundle onPause(String dir, Bundle extras) {
        Bundle response = new Bundle();
        if ("lock".equalsIgnoreCase(dir)) {
            mCtrlLock.onPause();
        } else if ("launcher".equalsIgnoreCase(dir)) {
            mCtrlLauncher.onPause();
        }
        return response;
    }

    private Bundle refresh(String dir, Bundle extras) {
        updateMenuData(extras);
        return new Bundle();
    }

    /**
     * Without data or menuData nothing changes.
     */
    private void updateMenuData(Bundle data) {
        ArrayList<Bundle> menus = data == null ? null : data.getParcelableArrayList("menuData");
        if (menus != null) {
            // Both controllers get the same transformed data and file names, and each picks its
            // own keys in updateData.
            JSONObject inputData = PreviewUtil.transformMenuData(menus, mTracker);
            String inputFilePath = PreviewUtil.getInputFileNames(mResDir, menus);
            mCtrlLock.updateData(inputData, inputFilePath);
            mCtrlLauncher.updateData(inputData, inputFilePath);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Both controllers are built here with the shared tracker, whose enter id starts at 9
        // until init overwrites it.
        KeyguardCtrlManager.getInstance().onCreate(context.getApplicationContext());
        mHostContext = context;
        mTracker.setEnterId(9);
        mCtrlLock = new PreviewCtrl(mHostContext, mTracker);
        mCtrlLauncher = new PreviewCtrl(mHostContext, mTracker);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle response = new Bundle();
        // Any of these being null means attachInfo has not run, so the request is rejected with
        // -400.
        if (mHostContext == null || mCtrlLock == null || mCtrlLauncher == null) {
            mTracker.logDebug(TAG, TextBuilder.start("RESULT_CODE_NOT_INIT call ", method, " ", arg, " ").append(extras).toString());
            response.putInt("resultCode", -400);
            return response;
        }
        mTracker.logDebug(TAG, TextBuilder.start("call ", method, " ", arg, " ").append(extras).toString());
        // method picks the action and arg names the target for state and lifecycle commands.
        // Unknown methods and unknown targets answer -404, except aod, which ignores an unknown
        // target without a code.
        switch (method) {
            case "refresh":
                return refresh(arg, extras);
            case "launcher":
                // Each state command first pushes any menuData in extras into both engines, then
                // switches only the named controller.
                updateMenuData(extras);
                if ("lock".equalsIgnoreCase(arg)) {
                    mCtrlLock.launcher();
                } else if ("launcher".equalsIgnoreCase(arg)) {
                    mCtrlLauncher.launcher();
                } else {
                    response.putInt("resultCode", -404);
                }
                return response;
            case "lock2launcher":
                updateMenuData(extras);
                if ("lock".equalsIgnoreCase(arg)) {
                    mCtrlLock.lock2launcher();
                } else if ("launcher".equalsIgnoreCase(arg)) {
                    mCtrlLauncher.lock2launcher();
                } else {
                    response.putInt("resultCode", -404);
                }
                return response;
            case "lock":
                updateMenuData(extras);
                if ("lock".equalsIgnoreCase(arg)) {
                    mCtrlLock.lock();
                } else if ("launcher".equalsIgnoreCase(arg)) {
                    mCtrlLauncher.lock();
                } else {
                    response.putInt("resultCode", -404);
                }
                return response;
            case "aod":
                updateMenuData(extras);
                if ("lock".equalsIgnoreCase(arg)) {
                    mCtrlLock.aod();
                } else if ("launcher".equalsIgnoreCase(arg)) {
                    mCtrlLauncher.aod();
                }
                return response;
            case "aod2lock":
                updateMenuData(extras);
                if ("lock".equalsIgnoreCase(arg)) {
                    mCtrlLock.aod2lock();
                } else if ("launcher".equalsIgnoreCase(arg)) {
                    mCtrlLauncher.aod2lock();
                } else {
                    response.putInt("resultCode", -404);
                }
                return response;
            case "onEditComplete":
                return onEditComplete(arg, extras);
            case "onEditApply":
                return onEditApply(arg, extras);
            case "onPause":
                return onPause(arg, extras);
            case "onResume":
                return onResume(arg, extras);
            case "onDestroy":
                return onDestroy(arg, extras);
            case "getStatInfo":
                return getStatInfo(arg, extras);
            default:
                response.putInt("resultCode", -404);
        }
        return response;
    }

    /**
     * Resets mOperations so nothing is recorded while loading. On the main thread the load runs on
     * a new thread, otherwise on the caller's thread. The returned bundle is always empty, and
     * results arrive only through callback.
     */
    public Bundle inflateView(final String dir, final Bundle extras, final Handler.Callback callback) {
        mTracker.logDebug(TAG, "inflateView dir:" + dir + " extras:" + extras);
        this.mResDir = dir;
        this.mOperations = null; // init
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    init(dir, extras, callback);
                }
            };
            thread.start();
        } else {
            init(dir, extras, callback);
        }
        return new Bundle();
    }

    /**
     * The data-access methods serve no data: each returns 0 or null for every request.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
