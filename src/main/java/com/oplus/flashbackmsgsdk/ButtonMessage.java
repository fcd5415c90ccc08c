package com.oplus.flashbackmsgsdk;

/**
 * Button keys a send may press on a message. The only button a message carries is the centre one
 * (MediaMessage.KEY_BUTTON_CENTER).
 */
public class ButtonMessage {
    public static final int KEY_BUTTON_CENTER = MediaMessage.KEY_BUTTON_CENTER;

    public static boolean isValidButtonKey(int buttonKey) {
        return buttonKey == KEY_BUTTON_CENTER;
    }
}
