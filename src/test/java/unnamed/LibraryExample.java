/*
 * Uses the library parts as a program would and prints what comes back: a producer job, a
 * suspended call, the player state, TrackInfo, and search suggestions from an app's provider.
 * Run: mvn -B -q test -Dtest=LibraryExample
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Filter;

import java.time.Duration;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric supplies the Android framework on the JVM; these methods print results instead of
 * asserting.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void producerJob() {
        CompletionHandlerSlot slot = new CompletionHandlerSlot();
        // Because the context has no handler, unhandled failures would go to the current thread's
        // uncaught-exception handler.
        JobCompletionHandler job = new JobCompletionHandler(new CoroutineContext(null), slot);
        // On a normal end, JobCompletionHandlerTest expects this handler to get a null cause.
        job.registerHandler(cause -> System.out.println("handler got: " + cause));
        job.awaitValue("first", null);
        job.transformResult("second");
        job.complete(Unit.INSTANCE);
        // The concatenation runs left to right, so both polls happen before the send. The expected
        // output is first, second and closed: true, since the slot keeps order and refuses sends
        // once it is closed.
        System.out.println("slot holds: " + slot.poll() + ", " + slot.poll() + "; closed: " + !(Boolean) slot.transformResult("third"));
    }

    @Test
    public void suspendAndResume() {
        SuspendState state = new SuspendState();
        ContinuationBase completion = new ContinuationBase(null) {
            @Override
            public Object invokeSuspend(Object result) {
                System.out.println("completion received: " + result);
                return result;
            }
        };
        // execute finds no value and suspends; set then resumes the frame, so the completion line
        // prints during set.
        System.out.println("execute returned the suspended marker: "
                + (new SuspendRunner(state).execute(completion) == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()));
        state.set("frame data");
    }

    @Test
    public void playerState() {
        // The estimate printed below is derived from this info together with the clock that is
        // advanced next.
        PlaybackInfo info = PlaybackInfo.createInitial(new TrackSelectorResult())
                .withPlaybackState(3)
                .withPlayWhenReady(0, 0, true)
                .withMediaPeriod(new MediaPeriodId("period"), 1_000_000, 0, 0, 0, TrackGroupArray.EMPTY, new TrackSelectorResult(), ImmutableList.EMPTY);
        // This moves Robolectric's clock forward by 2500 ms without any real waiting.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        System.out.println("estimated position after 2.5 s: " + info.getEstimatedPositionUs() + " us");
    }

    @Test
    public void trackInfo() {
        // Format has no equals of its own, so the two infos compare equal only because they share
        // these very instances.
        Format format = new Format();
        Format alternate = new Format();
        TrackInfo a = new TrackInfo("audio", format, alternate, 0, 1024);
        TrackInfo b = new TrackInfo("audio", format, alternate, 0, 1024);
        System.out.println("equal: " + a.equals(b) + ", hash alike: " + (a.hashCode() == b.hashCode()));
    }

    @Test
    public void searchSuggestions() {
        // This registers WordsProvider under the authority words, which is the authority the
        // suggestion content URI names.
        Robolectric.setupContentProvider(WordsProvider.class, "words");
        EditText searchView = showSearchView();
        SuggestionsAdapter adapter = new SuggestionsAdapter(searchView.getContext(), searchView, searchable("words"));
        // Drains the tasks queued on the paused main looper before filtering starts.
        shadowOf(Looper.getMainLooper()).idle();
        Filter filter = adapter.getFilter();
        // The searchable names no selection, so the query ap reaches the provider as the last path
        // segment and matches apple and apricot.
        filterAndWait(filter, "ap");
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView moves the cursor to row i and shows its text 1; a null convertView makes it
            // build a new TextView.
            System.out.println("suggestion: " + ((android.widget.TextView) adapter.getView(i, null, null)).getText());
        }
        // SuggestionsAdapter.convertToString prefers the query column, so for row 0 it gives apple
        // pie rather than apple.
        System.out.println("first as string: " + filter.convertResultToString(adapter.getItem(0)));
    }

    /** A search view in a started Activity, whose window is marked visible as a device would. */
    static EditText showSearchView() {
        // This must be set before the Activity is built so that its window counts as visible.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        EditText searchView = new EditText(controller.get());
        controller.get().setContentView(searchView);
        // start, resume and visible attach the EditText to a shown window.
        controller.start().resume().visible();
        return searchView;
    }

    /** The using app's searchable metadata: only its suggest authority is set. */
    static SearchableInfo searchable(String authority) {
        // Values must be written in the order that SearchableInfo.CREATOR reads them; one missing
        // or extra field shifts every later read.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1); // label
        ComponentName.writeToParcel(new ComponentName("app", "app.SearchActivity"), parcel);
        for (int i = 0; i < 10; i++) parcel.writeInt(0); // hint to settings description
        // The authority is the only non-null string, so getSuggestPath and getSuggestSelection
        // come back null.
        parcel.writeString(authority);
        for (int i = 0; i < 4; i++) parcel.writeString(null); // path, selection, intent action, data
        parcel.writeInt(0); // threshold
        parcel.writeInt(0); // action keys
        parcel.writeString(null); // provider package
        for (int i = 0; i < 5; i++) parcel.writeInt(0); // voice fields
        // Rewind so createFromParcel starts reading from the first int.
        parcel.setDataPosition(0);
        return SearchableInfo.CREATOR.createFromParcel(parcel);
    }

    /** Filters on the filter's own thread and runs the main looper until the results are in. */
    static void filterAndWait(Filter filter, String constraint) {
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        boolean[] done = {false};
        // Filter delivers its results through a handler on the calling thread's looper, here the
        // main one, so they arrive only when that looper is idled.
        filter.filter(constraint, count -> done[0] = true);
        // After at most 500 rounds of 10 ms, about 5 s, it gives up without failing.
        for (int i = 0; i < 500 && !done[0]; i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The using app's suggestions: the words that start with the last path segment. */
    public static class WordsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The _id column lets getItemId return each row's id.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
            String[] words = {"apple", "apricot", "banana"};
            for (int i = 0; i < words.length; i++) {
                // Each match adds its index as _id, the word as text 1 and the word plus pie as
                // the query.
                if (words[i].startsWith(uri.getLastPathSegment())) cursor.addRow(new Object[]{i, words[i], words[i] + " pie"});
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; only query is called here, and
         * the other operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
