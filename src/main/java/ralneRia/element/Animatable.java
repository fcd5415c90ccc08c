package ralneRia.element;

/**
 * Lifecycle of a part that animates or holds resources: the engine calls these as it starts,
 * stops, resumes, pauses and is destroyed. Each is a no-op unless overridden.
 */
public interface Animatable {
    default void onStart() {
    }

    default void onStop() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }
}
