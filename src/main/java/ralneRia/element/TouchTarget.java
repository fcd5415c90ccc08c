/*
 * Interface with hit-testing, a disabled check, and callbacks for touch down, move, up, cancel,
 * click and double-down. Double-click handling and touch blocking both default to false.
 */
package ralneRia.element;

public interface TouchTarget {

    boolean isDisable();

    boolean isTouched(float x, float y);

    void onClick();

    void onDoubleDown();

    void onTouchCancel(float x, float y);

    void onTouchDown(float x, float y);

    void onTouchMove(float x, float y);

    void onTouchUp(float x, float y);

    default boolean handleDoubleClickEvent() {
        return false;
    }

    default boolean isBlockTouch() {
        return false;
    }
}
