package com.oplus.aodimpl.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.oplus.egview.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * Boxed numbers and Boolean map to primitive types, so lookups match methods declared with
     * int, long, float, double or boolean. Any Context or Drawable subclass maps to its base type.
     * Anything else, null included, is looked up as String.
     */
    private static Class<?> getValueClass(Object obj) {
        if (obj instanceof Integer) {
            return Integer.TYPE;
        }
        if (obj instanceof Long) {
            return Long.TYPE;
        }
        if (obj instanceof Float) {
            return Float.TYPE;
        }
        if (obj instanceof Boolean) {
            return Boolean.TYPE;
        }
        if (obj instanceof Double) {
            return Double.TYPE;
        }
        if (obj instanceof String[]) {
            return String[].class;
        }
        if (obj instanceof int[]) {
            return int[].class;
        }
        if (obj instanceof long[]) {
            return long[].class;
        }
        if (obj instanceof float[]) {
            return float[].class;
        }
        if (obj instanceof double[]) {
            return double[].class;
        }
        if (obj instanceof boolean[]) {
            return boolean[].class;
        }
        if (obj instanceof Context) {
            return Context.class;
        }
        if (obj instanceof Drawable) {
            return Drawable.class;
        }
        return String.class;
    }

    public static Object getStaticFiledValues(Class<?> cls, String str) {
        Object obj = null;
        try {
            Field declaredField = cls.getDeclaredField(str);
            if (declaredField != null) {
                // setAccessible lets private static fields be read. A missing field yields null.
                declaredField.setAccessible(true);
                obj = declaredField.get(null);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.error("Engine", TAG, TextBuilder.start("getStaticFiledValues error : ").append(e.getMessage()).toString());
        }
        return obj;
    }

    public static Object processFun(Object obj, String str, Object... objArr) {
        Object result = null;
        try {
            Class<?> cls = obj.getClass();
            if (objArr != null) {
                int length = objArr.length;
                Class[] clsArr = new Class[length];
                for (int i = 0; i < length; i++) {
                    clsArr[i] = getValueClass(objArr[i]);
                }
                // Look the method up through the class hierarchy
                Method method2 = null;
                // getDeclaredMethod sees only one class, so superclasses are tried in turn until a
                // match is found or Object is passed.
                while (cls != null) {
                    try {
                        method2 = cls.getDeclaredMethod(str, clsArr);
                        break;
                    } catch (NoSuchMethodException unused) {
                        cls = cls.getSuperclass();
                    }
                }
                if (method2 != null) {
                    result = method2.invoke(obj, objArr);
                }
                // Null means not found, a void method, or an exception, including one thrown by
                // the invoked method.
                return result;
            }
            // A null argument array searches only the object's own class, without walking
            // superclasses.
            return cls.getDeclaredMethod(str, new Class[0]).invoke(obj, new Object[0]);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("processFun error : "), "Engine", TAG);
            return null;
        }
    }

    public static Object processStaticFun(Class<?> cls, String str, Object... objArr) {
        if (TextUtils.isEmpty(str) || cls == null) {
            return null;
        }
        Object obj = null;
        try {
            if (objArr != null) {
                int length = objArr.length;
                Class[] clsArr = new Class[length];
                for (int i = 0; i < length; i++) {
                    clsArr[i] = getValueClass(objArr[i]);
                }
                // Unlike processFun, only cls itself is searched. Inherited static methods are not
                // found.
                Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
                if (declaredMethod != null) {
                    obj = declaredMethod.invoke(null, objArr);
                }
            } else {
                obj = cls.getDeclaredMethod(str, new Class[0]).invoke(null, new Object[0]);
            }
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("processStaticFun : "), "Engine", TAG);
        }
        return obj;
    }

    public static void setStaticFiledValues(Class<?> cls, String str, Object obj) {
        try {
            Field declaredField = cls.getDeclaredField(str);
            if (declaredField != null) {
                // Allows writing private static fields. A missing field is only logged.
                declaredField.setAccessible(true);
                declaredField.set(null, obj);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.error("Engine", TAG, TextBuilder.start("setStaticFiledValues error : ").append(e.getMessage()).toString());
        }
    }
}
