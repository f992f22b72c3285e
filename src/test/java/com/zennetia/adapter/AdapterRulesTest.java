/*
 * Checks two list adapters without a running screen. SympoAdapter is fed symposia that Gson parses
 * from the server's data file, and its rows are asserted as flat text while the day filter and the
 * name filter change. The two filters combine, and a null day shows every day. DatesAdapter is
 * driven by clicks on its own view holders, while a receiver records what it reports.
 */
package com.zennetia.adapter;

import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.domain.Symposium;
import com.zennetia.interfaces.IObjectsReceiver;

import org.junit.Test;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdapterRulesTest extends AppTest {

    private final List<Object> reported = new ArrayList<>();
    /**
     * Records each report of the dates adapter. The code check fails the test if the adapter
     * reports under any other code, and only the first object of each report is kept.
     */
    private final IObjectsReceiver receiver = (code, objects) -> {
        assertEquals(R.id.code_dates_adapter, code);
        reported.add(objects[0]);
    };

    /** The shown rows: each date header, then the ids of its symposia; "|" before later headers. */
    public static String rows(SympoAdapter adapter) {
        // A header is appended as its own text and a symposium as a space and its id, so a header
        // with symposia 1 and 2 reads as the header followed by " 1 2". Every header after row 0
        // gets a leading "|".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Symposium) rows.append(' ').append(((Symposium) item).getId());
            else rows.append(i > 0 ? "|" : "").append(item);
        }
        return rows.toString();
    }

    @Test
    public void symposiaAreFilteredByDayAndNameUnderTheirHeaders() throws Exception {
        SympoAdapter adapter = new SympoAdapter();
        adapter.setFilter("2027-03-10");
        try (FileReader json = new FileReader("stubs/server/data/symposia.json")) {
            adapter.setData(Arrays.asList(new Gson().fromJson(json, Symposium[].class)));
        }
        assertEquals("2027-03-10 1 2 3", rows(adapter));
        // getDates keeps all three days even though the day filter shows one.
        assertEquals(3, adapter.getDates().size());
        adapter.setNameFilter("CARDIO");
        assertEquals("2027-03-10 1", rows(adapter));
        adapter.setFilter("2027-03-12");
        // The name filter stays set when the day changes. A day with no match shows no header
        // either.
        assertEquals("", rows(adapter));
        adapter.setFilter(null);
        assertEquals("2027-03-10 1|2027-03-11 5", rows(adapter));
        adapter.setNameFilter("");
        assertEquals("2027-03-10 1 2 3|2027-03-11 4 5|2027-03-12 6 7", rows(adapter));
    }

    @Test
    public void dayTabChosenAgainIsClearedAndReportedAsNull() {
        DatesAdapter adapter = new DatesAdapter(receiver);
        adapter.setData(Arrays.asList("2027-03-10", "2027-03-11"));
        FrameLayout parent = new FrameLayout(app);
        DatesAdapter.ViewHolder first = adapter.createViewHolder(parent, 0);
        DatesAdapter.ViewHolder second = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(first, 0);
        adapter.bindViewHolder(second, 1);

        // Each holder is bound again before its activated state is read, so the check sees the
        // adapter's current choice.
        first.itemView.performClick();
        adapter.bindViewHolder(first, 0);
        assertTrue(first.itemView.isActivated());
        second.itemView.performClick();
        // The first tab is tapped twice in a row. The first of these taps selects it again after
        // the second tab was chosen; the next tap clears it and is reported as null, which is the
        // last entry of the expected list.
        first.itemView.performClick();
        first.itemView.performClick();
        adapter.bindViewHolder(first, 0);
        assertFalse(first.itemView.isActivated());
        assertEquals(Arrays.asList("2027-03-10", "2027-03-11", "2027-03-10", null), reported);
    }
}
