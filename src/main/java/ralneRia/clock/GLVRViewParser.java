package ralneRia.clock;

import com.belnevio.engine.lk_opengl.GLVRView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;

/**
 * GLVRView: the panorama sphere reads no bounds, so it fills the engine view. It is a touch target,
 * turned by drags when touchType is 0.
 */
class GLVRViewParser implements Mapper {

    final ThemeEngine context;

    GLVRViewParser(ThemeEngine context) {
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        GLVRView view = new GLVRView(context);
        if (view.parseXmlAttributes((XmlPullParser) input, "GLVRView")) {
            context.rootView.addViewOnUiThread(view);
            context.clickableManager.addClickable(view);
        }
        return null;
    }
}
