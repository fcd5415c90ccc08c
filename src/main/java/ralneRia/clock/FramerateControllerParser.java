/*
 * Mapper that parses a FramerateController XML element into a Timeline and makes it the engine's
 * frame-rate controller. apply always returns null; its effect is the assignment.
 */
package ralneRia.clock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.timeline.Timeline;

class FramerateControllerParser implements Mapper {
    final ThemeEngine screen;

    FramerateControllerParser(ThemeEngine screen) {
        this.screen = screen;
    }

    @Override // ralneRia.element.Mapper
    public Object apply(Object input) {
        Timeline timeline = new Timeline(this.screen);
        // Only a successful parse replaces screen.framerateController. On failure the previous
        // controller stays.
        if (timeline.parseXml((XmlPullParser) input, "FramerateController")) {
            this.screen.framerateController = timeline;
        }
        return null;
    }
}
