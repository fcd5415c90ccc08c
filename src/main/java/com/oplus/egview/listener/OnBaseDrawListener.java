/*
 * Declares the drawing attributes a widget takes from its layout file: linear and radial gradient
 * colours, the gradient's start, end and right and bottom distances, and a direction and alignment
 * that can also be read back.
 */
package com.oplus.egview.listener;

/**
 * The gradient, direction and alignment attributes of a layout.xml widget.
 */
public interface OnBaseDrawListener {

    /**
     * Takes the start, end and colours in one call, where the three setters below each take one
     * part.
     */
    void setLinearGradient(int startGradient, int endGradient, int[] colors);

    void setRadialGradientColors(int[] colors);

    void setLinearGradientStart(int startGradient);

    void setLinearGradientEnd(int endGradient);

    void setLinearGradientColors(int[] colors);

    int[] getLinearGradientColors();

    void setGradientDisRight(int disRight);

    void setGradientDisBottom(int disBottom);

    int getDirection();

    void setDirection(int direction);

    void setDirection(int direction, boolean needInvalidate);

    void setDirection(int direction, boolean needInvalidate, boolean needUpdateViewBean);

    int getAlignment();

    void setAlignment(int alignment);

    void setAlignment(int alignment, boolean needInvalidate);
}
