/*
 * Shows the suggestions of a search view: getSearchManagerSuggestions queries the searchable's
 * suggestions provider, each row shows its text 1, and a row converts to its query, else its
 * text 1.
 */
package unnamed;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class SuggestionsAdapter extends CursorAdapter {
    private final Context mContext;
    public final View mSearchView;
    public final SearchableInfo mSearchable;

    public SuggestionsAdapter(Context context, View searchView, SearchableInfo searchable) {
        this.mContext = context;
        this.mSearchView = searchView;
        this.mSearchable = searchable;
    }

    /**
     * Queries content://authority/path/search_suggest_query, with the query as the selection
     * argument when the searchable names a selection, else as the last path segment. Null when
     * there is no searchable or it names no authority.
     */
    public Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(searchable.getSuggestAuthority());
        if (searchable.getSuggestPath() != null) {
            uri.appendEncodedPath(searchable.getSuggestPath());
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[]{query};
        } else {
            uri.appendPath(query);
        }
        return mContext.getContentResolver().query(uri.build(), null, selection, selectionArgs, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        mCursor.moveToPosition(position);
        view.setText(column(mCursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        return view;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        String query = column(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        return query != null ? query : column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
