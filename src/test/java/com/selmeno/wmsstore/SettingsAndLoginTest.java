/*
 * Tests server setup and login against the stub WMS server. The settings tests clear WMS_PREFS,
 * type a URL and tap update, then check the toast, the saved SERVER_URL and the next started
 * screen. The login tests type credentials into LoginActivity and check the saved SessionManager
 * session, field errors, toasts, and which screen is started. Async answers are awaited by idling
 * through waitUntil.
 */
package com.selmeno.wmsstore;

import static com.selmeno.wmsstore.StubServerRule.context;
import static com.selmeno.wmsstore.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.selmeno.wmsstore.model.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: server setup and login, against the stub WMS server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLoginTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private static String savedUrl() {
        // Gives "" when no URL is saved, which the failure test relies on.
        return context().getSharedPreferences("WMS_PREFS", Context.MODE_PRIVATE).getString("SERVER_URL", "");
    }

    private static Intent nextStarted(Activity activity) {
        // Consumes the queued intent and gives null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private SettingsActivity submitServerUrl(String url) {
        // Clearing drops the URL the rule saved, so only a successful check can store one again.
        context().getSharedPreferences("WMS_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.editServerName)).setText(url);
        settings.findViewById(R.id.btnUpdateServer).performClick();
        return settings;
    }

    @Test
    public void settingsSavesAReachableUrlTypedWithoutSlashAndOpensLogin() {
        // The trailing slash is stripped; the saved URL must equal what was typed, so settings
        // adds no slash when saving.
        String url = stub.server.url().replaceAll("/$", "");
        SettingsActivity settings = submitServerUrl(url);
        // Peek leaves the intent queued for nextStarted to consume below.
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals(url, savedUrl());
        assertEquals("Connected! Server URL saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsReportsEmptyUnreachableAndNonOkServers() {
        SettingsActivity empty = submitServerUrl("   ");
        // A blank URL is refused at once without a request, so no wait is needed.
        assertEquals("Please enter a valid server URL", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(empty));

        // The stub serves nothing under this path, so the check gets a 404.
        String notOk = stub.server.url() + "nowhere/";
        SettingsActivity wrongPath = submitServerUrl(notOk);
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Server responded"));
        assertEquals("Server responded but not OK: 404", ShadowToast.getTextOfLatestToast());

        // The URL is read before stopping, since the stopped server's port then refuses
        // connections.
        String closed = stub.server.url();
        stub.server.stop();
        SettingsActivity unreachable = submitServerUrl(closed);
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Connection failed"));

        // Every submit cleared the prefs and none succeeded, so nothing is saved.
        assertEquals("", savedUrl());
        assertNull(nextStarted(wrongPath));
        assertNull(nextStarted(unreachable));
    }

    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(username);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginWithSeededUserSavesTheSessionAndOpensHome() {
        // Seeded credentials of the stub server's store1 user, company 1.
        LoginActivity login = login("store1", "store1pass");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A new SessionManager reads the session saved by the login.
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLoggedIn());
        assertEquals("Maria", session.getFirstName());
        assertEquals(1, session.getCompanyId());
        assertEquals(1, session.getUserId());
        assertTrue(session.hasPermission("returns"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        LoginActivity wrong = login("store1", "nope");
        // The refusal toast comes with the server's answer, so it is awaited.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(wrong).isLoggedIn());
        assertNull(nextStarted(wrong));

        LoginActivity empty = login("", "secret");
        // Empty fields are flagged on the inputs at once, without a request.
        assertNotNull(((EditText) empty.findViewById(R.id.editEmail)).getError());
        LoginActivity noPassword = login("store1", "");
        assertNotNull(((EditText) noPassword.findViewById(R.id.editPassword)).getError());
    }

    @Test
    public void loginWithoutServerUrlOpensSettingsAndSavedSessionSkipsTheForm() {
        // Without a saved URL the login tap starts settings straight away, so no wait is needed.
        context().getSharedPreferences("WMS_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity noServer = login("store1", "store1pass");
        assertEquals(SettingsActivity.class.getName(), nextStarted(noServer).getComponent().getClassName());

        LoginActivity menu = Robolectric.buildActivity(LoginActivity.class).setup().get();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

        // A saved session makes LoginActivity start home and finish during setup, before any field
        // is used.
        new SessionManager(context()).saveUser(1, "Maria", "Santos", "store1", "t", 1, "{}");
        LoginActivity loggedIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(loggedIn).getComponent().getClassName());
        assertTrue(loggedIn.isFinishing());
    }
}
