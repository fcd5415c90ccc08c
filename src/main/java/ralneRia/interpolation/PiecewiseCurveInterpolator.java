/*
 * Moves a 2D point through time along a chain of segments, each a straight line or a quarter
 * ellipse joining two consecutive points, with the time array giving the segment boundaries. The
 * constructor builds one ArcSegment per pair of points. Each query clamps the time into the
 * covered range and picks the first segment whose end time is not before it. It then either
 * interpolates linearly or calls locate to set the segment's current angle, and reads position or
 * slope from that angle. Arcs use a lookup table so the point moves at constant speed along the
 * arc, and dim 0 means x while any other dim means y.
 */
package ralneRia.interpolation;

import java.util.Arrays;

/**
 * Interpolates 2D points along a sequence of elliptical arcs or straight lines.
 */
class PiecewiseCurveInterpolator extends CurveInterpolator {
    ArcSegment[] segments;
    private final double[] values;

    /**
     * @param mode       per segment: 0 -> line, 1 and 2 -> arcs of either direction, 3 -> arc flipping the previous direction
     * @param templateDpointsY time points
     * @param points     value of points 2 or more points
     */
    public PiecewiseCurveInterpolator(int[] mode, double[] templateDpointsY, double[][] points) {
        // Times must rise and match points in count; n times give n-1 segments, and mode needs at
        // least n-1 entries.
        values = templateDpointsY;
        segments = new ArcSegment[templateDpointsY.length - 1];
        // Mode 3 flips the direction of the last arc, starting from START_VERTICAL, so a leading 3
        // yields START_HORIZONTAL; mode 0 leaves lastArcMode alone, so an arc after a line flips
        // the arc before the line. A value outside 0 to 3 reuses the previous segment's mode.
        int lastArcMode = ArcSegment.START_VERTICAL;
        int currentMode = ArcSegment.START_VERTICAL;
        for (int i = 0; i < segments.length; i++) {
            switch (mode[i]) {
                case 0:
                    currentMode = ArcSegment.START_LINEAR;
                    break;
                case 1:
                    lastArcMode = ArcSegment.START_VERTICAL;
                    currentMode = lastArcMode;
                    break;
                case 2:
                    lastArcMode = ArcSegment.START_HORIZONTAL;
                    currentMode = lastArcMode;
                    break;
                case 3:
                    lastArcMode = (lastArcMode != ArcSegment.START_VERTICAL) ? ArcSegment.START_VERTICAL : ArcSegment.START_HORIZONTAL;
                    currentMode = lastArcMode;
                    break;
            }

            segments[i] = new ArcSegment(currentMode,
                    templateDpointsY[i], templateDpointsY[i + 1], points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
        }
    }

    @Override
    public double interpolate(double x, int dim) {
        // Times before the first segment or after the last are clamped, so the end points are held
        // outside the range; a NaN time skips the clamp, matches no segment and gives NaN.
        if (x < segments[0].startT) {
            x = segments[0].startT;
        } else if (x > segments[segments.length - 1].endT) {
            x = segments[segments.length - 1].endT;
        }

        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    if (dim == 0) {
                        return segments[i].valueX(x);
                    } else {
                        return segments[i].valueY(x);
                    }
                }
                // locate stores the angle on the segment, and pointX and pointY read it, so locate
                // must come first.
                segments[i].locate(x);
                if (dim == 0) {
                    return segments[i].pointX();
                } else {
                    return segments[i].pointY();
                }
            }
        }
        return Double.NaN;
    }

    @Override
    public void interpolateInto(double x,double[] data) {
        // Same clamping and search as interpolate; for a NaN time data is left untouched.
        if (x < segments[0].startT) {
            x = segments[0].startT;
        }
        if (x > segments[segments.length - 1].endT) {
            x = segments[segments.length - 1].endT;
        }

        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    data[0] = segments[i].valueX(x);
                    data[1] = segments[i].valueY(x);
                } else {
                    segments[i].locate(x);
                    data[0] = segments[i].pointX();
                    data[1] = segments[i].pointY();
                }
                return;
            }
        }

    }

    @Override
    public void interpolateFloats(double x, float[] data) {
        if (x < segments[0].startT) {
            x = segments[0].startT;
        } else if (x > segments[segments.length - 1].endT) {
            x = segments[segments.length - 1].endT;
        }

        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    data[0] = (float) segments[i].valueX(x);
                    data[1] = (float) segments[i].valueY(x);
                } else {
                    segments[i].locate(x);
                    data[0] = (float) segments[i].pointX();
                    data[1] = (float) segments[i].pointY();
                }
                return;
            }
        }
    }

    @Override
    public double derivative(double x, int dim) {
        if (x < segments[0].startT) {
            x = segments[0].startT;
        }
        if (x > segments[segments.length - 1].endT) {
            x = segments[segments.length - 1].endT;
        }

        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    if (dim == 0) {
                        // For a line segment, offsetX and offsetY hold the constant velocity
                        // rather than a position offset.
                        return segments[i].offsetX;
                    } else {
                        return segments[i].offsetY;
                    }
                }
                segments[i].locate(x);
                if (dim == 0) {
                    return segments[i].derivativeX();
                } else {
                    return segments[i].derivativeY();
                }
            }
        }
        return Double.NaN;
    }

    @Override
    public void derivativeInto(double x,double[] data) {
        if (x < segments[0].startT) {
            x = segments[0].startT;
        } else if (x > segments[segments.length - 1].endT) {
            x = segments[segments.length - 1].endT;
        }

        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    data[0] = segments[i].offsetX;
                    data[1] = segments[i].offsetY;

                } else {
                    segments[i].locate(x);
                    data[0] = segments[i].derivativeX();
                    data[1] = segments[i].derivativeY();
                }
                return;
            }
        }
    }


    @Override
    public double[] getValues() {
        return values;
    }

    /**
     * One piece of the path over [startT, endT]. A line moves at constant velocity. An arc traces
     * a quarter ellipse with axes along x and y, centered at (startX, endY) for START_HORIZONTAL
     * or at (endX, startY) for START_VERTICAL.
     */
    private static class ArcSegment {
        double cosT;
        double sinT;
        double ratio;
        double scaleX;
        double scaleY;
        double offsetX, offsetY;
        double startX, startY;
        double endX, endY;
        static final int START_VERTICAL = 1;
        static final int START_HORIZONTAL = 2;
        static final int START_LINEAR = 3;

        double startT;
        double endT;

        double invSpan;
        boolean linear = false;
        boolean reversed;

        ArcSegment(int mode, double start_t, double end_t, double startX,double startY, double endX, double endY) {
            // START_VERTICAL arcs run their angle backward in time, from pi/2 at startT to 0 at
            // endT.
            this.reversed = (mode == START_VERTICAL);
            this.startT = start_t;
            this.endT = end_t;
            // Converts times to segment fractions, e.g. times 0.2 and 0.7 give invSpan 2, so time
            // 0.45 is fraction 0.5.
            this.invSpan = 1 / (end_t - start_t);
            if (START_LINEAR == mode) {
                linear = true;
            }
            double dx = endX - startX;
            double dy = endY - startY;
            // A change in x or y below EPSILON would give a flat ellipse, so such arcs become
            // lines as well.
            if (linear || (Math.abs(dx) < EPSILON) || (Math.abs(dy) < EPSILON)) {
                linear = true;
                this.startX = startX;
                this.endX = endX;
                this.startY = startY;
                this.endY = endY;
                arcLength = Math.hypot(dy, dx);
                // ratio is the speed as path length per unit time, e.g. a move of 3 in x and 4 in
                // y over 0.5 time units gives 5 / 0.5 = 10.
                ratio = arcLength * invSpan;
                offsetX = (dx) / (this.endT - this.startT);
                offsetY = (dy) / (this.endT - this.startT);
                return;
            }

            table = new double[101];
            // The signs put angle 0 on the start point and pi/2 on the end point for
            // START_HORIZONTAL, e.g. angle 0 gives (startX, endY - dy) = (startX, startY);
            // START_VERTICAL swaps the roles.
            scaleX = (reversed ? -1 : 1) * dx;
            scaleY = (reversed ? +1 : -1) * dy;
            offsetX = reversed ? endX : startX;
            offsetY = reversed ? startY : endY;
            double lastX = 0;
            double lastY = 0;
            double radius = startY - endY;
            // Compute lengths of ellipse and store that in the elliptical locations.
            double len = 0;
            // Samples the quarter ellipse at 1-degree steps (91 points) and sums chord lengths as
            // cumulative arc length; arcLengths is static and shared by all segments, overwritten
            // here and read only by the table build within this constructor.
            for (int i = 0; i < arcLengths.length; i++) {
                double angle = Math.toRadians(i * 90.0 / (arcLengths.length - 1));
                double x = dx * Math.sin(angle);
                double y = radius * Math.cos(angle);
                if (i > 0) {
                    len += Math.hypot(x - lastX, y - lastY);
                    arcLengths[i] = len;
                }
                lastX = x;
                lastY = y;
            }
            arcLength = len;
            // Normalizes the cumulative lengths to 0..1; entry 0 stays 0.
            for (int i = 0; i < arcLengths.length; i++) {
                arcLengths[i] /= len;
            }

            // Automatically generate the lookup table using a binary search
            for (int i = 0; i < table.length; i++) {
                double x = (double) i / (table.length - 1);
                int bsearch = Arrays.binarySearch(arcLengths, x);
                if (bsearch >= 0) {
                    table[i] = bsearch / (double) (arcLengths.length - 1);
                } else if (bsearch == -1) {
                    table[i] = 0;
                } else {
                    int p = -bsearch - 2;
                    table[i] = (p + (x - arcLengths[p]) / (arcLengths[p + 1] - arcLengths[p])) / (arcLengths.length - 1);
                }
            }
            ratio = arcLength * invSpan;
        }

        double derivativeX() {
            // The ellipse tangent at the stored angle is rescaled to length ratio so the slope
            // matches the constant arc speed; reversed arcs negate it because their angle
            // decreases with time.
            double x = scaleX * cosT;
            double y = -scaleY * sinT;
            double scale = ratio / Math.hypot(x, y);
            double result = ((reversed) ? -x : x) * scale;
            return result;
        }

        double derivativeY() {
            double x = scaleX * cosT;
            double y = -scaleY * sinT;
            double scale = ratio / Math.hypot(x, y);
            return (reversed) ? -y * scale : y * scale;
        }

        public double valueX(double t) {
            double p = (t - startT) * invSpan;
            return p * (endX - startX) + startX;
        }

        public double valueY(double t) {
            double p = (t - startT) * invSpan;
            return p * (endY - startY) + startY;
        }

        double pointX() {
            return scaleX * sinT + offsetX;
        }

        double pointY() {
            return scaleY * cosT + offsetY;
        }

        void locate(double t) {
            // Time becomes a fraction of the segment, measured back from endT for reversed arcs.
            double p = (reversed) ? endT - t : t + (-startT);
            p *= invSpan;
            double ratio = 0;
            // Fractions at or beyond 0 and 1 are handled here so the lookup below never reads past
            // index 100.
            if (p <= 0) {
                ratio = 0;
            } else if (p >= 1) {
                ratio = 1;
            } else {               // use the lookuptable to determine the ratio
                // Linear interpolation between table entries, e.g. fraction 0.255 gives position
                // 25.5 and mixes entries 25 and 26 equally.
                double position = p * (table.length - 1);
                int idx = (int) position; // use an int to locate data between entries
                double p_b = table[idx];
                p_b += (position - idx) * (table[idx + 1] - table[idx]);
                ratio = p_b;
            }
            // The fraction, uniform in arc length, becomes an angle in 0..pi/2, which pointX,
            // pointY and the derivatives then read.
            ratio *= (Math.PI / 2); // ratio is now the angle in radians
            sinT = Math.sin(ratio);
            cosT = Math.cos(ratio);
        }

        private final static double EPSILON = 0.001;
        double arcLength;
        double[] table;
        private static double[] arcLengths = new double[91];
    }
}
