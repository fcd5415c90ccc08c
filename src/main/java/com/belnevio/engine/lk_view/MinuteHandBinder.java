/*
 * Routes each image loaded from the minute-hand expression to the clock's minute hand through
 * setMinuteHand.
 */
package com.belnevio.engine.lk_view;

import android.graphics.drawable.Icon;
import android.widget.AnalogClock;

class MinuteHandBinder extends AnalogClockElementView.IconListener {
    final AnalogClockElementView owner;

    MinuteHandBinder(AnalogClockElementView owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    protected void applyIcon(Icon icon) {
        ((AnalogClock)owner.contentView).setMinuteHand(icon);
    }
}
