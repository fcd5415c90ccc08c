/*
 * Mutable box for one Drawable, null until set; only subclasses or same-package code can construct
 * it.
 */
package ralneRia.holder;

import android.graphics.drawable.Drawable;

public class DrawableHolder {

    private Drawable drawable;

    protected DrawableHolder() {

    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
