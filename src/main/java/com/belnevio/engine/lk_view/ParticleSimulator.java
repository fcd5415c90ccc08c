package com.belnevio.engine.lk_view;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSimulator {
    private Paint paint = new Paint();
    private Random random = new Random();

    {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);
        // One paint is shared by all particles. SOLID blur draws the shape plus a 5 px glow
        // outside it.
        this.paint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.SOLID));
    }

    /**
     * Radius 0 or below becomes 1 because Random.nextInt needs a positive bound. The x offset is
     * below r and y = sqrt(r²−x²), each with a random sign. For example, r 5 and x 3 give y 4.
     */
    private Point randomPointOnCircle(int i, int i2, int i3) {
        if (i3 <= 0) {
            i3 = 1;
        }
        int nextInt = this.random.nextInt(i3);
        int sqrt = (int) Math.sqrt((i3 * i3) - (nextInt * nextInt));
        if (!this.random.nextBoolean()) {
            nextInt = 0 - nextInt;
        }
        if (!this.random.nextBoolean()) {
            sqrt = 0 - sqrt;
        }
        return new Point(i + nextInt, i2 + sqrt);
    }

    public void updateParticles(List<Particle> list, ParticleView particleView) {
        // With no view, the list is left untouched.
        if (particleView == null) {
            return;
        }
        Iterator<Particle> it = list.iterator();
        while (it.hasNext()) {
            Particle next = it.next();
            if (next.lifetime == 0.0f) {
                // Usually lifetime comes from nextInt(spread/16), and one time in 15 from
                // nextInt(spread/4). The bound spread/16 must be at least 1, so spread ≥ 16. The
                // +1 keeps lifetime ≥ 1 for the division below. For example, spread 64 gives 1..4,
                // or rarely 1..16.
                int i = particleView.config.spread / 4;
                if (this.random.nextInt(15) != 0) {
                    i = this.random.nextInt(i / 4);
                } else {
                    i = this.random.nextInt(i);
                }
                next.lifetime = i + 1;
            }
            if (next.elapsed == 0.0f) {
                // The end point lies at distance lifetime from the origin, and the control points
                // lie near the start and end. radius must be at least 1 for nextInt.
                int radius = (int) (particleView.config.spread / particleView.spreadDivisor.getValue());
                next.startPoint = new Point((int) next.originX, (int) next.originY);
                next.endPoint = randomPointOnCircle(next.startPoint.x, next.startPoint.y, (int) next.lifetime);
                next.controlPoint1 = randomPointOnCircle(next.startPoint.x, next.startPoint.y, this.random.nextInt(radius));
                next.controlPoint2 = randomPointOnCircle(next.endPoint.x, next.endPoint.y, this.random.nextInt(radius));
            }
            next.elapsed += particleView.timeStep.getValue();
            // Progress can pass 1 on the final step, which extrapolates past the end point.
            float f = next.elapsed / next.lifetime;
            Point point = next.startPoint;
            Point point2 = next.controlPoint1;
            Point point3 = next.controlPoint2;
            Point point4 = next.endPoint;
            // Cubic Bezier position at progress f along the particle's path
            float inverse = 1.0f - f;
            float fSquared = f * f;
            float inverseSquared = inverse * inverse;
            float inverseCubed = inverseSquared * inverse;
            float fCubed = fSquared * f;
            Point point5 = new Point((int) (point.x * inverseCubed), (int) (point.y * inverseCubed));
            float weight1 = inverseSquared * 3.0f * f;
            point5.x = (int) (point2.x * weight1 + point5.x);
            point5.y = (int) (weight1 * point2.y + point5.y);
            float weight2 = inverse * 3.0f * fSquared;
            point5.x = (int) (point3.x * weight2 + point5.x);
            point5.y = (int) (weight2 * point3.y + point5.y);
            point5.x = (int) (point4.x * fCubed + point5.x);
            point5.y = (int) (fCubed * point4.y + point5.y);
            // While alive, both sizes shrink by shrinkStep each update; elapsed equal to lifetime
            // still shrinks. Past lifetime, everything is zeroed, so the particle is removed
            // below.
            if (next.elapsed <= next.lifetime) {
                float shrink = particleView.shrinkStep.getValue();
                next.sizeA -= shrink;
                next.sizeB -= shrink;
            } else if (next.elapsed >= next.lifetime) {
                next.elapsed = 0.0f;
                next.lifetime = 0.0f;
                next.sizeA = 0.0f;
                next.sizeB = 0.0f;
            }
            next.bounds.left = point5.x;
            next.bounds.top = point5.y;
            // The bounds are a square of side sizeA. sizeB only affects removal.
            next.bounds.right = ((int) next.sizeA) + next.bounds.left;
            next.bounds.bottom = ((int) next.sizeA) + next.bounds.top;
            // Removing through the iterator avoids ConcurrentModificationException, so the list
            // must support Iterator.remove.
            if (next.sizeA <= 0.0f || next.sizeB <= 0.0f) {
                it.remove();
            }
        }
    }

    public Paint getPaint() {
        return this.paint;
    }
}
