/*
 * Drives the login screen: the login dialog, the registration form with its live checks, and
 * social sign-in. Results are read from the next started intent, from the credentials stored in
 * the local database and from the screen's finishing state. Dialogs are found as the latest one
 * shown, so each helper must run right after the click that opens its dialog.
 */
package de.jaldezo.fooboowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 15, 16 and 17: community login, registration and Facebook login. */
public class LoginTest extends AppTestBase {

    private static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    /**
     * Opens the login dialog and fills both fields but does not submit; callers click the positive
     * button themselves.
     */
    private static AlertDialog loginDialog(ActLogin login, String nick, String password) {
        login.findViewById(R.id.button_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        field(dialog, R.id.login_username).setText(nick);
        field(dialog, R.id.login_password).setText(password);
        return dialog;
    }

    @Test
    public void communityLoginStoresItAndGoesBackToThePost() throws Exception {
        String[] anna = server.store().createUser("Anna", "geheim");
        // The post id tells the login screen where to go back to after a successful login.
        final ActLogin login = start(ActLogin.class, intent(ActLogin.class).putExtra("_postId", 57));

        click(loginDialog(login, "Anna", "falsch"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> field(ShadowAlertDialog.getLatestAlertDialog(), R.id.login_username).getError() != null);
        // A wrong password puts the error on the name field and stores no token, so the stored
        // token stays empty.
        assertEquals(login.getString(R.string.login_error), field(ShadowAlertDialog.getLatestAlertDialog(), R.id.login_username).getError().toString());
        assertEquals("", new DB(context()).getLoginCredentials()[1]);

        click(loginDialog(login, "Anna", "geheim"), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent post = shadowOf(login).getNextStartedActivity();
        assertEquals(ActPost.class.getName(), post.getComponent().getClassName());
        assertEquals(57, post.getIntExtra("_postId", 0));
        // The stored id and token are the pair the server returned when the account was made.
        assertEquals(anna[0], new DB(context()).getLoginCredentials()[0]);
        assertEquals(anna[1], new DB(context()).getLoginCredentials()[1]);
        assertEquals("Anna", new DB(context()).loadUserData().nick);
        // Back from the post does not land on the login screen again
        assertTrue(login.isFinishing());
    }

    @Test
    public void aLoggedInUserIsPassedOnAndTheLoginScreenCloses() throws Exception {
        // With a login already stored, the screen forwards to the user wall and finishes as soon
        // as it starts.
        login();
        ActLogin login = start(ActLogin.class, intent(ActLogin.class));
        assertEquals(ActUserWall.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registrationChecksTheFormAgainWhenBirthdayOrEmailComeLast() throws Exception {
        final ActLogin login = start(ActLogin.class, intent(ActLogin.class));
        login.findViewById(R.id.button_register).performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        field(dialog, R.id.edittext_nick).setText("Carla");
        field(dialog, R.id.edittext_password1).setText("geheim");
        field(dialog, R.id.edittext_password2).setText("geheim");
        field(dialog, R.id.edittext_email).setText("carla@mail.example");
        ((CheckBox) dialog.findViewById(R.id.checkbox_agb)).performClick();
        ((CheckBox) dialog.findViewById(R.id.checkbox_datenschutz)).performClick();
        idle();
        // Everything but the birthday is filled and both boxes are ticked, yet submit stays off.
        assertFalse(submit.isEnabled());

        dialog.findViewById(R.id.button_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 4 shows as 5 in the button label.
        birthday.updateDate(1990, 4, 17);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing the birthday last must rerun the check and turn submit on.
        assertTrue(submit.isEnabled());

        field(dialog, R.id.edittext_email).setText("");
        // Asserted without idling, because editing the email reruns the check at once, in both
        // directions.
        assertFalse(submit.isEnabled());
        field(dialog, R.id.edittext_email).setText("carla@mail.example");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void registrationSubmitsOnlyAValidFormAndLogsIn() throws Exception {
        server.store().createUser("Anna", "geheim");
        // With this flag, a successful registration leads to the user settings screen, as checked
        // at the end of the test.
        final ActLogin login = start(ActLogin.class, intent(ActLogin.class).putExtra("_showUserSettings", true));
        login.findViewById(R.id.button_register).performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // An empty form starts with submit off.
        assertFalse(submit.isEnabled());

        field(dialog, R.id.edittext_nick).setText("Anna");
        // The taken nick is checked against the server, so the test waits for its error.
        waitFor(() -> login.getString(R.string.username_not_available).equals(String.valueOf(field(dialog, R.id.edittext_nick).getError())));
        field(dialog, R.id.edittext_nick).setText("Carla");
        // A free nick clears the error, but the rest of the form is still empty
        waitFor(() -> field(dialog, R.id.edittext_nick).getError() == null);
        assertFalse(submit.isEnabled());
        field(dialog, R.id.edittext_password1).setText("geheim");
        field(dialog, R.id.edittext_password2).setText("geheim");
        field(dialog, R.id.edittext_email).setText("carla@mail.example");
        dialog.findViewById(R.id.button_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(1990, 4, 17);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17.5.1990", ((Button) dialog.findViewById(R.id.button_birthday)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.checkbox_agb)).performClick();
        // One ticked box of the two is not enough.
        assertFalse(submit.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkbox_datenschutz)).performClick();
        waitFor(() -> submit.isEnabled());

        // Submits the form; the new account is then logged in and stored locally.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActUserSettings.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Carla", new DB(context()).loadUserData().nick);
        // An id longer than one character was stored.
        assertTrue(new DB(context()).getLoginCredentials()[0].length() > 1);
    }

    @Test
    public void facebookLoginStoresTheUser() throws Exception {
        // Writes a JSON profile to a temporary file and names it in a system property; the finally
        // block clears the property and deletes the file so that no other test sees it.
        File profile = File.createTempFile("facebook", ".json");
        Files.write(profile.toPath(), ("{\"id\":\"10203040\",\"name\":\"Dora Koch\",\"first_name\":\"Dora\",\"last_name\":\"Koch\","
                + "\"email\":\"dora@mail.example\",\"gender\":\"female\",\"birthday\":\"05/17/1990\",\"locale\":\"de_DE\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("facebook.standin.profile", profile.getPath());
        try {
            // The wall this screen was opened from is passed on to the wall it starts after
            // sign-in, with the same user id 12.
            final ActLogin login = start(ActLogin.class, intent(ActLogin.class).putExtra("_userWalluserId", 12).putExtra("_userWallNick", "Anna"));
            login.findViewById(R.id.authButton).performClick();
            // One sign-in: the app asks for it once, with one scope per entry, and does not start it again
            org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
            // Runs main thread tasks one at a time, at most 100; a sign-in that kept starting
            // itself again would leave the queue busy and fail the next check.
            for (int i = 0; i < 100 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            assertTrue(main.isIdle());
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            // No toast means the sign-in reported no error.
            assertEquals("no sign-in error", null, toast());
            Intent wall = shadowOf(login).getNextStartedActivity();
            assertEquals(ActUserWall.class.getName(), wall.getComponent().getClassName());
            assertEquals(12, wall.getIntExtra("_userId", 0));
            // The stored nick is the profile's full name.
            assertEquals("Dora Koch", new DB(context()).loadUserData().nick);
        } finally {
            System.clearProperty("facebook.standin.profile");
            profile.delete();
        }
    }
}
