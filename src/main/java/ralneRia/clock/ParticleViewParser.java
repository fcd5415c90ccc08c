/*
 * Parses a ParticleView from the current tag and, on success, puts it at the front of the engine's
 * clickable list only; it is not added to the root view or to the name table.
 */
package ralneRia.clock;

import com.belnevio.engine.lk_view.ParticleView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class ParticleViewParser implements Mapper {
    final ThemeEngine owner;

    ParticleViewParser(ThemeEngine owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        ThemeEngine themeEngine = owner;
        ParticleView view = new ParticleView(themeEngine);
        if (view.parseView((XmlPullParser) input, "ParticleView")) {
            themeEngine.clickableManager.clickableList.add(0, view);
        }
        return null;
    }
}
