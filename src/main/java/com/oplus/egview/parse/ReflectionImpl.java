/*
 * Applies attribute values to views by reflection. For each MethodBean it searches the view's
 * class and then its superclasses for a method with the bean's name and a single parameter whose
 * type is derived from the value's runtime type, then invokes it with that value. A lazily created
 * shared instance is available through getInstance, though the constructor is also public. A
 * failed lookup is logged and skipped, and any exception during invocation is printed rather than
 * thrown, so one bad bean doesn't stop the rest of a list.
 */
package com.oplus.egview.parse;

import android.view.View;

import com.oplus.egview.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import ralneRia.util.TextBuilder;

/** 具体执行反射操作 */
public class ReflectionImpl {
    private static final String TAG = "ReflectionImpl";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ReflectionImpl mInstance;
    // 正则处理，遇到"|"得重新处理一下,需要转译
    private static final String SPLITE = "\\|";
    private static final String PROCESS_DRAW = "DRAW";
    private static final String PROCESS_LAYOUT = "LAYOUT";

    /**
     * 构造器
     */
    public ReflectionImpl() {
    }

    /**
     * getDeclaredField finds only fields declared on the class itself, so on a miss this recurses
     * up the superclass chain and returns null, without logging, once it runs out of superclasses.
     */
    private Field getFiled(Class clazz, String key) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(key);
        } catch (NoSuchFieldException e) {
            Class superClass = clazz.getSuperclass();
            if (superClass != null) {
                field = getFiled(superClass, key);
            }
        }
        return field;
    }

    public static ReflectionImpl getInstance() {
        if (mInstance == null) {
            synchronized (ReflectionImpl.class) {
                if (mInstance == null) {
                    mInstance = new ReflectionImpl();
                }
            }
        }
        return mInstance;
    }

    private Method getMethod(Class clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            // getDeclaredMethod matches exact parameter types, includes non-public methods and
            // skips inherited ones, which is why a miss moves on to the superclass.
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            Class superClass = clazz.getSuperclass();
            if (superClass != null) {
                method = getMethod(superClass, methodName, parameterTypes);
            } else {
                // The warning is written only once per failed lookup, when the search has passed
                // the top of the hierarchy.
                LogUtil.warning(
                        "Engine",
                        TAG,
                        TextBuilder.newBuilder("Find no method: ")
                                .append(e.getMessage())
                                .append(" class: ")
                                .append(clazz)
                                .toString());
            }
        }
        return method;
    }

    /**
     * Boxed values map to primitive parameter types, so an Integer 12 looks up name(int) rather
     * than name(Integer), and Method.invoke unboxes it. Any other type, including null or a Long,
     * falls back to String.class.
     */
    private Class<?> getValueClass(Object value) {
        if (value instanceof Integer) {
            return int.class;
        }
        if (value instanceof Float) {
            return float.class;
        }
        if (value instanceof Boolean) {
            return boolean.class;
        }
        if (value instanceof Double) {
            return double.class;
        }
        if (value instanceof String[]) {
            return String[].class;
        }
        if (value instanceof int[]) {
            return int[].class;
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
        return String.class;
    }

    public void setMethod(View view, List<MethodBean> methodBeans) {
        for (MethodBean methodBean : methodBeans) {
            setMethod(view, methodBean);
        }
    }

    /** 设置变量 */
    public void setMethod(View view, MethodBean methodBean) {
        // A null view or bean is ignored without logging.
        if (view == null) {
            return;
        }
        if (methodBean == null) {
            return;
        }
        try {
            Method method = getMethod(view.getClass(), methodBean.getMethodName(), getValueClass(methodBean.getValue()));
            if (method == null) {
                LogUtil.warning(
                        "Engine",
                        TAG,
                        "method is null,method name is: " + methodBean.getMethodName());
                return;
            }
            // getDeclaredMethod can return private or protected methods, which invoke can only
            // call after setAccessible(true).
            method.setAccessible(true);
            method.invoke(view, methodBean.getValue());
        } catch (Exception e) {
            // Errors thrown by the target setter arrive wrapped in InvocationTargetException and
            // are only printed here.
            e.printStackTrace();
        }
    }
}
