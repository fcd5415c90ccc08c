/*
 * Expands a numbered image sequence into timed frames. Each integer from "from" to "to" becomes a
 * frame whose name joins sourceName, the number and format. Frames are spaced "space" time units
 * apart, starting at 0.
 */
package com.belnevio.engine.lk_view.multilayer;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;
import ralneRia.text.ConcatBuilder;

public class ImageSequenceAnimation extends SourceAnimation {
    public ImageSequenceAnimation(MultiLayer2 owner) {
        super(owner);
    }

    @Override
    protected boolean onLoad(XmlPullParser parser) throws Throwable {
        ThemeEngine engine = owner.engine;
        int from = (int) new ExpressionValue(engine, "from", parser.getAttributeValue(null, "from"), 0f, null, false).floatValue();
        int to = (int) new ExpressionValue(engine, "to", parser.getAttributeValue(null, "to"), 0f, null, false).floatValue();
        // An inverted range yields no frames and returns false, and MultiLayer2.parse then drops
        // this animation.
        if (from > to) {
            return false;
        }
        String source = parser.getAttributeValue(null, "sourceName");
        if (source == null) {
            source = "";
        }
        String format = parser.getAttributeValue(null, "format");
        // The gap between frames defaults to 30 when the attribute is absent.
        long space = (long) new ExpressionValue(engine, "space", parser.getAttributeValue(null, "space"), 30f, null, false).floatValue();
        long time = 0;
        for (int i = from; i <= to; i++) {
            String frame = ConcatBuilder.concat(source, i, format);
            // Duration is updated before time advances, so it ends at the last frame's start time;
            // from=1, to=3, space=30 gives frame times 0, 30, 60 and duration 60.
            if (time > duration) {
                duration = time;
            }
            FrameEntry entry = new FrameEntry(frame, time);
            frames.add(entry);
            time += space;
        }
        return true;
    }
}
