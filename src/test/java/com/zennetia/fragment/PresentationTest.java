/*
 * Covers a symposium's detail screen opened from the programme: its talk list from the getPres
 * request, its agenda toggle, the back button, and two controls whose visibility differs between
 * symposia 1 and 3. One test checks, at store level, that storing a downloaded talk again keeps
 * its agenda flag. Another holds Utils.EXECUTOR_SINGLE with a latch, so the work that follows the
 * talks' arrival runs only after the screen is gone, and then checks that a CheckAgendaService job
 * is pending.
 */
package com.zennetia.fragment;

import android.app.job.JobScheduler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.adapter.SympoAdapter;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.Symposium;
import com.zennetia.provider.Provider;
import com.zennetia.system.CheckAgendaService;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Utils;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PresentationTest extends AppTest {

    @Test
    public void symposiumListsItsTalksTogglesAgendaAndGoesBack() {
        ActivityMain activity = start(null);
        View detail = openSymposium(activity, 1);
        RecyclerView talks = detail.findViewById(R.id.recycler_view);
        // Symposium 1 has three talks in the server's data, and the request carries its id as
        // symposiumID.
        waitFor(() -> talks.getAdapter().getItemCount() == 3);
        assertEquals("1", server.received("getPres").get(0).get("symposiumID"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.qa).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.vota).getVisibility());

        // The same control toggles: the first tap puts talk 101 in the agenda and the second takes
        // it out.
        tapAgenda(talks);
        waitFor(() -> Presentation.obtain(101).isInMyAgenda());
        tapAgenda(talks);
        waitFor(() -> !Presentation.obtain(101).isInMyAgenda());

        detail.findViewById(R.id.back).performClick();
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment);
        // Symposium 3 hides both controls that symposium 1 shows.
        detail = openSymposium(activity, 3);
        assertEquals(View.GONE, detail.findViewById(R.id.qa).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.vota).getVisibility());
    }

    @Test
    public void refreshedPresentationKeepsItsAgendaFlag() {
        Gson gson = new Gson();
        // Gson accepts this lenient JSON with unquoted names and single quotes. The stored talk
        // has myAgenda set to 1; the fresh one leaves it out.
        Presentation stored = gson.fromJson("{presentationId: 9001, presTitle: 'Old', myAgenda: 1}", Presentation.class);
        Presentation fresh = gson.fromJson("{presentationId: 9001, presTitle: 'New'}", Presentation.class);
        DomainHelper.insert(Provider.CONTENT_PRESENTATION, new Presentation[]{stored});
        // as PresentationFragment and SearchResultsFragment store a download
        DomainHelper.insert(Provider.CONTENT_PRESENTATION, new Presentation[]{fresh});
        // The assertions below require this update to change the title to New while the agenda
        // flag stays set.
        app.getContentResolver().update(Provider.CONTENT_PRESENTATION, fresh.toContentValuesForUpdate(),
                "presentationId = ?", new String[]{"9001"});
        assertEquals("New", Presentation.obtain(9001).getPresTitle());
        assertTrue(Presentation.obtain(9001).isInMyAgenda());
    }

    @Test
    public void talksArrivingAfterLeavingStillRenewTheReminders() {
        ActivityMain activity = start(null);
        // Cancels the existing jobs, so the pending job checked at the end can only come from work
        // that ran after leaving.
        app.getSystemService(JobScheduler.class).cancelAll();
        // the updates after the talks arrive wait until the screen is gone
        CountDownLatch updates = hold(Utils.EXECUTOR_SINGLE, 1);
        try {
            openSymposium(activity, 1);
            Fragment detail = fragment(activity);
            // Waiting for one getPres request makes sure the talks were asked for before the
            // screen is left.
            waitFor(() -> server.received("getPres").size() == 1);
            tapMenu(activity, "map");
            // A null context means the detail fragment has been detached.
            waitFor(() -> detail.getContext() == null);
        } finally {
            // Releasing the latch in finally keeps the executor from staying blocked if a wait
            // fails.
            updates.countDown();
        }
        waitFor(() -> pending(CheckAgendaService.class));
    }

    /** Taps the symposium's row in the programme; returns the detail screen's view. */
    private View openSymposium(ActivityMain activity, int id) {
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment && fragment(activity).getView() != null);
        RecyclerView list = fragment(activity).getView().findViewById(R.id.recycler_view);
        SympoAdapter adapter = (SympoAdapter) list.getAdapter();
        // Ten rows, three headers and seven symposia, mark a fully loaded programme.
        waitFor(() -> adapter.getItemCount() == 10);
        int position = 0;
        // Skips headers to reach the symposium with this id. The id must be present, or getItem
        // runs past the end.
        while (!(adapter.getItem(position) instanceof Symposium) || ((Symposium) adapter.getItem(position)).getId() != id) {
            position++;
        }
        tapRow(list, position);
        waitFor(() -> fragment(activity) instanceof PresentationFragment && fragment(activity).getView() != null);
        return fragment(activity).getView();
    }

    private void tapAgenda(RecyclerView talks) {
        // Taps the agenda control of the first talk once its row is laid out.
        waitFor(() -> talks.findViewHolderForAdapterPosition(0) != null);
        talks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.agenda).performClick();
    }
}
