/*
 * Passes each new value of a string expression to the layer's applySidesAngle, so the layer reacts
 * whenever that expression changes.
 */
package com.belnevio.engine.lk_view.multilayer;

import ralneRia.expression.StringExpression;

class SecondaryTextListener implements StringExpression.Listener {
    final MultiLayer layer;

    SecondaryTextListener(MultiLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onStringExpressionChange(String s) {
        layer.applySidesAngle(s);
    }
}
