/*
 * Reflection helpers that look up a method or constructor by name and parameter types and invoke
 * it. They catch every exception, log it through LogUtil.error and return null or false instead of
 * throwing. Instance calls go through methodInvoke, which searches only the methods declared on
 * the target's runtime class and makes them accessible. The notify and update helpers are
 * fixed-signature wrappers over it. The static variants load the class either by name or from a
 * supplied ClassLoader.
 */
package com.oplus.egview.util;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /**
     * Resolves updateRamlessArea(int, Integer[]) on target's runtime class. The boxed type is
     * unboxed by invoke.
     */
    public static void invokeUpdateRamlessArea(Object target, int type, Integer[] area) {
        methodInvoke(target, "updateRamlessArea", new Class[]{Integer.TYPE, Integer[].class}, Integer.valueOf(type), area);
    }

    public static <T> T methodInvoke(Object obj, String name) {
        // Null types and an empty argument array select the no-argument method of that name.
        return (T) methodInvoke(obj, name, null, new Object[0]);
    }

    public static Object newInstance(String className, Class<?>[] params, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            // Without parameter types the no-argument constructor is used and args are ignored.
            if (params == null || params.length == 0) {
                return clazz.newInstance();
            }
            return clazz.getConstructor(params).newInstance(args);
        } catch (Exception e) {
            LogUtil.error("Engine", TAG, "new instance " + className + " failed " + e);
            return null;
        }
    }

    public static void notifyAodSceneViewSeedling(Object arg, boolean entried) {
        methodInvoke(arg, "notifyAodSceneViewSeedling", new Class[]{Boolean.TYPE}, Boolean.valueOf(entried));
    }

    public static void notifyAodSceneViewShow(Object arg) {
        // Always passes true; the target must declare the method with a primitive boolean
        // parameter.
        methodInvoke(arg, "notifyAodSceneViewShow", new Class[]{Boolean.TYPE}, Boolean.TRUE);
    }

    public static boolean sendEventDataNew(ClassLoader loader, Context context, String tag, String Value1, String Value2, Map<String, String> Value3) {
        boolean result = false;
        try {
            Class clazz = loader.loadClass("com.oplus.statistics.OplusTrack");
            Method m = clazz.getDeclaredMethod("onCommon", Context.class, String.class, String.class, String.class, Map.class);
            m.setAccessible(true);
            // The static method's result is unboxed; a null return throws inside the try and
            // leaves result false.
            result = (boolean) m.invoke(null, context, tag, Value1, Value2, Value3);
        } catch (Exception exception) {
            LogUtil.error("Engine", TAG, "sendEventDataNew failed");
        }
        return result;
    }

    public static <T> T staticMethodInvoke(String className, String methodName, Class<?>[] parameterTypes, Object... params) {
        try {
            Class<?> clazz = Class.forName(className);
            Method m = null;
            if (parameterTypes != null && parameterTypes.length > 0) {
                m = clazz.getDeclaredMethod(methodName, parameterTypes);
            } else {
                m = clazz.getDeclaredMethod(methodName);
            }
            // There is no setAccessible call here, so the method must be accessible from this
            // class or invoke throws and null is returned.
            return (T) m.invoke(null, params);
        } catch (Exception e) {
            LogUtil.error("Engine", TAG, "staticMethodInvoke " + methodName + " failed " + e);
            return null;
        }
    }

    public static <T> T methodInvoke(Object obj, String name, Class<?>[] types, Object... varArgs) {
        try {
            Method m = null;

            if (types != null && types.length > 0) {
                // getDeclaredMethod does not search superclasses, so a method that obj's class
                // only inherits fails here and is logged.
                m = obj.getClass().getDeclaredMethod(name, types);
            } else {
                m = obj.getClass().getDeclaredMethod(name);
            }
            m.setAccessible(true);

            return (T) m.invoke(obj, varArgs);
        } catch (Exception e) {
            LogUtil.error("Engine", TAG, "methodInvoke " + name + " failed " + e);
            return null;
        }
    }

    public static <T> T staticMethodInvoke(ClassLoader classLoader, String className, String methodName, Class<?>[] parameterTypes, Object... params) {
        try {
            Class<?> clazz = classLoader.loadClass(className);
            Method m = null;
            if (parameterTypes != null && parameterTypes.length > 0) {
                m = clazz.getDeclaredMethod(methodName, parameterTypes);
            } else {
                m = clazz.getDeclaredMethod(methodName);
            }
            return (T) m.invoke(null, params);
        } catch (Exception e) {
            LogUtil.error("Engine", TAG, "staticMethodInvoke " + methodName + " failed " + e);
            return null;
        }
    }
}
