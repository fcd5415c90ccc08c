package com.oplus.egview.listener;

/**
 * The picture attributes of a layout.xml image widget.
 */
public interface OnImageInterface {

    void setEdgeBlur(float blurSize);

    void setImageName(String imageName);

    void setRoundRadius(float radius);
}
