/*
 * Reflection helpers and event reports for theme entry screens. getParamClass turns each argument
 * into the parameter type used for a method lookup, and invokeInstanceMethod and
 * invokeStaticMethod rely on it. Those two, newInstance2 and getStaticField log every failure
 * through Logger2 and return null instead of throwing. The report methods fill a string map with
 * the tracker's theme id and the given fields, then hand it to StatisticsUtils.doReport, which
 * drops it until StatisticsUtils.init has set a context.
 */
package ralneRia.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class ReflectUtil {


    /**
     * Maps a value to the type a declared parameter must have for a reflective lookup to match it.
     * Boxed numbers and booleans become primitives, so an Integer 5 finds foo(int) but never
     * foo(Integer). Subclasses of Context, View, Drawable, PackageManager, ContentResolver, Map,
     * ContentObserver and Intent collapse to those bases, so an Activity argument only matches a
     * parameter declared as Context. Short, Byte and Character are not mapped and keep their boxed
     * class. A null argument gives a null type.
     */
    public static Class<?> getParamClass(Object param) {
        if (param == null) {
            return null;
        }
        if (param instanceof String[]) {
            return String[].class;
        } else if (param instanceof int[]) {
            return int[].class;
        } else if (param instanceof long[]) {
            return long[].class;
        } else if (param instanceof float[]) {
            return float[].class;
        } else if (param instanceof double[]) {
            return double[].class;
        } else if (param instanceof boolean[]) {
            return boolean[].class;
        } else if (param instanceof Integer) {
            return int.class;
        } else if (param instanceof Long) {
            return long.class;
        } else if (param instanceof Float) {
            return float.class;
        } else if (param instanceof Boolean) {
            return boolean.class;
        } else if (param instanceof Double) {
            return double.class;
        } else if (param instanceof Context) {
            return Context.class;
        } else if (param instanceof View) {
            return View.class;
        } else if (param instanceof Drawable) {
            return Drawable.class;
        } else if (param instanceof PackageManager) {
            return PackageManager.class;
        } else if (param instanceof ContentResolver) {
            return ContentResolver.class;
        } else if (param instanceof java.util.Map) {
            return java.util.Map.class;
        } else if (param instanceof android.database.ContentObserver) {
            return android.database.ContentObserver.class;
        } else if (param instanceof android.content.Intent) {
            return android.content.Intent.class;
        }
        return param.getClass();
    }

    /**
     * Loads the class by name and builds it with the no-argument constructor when paramTypes is
     * empty, otherwise with the public constructor whose types match exactly. Any failure is
     * logged and yields null, such as an unknown class, no matching constructor or a null
     * paramTypes array.
     */
    public static Object newInstance2(String className, Class<?>[] paramTypes, Object... args) {
        Object instance = null;
        try {
            Class<?> cls = Class.forName(className);
            if (paramTypes.length == 0) {
                instance = cls.newInstance();
            } else {
                instance = cls.getConstructor(paramTypes).newInstance(args);
            }
            return instance;
        } catch (Exception e) {
            Logger2 logHelper = Logger2.getInstance();
            logHelper.debug("ReflectUtil", "new instance " + className + " failed " + e);
            return null;
        }
    }

    /**
     * Sends event ent_clk under tag engine_ent through doReport; btnType is stored as clk_type and
     * text as button_text.
     */
    public static void reportEntryClick(@NonNull Tracker tracker, String type, String btnType, String text) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("res_id", tracker.getThemeId());
        dataMap.put("type", type);
        dataMap.put("button_text", text);
        // ent_from is "0" only when type is exactly "0"; any other value, including null, gives
        // "1". The same rule is repeated in each entry report below.
        if ("0".equals(type)) {
            dataMap.put("ent_from", "0");
        } else {
            dataMap.put("ent_from", "1");
        }
        dataMap.put("clk_type", btnType);
        dataMap.put("behavior", "click");
        StatisticsUtils.doReport("YOUR_REPORT_APP_ID", "engine_ent", "ent_clk", dataMap, tracker);
    }

    /**
     * Same map shape as reportEntryClick but without button_text, with res as clk_type, sent as
     * ent_jump.
     */
    public static void reportEntryJump(@NonNull Tracker tracker, String type, String res) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("res_id", tracker.getThemeId());
        dataMap.put("type", type);
        if ("0".equals(type)) {
            dataMap.put("ent_from", "0");
        } else {
            dataMap.put("ent_from", "1");
        }
        dataMap.put("clk_type", res);
        dataMap.put("behavior", "click");
        StatisticsUtils.doReport("YOUR_REPORT_APP_ID", "engine_ent", "ent_jump", dataMap, tracker);
    }

    public static void reportViewMyTheme(@NonNull Tracker tracker, String type, boolean clicked) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("res_id", tracker.getThemeId());
        dataMap.put("type", type);
        if ("0".equals(type)) {
            dataMap.put("ent_from", "0");
        } else {
            dataMap.put("ent_from", "1");
        }
        // behavior is "click" when clicked is true and "view" otherwise; no clk_type is added for
        // this event.
        dataMap.put("behavior", clicked ? "click" : "view");
        StatisticsUtils.doReport("YOUR_REPORT_APP_ID", "engine_ent", "view_my_theme", dataMap, tracker);
    }

    public static void reportIsCover(@NonNull Tracker tracker, String type, String id, boolean isCover) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("res_id", tracker.getThemeId());
        dataMap.put("type", type);
        if ("0".equals(type)) {
            dataMap.put("ent_from", "0");
        } else {
            dataMap.put("ent_from", "1");
        }
        dataMap.put("cover_type", id);
        // status is "0" when isCover is true and "1" when it is false.
        dataMap.put("status", String.valueOf(isCover ? 0 : 1));
        dataMap.put("behavior", "request");
        StatisticsUtils.doReport("YOUR_REPORT_APP_ID", "engine_ent", "is_cover", dataMap, tracker);
    }

    /**
     * Finds the method by name and by the exact parameter types from getParamClass, starting at
     * the object's runtime class. A null return is ambiguous. It comes from a void or
     * null-returning method, a missing method, a null obj, or any exception thrown by the target,
     * which arrives wrapped and is only logged.
     */
    public static Object invokeInstanceMethod(Object obj, String methodName, Object... args) {
        try {
            Class<?> cls = obj.getClass();
            Class<?>[] paramTypes = new Class[args.length];
            for (int i = 0; i < paramTypes.length; i++) {
                paramTypes[i] = getParamClass(args[i]);
            }
            Method method = null;
            // search the class hierarchy for the declared method
            while (true) {
                if (cls == null) {
                    break;
                }
                try {
                    // getDeclaredMethod sees only members declared in that one class, so climbing
                    // superclasses is what reaches inherited private or protected methods; the
                    // climb ends when getSuperclass returns null above Object.
                    method = cls.getDeclaredMethod(methodName, paramTypes);
                    break;
                } catch (NoSuchMethodException e) {
                    cls = cls.getSuperclass();
                }
            }
            if (method != null) {
                // Lifts access checks so private and protected methods can be called.
                method.setAccessible(true);
                return method.invoke(obj, args);
            }
            Logger2 logHelper = Logger2.getInstance();
            logHelper.debug("ReflectUtil", "processFun error, '" + methodName + "' method not found! parameterTypes=" + Arrays.toString(paramTypes));
            return null;
        } catch (Throwable e) {
            Logger2 logHelper = Logger2.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("processFun error : ");
            sb.append(e.getMessage());
            logHelper.debug("ReflectUtil", sb.toString());
            return null;
        }
    }

    /**
     * Unlike invokeInstanceMethod, looks only in cls itself and not in its superclasses. An empty
     * or null name returns null without logging. Any lookup or invocation failure is logged and
     * also returns null.
     */
    public static Object invokeStaticMethod(Class cls, String methodName, Object... args) {
        Object result = null;
        if (!TextUtils.isEmpty(methodName)) {
            try {
                Class<?>[] paramTypes = new Class[args.length];
                for (int i = 0; i < paramTypes.length; i++) {
                    paramTypes[i] = getParamClass(args[i]);
                }
                Method method = cls.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                result = method.invoke(null, args);
            } catch (Throwable e) {
                Logger2 logHelper = Logger2.getInstance();
                StringBuilder sb = new StringBuilder();
                sb.append("processStaticFun : ");
                sb.append(e.getMessage());
                logHelper.debug("ReflectUtil", sb.toString());
            }
        }
        return result;
    }

    /**
     * Reports an image click under numeric tag and event ids; img_id is read from the tracker's
     * extras and data_from is fixed at "1".
     */
    public static void reportImageClick(@NonNull Tracker tracker, int sceneFrom) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("res_id", tracker.getThemeId());
        dataMap.put("img_id", tracker.getExtra("img_id"));
        dataMap.put("data_from", "1");
        dataMap.put("behavior", "click");
        dataMap.put("scene_from", String.valueOf(sceneFrom));
        StatisticsUtils.doReport("YOUR_REPORT_APP_ID", "10005", "1279", dataMap, tracker);
    }

    /**
     * Reads a static field declared directly in cls. Access checks are not lifted here, so an
     * inaccessible field is logged and gives null, as does a missing field or an instance field.
     * The cast to T is unchecked: a wrong T fails with ClassCastException at the caller's
     * assignment, outside this catch.
     */
    public static <T> T getStaticField(Class cls, String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }
        try {
            Field field = cls.getDeclaredField(fieldName);
            return (T) field.get(null);
        } catch (Throwable e) {
            Logger2 logHelper = Logger2.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append("visitStaticField : ");
            sb.append(e.getMessage());
            logHelper.debug("ReflectUtil", sb.toString());
            return null;
        }
    }
}
