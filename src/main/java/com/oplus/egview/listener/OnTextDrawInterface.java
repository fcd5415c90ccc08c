/*
 * Declares the text attributes a text widget takes from its layout file: content, size and colour,
 * letter and line spacing, line limits, shadow, stroke, typeface and horizontal and vertical zoom,
 * several of which can be read back.
 */
package com.oplus.egview.listener;

/**
 * The text attributes of a layout.xml text widget.
 */
public interface OnTextDrawInterface {

    float getLetterSpacing();

    void setLetterSpacing(float letterSpacing);

    float getLineSpacing();

    void setLineSpacing(float lineSpacing);

    String getText();

    void setText(String text);

    float getTextSizeBefore();

    int getTextWidget();

    void setTextWidget(int textWidget);

    String getTypefacePath();

    void setTypefacePath(String typefacePath);

    void setTypeface(int style);

    void setMaxLines(int maxLines);

    void setMinTextSize(float minTextSize);

    void setShadowLayer(float radius, float dx, float dy, int color);

    /**
     * Takes the shadow as one string, where setShadowLayer above takes the radius, offsets and
     * colour as separate values.
     */
    void setTextShadowLayer(String shadowLayer);

    void setSingleLine(boolean singleLine);

    void setTextColor(int color);

    void setTextSize(float textSize);

    void setTextSize(float textSize, boolean needUpdateViewBean);

    void setTextStroke(boolean textStroke);

    void setTextStrokeWidth(float textStrokeWidth);

    void setZoomX(float zoomX);

    void setZoomY(float zoomY);
}
