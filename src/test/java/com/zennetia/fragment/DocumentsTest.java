/*
 * Drives the documents screen, reached by launching with the "documents" action. Each test waits
 * for three rows, taps one, answers the storage permission request as the system would, and checks
 * what follows: the started viewer intent, the saved file or the snackbar message. The test server
 * records each request, so the tests can assert which downloads did or did not happen, and it can
 * be told to fail a method or a path. Stored document rows are read back through the content
 * provider to show that a failed refresh keeps them.
 */
package com.zennetia.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.domain.Document;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends AppTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private RecyclerView list;

    /**
     * Waits first for the fragment and then for its three rows, because the list fills only after
     * the fragment's own loading.
     */
    private ActivityMain openDocuments() {
        ActivityMain activity = start("documents");
        waitFor(() -> fragment(activity) instanceof DocumentsFragment);
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return activity;
    }

    /** Checks the app asked for the storage permission and answers as the system does. */
    private void answerPermission(ActivityMain activity, int result) {
        // The request must be exactly the storage permission. Granting it on the application's
        // shadow before calling onRequestPermissionsResult makes later permission checks pass as
        // well.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    /** The next activity started, past the permission dialogs; null when none. */
    private static Intent started(ActivityMain activity) {
        // Robolectric records permission requests as started activities whose action ends with
        // REQUEST_PERMISSIONS, so these are skipped to reach the first real one.
        Intent intent;
        do intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    private Intent nextStarted(ActivityMain activity) {
        // The array lets the lambda keep the intent it found. started takes intents off the queue,
        // so a second call would return the next one instead.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = started(activity)) != null);
        return started[0];
    }

    @Test
    public void tappedDocumentIsDownloadedOnceAndOpenedAsPdf() throws Exception {
        // Registers an activity that accepts ACTION_VIEW for PDF data, so that opening a document
        // finds a viewer and starts it.
        ComponentName viewer = new ComponentName("org.pdf.viewer", "org.pdf.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        ActivityMain activity = openDocuments();
        assertFalse(server.received("getDoc").isEmpty());
        tapRow(list, 0);
        assertEquals("Programma del congresso",
                ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString());
        answerPermission(activity, PERMISSION_GRANTED);

        File saved = new File(AppContext.getDocumentsDir(), "1_programma.pdf");
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(saved), view.getData());
        // The saved file must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/www/docs/programma.pdf")),
                Files.readAllBytes(saved.toPath()));

        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/docs/programma.pdf")));
        // After the server log is cleared, a second tap must open the same file with no request
        // under /docs/, so a saved document is not fetched again.
        server.clear();
        tapRow(list, 0);
        assertEquals(Uri.fromFile(saved), nextStarted(activity).getData());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/docs/")));
    }

    @Test
    public void failedAnswersKeepTheStoredListAndNoBrokenFile() {
        ActivityMain activity = openDocuments();
        // Leaving the documents screen and opening it again makes it ask for the list once more,
        // now with getDoc set to fail.
        tapMenu(activity, "agenda");
        server.clear();
        server.fail("getDoc");
        tapMenu(activity, "documents");
        waitFor(() -> fragment(activity) instanceof DocumentsFragment && server.received("getDoc").size() == 1);
        // settle gives the failed answer time to reach the store before the rows are counted. All
        // three stored rows must remain.
        settle();
        assertEquals(3, Utils.fromCursorList(Document.class, Provider.CONTENT_DOCUMENT, null, null, null, null).size());
        // The fragment is a new instance after the menu switch, so its list is looked up again.
        list = fragment(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // A failed download must leave no file behind and must show the file-not-found message.
        server.fail("/docs/programma.pdf");
        tapRow(list, 0);
        answerPermission(activity, PERMISSION_GRANTED);
        waitFor(() -> activity.getString(R.string.file_not_found).equals(snackbarText(activity)));
        assertFalse(new File(AppContext.getDocumentsDir(), "1_programma.pdf").exists());
    }

    @Test
    public void deniedPermissionAndMissingViewerGiveTheirMessages() {
        ActivityMain activity = openDocuments();
        // A denied permission shows the permission message and starts no download under /docs/.
        tapRow(list, 1);
        answerPermission(activity, PERMISSION_DENIED);
        waitFor(() -> activity.getString(R.string.permission_message).equals(snackbarText(activity)));
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/docs/")));

        // With the permission granted but no activity registered for PDF data in this test, the
        // app shows the not-found message and starts no activity.
        tapRow(list, 1);
        answerPermission(activity, PERMISSION_GRANTED);
        waitFor(() -> activity.getString(R.string.application_not_found).equals(snackbarText(activity)));
        assertNull(started(activity));
    }
}
