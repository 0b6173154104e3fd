/*
 * An adapter over the rows of a Cursor. changeCursor swaps a new cursor in, closes the old one
 * and tells the views; getFilter hands out one SuggestionsFilter that feeds this adapter.
 */
package unnamed;

import android.database.Cursor;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

public abstract class CursorAdapter extends BaseAdapter implements Filterable {
    protected Cursor mCursor;
    private SuggestionsFilter mFilter;

    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        if (cursor == old) {
            return;
        }
        mCursor = cursor;
        if (old != null) {
            old.close();
        }
        if (cursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public int getCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCursor != null && mCursor.moveToPosition(position) ? mCursor : null;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return 0;
        }
        int idColumn = mCursor.getColumnIndex("_id");
        return idColumn >= 0 ? mCursor.getLong(idColumn) : 0;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SuggestionsFilter();
            mFilter.adapter = this;
        }
        return mFilter;
    }
}
