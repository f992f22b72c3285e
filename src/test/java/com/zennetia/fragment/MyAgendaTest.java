/*
 * Covers the personal agenda: talks are flagged from a symposium's detail screen, listed on the
 * agenda screen under date headers, and removed from there. Flags are read back with
 * Presentation.obtain, so each wait ends only once the background write has reached the store. The
 * second test holds the database pool with a latch, so a removal's write runs after the agenda
 * screen has been left, and then checks that a CheckAgendaService job is still pending. Row text
 * comes from a title view, or, for a header, from the first non-empty text in the row.
 */
package com.zennetia.fragment;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.adapter.MyAgendaAdapter;
import com.zennetia.adapter.PresentationAdapter;
import com.zennetia.adapter.SympoAdapter;
import com.zennetia.constants.Const;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.Symposium;
import com.zennetia.provider.Provider;
import com.zennetia.system.CheckAgendaService;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MyAgendaTest extends AppTest {

    @Test
    public void agendaListsFlaggedTalksByDateAndRemovesOne() {
        ActivityMain activity = start(null);
        addToAgenda(activity, 1, 101);
        // Returns from the first symposium's detail screen to the programme before opening the
        // next symposium.
        activity.findViewById(R.id.back).performClick();
        addToAgenda(activity, 4, 402);
        tapMenu(activity, "agenda");
        waitFor(() -> fragment(activity) instanceof MyAgendaFragment && fragment(activity).getView() != null);
        RecyclerView list = fragment(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) rows.add(rowText(list, i));
        // headers come in the adapter's own order; each is followed by its day's talk
        int march10 = rows.indexOf("10 marzo 2027");
        int march11 = rows.indexOf("11 marzo 2027");
        assertEquals("Angioplastica coronarica oggi", rows.get(march10 + 1));
        assertEquals("Denervazione renale", rows.get(march11 + 1));

        // The talk's row follows its day's header, so it sits one past the header's index.
        int row = march10 + 1;
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        // Tapping the row's agenda control, not the row itself, clears the flag.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.agenda).performClick();
        waitFor(() -> !Presentation.obtain(101).isInMyAgenda());
        // The row goes at once; the reload after the store's change also drops its emptied day.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Neither remaining row may be talk 101, and talk 402 must keep its flag.
        MyAgendaAdapter adapter = (MyAgendaAdapter) list.getAdapter();
        for (int i = 0; i < 2; i++) {
            assertFalse(adapter.getItem(i) instanceof Presentation && ((Presentation) adapter.getItem(i)).getPresentationId() == 101);
        }
        assertEquals(true, Presentation.obtain(402).isInMyAgenda());
    }

    @Test
    public void talkRemovedJustBeforeLeavingStillRenewsTheReminders() {
        // A flagged talk is inserted straight into the store before launch, so the agenda has a
        // row without going through a detail screen.
        ContentValues talk = new ContentValues();
        talk.put("presentationId", 101);
        talk.put("symposiumDate", "2027-03-10");
        talk.put("myAgenda", 1);
        app.getContentResolver().insert(Provider.CONTENT_PRESENTATION, talk);
        ActivityMain activity = start(null);
        // Ten rows, three day headers and seven symposia, show that the launch has finished
        // loading the programme.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
        // the agenda's downloads end here, not in the next test
        server.clear();
        tapMenu(activity, "agenda");
        waitFor(() -> fragment(activity) instanceof MyAgendaFragment && fragment(activity).getView() != null);
        MyAgendaFragment agenda = (MyAgendaFragment) fragment(activity);
        RecyclerView list = agenda.getView().findViewById(R.id.recycler_view);
        // The two rows are the header and talk 101. Three getSimpo requests must also have arrived
        // before the list counts as settled.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null
                && server.received("getSimpo").size() == 3);
        settle();
        // Cancels the jobs scheduled so far, so a pending CheckAgendaService job at the end can
        // only come from the removal.
        app.getSystemService(JobScheduler.class).cancelAll();
        // the removal's database task waits until the screen is gone
        CountDownLatch pool = hold(DbThreadPoolManager.getInstance()::execute, Math.max(2, Const.CORES_NUMBER));
        // The tap queues the removal on the held pool. The menu switch then destroys the agenda
        // fragment before the write can run.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.agenda).performClick();
        tapMenu(activity, "map");
        try {
            // The latch is released in finally, so a failed wait does not leave the pool's threads
            // blocked for later tests.
            waitFor(() -> agenda.getContext() == null);
        } finally {
            pool.countDown();
        }
        // The cleared flag and a new reminder job show that the removal's write still ran after
        // the screen was gone.
        waitFor(() -> !Presentation.obtain(101).isInMyAgenda() && pending(CheckAgendaService.class));
    }

    /** Opens the symposium from the programme and taps the agenda control of one of its talks. */
    private void addToAgenda(ActivityMain activity, int symposiumId, int presentationId) {
        // The programme must be shown and must contain the symposium before its row can be tapped.
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment && position(activity, symposiumId) >= 0);
        tapRow(fragment(activity).getView().findViewById(R.id.recycler_view), position(activity, symposiumId));
        // The detail list fills only after the talks arrive, so the talk's position is awaited.
        waitFor(() -> position(activity, presentationId) >= 0);
        RecyclerView list = fragment(activity).getView().findViewById(R.id.recycler_view);
        int row = position(activity, presentationId);
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.agenda).performClick();
        waitFor(() -> Presentation.obtain(presentationId).isInMyAgenda());
    }

    /** The row of this symposium (programme) or presentation (detail screen) in the open list, or -1. */
    private static int position(ActivityMain activity, int id) {
        // Returns -1 while the fragment has no view, so callers can wait on this without null
        // checks.
        View view = fragment(activity).getView();
        if (view == null) return -1;
        RecyclerView.Adapter<?> adapter = ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only the programme and detail adapters are read here. Any other adapter yields null,
            // which matches no id.
            Object item = adapter instanceof SympoAdapter ? ((SympoAdapter) adapter).getItem(i)
                    : adapter instanceof PresentationAdapter ? ((PresentationAdapter) adapter).getItem(i) : null;
            if (item instanceof Symposium && ((Symposium) item).getId() == id
                    || item instanceof Presentation && ((Presentation) item).getPresentationId() == id) return i;
        }
        return -1;
    }

    private String rowText(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView title = row.findViewById(R.id.title);
        // Talk rows have a title view. A header has none, so its text is found by searching its
        // views.
        return title != null ? title.getText().toString() : headerText(row);
    }

    private static String headerText(View view) {
        // Searches depth first, and the first non-empty text in view order wins. Returns null when
        // the row has no text.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = headerText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) return text;
            }
        }
        return null;
    }
}
