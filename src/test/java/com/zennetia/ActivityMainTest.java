/*
 * Robolectric tests of ActivityMain's side menu and back handling. The first checks that the menu
 * is fetched once, stored through the content provider and listed in the same order, and that the
 * activated row follows the entry that was opened. The second walks back presses through the open
 * menu, the fragment stack and the WebView history until the activity finishes.
 */
package com.zennetia;

import android.database.Cursor;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetia.fragment.MessagesFragment;
import com.zennetia.fragment.ScientificProgramFragment;
import com.zennetia.fragment.WebFragment;
import com.zennetia.provider.Provider;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMainTest extends AppTest {

    @Test
    public void menuIsFetchedStoredAndListedWithoutInactiveEntriesAndOpensFirstOrNamedEntry() {
        // Glide outlives a test with the image in its memory cache; a fresh one fetches it again.
        Glide.tearDown();
        // With no entry named, start opens the default one, which the wait expects to be the
        // scientific programme.
        ActivityMain activity = start(null);
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment);
        toolbarIcon(activity).performClick();
        assertTrue(menu(activity).isShown());
        // Waiting until the menu image is requested means the menu has been loaded and bound
        // before its request count and contents are checked.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.endsWith("/img/menu.png")));
        assertEquals(1, server.received("getMenu").size());
        // The stand-in also sends the inactive "Sponsors" entry, which is neither stored nor listed.
        List<String> expected = Arrays.asList("Scientific programme", "My agenda", "Messages", "Documents",
                "Map", "Congress info", "Login", "Logout");
        List<String> stored = new ArrayList<>();
        // Rows are read in _id order, so this also checks that entries are stored in the order
        // they were received.
        try (Cursor cursor = app.getContentResolver().query(Provider.CONTENT_MENU, null, null, null, "_id")) {
            while (cursor.moveToNext()) stored.add(cursor.getString(cursor.getColumnIndexOrThrow("title_en")));
        }
        assertEquals(expected, stored);
        assertEquals(expected, rowTexts(menu(activity)));
        assertTrue(menu(activity).findViewHolderForAdapterPosition(0).itemView.isActivated());
        toolbarIcon(activity).performClick();
        assertFalse(menu(activity).isShown());

        ActivityMain named = start("messages");
        waitFor(() -> fragment(named) instanceof MessagesFragment);
        toolbarIcon(named).performClick();
        // Position 2 is Messages in the expected list; the wait lets the menu bind that row before
        // checking that it, and not the first, is activated.
        waitFor(() -> menu(named).findViewHolderForAdapterPosition(2) != null);
        assertTrue(menu(named).findViewHolderForAdapterPosition(2).itemView.isActivated());
        assertFalse(menu(named).findViewHolderForAdapterPosition(0).itemView.isActivated());
    }

    @Test
    public void backClosesMenuThenStepsWebHistoryThenPopsStackThenFinishes() {
        ActivityMain activity = start("web");
        waitFor(() -> fragment(activity) instanceof WebFragment);
        tapMenu(activity, "messages");
        waitFor(() -> fragment(activity) instanceof MessagesFragment);
        toolbarIcon(activity).performClick();
        // With the menu open, the first back press only closes it and leaves the fragment.
        back(activity);
        assertFalse(menu(activity).isShown());
        assertTrue(fragment(activity) instanceof MessagesFragment);
        back(activity);
        assertTrue(fragment(activity) instanceof WebFragment);
        // The user followed a link on the page.
        ShadowWebView web = shadowOf((WebView) fragment(activity).getView().findViewById(R.id.web_view));
        web.pushEntryToHistory("http://api-server.example/pages/info.html");
        web.pushEntryToHistory("http://api-server.example/pages/sponsors.html");
        // With history to go back through, back steps the WebView once and keeps both the fragment
        // and the activity.
        back(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(fragment(activity) instanceof WebFragment);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    private void back(ActivityMain activity) {
        // Down and up are both sent, as a real key press sends them, and settle lets the resulting
        // work run before the caller asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            // Each position is scrolled to and waited for, because a RecyclerView only has holders
            // for rows it has laid out.
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            // Assumes each menu row's itemView is itself the TextView.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString());
        }
        return texts;
    }
}
