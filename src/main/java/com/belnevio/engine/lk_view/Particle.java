/*
 * Holds one particle's mutable state for ParticleSimulator: its Bezier path points, elapsed time
 * against lifetime, two sizes and draw bounds.
 */
package com.belnevio.engine.lk_view;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class Particle {
    Rect bounds;
    Point controlPoint1;
    Point controlPoint2;
    float lifetime;
    float elapsed;
    Point endPoint;
    Paint paint;
    Point startPoint;
    float originX;
    float originY;
    float sizeA;
    float sizeB;

}
