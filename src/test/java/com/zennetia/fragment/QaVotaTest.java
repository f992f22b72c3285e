/*
 * Drives the main activity through a symposium's question and vote screens and checks the requests
 * recorded by `server`, read back per endpoint as maps of form field to value. Every test reaches
 * its screen through `openSymposium`, which finds the symposium's row by id with `position` and
 * taps it. `openVote` then presses the vote button and returns the answer list. After each action
 * the tests check both the recorded requests and which fragment is open.
 */
package com.zennetia.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.adapter.SympoAdapter;
import com.zennetia.domain.Symposium;
import com.zennetia.domain.Vota;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QaVotaTest extends AppTest {

    @Test
    public void questionIsSentThenThanksAndBack() {
        ActivityMain activity = start(null);
        openSymposium(activity, 1);
        activity.findViewById(R.id.qa).performClick();
        waitFor(() -> fragment(activity) instanceof QaFragment);
        // With the question box still empty, send must show the warning in a snackbar, and once
        // `settle` has run no `setQa` request may be recorded.
        activity.findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.warning_question), snackbarText(activity));
        settle();
        assertTrue(server.received("setQa").isEmpty());

        ((EditText) activity.findViewById(R.id.question)).setText("Quando si usa la via radiale?");
        activity.findViewById(R.id.send).performClick();
        // A filled question is sent, and the screen goes back to `PresentationFragment`; only then
        // are the single `setQa` request, its symposium 1, its text and the thanks dialog checked.
        waitFor(() -> fragment(activity) instanceof PresentationFragment);
        List<Map<String, String>> sent = server.received("setQa");
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).get("symposiumID"));
        assertEquals("Quando si usa la via radiale?", sent.get(0).get("message"));
        assertEquals(activity.getString(R.string.Your_question_was_sent), dialogMessage());
    }

    @Test
    public void voteShowsQuestionAndSendsTheTappedAnswer() {
        ActivityMain activity = start(null);
        RecyclerView answers = openVote(activity);
        // The answers arrive later than the screen, so the count of three is awaited before the
        // question text shown above them is read.
        waitFor(() -> answers.getAdapter().getItemCount() == 3);
        assertEquals("Quale accesso preferisce per l'angioplastica?",
                ((TextView) activity.findViewById(R.id.current_vota)).getText().toString());
        List<String> texts = new ArrayList<>();
        // RecyclerView binds only the rows it has laid out, so each row is scrolled to and its
        // holder awaited before its text is read; `position` is a final copy of `i` for the
        // lambda.
        for (int i = 0; i < 3; i++) {
            int position = i;
            answers.scrollToPosition(i);
            waitFor(() -> answers.findViewHolderForAdapterPosition(position) != null);
            texts.add(((TextView) answers.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("Radiale", "Femorale", "Dipende dal paziente"), texts);

        // Tapping row 1, the second answer "Femorale", is expected to send `idrisposta` 2 with
        // symposium 1 and room 1 and to close the vote screen.
        tapRow(answers, 1);
        waitFor(() -> fragment(activity) instanceof PresentationFragment);
        List<Map<String, String>> votes = server.received("setVoting");
        assertEquals(1, votes.size());
        assertEquals("2", votes.get(0).get("idrisposta"));
        assertEquals("1", votes.get(0).get("idsimposium"));
        assertEquals("1", votes.get(0).get("roomid"));

        // an error answer keeps the stored question and answers
        server.fail("getVotingApi");
        // Reopening the vote screen makes a second, failing `getVotingApi` request; waiting for a
        // count of two means the failure has been recorded before the rows are counted.
        activity.findViewById(R.id.vota).performClick();
        waitFor(() -> fragment(activity) instanceof VotaFragment && server.received("getVotingApi").size() == 2);
        settle();
        assertEquals(3, ((RecyclerView) fragment(activity).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void answerTappedWithNoVoteStoredSendsNothing() {
        ActivityMain activity = start(null);
        RecyclerView answers = openVote(activity);
        // Both the three answer rows and the one stored `Vota` row are awaited, so the delete
        // below really removes a stored vote.
        waitFor(() -> answers.getAdapter().getItemCount() == 3
                && Utils.fromCursorList(Vota.class, Provider.CONTENT_VOTA, null, null, null, null).size() == 1);
        // the question and answers stay stored, the vote that gives the room does not
        app.getContentResolver().delete(Provider.CONTENT_VOTA, null, null);
        settle();
        // The tap must record no `setVoting` request and must leave `VotaFragment` open.
        tapRow(answers, 1);
        settle();
        assertTrue(server.received("setVoting").isEmpty());
        assertTrue(fragment(activity) instanceof VotaFragment);
    }

    /** Opens symposium 1 and its vote screen; returns the answer list. */
    private RecyclerView openVote(ActivityMain activity) {
        openSymposium(activity, 1);
        activity.findViewById(R.id.vota).performClick();
        waitFor(() -> fragment(activity) instanceof VotaFragment);
        return fragment(activity).getView().findViewById(R.id.recycler_view);
    }

    /** Taps the symposium's row in the programme and waits for its detail screen. */
    private void openSymposium(ActivityMain activity, int id) {
        // Both conditions are needed, because `position` returns -1 until the programme's adapter
        // holds the symposium.
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment && position(activity, id) >= 0);
        // `position` is computed again here, since the value seen inside the wait is not kept.
        tapRow(fragment(activity).getView().findViewById(R.id.recycler_view), position(activity, id));
        // The view is awaited as well as the fragment type, so callers can find `R.id.qa` or
        // `R.id.vota` straight after.
        waitFor(() -> fragment(activity) instanceof PresentationFragment && fragment(activity).getView() != null);
    }

    /**
     * Returns the adapter position of the `Symposium` with this id in the open fragment's list. It
     * returns -1 when there is no view yet or no matching item. Items of other types are skipped,
     * but they still count towards the position.
     */
    private static int position(ActivityMain activity, int id) {
        View view = fragment(activity).getView();
        if (view == null) return -1;
        SympoAdapter adapter = (SympoAdapter) ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Symposium && ((Symposium) adapter.getItem(i)).getId() == id) return i;
        }
        return -1;
    }
}
