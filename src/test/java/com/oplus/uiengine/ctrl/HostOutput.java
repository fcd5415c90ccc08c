/*
 * Turns a view tree into text and into a picture, for the example host and for the tests.
 * printTree measures and lays out the root at an exact size, then prints one line per view,
 * indented by depth, with bounds relative to the root. Names and texts are read by reflection, so
 * theme elements that are plain View subclasses still show what they were named and what they
 * draw. savePng draws the same root onto a black ARGB bitmap and writes it as a PNG. text is also
 * used by EngineKeyguardCtrlTest.hasText.
 */
package com.oplus.uiengine.ctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** What an example host prints: the view tree it received, and a PNG of its root. */
public final class HostOutput {
    private HostOutput() {
    }

    static void log(String line) {
        System.out.println("[host] " + line);
    }

    /** Lays the root out at the given size, then prints every view: class, name, bounds, visibility, text. */
    static void printTree(View root, int width, int height) {
        // EXACTLY specs force the root to width × height whatever its layout params; without
        // measure and layout first, every width and height would print as 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        int[] origin = new int[2];
        // The root's window location is taken once; subtracting it from each view's own location
        // makes the bounds relative to the root, so a child at window (100, 300) under a root at
        // (0, 60) prints as 100,240.
        root.getLocationInWindow(origin);
        print(root, 0, origin);
    }

    private static void print(View view, int depth, int[] origin) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        xy[0] -= origin[0];
        xy[1] -= origin[1];
        sb.append(view.getClass().getSimpleName());
        String name = name(view);
        if (name != null) {
            sb.append(" name=").append(name);
        }
        sb.append(" bounds=[").append(xy[0]).append(',').append(xy[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        // Any visibility other than VISIBLE or INVISIBLE prints as gone.
        sb.append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        // Alpha is printed only when the view is partly transparent.
        if (view.getAlpha() < 1f) {
            sb.append(" alpha=").append(view.getAlpha());
        }
        String text = text(view);
        if (text != null) {
            sb.append(" text=\"").append(text).append('"');
        }
        System.out.println(sb);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, origin);
            }
        }
    }

    /** The element name a theme gave the view, else its resource id name. */
    private static String name(View view) {
        // A getName result that is empty counts as no name, so the lookup falls through to the
        // resource id.
        Object name = call(view, "getName");
        if (name instanceof String && !((String) name).isEmpty()) {
            return (String) name;
        }
        if (view.getId() != View.NO_ID) {
            // An id with no resource entry makes the lookup throw; that case gives null.
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** A TextView's text, or the text a theme element draws (its getText() or text field). */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        Object text = call(view, "getText");
        if (text instanceof CharSequence) {
            return text.toString();
        }
        // Walks from the view's class up to, but not including, View and reads the first field
        // declared as text; NoSuchFieldException moves on to the superclass, a field whose value
        // is not a CharSequence gives null without looking further, and any other failure gives
        // null.
        for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField("text");
                field.setAccessible(true);
                Object value = field.get(view);
                return value instanceof CharSequence ? value.toString() : null;
            } catch (NoSuchFieldException ignored) {
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static Object call(View view, String method) {
        try {
            // getMethod sees only public methods, inherited ones included; a missing method or a
            // throwing call gives null.
            Method m = view.getClass().getMethod(method);
            return m.getParameterCount() == 0 ? m.invoke(view) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws the laid-out root into a PNG. */
    static File savePng(View root, String path) throws Exception {
        // createBitmap rejects a zero size, so a root that was never laid out still yields a 1 × 1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black first, so transparent areas of the tree come out black rather than clear.
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        File file = new File(path);
        // A bare file name has no parent, and then no folder is made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("picture " + file.getAbsolutePath());
        return file;
    }
}
