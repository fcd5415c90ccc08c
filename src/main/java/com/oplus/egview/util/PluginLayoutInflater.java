/*
 * Builds a LayoutInflater that creates custom view classes through a given ClassLoader, so layouts
 * can name views the context's own loader cannot see. from returns the context's normal inflater
 * when the loaders match; otherwise it clones that inflater and installs a factory. The factory
 * resolves each fully qualified tag name, or the class attribute of a view tag, through the
 * supplied loader. It caches the (Context, AttributeSet) constructor per name and wraps lookup and
 * construction failures in InflateException.
 */
package com.oplus.egview.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class PluginLayoutInflater {

    public static class PluginLayoutInflaterFactory implements LayoutInflater.Factory2 {

        private final HashMap<String, Constructor<? extends View>> sConstructorMap = new HashMap<>();
        private static final Class<?>[] sConstructorSignature = {Context.class, AttributeSet.class};
        /**
         * Reused on every call to hold the context and attributes passed to the view constructor;
         * onCreateView restores it afterwards.
         */
        private final Object[] mConstructorArgs = new Object[2];
        private ClassLoader mClassLoader;


        public PluginLayoutInflaterFactory(ClassLoader classLoader) {
            this.mClassLoader = classLoader;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view;
            Class<? extends View> clazz = null;
            if (name.equals("view")) {
                name = attrs.getAttributeValue(null, "class");
            }
            // Names without a dot, such as framework short names like TextView, return null so
            // LayoutInflater falls back to its own creation path.
            if (-1 == name.indexOf('.')) {
                return null;
            }
            // The previous context is kept here and put back in finally, and attrs is cleared, so
            // the shared array holds nothing from this call afterwards.
            Object lastContext = this.mConstructorArgs[0];
            this.mConstructorArgs[0] = context;
            // The constructor cache belongs to this factory, so it only holds classes from its loader.
            Constructor<? extends View> constructor = sConstructorMap.get(name);
            try {
                if (constructor == null) {
                    clazz = this.mClassLoader.loadClass(name).asSubclass(View.class);
                    constructor = clazz.getConstructor(sConstructorSignature);
                    sConstructorMap.put(name, constructor);
                }
                this.mConstructorArgs[1] = attrs;
                constructor.setAccessible(true);
                view = constructor.newInstance(this.mConstructorArgs);
            } catch (NoSuchMethodException e) {
                InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + name);
                ie.initCause(e);
                throw ie;
            } catch (ClassCastException e) {
                InflateException ie = new InflateException(attrs.getPositionDescription() + ": Class is not a View " + name);
                ie.initCause(e);
                throw ie;
            } catch (ClassNotFoundException e) {
                InflateException ie = new InflateException(attrs.getPositionDescription() + ": Class not found " + name);
                ie.initCause(e);
                throw ie;
            } catch (Exception e) {
                // When the constructor came from the cache, clazz stays null and the message reads
                // <unknown>.
                InflateException ie = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + (clazz == null ? "<unknown>" : clazz.getName()));
                ie.initCause(e);
                throw ie;
            } finally {
                this.mConstructorArgs[0] = lastContext;
                this.mConstructorArgs[1] = null;
            }
            return view;
        }
    }

    public static LayoutInflater from(Context context, ClassLoader classLoader) {
        if (context.getClassLoader().equals(classLoader)) {
            return LayoutInflater.from(context);
        }
        LayoutInflater ori = LayoutInflater.from(context);
        // The factory goes on a clone, so the context's own inflater is left without it.
        LayoutInflater inflater = ori.cloneInContext(context);
        inflater.setFactory2(new PluginLayoutInflaterFactory(classLoader));
        return inflater;
    }
}
