/*
 * Routes each image loaded from the hour-hand expression to the clock's hour hand.
 */
package com.belnevio.engine.lk_view;

import android.graphics.drawable.Icon;
import android.widget.AnalogClock;

class HourHandBinder extends AnalogClockElementView.IconListener {
    final AnalogClockElementView owner;

    HourHandBinder(AnalogClockElementView owner) {
        // Qualifying the constructor with owner is required because IconListener is an inner
        // class.
        owner.super();
        this.owner = owner;
    }

    @Override
    protected void applyIcon(Icon icon) {
        ((AnalogClock)owner.contentView).setHourHand(icon);
    }
}
