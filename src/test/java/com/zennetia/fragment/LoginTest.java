/*
 * Exercises the login screen, reached by the "login" launch action, and the logout entry of the
 * side menu, against the test server. A known user's answer is stored in AppSettings and triggers
 * a menu reload, after which the programme screen opens. Empty fields and a rejected password only
 * show snackbar messages and store no user. Logout clears the stored user and its preference key,
 * then restarts the main activity.
 */
package com.zennetia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.domain.User;
import com.zennetia.system.AppContext;
import com.zennetia.system.AppSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void knownUserIsStoredAndMenuReloaded() {
        ActivityMain activity = start("login");
        waitFor(() -> fragment(activity) instanceof FragmentLogin);
        ((EditText) activity.findViewById(R.id.username)).setText("mario");
        ((EditText) activity.findViewById(R.id.password)).setText("rossi2027");
        // Clearing the log here means the getAppUser and getMenu=1 requests checked below come
        // from this login, not from the launch.
        server.clear();
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> AppSettings.getInstance().getUser() != null);
        // The user id comes from the server's answer for these credentials.
        assertEquals(2, AppSettings.getInstance().getUser().getUserId());
        assertEquals("mario", server.received("getAppUser").get(0).get("username"));
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("getMenu=1")));
        // After a login, the reloaded menu opens the scientific programme.
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment);
    }

    @Test
    public void emptyFieldsAndWrongPasswordGiveTheirMessages() {
        ActivityMain activity = start("login");
        waitFor(() -> fragment(activity) instanceof FragmentLogin);
        EditText username = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.password);
        // The empty-field messages are asserted right after each click, with no wait.
        username.setText("");
        activity.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.please_enter_username), snackbarText(activity));
        username.setText("mario");
        password.setText("");
        activity.findViewById(R.id.login).performClick();
        assertEquals(activity.getString(R.string.please_enter_password), snackbarText(activity));
        password.setText("wrong");
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> activity.getString(R.string.login_error).equals(snackbarText(activity)));
        // A rejected password leaves no user stored.
        assertEquals(null, AppSettings.getInstance().getUser());
        // The button is enabled again after the failed attempt, so the user can retry.
        assertTrue(activity.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void logoutClearsTheUserAndRestartsTheApp() {
        // The user is stored before launch, so the menu built at start has the logout entry that
        // the test taps.
        AppSettings.getInstance().setUser(AppContext.getGson().fromJson("{\"id_user_app\":2,\"username\":\"mario\"}", User.class));
        ActivityMain activity = start(null);
        tapMenu(activity, "logout");
        waitFor(() -> fragment(activity) instanceof FragmentLogout);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The KEY_0 preference is present while a user is stored, and logout must remove it.
        assertTrue(preferences.contains("KEY_0"));
        activity.findViewById(R.id.logout1).performClick();
        assertNull(AppSettings.getInstance().getUser());
        assertFalse(preferences.contains("KEY_0"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }
}
