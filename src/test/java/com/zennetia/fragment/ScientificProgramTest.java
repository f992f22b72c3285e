/*
 * Checks the programme screen that opens at start: its day grouping, the day and name filters,
 * pull-to-refresh, and the speaker search that leads to a results list and to My Agenda. The list
 * is compared as text through `AdapterRulesTest.rows`, in the format that `ALL` pins down: groups
 * split by '|', each a day followed by its symposia. `openSpeakerResults` is the shared way into
 * `SearchResultsFragment` for the last two tests.
 */
package com.zennetia.fragment;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.adapter.SearchResultsAdapter;
import com.zennetia.adapter.SympoAdapter;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.SearchResult;
import com.zennetia.domain.Symposium;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import org.junit.Test;

import java.lang.reflect.Field;

import static com.zennetia.adapter.AdapterRulesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScientificProgramTest extends AppTest {

    /**
     * The full programme: seven symposia over three days, matching the seven `Symposium` rows the
     * store is checked for.
     */
    private static final String ALL = "2027-03-10 1 2 3|2027-03-11 4 5|2027-03-12 6 7";

    @Test
    public void programmeIsGroupedByDayFilteredAndRefreshed() throws Exception {
        ActivityMain activity = start(null);
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView days = activity.findViewById(R.id.recycler_view_dates);
        SympoAdapter adapter = (SympoAdapter) list.getAdapter();
        // Ten list items and three day buttons are awaited first; the text is compared only after
        // the start's loads are drained.
        waitFor(() -> adapter.getItemCount() == 10 && days.getAdapter().getItemCount() == 3);
        // the start's loads (a second one when the store was empty) end first
        drainWorker(activity);
        settle();
        drainWorker(activity);
        waitFor(() -> ALL.equals(rows(adapter)));
        assertEquals(7, Utils.fromCursorList(Symposium.class, Provider.CONTENT_SYMPOSIUM, null, null, null, null).size());

        // Tapping the first day filters the list to that day, and tapping it again removes the
        // filter, so a day button works as a toggle.
        tapRow(days, 0);
        assertEquals("2027-03-10 1 2 3", rows(adapter));
        tapRow(days, 0);
        assertEquals(ALL, rows(adapter));

        TextView name = activity.findViewById(R.id.search_programme);
        // The name filter applies as the text changes, with no wait; "CARDIO" keeps one symposium
        // on each of the first two days. Clearing the box restores `ALL` for the refresh checks.
        name.setText("CARDIO");
        assertEquals("2027-03-10 1|2027-03-11 5", rows(adapter));
        name.setText("");

        // one pull gives one reload
        server.clear();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its listener in the private field `mListener`; calling it
        // directly runs the callback a pull would, with no touch simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait ends once the spinner stops and the list matches `ALL` again; `settle` then
        // lets late requests arrive before one `getSimpoDate` and three `getSimpo` requests are
        // counted.
        waitFor(() -> server.received("getSimpo").size() >= 3 && !swipe.isRefreshing() && ALL.equals(rows(adapter)));
        settle();
        assertEquals(1, server.received("getSimpoDate").size());
        assertEquals(3, server.received("getSimpo").size());

        // a refresh that the server answers with an error keeps the stored programme
        server.fail("getSimpoDate");
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The second `getSimpoDate` request is the failing one, and the list is compared only
        // after the spinner stops and pending work settles.
        waitFor(() -> server.received("getSimpoDate").size() == 2 && !swipe.isRefreshing());
        settle();
        assertEquals(ALL, rows(adapter));
    }

    @Test
    public void choosingASpeakerListsTheirResults() {
        RecyclerView results = openSpeakerResults(start(null));
        SearchResultsAdapter adapter = (SearchResultsAdapter) results.getAdapter();
        // The "Ross" search gives two results, expected in this order of presentation id.
        waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(102, adapter.getItem(0).getPresentationId());
        assertEquals(202, adapter.getItem(1).getPresentationId());
    }

    @Test
    public void tappedResultIsAddedToMyAgendaOnce() {
        ActivityMain activity = start(null);
        RecyclerView results = openSpeakerResults(activity);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        // Cleared so that the `getPres` request for the tapped result is the first one recorded.
        server.clear();
        tapRow(results, 0);
        String added = activity.getString(R.string.Search__add_my_agenda);
        // A tap adds the result's presentation to My Agenda, which a dialog confirms, after a
        // `getPres` request for symposium 1.
        waitFor(() -> added.equals(dialogMessage()));
        assertEquals("1", server.received("getPres").get(0).get("symposiumID"));
        // The `Presentation` row appears only after that fetch; `settle` lets later writes finish
        // before the flag is read, so a write that dropped the flag would fail here.
        waitFor(() -> Presentation.obtain(102) != null);
        settle();
        assertTrue("agenda flag lost", Presentation.obtain(102).isInMyAgenda());

        // A second tap on the same result shows the already-added message instead.
        tapRow(results, 0);
        String already = activity.getString(R.string.Search__error_add_my_agenda);
        waitFor(() -> already.equals(dialogMessage()));
    }

    /** Types "Ross" in the speaker box and chooses the one suggestion, as the dropdown does. */
    private RecyclerView openSpeakerResults(ActivityMain activity) {
        // Suggestions come from the stored `SearchResult` rows, so all fifteen are awaited before
        // typing.
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment && Utils.fromCursorList(
                SearchResult.class, Provider.CONTENT_SEARCH_RESULT, null, null, null, null).size() == 15);
        AutoCompleteTextView search = activity.findViewById(R.id.search);
        search.setText("Ross");
        // "Ross" narrows the suggestions to one, the speaker with id 12.
        waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals(12, ((SearchResult) search.getAdapter().getItem(0)).getSpeakerId());
        // The dropdown is shown and settled before `setListSelection` and `performCompletion` pick
        // the item, as a touch on the dropdown would.
        search.showDropDown();
        settle();
        search.setListSelection(0);
        search.performCompletion();
        waitFor(() -> fragment(activity) instanceof SearchResultsFragment);
        return fragment(activity).getView().findViewById(R.id.recycler_view);
    }
}
