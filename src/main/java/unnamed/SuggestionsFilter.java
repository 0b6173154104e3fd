/*
 * Runs search-suggestion queries as an Android Filter and hands the resulting Cursor to a
 * CursorAdapter. performFiltering asks the adapter for a suggestions cursor only while its search
 * view and the view's window are both visible. publishResults then swaps that cursor into the
 * adapter.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionsFilter extends Filter {
    public CursorAdapter adapter;

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        return adapter.convertToString((Cursor) resultValue);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor;
        SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) adapter;
        View searchView = suggestionsAdapter.mSearchView;

        String constraintStr = constraint == null ? "" : constraint.toString();
        // When the search view or its window is not visible, no query is made and the result is
        // empty.
        if (searchView.getVisibility() == View.VISIBLE && searchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = suggestionsAdapter.getSearchManagerSuggestions(suggestionsAdapter.mSearchable, constraintStr);
                if (cursor != null) {
                    // The count is read here, inside the try, so a RuntimeException raised while
                    // counting is logged and the result becomes empty.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else {
            cursor = null;
        }

        FilterResults results = new FilterResults();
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
    public final void publishResults(CharSequence constraint, FilterResults results) {
        Cursor old = adapter.mCursor;
        // A null result, for example after a failed query, leaves the current cursor in place, and
        // the same cursor is never set twice.
        if (results.values == null || results.values == old) {
            return;
        }
        adapter.changeCursor((Cursor) results.values);
    }
}
