/*
 * Source-only annotation whose int constants name four background scaling modes for int fields or
 * parameters.
 */
package com.oplus.liquidfun.liquidworld.scale;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BgScaleType {
    int FILL = 0;
    int CENTER_CROP = 1;
    int FIT_CENTER = 2;
    int NO_SCALE = 3;
}
