package ralneRia.service;

/**
 * The lifecycle a host drives through EngineKeyguardCtrl: one lock-screen, card or live-wallpaper
 * implementation.
 */
public interface LockscreenInterface {
    void onShow();

    void onHide();

    void onScreenTurnedOn();

    void onScreenTurnedOff();

    /** 0 means shown; any other value hides. */
    void onScreenStateChanged(int state);

    void onFinishInflate();

    void onDestroy(boolean remove);
}
