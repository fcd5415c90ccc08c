/*
 * Copies each new value of a layer's src expression into MultiLayer2.source and sets sourceDirty,
 * so the next draw reloads the texture.
 */
package com.belnevio.engine.lk_view.multilayer;

import ralneRia.expression.StringExpression;

class SourceChangeListener implements StringExpression.Listener {
    final MultiLayer2 layer;

    SourceChangeListener(MultiLayer2 layer) {
        this.layer = layer;
    }

    @Override
    public void onStringExpressionChange(String s) {
        layer.source = s;
        layer.sourceDirty = true;
    }
}
