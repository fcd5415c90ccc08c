/*
 * Parses a Group tag into a GroupElement and records it in rootView, in groupElements and, when
 * named, in namedElements.
 */
package ralneRia.clock;

import java.util.Objects;

import com.belnevio.engine.lk_view.GroupElement;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class GroupElementParser implements Mapper {

    final ThemeEngine context;

    GroupElementParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // Throws NullPointerException when the parser was built with a null engine, before any
        // element is created.
        Objects.requireNonNull(context);
        GroupElement group = new GroupElement(context);
        // Nothing is registered when parseElementSafely returns false.
        if (group.parseElementSafely(parser, "Group")) {
            context.rootView.addElement(group);
            context.groupElements.add(group);
            if (group.getName() != null) {
                context.namedElements.put(group.getName(), group);
            }
        }
        return null;
    }
}
