/*
 * Reacts to one menu item's visibility change by logging it, re-laying out the whole menu and
 * fading that item in or out with the menu's animation duration.
 */
package ralneRia.popup2;

import android.view.View;

import com.belnevio.engine.lk_view.floating.FloatMenuItem;

import ralneRia.util.TextBuilder;

/**
 * Runs when a menu item's visibility changes: re-lays out the menu and fades the item.
 */
class VisibilityChangeTask implements Runnable {
    final FloatMenuLayout owner;
    final int index;
    final FloatMenuItem item;

    VisibilityChangeTask(FloatMenuLayout owner, int index, FloatMenuItem item) {
        this.owner = owner;
        this.index = index;
        this.item = item;
    }

    @Override
    public void run() {

        this.owner.engine.log("FloatMenu", TextBuilder.start("onVisibilityChanged index=").append(index)
                .append(" visibility=").append(item.getVisibility()).append(" isShowing=").append(owner.isShowing()).toString());
        // A full layout is needed because the visible set, and so the spacing, has changed.
        owner.layoutItems(true);
        // Fades in only when the menu is showing and the item is visible; any other case fades
        // out.
        if (owner.isShowing() && item.getVisibility() == View.VISIBLE)
            item.fadeIn(owner.getAnimDuration());
        else
            item.fadeOut(owner.getAnimDuration());
    }
}
