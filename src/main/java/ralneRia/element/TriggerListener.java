/*
 * Three callbacks, each taking a single trigger string.
 */
package ralneRia.element;

public interface TriggerListener {

    void onAnimationTrigge(String trigger);

    void onClickableTrigge(String trigger);

    void onVisibilityTrigge(String trigger);
}
