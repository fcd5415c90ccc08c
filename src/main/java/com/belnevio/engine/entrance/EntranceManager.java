/*
 * Owns the entrance buttons of one ThemeEngine and drives their show and hide animations. init
 * creates the store, camera and gesture buttons when the list is empty and isExp is false, then
 * attaches every button to the root view. showAll and hideAll pair the animations with each
 * button's resume and pause. checkTouchUp reveals the buttons after a touch unless a clickable
 * element is in the way, and refresh does the reverse by switching to the gesture button alone.
 * destroy releases and empties the list.
 */
package com.belnevio.engine.entrance;

import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import com.belnevio.engine.lk_command.ButtonElement;
import ralneRia.clock.ThemeEngine;
import ralneRia.logging.ErrorLog;
import ralneRia.element.TouchTarget;
import ralneRia.util.TextBuilder;

public class EntranceManager {
    /**
     * Insertion order is the order of every show, hide, pause and resume pass.
     */
    protected final List<EntranceButton> buttons = new ArrayList<>();
    protected final ThemeEngine host;
    /**
     * Held apart from the list so its visibility and enable switch can be read; it stays null
     * until init creates the defaults, and addButton never sets it.
     */
    private ThemeGestureEntranceButton themeGestureButton;

    public EntranceManager(ThemeEngine engine) {
        this.host = engine;
        // Set as soon as a manager exists, before any button is created.
        this.host.variableManager.setValue("enable_entrance", "1");
    }

    /**
     * The button is attached to the view only when init runs after this call.
     */
    public void addButton(CircleEntranceButton button) {
        this.buttons.add(button);
    }

    public void checkTouchUp() {
        this.host.logInfo("EntranceManager", TextBuilder.create("checkTouchUp isResumed=").append(this.host.isResume()).append(" isEmpty=").append(this.buttons.isEmpty()).toString());
        // Does nothing while the host is not resumed or when no buttons exist.
        if (this.host.isResume() && !this.buttons.isEmpty()) {
            boolean isIdle = true;
            // Any clickable element with isBlockTouch set ends the method at once, so nothing is
            // shown.
            for (TouchTarget touchTarget : this.host.clickableManager.clickableList) {
                if (touchTarget.isBlockTouch()) {
                    return;
                }
                // Only enabled, visible ButtonElements with alpha above 0 are checked further;
                // every other target is passed over.
                boolean isButton = touchTarget instanceof ButtonElement;
                if (isButton && !touchTarget.isDisable()) {
                    ButtonElement buttonElement = (ButtonElement) touchTarget;
                    if (buttonElement.isVisible() && buttonElement.getAlpha() > 0) {
                        RectF rect = buttonElement.getRect();
                        // The height test uses screenWidth times one third: with screenWidth 1080,
                        // a button 400 tall is skipped, while one 300 tall goes on to the gesture
                        // check.
                        this.host.logDebug("EntranceManager", TextBuilder.create("checkTouchUp rect=").append(rect.height()).toString());
                        // Buttons taller than a third of the screen are skipped
                        if (rect.height() > this.host.screenWidth * 0.33333334f) {
                            continue;
                        }
                        // Each remaining button copies the gesture button's visibility into
                        // isIdle. While the gesture button is hidden the method returns and shows
                        // nothing. With no gesture button, isIdle stays true.
                        if (this.themeGestureButton != null) {
                            isIdle = this.themeGestureButton.getVisibility() == View.VISIBLE;
                        }
                        if (!isIdle) {
                            return;
                        }
                    }
                }
            }
            // The gesture button is hidden. Every other button is shown unless it is already
            // visible, and circle buttons also get their text.
            for (EntranceButton entranceButton : this.buttons) {
                if (entranceButton instanceof ThemeGestureEntranceButton) {
                    entranceButton.startHideAnim();
                } else {
                    if (entranceButton.getVisibility() != View.VISIBLE) {
                        entranceButton.startShowAnim();
                    }
                    if (entranceButton instanceof CircleEntranceButton) {
                        ((CircleEntranceButton) entranceButton).showText();
                    }
                }
            }
        }
    }

    public int getButtonCount() {
        return this.buttons.size();
    }

    /**
     * A null argument matches no element, so every button is hidden; hideAll relies on this.
     */
    void hideOthers(CircleEntranceButton button) {
        for (EntranceButton entranceButton : this.buttons) {
            if (entranceButton != button) {
                entranceButton.startHideAnim();
            }
        }
    }

    /**
     * Starts the show animation on every available button other than the argument. A null argument
     * shows all available buttons, as showAll uses it.
     */
    void hideOthersExcept(EntranceButton button) {
        for (EntranceButton entranceButton : this.buttons) {
            if (entranceButton != button && entranceButton.isAvailable()) {
                entranceButton.startShowAnim();
            }
        }
    }

    public void init(FrameLayout rootView) {
        if (this.host.destroyed) {
            return;
        }
        try {
            if (this.buttons.isEmpty()) {
                // With isExp true and an empty list, init returns before adding anything, so every
                // later show, hide and touch call finds no buttons.
                boolean isExp = this.host.getTracker().isExp();
                this.host.logInfo("EntranceManager", "init add theme store entrance button! isExp=" + isExp);
                if (isExp) {
                    return;
                }
                this.buttons.add(new ThemeStoreEntranceButton(this.host));
                this.buttons.add(new CameraEntranceButton(this.host));
                this.themeGestureButton = new ThemeGestureEntranceButton(host);
                this.buttons.add(this.themeGestureButton);
            }
            // Runs on each init call and also attaches buttons added through addButton before it.
            for (EntranceButton button : this.buttons) {
                button.attachTo(rootView);
            }
            // Buttons are shown here only if the host is already resumed; otherwise a later
            // showAll shows them.
            if (this.host.isResume()) {
                showAll();
            }
        } catch (Exception e) {
            ErrorLog.logError(e, TextBuilder.create("init error! "), "Engine", "EntranceManager");
        }
    }

    public void destroy() {
        if (this.buttons.isEmpty()) {
            return;
        }
        for (EntranceButton button : this.buttons) {
            button.release();
        }
        this.buttons.clear();
    }

    public void refresh(){
        refreshEntrances();
    }

    private void refreshEntrances() {
        // Acts only when a gesture button exists, its entrance is enabled and it is not visible
        // now. It then shows the gesture button and hides every other button, the reverse of
        // checkTouchUp.
        if (this.themeGestureButton == null ||
                !this.themeGestureButton.getEntranceEnable() ||
                this.themeGestureButton.getVisibility() == View.VISIBLE) {
            return;
        }

        for (EntranceButton button : buttons) {
            if (button instanceof ThemeGestureEntranceButton) {
                button.startShowAnim();
            } else {
                button.startHideAnim();
            }
        }
    }

    /**
     * Returns true whether or not anything changed.
     */
    public boolean tryRefresh() {
        refreshEntrances();

        return true;
    }

    public void hideAll() {
        if (this.buttons.isEmpty()) {
            return;
        }
        for (EntranceButton button : this.buttons) {
            // Every button gets onPause even when entrances are not allowed; only the hide
            // animations depend on isEntranceAllowed.
            button.onPause();
        }
        if (this.host.isEntranceAllowed()) {
            hideOthers(null);
        }
    }

    public void showAll() {
        if (this.buttons.isEmpty()) {
            return;
        }
        if (this.host.isEntranceAllowed()) {
            // Show animations start before onResume reaches each button.
            hideOthersExcept(null);
        }
        for (EntranceButton button : this.buttons) {
            button.onResume();
        }
    }
}
