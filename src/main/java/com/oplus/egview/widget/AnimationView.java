package com.oplus.egview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.oplus.egview.R;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class AnimationView extends BaseView {
    private AnimationDrawable mAnimationDrawable;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
    private int mId = -1;

    public AnimationView(Context context) {
        this(context, null);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Returns the full paths of the regular files directly under path whose names start with
     * prefix. The result is empty when path cannot be listed, because listFiles then returns null.
     * File.listFiles guarantees no order, so the files are sorted by path before they are collected.
     */
    public static Vector<String> getFileName(String path, String prefix) {
        Vector<String> vector = new Vector<>();
        File[] listFiles = new File(path).listFiles();
        if (listFiles != null) {
            Arrays.sort(listFiles);
            for (int i = 0; i < listFiles.length; i++) {
                if (!listFiles[i].isDirectory()) {
                    String name = listFiles[i].getName();
                    if (name.startsWith(prefix)) {
                        vector.add(path + "/" + name);
                    }
                }
            }
        }
        return vector;
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnimationView);
        // mId stays -1 when the attribute is absent, and then no background is set.
        this.mId = array.getResourceId(R.styleable.AnimationView_view_animation_source, this.mId);
        if (this.mId != -1) {
            startAnimationForResouse(this.mId);
        }
        array.recycle();
    }

    public void startAnimation(String path, String fileName) {
        startAnimationForPath(path, fileName);
        // One listener is kept for this view and starts the drawable installed by the latest call.
        // It is never removed, so start() runs before every draw of this view tree.
        // Returning true lets each draw proceed.
        if (this.mPreDrawListener == null) {
            this.mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mAnimationDrawable.start();
                    return true;
                }
            };
            getViewTreeObserver().addOnPreDrawListener(this.mPreDrawListener);
        }
    }

    public void startAnimationForPath(String path, String fileName) {
        Vector<String> framePaths = getFileName(path, fileName);
        this.mAnimationDrawable = new AnimationDrawable();
        for (int i = 0; i < framePaths.size(); i++) {
            // Each frame is shown for 200 ms. An empty path list gives a drawable with no frames.
            this.mAnimationDrawable.addFrame(new BitmapDrawable(BitmapFactory.decodeFile(framePaths.get(i))), 200);
        }
        this.mAnimationDrawable.setOneShot(false);
        setBackground(this.mAnimationDrawable);
    }

    public void startAnimationForResouse(int id) {
        setBackground(getResources().getDrawable(id));
    }
}
