/*
 * Routes each image loaded from the second-hand expression to the clock's second hand through
 * setSecondHand.
 */
package com.belnevio.engine.lk_view;

import android.graphics.drawable.Icon;
import android.widget.AnalogClock;

class SecondHandBinder extends AnalogClockElementView.IconListener {
    final AnalogClockElementView owner;

    SecondHandBinder(AnalogClockElementView owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    protected void applyIcon(Icon icon) {
        ((AnalogClock)owner.contentView).setSecondHand(icon);
    }
}
