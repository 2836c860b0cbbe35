/*
 * Drives the login screens of the launched app and checks both what the user sees and what the
 * test backend logs. Every test calls open, which relaunches the app through start, clears the
 * statics a new process would lack, waits for a fresh welcome request, and then reaches the screen
 * by a home tap or a posted ActionEvent. The helpers type and pick fill the forms, and started and
 * visit take activities off the started queue. count reads the backend's request log through
 * backend, which reaches the runner's instance by reflection. That log spans the whole run, so
 * each test compares a count against a value taken before its step.
 */
package com.zenlatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.MainApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import unnamed.ActionEvent;

/** J10-J12 and J15: the login screens from the launcher, against the backend stand-in. */
@RunWith(AppRunner.class)
public class LoginJobsTest {

    /** The app's last start. */
    static Activity running;

    /** Launches the app and opens the screen of an action key: a tap on its home item when the home shows one, else its
     *  action as the app's other screens (pre-access, promotions, portal) post it. */
    static Fragment open(String key, Bundle arguments) throws Exception {
        // Each open relaunches the app first, so the screen comes from a fresh start.
        start();
        // The home may have no item for this key, and a null item sends the call down the event
        // path.
        com.zenlatia.layout.AccessFeatureItem item = MainApp.getUser().accessFeatures.get(key);
        // A tap can carry no arguments, so a screen that needs a Bundle, such as the event login,
        // goes through the posted event even when its home item shows.
        if (item != null && item.isShown() && item.isEnabled() && arguments == null) {
            item.performClick();
        } else {
            EventBus.getDefault().post(new ActionEvent(key, arguments));
        }
        // The screen is found by a fragment tag equal to its action key. After 3000 ms without it,
        // the next line returns null and the caller's getView call fails.
        StartApp.runUntil(() -> MainActivity.currentFragmentManager().findFragmentByTag(key) != null, 3000);
        return MainActivity.currentFragmentManager().findFragmentByTag(key);
    }

    /** Launches the app and waits for its start (device registered, welcome loaded). */
    static void start() throws Exception {
        MainApp.getUser().setMembershipUrl(""); // statics: a new app process starts without them
        com.zenlatia.model.UserVisit.isLogging = false;
        com.zenlatia.SessionManager.instance = null;
        // The null check covers the first test, when nothing has been launched yet.
        if (running != null && EventBus.getDefault().isRegistered(running)) { // the app's last start no longer answers
            EventBus.getDefault().unregister(running);
        }
        // The log is shared by the whole run, so a start is recognised by the welcome count rising
        // past this baseline. For example, 4 welcomes logged before means waiting for a fifth.
        int welcomes = count("/v3/sites/welcome");
        running = StartApp.launch();
        StartApp.runUntil(() -> count("/v3/sites/welcome") > welcomes, 15000);
        // The condition never holds, so this wait lasts its full 300 ms and lets the home's queued
        // work finish.
        StartApp.runUntil(() -> false, 300);
    }

    /**
     * setText fires the field's text listeners as typing would, but sends no key events.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Chooses the spinner's item with this text, as a tap on it does. */
    static void pick(View root, int id, String item) throws Exception {
        android.widget.Spinner spinner = root.findViewById(id);
        // The loop does not stop at a match, so the last matching item stays selected. With no
        // match, the selection is unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            // An item matches only when it equals the String, so the adapter's items must be the
            // shown strings themselves.
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        // Gives work posted by the selection time to run before the form is used.
        StartApp.runUntil(() -> false, 200);
    }

    /** The activity the app starts for a visit (the portal), or null when none starts in time. */
    static Intent visit() throws Exception {
        return started("PortalWebViewActivity");
    }

    /** The next activity started of this class, or null when none starts in time. */
    static Intent started(String activity) throws Exception {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the intent back.
        Intent[] started = new Intent[1];
        // Each poll takes one intent off the queue, so starts of other classes before the wanted
        // one are consumed and dropped. The wait ends at the first match or after 8000 ms.
        StartApp.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().endsWith(activity), 8000);
        return started[0];
    }

    @Test
    public void j10KeyLoginWithReservationIdAndLastNameOpensTheVisit() throws Exception {
        View form = open("loginKey", null).getView();
        type(form, R.id.etIdResa, "r1001");
        // The first submit is made with the last name still empty.
        form.findViewById(R.id.submit).performClick();
        TextView error = form.findViewById(R.id.tvError);
        // This is checked at once, without a wait, so the required-fields check runs on the tap
        // itself and sends no request.
        assertTrue(error.isShown());
        assertEquals(form.getContext().getString(R.string.error_login_fields_required), error.getText().toString());
        type(form, R.id.etLastName, "Martin");
        form.findViewById(R.id.submit).performClick();
        assertTrue(visit() != null);
    }

    @Test
    public void j10WrongKeyShowsTheErrorOnTheKeyField() throws Exception {
        View form = open("loginKey", null).getView();
        type(form, R.id.etIdResa, "R9999");
        type(form, R.id.etLastName, "Martin");
        form.findViewById(R.id.submit).performClick();
        TextInputLayout key = form.findViewById(R.id.tilUserKey);
        // The error comes with the backend's reply, so it is polled rather than read right after
        // the click.
        StartApp.runUntil(() -> key.getError() != null && key.getError().length() > 0, 8000);
        assertEquals(form.getContext().getString(R.string.error_invalid_key), String.valueOf(key.getError()));
        // A refused key shows on two views: the key field's error and the separate identification
        // error.
        assertEquals(View.VISIBLE, form.findViewById(R.id.identificationError).getVisibility());
    }

    @Test
    public void j11BookingIdLoginRefusesAWrongNameThenOpensTheAccountScreen() throws Exception {
        View form = open("userLogin", null).getView();
        type(form, R.id.etIdResa, "H2002");
        type(form, R.id.etLastName, "Durand");
        form.findViewById(R.id.btnLogin).performClick();
        // runUntil's result is asserted, so if the refusal never shows within 8000 ms the test
        // fails.
        assertTrue(StartApp.runUntil(() -> form.findViewById(R.id.identificationError).getVisibility() == View.VISIBLE, 8000));
        type(form, R.id.etLastName, "Dupont");
        form.findViewById(R.id.btnLogin).performClick();
        // A successful booking id login replaces the main fragment with the account screen instead
        // of starting a portal.
        StartApp.runUntil(() -> MainActivity.currentFragmentManager().findFragmentById(R.id.fragment_main) instanceof unnamed.MembershipAccountFragment, 8000);
        // The membership url ends with the booking id, here /account/H2002.
        assertTrue(MainApp.getUser().getMembershipUrl().endsWith("/account/H2002"));
    }

    @Test
    public void j12PasswordLoginIsRememberedAtTheNextStartAndJ10TheKeyScreenMenuClearsTheUser() throws Exception {
        View form = open("loginPassword", null).getView();
        type(form, R.id.etLogin, "anne@example.org");
        type(form, R.id.etPassword, "lacpass123");
        pick(form, R.id.spinnerSites, "Hotel du Lac");
        ((android.widget.CheckBox) form.findViewById(R.id.cbRememberMe)).setChecked(true);
        form.findViewById(R.id.btnSubmit).performClick();
        // Remember-me is checked before the submit, and the portal start shows the login went
        // through.
        assertTrue(visit() != null);
        // Cleared so the wait below can pass only if a new login sets it again.
        unnamed.LoginPasswordFragment.loginEmail = null;
        View again = open("loginPassword", null).getView();
        // Read without a wait, because the field is already filled when the screen is built.
        assertEquals("anne@example.org", ((EditText) again.findViewById(R.id.etLogin)).getText().toString());
        // The remembered login also runs by itself, and that login is what sets loginEmail again.
        assertTrue(StartApp.runUntil(() -> "anne@example.org".equals(unnamed.LoginPasswordFragment.loginEmail), 8000));
        // The login that the start made keeps it remembered for the start after.
        unnamed.LoginPasswordFragment.loginEmail = null;
        open("loginPassword", null);
        assertTrue(StartApp.runUntil(() -> "anne@example.org".equals(unnamed.LoginPasswordFragment.loginEmail), 8000));
        // J10: the key screens' user menu (shown once the user has a name) clears the user.
        int registered = count("POST /v3/device/register");
        View key = open("loginKey", null).getView();
        // The user button shows because the password login gave the user a name.
        assertEquals(View.VISIBLE, key.findViewById(R.id.user).getVisibility());
        key.findViewById(R.id.user).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly through the shadow, as a tap on the item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.clear_user));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the user registers the device again, which shows as one more register request.
        assertTrue(StartApp.runUntil(() -> count("POST /v3/device/register") > registered, 8000));
        assertEquals(null, MainApp.getUser().getName());
    }

    @Test
    public void j12WrongPasswordShowsTheErrorAndTheLinksLeadOn() throws Exception {
        View form = open("loginPassword", null).getView();
        type(form, R.id.etLogin, "anne@example.org");
        type(form, R.id.etPassword, "nope");
        form.findViewById(R.id.btnSubmit).performClick();
        TextInputLayout field = form.findViewById(R.id.tilPassword);
        StartApp.runUntil(() -> field.getError() != null && field.getError().length() > 0, 8000);
        assertEquals(form.getContext().getString(R.string.error_invalid_key), String.valueOf(field.getError()));
        form.findViewById(R.id.tvLostPassword).performClick();
        // The lost-password link opens the page in ExternalActivity, with the page's address in
        // the url extra.
        Intent lost = started("ExternalActivity");
        assertTrue(lost.getStringExtra("url").endsWith("/lost-password"));
        form.findViewById(R.id.btnCreate).performClick();
        assertTrue(StartApp.runUntil(() -> MainActivity.currentFragmentManager().findFragmentByTag("createAccount") != null, 3000));
    }

    @Test
    public void j15EventLoginNeedsAnIdentityThenOpensTheVisitWithIt() throws Exception {
        Bundle event = new Bundle();
        event.putString("location", "CHENES");
        event.putString("eventName", "Seminar");
        // An empty lastname and email give the event no identity.
        event.putString("lastname", "");
        event.putString("email", "");
        View form = open("eventsLogin", event).getView();
        assertEquals("Seminar", ((TextView) form.findViewById(R.id.tvSeminarName)).getText().toString());
        int refused = count("POST /v3/sites/login -> 403");
        form.findViewById(R.id.btnEventIdentity).performClick(); // no identity: the event refuses it, no visit starts
        // The wait needs both the logged 403 and isLogging back to false, so the app has finished
        // handling the refusal before the queue is checked.
        assertTrue(StartApp.runUntil(() -> count("POST /v3/sites/login -> 403") > refused && !com.zenlatia.model.UserVisit.isLogging, 8000));
        // Drains every activity started so far and fails if any of them is the portal.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(!next.getComponent().getClassName().endsWith("PortalWebViewActivity"));
        }
        type(form, R.id.etEventLastname, "Leroy");
        type(form, R.id.etEventEmail, "leroy@example.org");
        form.findViewById(R.id.btnEventIdentity).performClick();
        assertTrue(visit() != null);
    }

    /** The backend stand-in that AppRunner started outside the sandbox: its log and mailbox, called by name. */
    static Object backend(String method, Object... args) {
        try {
            // The system class loader gives the runner class as loaded outside Robolectric's
            // sandbox, whose classes are separate copies with their own statics. backend is
            // static, so it is invoked with a null target.
            Object backend = Class.forName("com.touchcamp.AppRunner", true, ClassLoader.getSystemClassLoader()).getMethod("backend").invoke(null);
            // The first public method with the name is used whatever its parameters, so overloads
            // are not told apart.
            for (java.lang.reflect.Method m : backend.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    return m.invoke(backend, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown inside the called method,
            // becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts entries of the whole run's log containing the given text, so a method and status can
     * be matched too, as in "POST /v3/sites/login -> 403".
     */
    static int count(String request) {
        return (int) ((java.util.List<?>) backend("requests")).stream().filter(r -> r.toString().contains(request)).count();
    }
}
