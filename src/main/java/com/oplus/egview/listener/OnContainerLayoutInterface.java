package com.oplus.egview.listener;

/**
 * The attributes of a layout.xml group: size, margins, paddings, gravity and the way children are laid out.
 */
public interface OnContainerLayoutInterface {

    void setAspectRatio(float height);

    void setGravity(int gravity);

    void setGroupLayout(int value);

    void setHeight(int height);

    void setWidth(int width);

    void setMaxHeight(int maxHeight);

    void setMaxWidth(int maxWidth);

    void setMarginBottom(int marginBottom);

    void setMarginEnd(int marginEnd);

    void setMarginLeft(int marginLeft);

    void setMarginRight(int marginRight);

    void setMarginStart(int marginStart);

    void setMarginTop(int marginTop);

    void setPaddingBottom(int paddingBottom);

    void setPaddingLeft(int paddingLeft);

    void setPaddingRight(int paddingRight);

    void setPaddingTop(int paddingTop);

    void setCancelLinearStartMargin(boolean value);
}
