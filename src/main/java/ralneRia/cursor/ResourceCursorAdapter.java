/*
 * Cursor adapter that builds row views by inflating a layout resource and leaves binding rows to
 * cursor data to subclasses; this constructor gives normal and drop-down views the same layout.
 */
package ralneRia.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ResourceCursorAdapter extends CursorAdapterBase {
    private int dropDownLayout;
    private LayoutInflater inflater;
    private int layout;

    @Deprecated
    public ResourceCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layout = layout;
        this.dropDownLayout = layout;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attachToRoot applies the parent's layout params but leaves adding the
        // view to the list.
        return this.inflater.inflate(this.layout, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return this.inflater.inflate(this.dropDownLayout, parent, false);
    }
}
