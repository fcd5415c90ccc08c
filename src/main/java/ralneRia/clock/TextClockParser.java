package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.TextClockElementView;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class TextClockParser implements Mapper {

    final ThemeEngine context;

    TextClockParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new TextClockElementView(context);
        if (view.parseElementSafely(parser, "TextClock")) {
            // Goes into rootView through addElement, as DateTime and Time do; the TextClock widget
            // refreshes its own time. It is registered in namedElements when named, and only after
            // a successful parse.
            context.rootView.addElement(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
