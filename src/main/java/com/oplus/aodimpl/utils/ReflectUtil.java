/*
 * Reflection helpers that read or write static fields and call instance or static methods by name.
 * Parameter types for method lookup are not passed in but inferred from each argument's runtime
 * value by getValueClass, so whether a call finds its method depends on that mapping. Failures are
 * logged and turn into a null result or no change instead of an exception.
 */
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
     * Boxed numbers and Boolean map to primitive types, so only methods declared with primitive
     * parameters match; for example processFun(obj, "setAlpha", 0.5f) looks up setAlpha(float).
     * Subclasses of Context and Drawable map to those base types, and everything else, including
     * null, Short, Byte and Character, maps to String.
     */
    private static Class<?> getValueClass(Object value) {
        if (value instanceof Integer) {
            return Integer.TYPE;
        }
        if (value instanceof Long) {
            return Long.TYPE;
        }
        if (value instanceof Float) {
            return Float.TYPE;
        }
        if (value instanceof Boolean) {
            return Boolean.TYPE;
        }
        if (value instanceof Double) {
            return Double.TYPE;
        }
        if (value instanceof String[]) {
            return String[].class;
        }
        if (value instanceof int[]) {
            return int[].class;
        }
        if (value instanceof long[]) {
            return long[].class;
        }
        if (value instanceof float[]) {
            return float[].class;
        }
        if (value instanceof double[]) {
            return double[].class;
        }
        if (value instanceof boolean[]) {
            return boolean[].class;
        }
        if (value instanceof Context) {
            return Context.class;
        }
        if (value instanceof Drawable) {
            return Drawable.class;
        }
        return String.class;
    }

    public static Object getStaticFiledValues(Class<?> cls, String fieldName) {
        Object value = null;
        try {
            // getDeclaredField searches only cls itself, not its superclasses, and setAccessible
            // lets private fields be read. Only the two listed exceptions are caught, so a
            // non-static field makes get(null) throw out of this method.
            Field declaredField = cls.getDeclaredField(fieldName);
            if (declaredField != null) {
                declaredField.setAccessible(true);
                value = declaredField.get(null);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.error("Engine", TAG, TextBuilder.start("getStaticFiledValues error : ").append(e.getMessage()).toString());
        }
        return value;
    }

    /**
     * With an argument array, the lookup walks from the target's class up through each superclass,
     * matching on declared methods, and returns null if none matches; an empty varargs call takes
     * this path too. Only an explicitly null array uses the no-argument branch, which searches the
     * target's own class alone. A null target or a failing invoke is caught and yields null.
     */
    public static Object processFun(Object target, String methodName, Object... args) {
        Object result = null;
        try {
            Class<?> cls = target.getClass();
            if (args != null) {
                int length = args.length;
                Class[] argTypes = new Class[length];
                for (int i = 0; i < length; i++) {
                    argTypes[i] = getValueClass(args[i]);
                }
                // Look the method up through the class hierarchy
                Method method = null;
                while (cls != null) {
                    try {
                        method = cls.getDeclaredMethod(methodName, argTypes);
                        break;
                    } catch (NoSuchMethodException unused) {
                        // getSuperclass returns null above Object, which ends the loop with method
                        // still null.
                        cls = cls.getSuperclass();
                    }
                }
                if (method != null) {
                    result = method.invoke(target, args);
                }
                return result;
            }
            return cls.getDeclaredMethod(methodName, new Class[0]).invoke(target, new Object[0]);
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("processFun error : "), "Engine", TAG);
            return null;
        }
    }

    public static Object processStaticFun(Class<?> cls, String methodName, Object... args) {
        // An empty name or null class returns null without logging. Unlike processFun, only
        // methods declared on cls itself are found.
        if (TextUtils.isEmpty(methodName) || cls == null) {
            return null;
        }
        Object result = null;
        try {
            if (args != null) {
                int length = args.length;
                Class[] argTypes = new Class[length];
                for (int i = 0; i < length; i++) {
                    argTypes[i] = getValueClass(args[i]);
                }
                Method declaredMethod = cls.getDeclaredMethod(methodName, argTypes);
                if (declaredMethod != null) {
                    result = declaredMethod.invoke(null, args);
                }
            } else {
                result = cls.getDeclaredMethod(methodName, new Class[0]).invoke(null, new Object[0]);
            }
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("processStaticFun : "), "Engine", TAG);
        }
        return result;
    }

    public static void setStaticFiledValues(Class<?> cls, String fieldName, Object value) {
        try {
            // Uses the same single-class lookup as getStaticFiledValues; a value of the wrong type
            // throws IllegalArgumentException, which is not among the caught exceptions.
            Field declaredField = cls.getDeclaredField(fieldName);
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.set(null, value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtil.error("Engine", TAG, TextBuilder.start("setStaticFiledValues error : ").append(e.getMessage()).toString());
        }
    }
}
