/*
 * Turns one AnalogClock tag read from the XmlPullParser into an AnalogClockElementView and
 * registers it with the shared ThemeEngine.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.AnalogClockElementView;
import com.belnevio.engine.lk_view.ElementView;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class AnalogClockParser implements Mapper {

    final ThemeEngine context;

    AnalogClockParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new AnalogClockElementView(context);
        // The view is added to rootView, and to namedElements when it has a name, only if
        // parseElementSafely returns true. apply returns null in every case.
        if (view.parseElementSafely(parser, "AnalogClock")) {
            context.rootView.addElement(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
