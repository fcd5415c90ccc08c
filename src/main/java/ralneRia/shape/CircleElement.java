/*
 * Reads a circle shape tag's radius and builds a liquidfun CircleShape from it, creating a new
 * shape on each getShape call.
 */
package ralneRia.shape;

import com.google.fpl.liquidfun.CircleShape;
import com.google.fpl.liquidfun.Shape;

import org.xmlpull.v1.XmlPullParser;

/**
 * CircleShape tag: a circle of the given radius around x, y.
 */
public class CircleElement extends ShapeElement {
    private float radius;

    @Override
    protected void parseShape(XmlPullParser parser) {
        // A missing radius attribute defaults to 1 world unit.
        radius = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "radius", 1f);
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public Shape getShape() {
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        // The centre is the shape's local position, taken from the x and y attributes that
        // ShapeElement.parse reads before it calls parseShape (both default 0).
        shape.setPosition(x, y);
        return shape;
    }
}
