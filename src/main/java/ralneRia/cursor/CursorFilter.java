/*
 * Adapts a CursorFilterClient to Android's Filter. performFiltering runs the client's query for
 * the constraint, and publishResults hands any new cursor back to the client, reading its current
 * cursor by casting the client to CursorAdapterBase.
 */
package ralneRia.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
    CursorFilterClient client;

    interface CursorFilterClient {
        void changeCursor(Cursor cursor);

        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence charSequence);
    }

    CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.client.convertToString((Cursor) resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.client.runQuery(constraint);
        FilterResults results = new FilterResults();
        // A null cursor from runQuery is reported as zero matches with no values.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = ((CursorAdapterBase) this.client).cursor;
        // A null result keeps the current cursor, and the same cursor is not set again, so
        // changeCursor runs only for a new non-null cursor.
        if (results.values != null && results.values != oldCursor) {
            this.client.changeCursor((Cursor) results.values);
        }
    }
}
