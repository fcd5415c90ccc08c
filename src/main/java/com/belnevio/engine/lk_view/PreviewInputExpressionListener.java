/*
 * Stores each new string value of the expression as the preview element's scaleType, and requests
 * a redraw with postInvalidate only when the element already holds a bitmap.
 */
package com.belnevio.engine.lk_view;

import ralneRia.expression.StringExpression;

class PreviewInputExpressionListener implements StringExpression.Listener {
    final PreviewInputElementView previewInputElementView;

    PreviewInputExpressionListener(PreviewInputElementView previewInputElementView) {
        this.previewInputElementView = previewInputElementView;
    }

    @Override
    public void onStringExpressionChange(String value) {
        this.previewInputElementView.scaleType = value;
        if (this.previewInputElementView.getBitmap() != null) {
            this.previewInputElementView.postInvalidate();
        }
    }
}
