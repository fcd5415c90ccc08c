/*
 * Holds one hand-drawing entry: its index, the finished bitmap and the drawing's JSON data. Clones
 * are shallow, and entries sort in ascending order by index; -1 marks an entry built without an
 * index.
 */
package com.oplus.aodimpl.utils;

import android.graphics.Bitmap;

import java.io.Serializable;

import ralneRia.util.TextBuilder;

public class HandPaintBean implements Cloneable, Serializable, Comparable<HandPaintBean> {

    /**
     * Also names the per-entry folder that HandPaintSaveUtil reads from.
     */
    private int mPaintIndex;
    //最终一次绘制结果的bitmap
    private Bitmap mBitmapFinished;
    //开始绘制的bitmap
    private Bitmap mBitmapStarted;
    //手绘json格式的数据
    private String mAnimationPath;

    // 绘制完成的Bitmap
    public Bitmap getBitmapFinished() {
        return mBitmapFinished;
    }

    public void setBitmapFinished(Bitmap bitmapFinished) {
        this.mBitmapFinished = bitmapFinished;
    }

    @Deprecated
    public Bitmap getBitmapStarted() {
        return mBitmapStarted;
    }

    // 开始绘制的Bitmap
    @Deprecated
    public void setBitmapStarted(Bitmap bitmapStarted) {
        // Whatever is passed, the field is set to null, so getBitmapStarted returns null after any
        // call.
        this.mBitmapStarted = null;
    }

    // Json数据
    public String getAnimationPath() {
        return mAnimationPath;
    }

    public void setAnimationPath(String mAnimationPath) {
        this.mAnimationPath = mAnimationPath;
    }

    // 下标
    public int getPaintIndex() {
        return mPaintIndex;
    }

    public void setPaintIndex(int paintIndex) {
        mPaintIndex = paintIndex;
    }

    public HandPaintBean(int paintIndex) {
        this.mPaintIndex = paintIndex;
    }

    public HandPaintBean() {
        this.mPaintIndex = -1;
    }

    @Override
    public Object clone() {
        HandPaintBean handPaint = null;
        try {
            // super.clone copies fields shallowly, so the clone shares the same Bitmap objects;
            // because the class implements Cloneable, the catch branch, which would return null,
            // is not reached.
            handPaint = (HandPaintBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return handPaint;
    }

    @Override
    public String toString() {
        return TextBuilder.newBuilder("HandPaintBean{mPaintIndex=")
                .append(mPaintIndex)
                .append(", mBitmapFinished='")
                .append(mBitmapFinished)
                .append('\'')
                .append(", mBitmapStarted='")
                .append(mBitmapStarted)
                .append('\'')
                .append(", mAnimationPath='")
                .append(mAnimationPath)
                .append('\'')
                .append('}')
                .toString();
    }

    /**
     * Ordering uses subtraction: indices 2 and 5 give -3. This holds while the difference fits in
     * an int.
     */
    @Override
    public int compareTo(HandPaintBean handPaint) {
        //按升序排列
        return this.getPaintIndex() - handPaint.getPaintIndex();
    }
}
