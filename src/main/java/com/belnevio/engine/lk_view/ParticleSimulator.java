/*
 * Moves particles along cubic Bezier paths, shrinks them, and removes each one once a size reaches
 * zero. A zero lifetime gets a random value drawn from the view's spread. At zero elapsed time a
 * new path is built: it starts at the origin and ends on a circle whose radius is the lifetime,
 * with control points on circles around both ends. Each call advances elapsed, places the bounds
 * on the curve and shrinks both sizes.
 */
package com.belnevio.engine.lk_view;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSimulator {
    /**
     * One paint shared by all particles: an antialiased solid fill with a 5-pixel solid blur,
     * which adds a soft halo outside each shape.
     */
    private Paint paint = new Paint();
    private Random random = new Random();

    {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.SOLID));
    }

    /**
     * dx is random in [0, radius) and dy completes dx²+dy²=radius² (truncated), with each sign
     * flipped at random; radius 5 with dx 3 gives dy 4. A radius of 0 or less is raised to 1
     * because nextInt needs a positive bound.
     */
    private Point randomPointOnCircle(int centerX, int centerY, int radius) {
        if (radius <= 0) {
            radius = 1;
        }
        int dx = this.random.nextInt(radius);
        int dy = (int) Math.sqrt((radius * radius) - (dx * dx));
        if (!this.random.nextBoolean()) {
            dx = 0 - dx;
        }
        if (!this.random.nextBoolean()) {
            dy = 0 - dy;
        }
        return new Point(centerX + dx, centerY + dy);
    }

    public void updateParticles(List<Particle> list, ParticleView particleView) {
        if (particleView == null) {
            return;
        }
        Iterator<Particle> it = list.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            if (particle.lifetime == 0.0f) {
                // With spread 160, bound is 40: 14 times in 15 the lifetime is 1..10, otherwise
                // 1..40. Spread must be at least 16 so that bound / 4 stays positive.
                int bound = particleView.config.spread / 4;
                if (this.random.nextInt(15) != 0) {
                    bound = this.random.nextInt(bound / 4);
                } else {
                    bound = this.random.nextInt(bound);
                }
                particle.lifetime = bound + 1;
            }
            if (particle.elapsed == 0.0f) {
                // Spread divided by spreadDivisor must come out at least 1, since nextInt(radius)
                // is called with it twice below.
                int radius = (int) (particleView.config.spread / particleView.spreadDivisor.getValue());
                particle.startPoint = new Point((int) particle.originX, (int) particle.originY);
                particle.endPoint = randomPointOnCircle(particle.startPoint.x, particle.startPoint.y, (int) particle.lifetime);
                particle.controlPoint1 = randomPointOnCircle(particle.startPoint.x, particle.startPoint.y, this.random.nextInt(radius));
                particle.controlPoint2 = randomPointOnCircle(particle.endPoint.x, particle.endPoint.y, this.random.nextInt(radius));
            }
            particle.elapsed += particleView.timeStep.getValue();
            // Elapsed is advanced first, so progress is above zero on the first frame; for
            // example, elapsed 3 of lifetime 10 gives 0.3.
            float progress = particle.elapsed / particle.lifetime;
            Point start = particle.startPoint;
            Point control1 = particle.controlPoint1;
            Point control2 = particle.controlPoint2;
            Point end = particle.endPoint;
            // Cubic Bezier position at that progress along the particle's path
            float inverse = 1.0f - progress;
            float progressSquared = progress * progress;
            float inverseSquared = inverse * inverse;
            float inverseCubed = inverseSquared * inverse;
            float progressCubed = progressSquared * progress;
            // At progress 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125; each partial sum
            // is cut to an int.
            Point position = new Point((int) (start.x * inverseCubed), (int) (start.y * inverseCubed));
            float weight1 = inverseSquared * 3.0f * progress;
            position.x = (int) (control1.x * weight1 + position.x);
            position.y = (int) (weight1 * control1.y + position.y);
            float weight2 = inverse * 3.0f * progressSquared;
            position.x = (int) (control2.x * weight2 + position.x);
            position.y = (int) (weight2 * control2.y + position.y);
            position.x = (int) (end.x * progressCubed + position.x);
            position.y = (int) (progressCubed * end.y + position.y);
            // Past the lifetime the particle is zeroed, and its zero sizes make the test below
            // remove it.
            if (particle.elapsed <= particle.lifetime) {
                float shrink = particleView.shrinkStep.getValue();
                particle.sizeA -= shrink;
                particle.sizeB -= shrink;
            } else if (particle.elapsed >= particle.lifetime) {
                particle.elapsed = 0.0f;
                particle.lifetime = 0.0f;
                particle.sizeA = 0.0f;
                particle.sizeB = 0.0f;
            }
            particle.bounds.left = position.x;
            particle.bounds.top = position.y;
            particle.bounds.right = ((int) particle.sizeA) + particle.bounds.left;
            particle.bounds.bottom = ((int) particle.sizeA) + particle.bounds.top;
            // Removal goes through the iterator, so the list must support Iterator.remove.
            if (particle.sizeA <= 0.0f || particle.sizeB <= 0.0f) {
                it.remove();
            }
        }
    }

    public Paint getPaint() {
        return this.paint;
    }
}
