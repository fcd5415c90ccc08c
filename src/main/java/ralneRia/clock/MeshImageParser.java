/*
 * Builds a MeshImageView from the current tag. On success it is added to the root view, to the
 * front of the clickable list and, if it has a name, to the name table.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.MeshImageView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class MeshImageParser implements Mapper {
    final ThemeEngine owner;

    MeshImageParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine themeEngine = owner;
        ElementView elementView = new MeshImageView(themeEngine);
        if (elementView.parseElementSafely((XmlPullParser) input, "MeshImage")) {
            themeEngine.rootView.addElement(elementView);
            ((ArrayList) themeEngine.clickableManager.clickableList).add(0, (Object) elementView);
            if (elementView.getName() != null) {
                themeEngine.namedElements.put(elementView.getName(), elementView);
            }
        }
        return null;
    }
}
