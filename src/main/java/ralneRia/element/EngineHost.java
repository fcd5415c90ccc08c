/*
 * Interface that supplies a ThemeEngine and a visibility value, and takes parent-value and trigger
 * strings. It also takes extra alpha, rotation, translation, movement, active and animation-size
 * settings, and starts, pauses and stops animation.
 */
package ralneRia.element;

import ralneRia.clock.ThemeEngine;

public interface EngineHost {

    ThemeEngine getEngineUtil();

    float getVisibilityValue();

    void onParentValueChange(String value);

    void onVisibilityTrigge(String trigger);

    void pauseAnimation();

    void setActive(float active);

    void setAnimationSize(float width, float height);

    void setExtraAlpha(float alpha);

    void setExtraRotation(float rotation);

    void setExtraRotationX(float rotationX);

    void setExtraRotationY(float rotationY);

    void setExtraTranslate(float x, float y);

    void setMoveBy(float dx, float dy);

    void startAnimation();

    void stopAnimation();
}
