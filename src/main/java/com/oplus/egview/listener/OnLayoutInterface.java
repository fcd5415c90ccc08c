/*
 * Declares the layout attributes a widget takes from its layout file: width and height with their
 * maxima, an aspect ratio, and margins and paddings per side, with start and end margins beside
 * left and right ones.
 */
package com.oplus.egview.listener;

/**
 * The size, margin and padding attributes of a layout.xml widget.
 */
public interface OnLayoutInterface {

    void setCancelLinearStartMargin(boolean cancelStartMargin);

    void setMarginStart(int marginStart);

    void setMarginEnd(int marginEnd);

    void setMarginLeft(int marginLeft);

    void setMarginTop(int marginTop);

    void setMarginRight(int marginRight);

    void setMarginBottom(int marginBottom);

    void setAspectRatio(float rateHeight);

    void setPaddingLeft(int left);

    void setPaddingRight(int right);

    void setPaddingBottom(int bottom);

    void setPaddingTop(int top);

    void setHeight(int height);

    void setWidth(int width);

    void setMaxHeight(int height);

    void setMaxWidth(int width);
}
