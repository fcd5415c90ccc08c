/*
 * Reads a box shape tag and builds a liquidfun PolygonShape from it. parseShape runs at the end of
 * ShapeElement.parse, so x and y are already set. The box is centred there and turned by angle
 * around that centre.
 */
package ralneRia.shape;

import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Shape;

import org.xmlpull.v1.XmlPullParser;

/**
 * PolygonShape tag: a box w by h centred on x, y and turned by angle (radians).
 */
public class PolygonElement extends ShapeElement {
    private float halfWidth;
    private float halfHeight;
    private float angle;

    @Override
    protected void parseShape(XmlPullParser parser) {
        // Width and height are halved as they are read because setAsBox takes half extents. A
        // missing w defaults to 1, giving 0.5, and w = 4 gives a halfWidth of 2.
        halfWidth = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "w", 1f) / 2f;
        halfHeight = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "h", 1f) / 2f;
        angle = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "angle", 0f);
    }

    public float getHalfWidth() {
        return halfWidth;
    }

    public float getHalfHeight() {
        return halfHeight;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public Shape getShape() {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(halfWidth, halfHeight, x, y, angle);
        return shape;
    }
}
