/*
 * Stores each new string value of the expression as the image element's scaleType, and asks for a
 * redraw with postInvalidate only when the element already has a bitmap.
 */
package com.belnevio.engine.lk_view;

import ralneRia.expression.StringExpression;

class ImageElementExpressionListener implements StringExpression.Listener {
    final ImageElementView imageElementView;

    ImageElementExpressionListener(ImageElementView imageElementView) {
        this.imageElementView = imageElementView;
    }

    @Override 
    public void onStringExpressionChange(String value) {
        this.imageElementView.scaleType = value;
        if (this.imageElementView.getBitmap() != null) {
            this.imageElementView.postInvalidate();
        }
    }
}
