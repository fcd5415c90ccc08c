/*
 * Collects analytics and error events for the engine and sends them through the statistics library
 * as CommonBean records. init must run first: it stores the application context, host package and
 * version and the engine version in static fields, and until then every send is dropped because
 * context is null. Each send method builds its base map with buildCommonMap, adds event-specific
 * keys and passes it to onCommon. The error senders first wrap their data in a ThemeError and go
 * through sendThemeErrEvent, which suppresses repeats using sentEvents. Create, destroy, display
 * and lock-loaded events are also gated by isStatisticsDisable.
 */
package ralneRia.compat;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.oplus.apm.method.TimeTracker;
import com.oplus.statistics.OplusTrack;
import com.oplus.statistics.data.CommonBean;
import com.oplus.statistics.util.CastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ralneRia.logging.ErrorLog;
import ralneRia.theme.ErrorLevel;
import ralneRia.theme.ErrorType;
import ralneRia.theme.ThemeError;

public class StatisticsUtils {
    /**
     * Set by init and written as the version name of every bean.
     */
    private static String engineVersion;
    private static String hostPackage;
    private static String hostVersion;
    /**
     * Prefers the application context, so the stored static reference does not keep the caller's
     * context alive; null until init runs with a non-null context.
     */
    private static Context context;
    public static final int defaultCode = 0;

    /**
     * Keys of error events already sent; cleared together with the reset of lastClearTime, and
     * shared by the whole process.
     */
    private static Set<String> sentEvents = new HashSet<>();
    /**
     * Starts at class load; compared with elapsedRealtime, which keeps counting through deep
     * sleep.
     */
    private static long lastClearTime = SystemClock.elapsedRealtime();


    /**
     * The context parameter shadows the static field; callers here pass the static one. Checks run
     * in order: null context, then empty eventId or tagId, then null logMap, and each failure only
     * logs an info line. The bean carries a fixed app id, package name and app name besides the
     * engine version.
     */
    public static void onCommon(Context context, String tagId, String eventId, Map<String, String> logMap, @NonNull Tracker tracker) {
        if (context == null) {
            tracker.logInfo("StatisticsUtils", "onCommon context is null!");
            return;
        }
        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(tagId)) {
            if (logMap == null) {
                tracker.logInfo("StatisticsUtils", "onCommon logMap is null!");
                return;
            }
            CommonBean commonBean = new CommonBean(context);
            commonBean.setLogTag(tagId);
            commonBean.setEventID(eventId);
            commonBean.setLogMap(logMap);
            commonBean.setAppId("YOUR_APP_ID");
            commonBean.setPackageName("com.oplus.uiengine");
            commonBean.setAppName("VariUIEngine");
            commonBean.setVersionName(engineVersion);
            OplusTrack.onCommon(commonBean);
        } else {
            tracker.logInfo("StatisticsUtils", "onCommon eventId or tagId is null!");
        }
    }

    /**
     * Unlike onCommon, only eventId must be non-empty, so an empty tagId is still sent. major
     * becomes the bean's app id, and the map is logged at debug level before sending.
     */
    public static void doReport(String major, String tagId, String eventId, Map<String, String> logMap, @NonNull Tracker tracker) {
        if (context == null) {
            tracker.logWarn("StatisticsUtils", "doReport context is null!");
            return;
        }
        if (TextUtils.isEmpty(eventId)) {
            tracker.logWarn("StatisticsUtils", "doReport eventId is null!");
            return;
        }
        if (logMap == null) {
            tracker.logWarn("StatisticsUtils", "doReport logMap is null!");
            return;
        }
        tracker.logDebug("StatisticsUtils", "doReport appId=" + major + " tagId=" + tagId + " eventId=" + eventId + " logMap=" + logMap);
        CommonBean commonBean = new CommonBean(context);
        commonBean.setLogTag(tagId);
        commonBean.setEventID(eventId);
        commonBean.setLogMap(logMap);
        commonBean.setAppId(major);
        commonBean.setPackageName("com.oplus.uiengine");
        commonBean.setAppName("ColorUIEngine");
        commonBean.setVersionName(engineVersion);
        OplusTrack.onCommon(commonBean);
    }

    /**
     * A null hostContext only logs and leaves any earlier state in place. If the package info
     * lookup throws, the stack trace is printed and hostVersion becomes null; buildCommonMap then
     * copies that null into the tracker's extras.
     */
    public static void init(Context hostContext, String newEngineVersion) {
        if (hostContext != null) {
            context = hostContext.getApplicationContext();
            if (context == null) {
                context = hostContext;
            }
            hostPackage = hostContext.getPackageName();
            int flag = LockUtil.DEFAULT_FLAG;
            String versionName;
            synchronized (LockUtil.class) {
                String pkgName = hostContext.getPackageName();
                synchronized (LockUtil.class) {
                    try {
                        versionName = hostContext.getPackageManager().getPackageInfo(pkgName, 0).versionName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        versionName = null;
                    }
                }
            }
            hostVersion = versionName;
            engineVersion = newEngineVersion;
            StringBuilder sb = new StringBuilder();
            sb.append("init hostPkg=").append(hostPackage).append(" hostVer=").append(hostVersion).append(" engineVer=").append(engineVersion);
            Log.i("zklog.StatisticsUtils", sb.toString());
            return;
        }
        Logger2.getInstance().debug("StatisticsUtils", "init context is null!");
    }

    /**
     * Returns true, meaning do not send, in three cases: the library reports no support, the user
     * is still locked, or any check throws. A missing UserManager is treated as unlocked. So with
     * support present and the user unlocked the result is !true, which is false, and sending
     * proceeds.
     */
    private static boolean isStatisticsDisable(Context hostContext) {
        try {
            if (OplusTrack.isSupportStaticData(hostContext)) {
                int flag = LockUtil.DEFAULT_FLAG;
                UserManager userManager = (UserManager) hostContext.getSystemService(Context.USER_SERVICE);
                return !(userManager != null ? userManager.isUserUnlocked() : true);
            }
            return true;
        } catch (Exception e) {
            Logger2 logHelper = Logger2.getInstance();
            StringBuilder sb = new StringBuilder();
            ErrorLog.logError(e, sb.append("isStatisticsDisable. "), "Engine", "StatisticsUtils");
            return true;
        }
    }

    /**
     * Gated by the TimeTracker switch instead of isStatisticsDisable. Only a non-empty name with a
     * positive duration is sent, so a zero or negative duration is dropped without a log line.
     */
    public static void sendConsumeTimeEvent(@NonNull Tracker tracker, String methodName, long duration) {
        if (!TimeTracker.getInstance().enableTrack()) {
            tracker.logVerbose("StatisticsUtils", "TimeTracker unable: name: " + methodName + " duration: " + duration);
            return;
        }
        if (!TextUtils.isEmpty(methodName) && duration > 0) {
            Map<String, String> buildCommonMap = buildCommonMap(tracker, null);
            buildCommonMap.put("duration", "" + duration);
            buildCommonMap.put("methodName", methodName);
            onCommon(context, "2023328", "on_time_consume", buildCommonMap, tracker);
            tracker.logVerbose("StatisticsUtils", "sendConsumeTimeEvent " + buildCommonMap);
        }
    }

    /**
     * Create, destroy and display events share tag 20221202; currentTime is wall-clock
     * milliseconds, not elapsedRealtime.
     */
    public static void sendCreateEvent(@NonNull Tracker tracker) {
        if (isStatisticsDisable(context)) {
            tracker.logDebug("StatisticsUtils", "sendCreateEvent statistics is disable!");
            return;
        }
        Map<String, String> buildCommonMap = buildCommonMap(tracker, null);
        buildCommonMap.put("currentTime", String.valueOf(System.currentTimeMillis()));
        onCommon(context, "20221202", "on_create", buildCommonMap, tracker);
    }

    public static void sendDestroyEvent(@NonNull Tracker tracker) {
        if (isStatisticsDisable(context)) {
            tracker.logDebug("StatisticsUtils", "sendDestroyEvent statistics is disable!");
            return;
        }
        Map<String, String> buildCommonMap = buildCommonMap(tracker, null);
        buildCommonMap.put("currentTime", String.valueOf(System.currentTimeMillis()));
        onCommon(context, "20221202", "on_destroy", buildCommonMap, tracker);
    }

    public static void sendDisplayEvent(@NonNull Tracker tracker, long displayDuration) {
        if (isStatisticsDisable(context)) {
            tracker.logDebug("StatisticsUtils", "sendDisplayEvent statistics is disable!");
            return;
        }
        Map<String, String> buildCommonMap = buildCommonMap(tracker, null);
        buildCommonMap.put("currentTime", String.valueOf(System.currentTimeMillis()));
        buildCommonMap.put("displayDuration", String.valueOf(displayDuration));
        // Display events carry a fixed "-1" for category, level and type.
        buildCommonMap.put("category", "-1");
        buildCommonMap.put("level", "-1");
        buildCommonMap.put("type", "-1");
        onCommon(context, "20221202", "on_display", buildCommonMap, tracker);
    }

    /**
     * The message, theme id plus stack trace, is cut to 1000 characters. Setting title "1" makes
     * sendThemeErrEvent use "1" as the category instead of deriving one, and stack lands in
     * exceptionType. No message is set, so subType is sent empty.
     */
    public static void sendJavaExceptionEvent(@NonNull Tracker tracker, String themeId, Throwable error, String stack) {
        ThemeError themeError = new ThemeError(ErrorType.CRASH_JAVA, ErrorLevel.FATAL);
        String message = themeId + ", error: " + Log.getStackTraceString(error);
        if (message.length() > 1000) {
            message = message.substring(0, 1000);
        }
        themeError.setDetail(message);
        themeError.setExtra(stack);
        themeError.setTitle("1");
        sendThemeErrEvent(tracker, themeError);
        tracker.logVerbose("StatisticsUtils", "sendJavaExceptionEvent " + error.getMessage());
    }

    public static void sendJumpFailedEvent(@NonNull Tracker tracker, Intent intent, String title, boolean installed, String error) {
        // With a null intent the detail reads like "Wallpaper jump failed! intent is null!
        // <error>". Otherwise it lists the action, the package, installed as 1 or 0, the data uri
        // and the error.
        StringBuilder detail = new StringBuilder(title + " jump failed! ");
        if (intent == null) {
            detail.append("intent is null! ");
            detail.append(error);
        } else {
            String action = intent.getAction();
            String packageName = intent.getPackage();
            detail.append("action: ").append(action).append(", packageName: ").append(packageName).append(", installed: ").append(installed ? 1 : 0);
            detail.append(", uri: ").append(intent.getDataString());
            detail.append(", error: ").append(error);
        }
        ThemeError themeError = new ThemeError(ErrorType.INTERACT, ErrorLevel.NORMAL);
        themeError.setMessage("jump_failed");
        themeError.setDetail(detail.toString());
        sendThemeErrEvent(tracker, themeError);
    }

    public static void sendLockLoadedEvent(@NonNull Tracker tracker, long duration, boolean isReboot, int loadResult) {
        if (isStatisticsDisable(context)) {
            tracker.logDebug("StatisticsUtils", "sendLockLoadedEvent statistics is disable!");
            return;
        }
        Map<String, String> buildCommonMap = buildCommonMap(tracker, null);
        buildCommonMap.put("currentTime", String.valueOf(System.currentTimeMillis()));
        buildCommonMap.put("loadDuration", String.valueOf(duration));
        buildCommonMap.put("isReboot", Boolean.toString(isReboot));
        // result holds loadResult as decimal text, and isReboot is sent as "true" or "false".
        buildCommonMap.put("result", Integer.toString(loadResult));
        onCommon(context, "20221202", "on_lock_loaded", buildCommonMap, tracker);
    }

    /**
     * data must not be null and is modified in place. Common keys are added after the caller's, so
     * themeId, enterId and ext from buildCommonMap replace caller entries of the same name. An
     * empty map sends nothing, and this event is not gated by isStatisticsDisable.
     */
    public static void sendMemoryExceptionEvent(@NonNull Tracker tracker, Map<String, String> data) {
        if (!data.isEmpty()) {
            data.putAll(buildCommonMap(tracker, null));
            onCommon(context, "2023328", "on_memory_exception", data, tracker);
            tracker.logVerbose("StatisticsUtils", "sendMemoryExceptionEvent " + data);
        }
    }

    public static void sendNoResourceEvent(@NonNull Tracker tracker, String detail) {
        ThemeError themeError = new ThemeError(ErrorType.NO_RESOURCE, ErrorLevel.FATAL);
        themeError.setDetail(detail);
        sendThemeErrEvent(tracker, themeError);
    }

    /**
     * Only the stack trace is cut to 1000 characters. The title and " parse failed! " are prefixed
     * afterwards, so the detail can exceed 1000 by that prefix length.
     */
    public static void sendParseFailedEvent(@NonNull Tracker tracker, String title, Throwable error) {
        ThemeError themeError = new ThemeError(ErrorType.SCRIPT, ErrorLevel.WARNING);
        String stackTraceString = Log.getStackTraceString(error);
        if (stackTraceString.length() > 1000) {
            stackTraceString = stackTraceString.substring(0, 1000);
        }
        themeError.setDetail(title + " parse failed! " + stackTraceString);
        themeError.setMessage("parse_failed");
        sendThemeErrEvent(tracker, themeError);
    }

    /**
     * Does nothing, not even logging, while context is null. The dedup key joins the hash of the
     * message, the hash of the detail and the theme id: message "a" (hash 97), no detail and theme
     * "t1" give "97t1". A key is recorded before the event is built, so if a later step throws,
     * the same error is not retried until the next clear.
     */
    public static void sendThemeErrEvent(@NonNull Tracker tracker, ThemeError themeError) {
        if (context != null) {
            long eventTime = SystemClock.elapsedRealtime();
            // already reported errors are forgotten every three days
            if (eventTime > lastClearTime + 3 * 24 * 60 * 60 * 1000L) {
                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms. The first error after that window
                // empties the set and restarts the window from its own time.
                sentEvents.clear();
                lastClearTime = eventTime;
            }
            StringBuilder sb = new StringBuilder();
            if (themeError.getMessage() != null) {
                sb.append(themeError.getMessage().hashCode());
            }
            if (themeError.getDetail() != null) {
                sb.append(themeError.getDetail().hashCode());
            }
            if (tracker.getThemeId() != null) {
                sb.append(tracker.getThemeId());
            }
            String eventKey = sb.toString();
            // Set.add returns false for a key already present, which is what marks a repeat.
            if (!sentEvents.add(eventKey)) {
                tracker.logVerbose("StatisticsUtils", "sendThemeErrEvent sendType repeated subType:" + themeError.getMessage() + ";desc:" + themeError.getDetail());
                return;
            }
            JSONObject data = themeError.getData();
            // The ThemeError's JSON data is merged into ext by buildCommonMap.
            Map<String, String> buildCommonMap = buildCommonMap(tracker, data);
            buildCommonMap.put("type", "" + themeError.getType().getCode());
            String detail = themeError.getDetail();
            String message = themeError.getMessage();
            if (message == null) {
                message = "";
            }
            buildCommonMap.put("subType", message);
            buildCommonMap.put("level", "" + themeError.getLevel().getValue());
            buildCommonMap.put("desc", detail != null ? detail : "");
            if (themeError.getExtra() != null) {
                buildCommonMap.put("exceptionType", themeError.getExtra());
            }
            if (TextUtils.isEmpty(themeError.getTitle())) {
                // category derived from the position of the error type
                String category = "0";
                // Depends on the declaration order of ErrorType. Ordinals 0, 3, 5, 6 and 7 give
                // "1"; ordinals 1, 2, 4 and 8 give "2"; any other ordinal keeps "0". Reordering or
                // inserting constants changes the categories sent.
                switch (themeError.getType().ordinal()) {
                    case 0:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        category = "1";
                        break;

                    case 1:
                    case 2:
                    case 4:
                    case 8:
                        category = "2";
                        break;
                }
                if (!TextUtils.isEmpty(category)) {
                    buildCommonMap.put("category", category);
                }
            } else {
                // A non-empty title replaces the derived category.
                buildCommonMap.put("category", themeError.getTitle());
            }

            // The data object passes through two mapping functions in turn. If data is null, or
            // either step yields null, the Optional is empty and no uri key is written.
            Optional.ofNullable(data).map(QueryResultExtractor.instance).map(UriExtractor.instance).ifPresent(uri -> buildCommonMap.put("uri", (String) uri));
            onCommon(context, "2023328", "on_theme_error", buildCommonMap, tracker);
            tracker.logVerbose("StatisticsUtils", "sendThemeErrEvent " + buildCommonMap);
        }
    }

    public static void sendUnzipEvent(@NonNull Tracker tracker, String title, String message) {
        ThemeError themeError = new ThemeError(ErrorType.UNZIP, ErrorLevel.FATAL);
        // The title becomes subType and the message becomes desc.
        themeError.setMessage(title);
        themeError.setDetail(message);
        sendThemeErrEvent(tracker, themeError);
    }

    /**
     * Writes host_pkg and host_version into the tracker's extras on every call, so they reach ext.
     * enterId is added only for a positive tracker type. When data is null or has no keys, ext is
     * simply the tracker's extras converted to JSON.
     */
    private static Map<String, String> buildCommonMap(@NonNull Tracker tracker, JSONObject data) {
        tracker.putExtra("host_pkg", hostPackage);
        tracker.putExtra("host_version", hostVersion);
        HashMap<String, String> map = new HashMap<>();
        map.put("themeId", tracker.getThemeId());
        if (tracker.getType() > 0) {
            map.put("enterId", String.valueOf(tracker.getType()));
        }
        if (data == null || data.length() == 0) {
            map.put("ext", CastUtil.map2JsonObject(tracker.getExtras()).toString());
        } else {
            Map<String, String> extras = tracker.getExtras();
            if (extras != null && !extras.isEmpty()) {
                JSONObject dataJoin;
                try {
                    // The copy is made by re-parsing data's text, so the caller's object stays
                    // unchanged. Extras are then put on top and win on equal keys: data {"a":"1"}
                    // with extras {a=2, b=3} gives {"a":"2","b":"3"}. With no extras, data's own
                    // text is used as ext.
                    dataJoin = new JSONObject(data.toString());
                } catch (JSONException e) {
                    dataJoin = new JSONObject();
                    tracker.logWarn("StatisticsUtils", "trackInfoToMap ext init failed! " + e.getMessage());
                }
                try {
                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        dataJoin.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    ErrorLog.logError(e, new StringBuilder().append("trackInfoToMap ext put failed! "), "Engine", "StatisticsUtils");
                }
                map.put("ext", dataJoin.toString());
            } else {
                map.put("ext", data.toString());
            }
        }
        return map;
    }
}
