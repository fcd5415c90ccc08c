/*
 * Builds a LottieElementView from a Lottie tag. Only a successfully parsed view is added to the
 * root view, and it is registered by name only when a name is present.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.LottieElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class LottieParser implements Mapper {
    final ThemeEngine engine;

    LottieParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ElementView view = new LottieElementView(engine);
        if (view.parseElementSafely(parser, "Lottie")) {
            engine.rootView.addElement(view);
            // Unnamed Lottie views remain in the root view but are absent from namedElements.
            if (view.getName() != null) {
                engine.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
