/*
 * Suggestions reach the adapter through its filter; a hidden search view makes no query, and a
 * provider that throws leaves the adapter's cursor in place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsFilterTest {
    private final EditText searchView = LibraryExample.showSearchView();

    @Test
    public void filteringSwapsInTheProvidersSuggestions() {
        // The provider is registered under the authority "words", which the searchable passed on
        // the next line names.
        Robolectric.setupContentProvider(LibraryExample.WordsProvider.class, "words");
        SuggestionsAdapter adapter = new SuggestionsAdapter(searchView.getContext(), searchView, LibraryExample.searchable("words"));
        Filter filter = adapter.getFilter();
        LibraryExample.filterAndWait(filter, "ap");
        // The cursor is kept here so that the test can check it is closed once a later filter run
        // replaces it.
        Cursor first = adapter.mCursor;
        // The query "ap" is expected to give exactly two rows, with "apple pie" first and
        // "apricot" second.
        assertEquals(2, adapter.getCount());
        assertEquals("apricot", ((TextView) adapter.getView(1, null, null)).getText().toString());
        // The filter turns the first row back into its suggestion text, which is what the search
        // view would show once that row is chosen.
        assertEquals("apple pie", filter.convertResultToString(adapter.getItem(0)));
        // A second run with "b" swaps in a one-row cursor, and the old cursor from "ap" must be
        // closed rather than left open.
        LibraryExample.filterAndWait(filter, "b");
        assertEquals(1, adapter.getCount());
        assertTrue(first.isClosed());
    }

    @Test
    public void hiddenSearchViewMakesNoQuery() {
        Robolectric.setupContentProvider(LibraryExample.WordsProvider.class, "words");
        SuggestionsAdapter adapter = new SuggestionsAdapter(searchView.getContext(), searchView, LibraryExample.searchable("words"));
        // With the view gone, the filter run must not reach the provider, so the adapter keeps no
        // rows and its cursor stays null.
        searchView.setVisibility(View.GONE);
        LibraryExample.filterAndWait(adapter.getFilter(), "ap");
        assertEquals(0, adapter.getCount());
        assertNull(adapter.mCursor);
    }

    @Test
    public void throwingProviderKeepsTheCursor() {
        Robolectric.setupContentProvider(BrokenProvider.class, "broken");
        SuggestionsAdapter adapter = new SuggestionsAdapter(searchView.getContext(), searchView, LibraryExample.searchable("broken"));
        // A cursor with only an "_id" column is installed first, so there is something for a
        // failing query to replace.
        MatrixCursor current = new MatrixCursor(new String[]{"_id"});
        adapter.changeCursor(current);
        LibraryExample.filterAndWait(adapter.getFilter(), "ap");
        // After the provider throws, the adapter must still hold the same cursor, and that cursor
        // must still be open.
        assertSame(current, adapter.mCursor);
        assertFalse(current.isClosed());
    }

    /**
     * This reuses the words provider for everything except query, which throws on every call.
     */
    public static class BrokenProvider extends LibraryExample.WordsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new IllegalStateException("provider failed");
        }
    }
}
