/*
 * Places floating menu items evenly along a circular arc whose centre, radius, angles, visibility
 * and fade time come from expressions read off a layout element. parseLayoutElement reads those
 * attributes, then hands each child tag to parseMenuItem, which stores each FloatMenuItem, starts
 * it at alpha 0 and attaches a VisibilityChangeTask. layoutItems either rebuilds every position
 * from the arc or, when only the centre moved, shifts the items by the offset from prevX and
 * prevY. onExpressionChange chooses between the two and, for show, also switches clicks and fades
 * the items in or out.
 */
package ralneRia.popup2;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;

import com.belnevio.engine.lk_view.floating.FloatMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.logging.ErrorLog;
import ralneRia.util.TextBuilder;

/**
 * Lays out float menu items along an arc.
 */
public class FloatMenuLayout implements ExpressionValue.ExpressionListener {

    private final RectF arcBounds = new RectF();
    /**
     * Reset before each full layout so an earlier arc is not appended to.
     */
    private final Path arcPath = new Path();
    final ThemeEngine engine;
    private List<FloatMenuItem> items;
    private ExpressionValue xExpr;
    private ExpressionValue yExpr;
    private ExpressionValue startAngleExpr;
    private ExpressionValue endAngleExpr;
    private ExpressionValue radiusExpr;
    private ExpressionValue animDurationExpr;
    private ExpressionValue showExpr;
    /**
     * Centre used by the last layout; a centre-only change moves items by the difference from it.
     */
    private float prevX;
    private float prevY;

    public FloatMenuLayout(ThemeEngine engine) {
        this.engine = engine;
    }


    public long getAnimDuration() {
        // Falls back to 360 ms when no layout element has been parsed.
        return this.animDurationExpr == null ? 360 : (long) this.animDurationExpr.getValue();
    }

    public boolean isShowing() {
        // False until parseLayoutElement sets showExpr, and whenever the show value is zero or
        // negative.
        return this.showExpr != null && this.showExpr.getValue() > 0;
    }

    protected void parseMenuItem(XmlPullParser parser, String name) {
        if ("FloatMenuItem".equals(name)) {
            FloatMenuItem item = new FloatMenuItem(this.engine);
            if (item.parseElementSafely(parser, name)) {
                if (this.items == null) {
                    this.items = new ArrayList<>();
                }
                this.items.add(item);
                // New items start invisible; fades driven by show or by visibility changes bring
                // them in.
                item.setAlpha(0);
                // re-layout and fade the item whenever its visibility changes
                int index = this.items.size() - 1;
                // The index counts every parsed item, visible or not; the task uses it only in its
                // log line.
                item.setOnVisibilityChangeRunnable(new VisibilityChangeTask(this, index, item));

                // register the item with the engine
                engine.rootView.addElement(item);
            }
        }
    }

    public boolean parseLayoutElement(XmlPullParser parser, String name) {
        try {
            // parse attributes
            this.xExpr = new ExpressionValue(engine, "x", parser.getAttributeValue(null, "x"), 0, this, true);
            this.yExpr = new ExpressionValue(engine, "y", parser.getAttributeValue(null, "y"), 0, this, true);
            this.startAngleExpr = new ExpressionValue(engine, "startAngle", parser.getAttributeValue(null, "startAngle"), 0, this, false);
            this.endAngleExpr = new ExpressionValue(engine, "endAngle", parser.getAttributeValue(null, "endAngle"), 0, this, false);
            this.radiusExpr = new ExpressionValue(engine, "radius", parser.getAttributeValue(null, "radius"), 0, this, true);
            this.showExpr = new ExpressionValue(engine, "show", parser.getAttributeValue(null, "show"), 0, this, false);
            this.animDurationExpr = new ExpressionValue(engine, "animDuration", parser.getAttributeValue(null, "animDuration"), 360, this, false);

            // Reads children until the end tag with the element's own name, compared
            // case-insensitively; end tags with other names are skipped. Reaching end of document
            // or any exception returns false.
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();

                        // Tags other than FloatMenuItem are ignored by parseMenuItem.
                        parseMenuItem(parser, tag);
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (name.equalsIgnoreCase(parser.getName())) {
                            return true;
                        }
                        break;
                    }
                }
                event = parser.next();
            }

        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.start("parseElementSafely failed! e="), "Engine", "FloatMenu");
        }
        return false;
    }

    public void layoutItems(boolean fullLayout) {

        if (this.items == null) {
            return;
        }

        // Only visible items take slots on the arc, so hiding one re-spaces the rest.
        ArrayList<FloatMenuItem> visibleItems = new ArrayList<>();
        for (FloatMenuItem item : this.items) {
            if (item.getVisibility() == View.VISIBLE) {
                visibleItems.add(item);
            }
        }

        int visibleSize = visibleItems.size();
        if (visibleSize <= 0) {
            return;
        }

        if (fullLayout) {
            // place every visible item along the arc
            float cx = this.xExpr == null ? 0 : this.xExpr.getValue();
            float cy = this.yExpr == null ? 0 : this.yExpr.getValue();

            // Stored before placing items so a later centre-only layout measures its offset from
            // this centre.
            this.prevX = cx;
            this.prevY = cy;

            float radius = this.radiusExpr == null ? 0 : this.radiusExpr.getValue();
            float startAngle = this.startAngleExpr == null ? 0 : this.startAngleExpr.getValue();
            float endAngle = this.endAngleExpr == null ? 0 : this.endAngleExpr.getValue();

            // Square bounds around the centre make addArc trace a circle of the given radius;
            // angles are in degrees, 0 at three o'clock, positive sweeping clockwise.
            this.arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

            this.arcPath.reset();
            // The sweep is endAngle - startAngle, so a start of 0 and an end of 90 covers a
            // quarter circle.
            this.arcPath.addArc(this.arcBounds, startAngle, endAngle - startAngle);


            PathMeasure pathMeasure = new PathMeasure(this.arcPath, false);

            // on a full circle (or with a single item) the last slot would overlap the first,
            // so the length is divided by the item count instead of count - 1
            boolean spread360 = Math.abs(endAngle - startAngle) >= 360 || visibleSize <= 1;
            // With one item divideSize is 1 rather than 0, which keeps 0 / 0 from giving NaN for
            // the single position.
            int divideSize = spread360 ? visibleSize : visibleSize - 1;

            float[] pos = new float[]{0, 0};
            for (int i = 0; i < visibleSize; i++) {
                // Example: radius 100, angles 0 to 90, three items gives length about 157,
                // divideSize 2 and distances 0, 78.5 and 157, so items sit at 0, 45 and 90
                // degrees. From 0 to 360 with four items, divideSize 4 puts them at 0, 90, 180 and
                // 270.
                pathMeasure.getPosTan(pathMeasure.getLength() * i / divideSize, pos, null);
                FloatMenuItem item = visibleItems.get(i);
                // Subtracting half the size puts each item's centre, not its corner, on the arc.
                item.setXY(pos[0] - (item.getWidth() / 2.0F), pos[1] - (item.getHeight() / 2.0F));
            }
        } else {
            float cx = this.xExpr == null ? 0 : this.xExpr.getValue();
            float cy = this.yExpr == null ? 0 : this.yExpr.getValue();
            // Example: a centre move from (100, 100) to (120, 90) shifts every visible item by
            // (20, -10) without rebuilding the arc; hidden items are not moved.
            float offsetX = cx - this.prevX;
            float offsetY = cy - this.prevY;
            for (FloatMenuItem item : visibleItems) {
                item.setXY(item.getXValue() + offsetX, item.getYValue() + offsetY);
            }
            this.prevX = cx;
            this.prevY = cy;
        }
    }

    @Override
    public void onExpressionChange(String name, float value) {

        // Nothing to lay out before any item has been parsed.
        if (this.items == null) {
            return;
        }

        // A centre move only shifts items; angle or radius changes need the arc rebuilt.
        if ("x".equals(name) || "y".equals(name)) {
            layoutItems(false);
        } else if ("startAngle".equals(name) || "endAngle".equals(name) || "radius".equals(name)) {
            layoutItems(true);
        } else if ("show".equals(name)) {
            layoutItems(true);
            boolean isShowing = value > 0;
            long animDuration = getAnimDuration();

            // Clicks are switched on every item, visible or not, but only visible items fade.
            for (FloatMenuItem item : this.items) {
                item.setEnableClick(isShowing);
                if (item.getVisibility() == View.VISIBLE) {
                    if (isShowing) {
                        item.fadeIn(animDuration);
                    } else {
                        item.fadeOut(animDuration);
                    }
                }
            }
        }
    }
}
