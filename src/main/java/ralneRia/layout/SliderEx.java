package ralneRia.layout;

import ralneRia.clock.ThemeEngine;

/**
 * A slider (the SliderEx tag) whose target fires as soon as the handle reaches it, without waiting
 * for the release; the handle then slides back to its start.
 */
public class SliderEx extends TouchBase {

    public SliderEx(ThemeEngine engine) {
        super(engine);
    }

    @Override
    public void onTouchMove(float x, float y) {
        super.onTouchMove(x, y);
        if (state == 2 && target != null) {
            target.setState(4);
            target.fire();
            setState(4);
            dragController.moveTo(originX.getValue(), originY.getValue(), this, moveListener);
        }
    }
}
