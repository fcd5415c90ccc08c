/*
 * Builds a CollisionWorld from a collision world tag and stores it in the engine's collisionWorlds
 * list, not in rootView.
 */
package ralneRia.clock;

import java.util.ArrayList;

import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.physicsengine.CollisionWorld;

import ralneRia.element.Mapper;

import org.xmlpull.v1.XmlPullParser;

class CollisionWorldParser implements Mapper {

    final ThemeEngine context;

    CollisionWorldParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        // The list is created on the first collision world, so it stays null for a theme that has
        // none.
        if (context.collisionWorlds == null) {
            context.collisionWorlds = new ArrayList<>();
        }
        GroupElement world = new CollisionWorld(context);
        // The tag name is passed lowercased, as "collisionworld", unlike the mixed-case names the
        // other parsers pass.
        if (world.parseElementSafely(parser, "CollisionWorld".toLowerCase())) {
            context.collisionWorlds.add(world);
            if (world.getName() != null) {
                context.namedElements.put(world.getName(), world);
            }
        }
        return null;
    }
}
