package ralneRia.shape;

import com.google.fpl.liquidfun.Shape;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;

/**
 * A shape tag of a Fluids element (CircleShape, PolygonShape): what it is ("water" fills it with
 * particles, "solid" is a static wall, "staticBody"/"dynamicBody" a textured body), where it is in
 * world units, its density (the "color" attribute of the body, default 1) and an optional texture.
 */
public abstract class ShapeElement {
    protected String type;
    protected float x;
    protected float y;
    protected float color = 1f;
    protected String src;

    public void parse(ThemeEngine engine, XmlPullParser parser) {
        type = parser.getAttributeValue(null, "type");
        x = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "x", 0f);
        y = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "y", 0f);
        color = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(parser, "color", 1f);
        src = parser.getAttributeValue(null, "src");
        parseShape(parser);
    }

    protected abstract void parseShape(XmlPullParser parser);

    /** The shape placed at its position, for particles and walls. */
    public abstract Shape getShape();

    public String getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getColor() {
        return color;
    }

    public String getSrc() {
        return src;
    }
}
