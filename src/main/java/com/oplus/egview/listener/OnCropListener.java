package com.oplus.egview.listener;

/**
 * The crop attributes of a layout.xml crop widget, and the crop frame it reports back.
 */
public interface OnCropListener {

    void setCropHeight(int height);

    void setCropWidth(int width);

    void setCropTopMargin(int topMargin);

    void setCropImageFile(String fileName);

    int[] getCropPosition();
}
