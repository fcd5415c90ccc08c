/*
 * Builds a SwipeLeftCommand button from a SupportPictorialButton tag. On a successful parse it may
 * also create the root view's horizontal swipe-refresh view before registering the button as a
 * clickable and, if named, by name. The refresh view is set up only when the root view reports
 * none and the engine does not disable refresh. A failed parse creates neither the button entry
 * nor the refresh view.
 */
package ralneRia.clock;

import android.content.Context;
import android.widget.FrameLayout;

import com.belnevio.engine.lk_command.ButtonElement;
import com.belnevio.engine.lk_command.SwipeLeftCommand;
import com.belnevio.engine.lk_view.HorizontalSwipeRefreshView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

class SupportPictorialButtonParser implements Mapper {
    final ThemeEngine engine;

    SupportPictorialButtonParser(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public Object apply(Object input) {
        XmlPullParser parser = (XmlPullParser) input;
        ButtonElement button = new SwipeLeftCommand(engine);
        if (button.parseElementSafely(parser, "SupportPictorialButton")) {
            // The hasRefreshView check keeps an existing refresh view rather than replacing it
            // when several such buttons appear.
            if (!engine.rootView.hasRefreshView() && !engine.isRefreshDisabled()) {
                // The application context is preferred, and the engine's own context is used only
                // when appContext is null.
                Context context = engine.appContext == null ? engine.context : engine.appContext;
                HorizontalSwipeRefreshView view = new HorizontalSwipeRefreshView(context);
                view.setEngineScale(engine.scale);
                // The refresh view fills its parent in both directions and is scaled by the
                // engine's scale factor before it is attached, made visible and given vibration.
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                engine.rootView.setRefreshView(view);
                engine.rootView.setRefreshViewVisibility(true);
                engine.rootView.setRefreshViewVibratorEnabled(true);
            }
            engine.clickableManager.clickableList.add(0, button);
            if (button.getName() != null) {
                engine.namedElements.put(button.getName(), button);
            }
        }
        return null;
    }
}
