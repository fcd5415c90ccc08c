package ralneRia.clock;

import com.belnevio.engine.lk_liquid.FluidsView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

/** FluidsView: added to rootView and to the engine's fluids views, and named, only when it parses. */
class FluidsViewParser implements Mapper {

    final ThemeEngine context;

    FluidsViewParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        FluidsView view = new FluidsView(context);
        if (view.parseElementSafely((XmlPullParser) input, "FluidsView")) {
            context.rootView.addElement(view);
            context.getFluidsViews().add(view);
            if (view.getName() != null) {
                context.namedElements.put(view.getName(), view);
            }
        }
        return null;
    }
}
