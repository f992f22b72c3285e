package com.zennetia.fragment;

import android.widget.EditText;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;
import com.zennetia.system.AppSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void knownUserIsStoredAndMenuReloaded() {
        ActivityMain activity = start("login");
        waitFor(() -> fragment(activity) instanceof FragmentLogin);
        ((EditText) activity.findViewById(R.id.username)).setText("mario");
        ((EditText) activity.findViewById(R.id.password)).setText("rossi2027");
        server.clear();
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> AppSettings.getInstance().getUser() != null);
        assertEquals(2, AppSettings.getInstance().getUser().getUserId());
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("getMenu=1")));
        waitFor(() -> fragment(activity) instanceof ScientificProgramFragment);
    }

    @Test
    public void emptyFieldsAndWrongPasswordGiveTheirMessages() {
        ActivityMain activity = start("login");
        waitFor(() -> fragment(activity) instanceof FragmentLogin);
        EditText username = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.password);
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
        assertEquals(null, AppSettings.getInstance().getUser());
        assertTrue(activity.findViewById(R.id.login).isEnabled());
    }
}
