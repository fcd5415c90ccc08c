package com.oplus.egview.parse;

/**
 * One laid-out line of an AodTextView: its text and its drawn width.
 */
public class TextLineBean {

    private String mText;

    private float mLineSize;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public float getLineSize() {
        return mLineSize;
    }

    public void setLineSize(float lineSize) {
        mLineSize = lineSize;
    }
}
