/*
 * Passes each new value of a string expression to the layer's applyPitchAngle, so the layer reacts
 * whenever that expression changes.
 */
package com.belnevio.engine.lk_view.multilayer;

import ralneRia.expression.StringExpression;

class PrimaryTextListener implements StringExpression.Listener {
    final MultiLayer layer;

    PrimaryTextListener(MultiLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onStringExpressionChange(String s) {
        layer.applyPitchAngle(s);
    }
}
