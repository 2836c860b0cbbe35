/*
 * Drives the site-account creation and partner-stay registration screens through Robolectric,
 * reusing the LoginJobsTest helpers that open fragments, type into fields, pick spinner entries
 * and query the backend's mailbox and request log. The helpers here wait for a fragment by tag,
 * read the mailed verification code, wait for dialogs or field errors, and fill the two forms. The
 * tests then submit, check validation messages, send wrong codes and resends, and expect a
 * confirmed stay to leave a visit. Each wait polls StartApp.runUntil with a timeout instead of
 * assuming an answer has already arrived.
 */
package com.zenlatia.ui;

import static com.zenlatia.ui.LoginJobsTest.backend;
import static com.zenlatia.ui.LoginJobsTest.open;
import static com.zenlatia.ui.LoginJobsTest.pick;
import static com.zenlatia.ui.LoginJobsTest.type;
import static com.zenlatia.ui.LoginJobsTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** J13 and J14: a site account created and verified by code, a stay registered with a partner. */
@RunWith(AppRunner.class)
public class AccountJobsTest {

    /**
     * Waits up to 8 seconds for the fragment with this tag to exist with a view; if it never does,
     * the failure message lists the backend's requests and the texts visible on the main fragment,
     * showing where the flow stopped.
     */
    static View screen(String key) throws Exception {
        StartApp.runUntil(() -> MainActivity.currentFragmentManager().findFragmentByTag(key) != null
                && MainActivity.currentFragmentManager().findFragmentByTag(key).getView() != null, 8000);
        org.junit.Assert.assertNotNull(backend("requests") + StartApp.visibleTexts(MainActivity.currentFragmentManager().findFragmentById(R.id.fragment_main).getView()), MainActivity.currentFragmentManager().findFragmentByTag(key));
        return MainActivity.currentFragmentManager().findFragmentByTag(key).getView();
    }

    /** The last code the backend mailed to this address. */
    static String code(String email) {
        String mail = String.valueOf(backend("mailbox", email));
        // Keeps only the digits of the mail, so a mail reading "Your code: 482913" gives "482913";
        // any other digit in the mail would join the code, and a missing mail becomes "null" and
        // then the empty string.
        return mail.replaceAll("\\D", "");
    }

    /** Whether a dialog showing this text comes up (another, like the current-site one, may show too). */
    static boolean dialogShows(String text) throws Exception {
        // Scans every dialog Robolectric has recorded and matches any still showing whose visible
        // texts contain the text, so another dialog on top does not hide it; the result is
        // runUntil's, which callers assert on.
        return StartApp.runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && StartApp.visibleTexts(d.getWindow().getDecorView()).contains(text)), 8000);
    }

    /**
     * Waits for the layout to carry a non-empty error and returns it as a string; after the
     * timeout it returns whatever is set, "null" when there is no error.
     */
    static String error(View root, int layout) throws Exception {
        TextInputLayout field = root.findViewById(layout);
        StartApp.runUntil(() -> field.getError() != null && field.getError().length() > 0, 8000);
        return String.valueOf(field.getError());
    }

    static View createForm(String email, String password) throws Exception {
        // Opens the create-account fragment with no arguments and submits at once; callers reuse
        // the returned view to retype and resubmit.
        View form = open("createAccount", null).getView();
        pick(form, R.id.spinnerSites, "Hotel du Lac");
        type(form, R.id.etLogin, email);
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnSubmit).performClick();
        return form;
    }

    @Test
    public void j13CreatedAccountIsVerifiedWithTheMailedCode() throws Exception {
        // The address is typed with capitals but the code is read from the lower-case mailbox
        // entry, so the test expects the mail to arrive under the lower-cased address.
        createForm("Nina@Example.org", "ninapass99");
        View verify = screen("verifyAccount");
        type(verify, R.id.etVerificationCode, code("nina@example.org"));
        verify.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogShows(verify.getContext().getString(R.string.label_create_success)));
    }

    @Test
    public void j13WrongCodeIsRefusedAndResendMailsANewOne() throws Exception {
        createForm("omar@example.org", "omarpass99");
        View verify = screen("verifyAccount");
        String first = code("omar@example.org");
        // Picks a value that cannot equal the mailed code, so the refusal is certain whatever code
        // was sent.
        type(verify, R.id.etVerificationCode, first.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogShows(verify.getContext().getString(R.string.label_verification_code_error)));
        verify.findViewById(R.id.resendCode).performClick();
        // After a resend the link is expected to disable itself and show the sent label in its own
        // text.
        StartApp.runUntil(() -> !verify.findViewById(R.id.resendCode).isEnabled(), 8000);
        assertEquals(verify.getContext().getString(R.string.label_verification_send_email_ok),
                ((TextView) verify.findViewById(R.id.resendCode)).getText().toString());
    }

    @Test
    public void createAccountFormChecksItsFieldsAndRefusesADuplicate() throws Exception {
        View form = createForm("", "");
        // Empty fields are reported on the password layout, as are the later mail-format, length
        // and duplicate errors.
        assertEquals(form.getContext().getString(R.string.label_error_explanation_emptyfields), error(form, R.id.tilPassword));
        type(form, R.id.etLogin, "nina.example.org");
        type(form, R.id.etPassword, "ninapass99");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getContext().getString(R.string.label_error_explanation_mailformat), error(form, R.id.tilPassword));
        type(form, R.id.etLogin, "nina@example.org");
        type(form, R.id.etPassword, "short");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getContext().getString(R.string.label_error_explanation_passwordlenght), error(form, R.id.tilPassword));
        type(form, R.id.etLogin, "anne@example.org");
        type(form, R.id.etPassword, "lacpass123");
        form.findViewById(R.id.btnSubmit).performClick();
        // The field still holds the length error from before, so error() alone would return at
        // once; this waits for the duplicate message itself.
        StartApp.runUntil(() -> String.valueOf(((TextInputLayout) form.findViewById(R.id.tilPassword)).getError())
                .equals(form.getContext().getString(R.string.label_error_explanation_duplicate)), 8000);
        assertEquals(form.getContext().getString(R.string.label_error_explanation_duplicate), error(form, R.id.tilPassword));
    }

    /** Picks a date in the field's date picker, days from today. */
    static void date(View form, int field, int days) throws Exception {
        form.findViewById(field).performClick();
        // The click is expected to open a DatePickerDialog as the latest dialog; the cast fails
        // otherwise.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar rolls over month and year ends, so 4 days after the 30th of a 30-day month
        // gives the 4th of the next month.
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that never holds makes runUntil spend its 100 ms, letting the picked date
        // reach the field.
        StartApp.runUntil(() -> false, 100);
    }

    static View partnerForm(String email) throws Exception {
        View form = open("registerWithPartner", null).getView();
        type(form, R.id.etFirstname, "Lena");
        type(form, R.id.etLastname, "Vogel");
        type(form, R.id.etEmail, email);
        pick(form, R.id.spinner, "Eurocamp");
        // Arrival tomorrow and departure in 4 days make a three-night stay.
        date(form, R.id.etArrivalDate, 1);
        date(form, R.id.etDepartureDate, 4);
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    @Test
    public void j14PartnerStayIsConfirmedWithTheMailedCodeAfterAWrongOne() throws Exception {
        partnerForm("lena@example.org");
        screen("registerConfirmCode");
        // The user opens another screen and comes back: the code screen's view is made again.
        org.greenrobot.eventbus.EventBus.getDefault().post(new unnamed.ActionEvent("userLogin"));
        screen("userLogin");
        // Popping the back stack returns to the code screen with a rebuilt view, so the lookup
        // below must take the new view instead of the one seen first.
        MainActivity.currentFragmentManager().popBackStack();
        View confirm = screen("registerConfirmCode");
        String code = code("lena@example.org");
        type(confirm, R.id.etVerificationCode, code.equals("000000") ? "111111" : "000000");
        confirm.findViewById(R.id.submit).performClick();
        assertEquals(confirm.getContext().getString(R.string.label_error_code_2fa), error(confirm, R.id.tilVerificationCode));
        // Successful resends are counted before the click; the wait ends when a new code reaches
        // the mailbox or one more resend succeeded, so it also ends if the resent code equals the
        // old one.
        int resent = LoginJobsTest.count("/resend -> 200");
        confirm.findViewById(R.id.tv_send_code).performClick();
        StartApp.runUntil(() -> !code("lena@example.org").equals(code) || LoginJobsTest.count("/resend -> 200") > resent, 8000);
        type(confirm, R.id.etVerificationCode, code("lena@example.org"));
        confirm.findViewById(R.id.submit).performClick();
        // The right code is expected to leave the app with a current visit.
        assertTrue(visit() != null);
    }

    @Test
    public void j14ResendAnsweredAfterTheUserLeftShowsItsToast() throws Exception {
        partnerForm("theo@example.org");
        View confirm = screen("registerConfirmCode");
        android.app.Activity main = MainActivity.currentFragmentManager().findFragmentByTag("registerConfirmCode").requireActivity();
        org.robolectric.Shadows.shadowOf(main).clearNextStartedActivities(); // the first-run carousel stays closed
        confirm.findViewById(R.id.tv_send_code).performClick();
        // The user leaves before the answer comes: the screen closes and the host destroys it.
        main.finish();
        // Only the toast text shows that the late resend answer was still handled after the screen
        // was gone.
        StartApp.onTop(main);
        String resent = confirm.getContext().getString(R.string.label_register_code_resend);
        assertTrue(StartApp.runUntil(() -> resent.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void partnerFormRefusesABadEmailAndADepartureBeforeArrival() throws Exception {
        // Stay-creation requests are counted first; an unchanged count at the end proves neither
        // refused input reached the backend.
        int sent = LoginJobsTest.count("/v3/stay/create");
        View form = open("registerWithPartner", null).getView();
        type(form, R.id.etEmail, "lena.example.org");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getContext().getString(R.string.label_error_email), error(form, R.id.tilEmail));
        // Opening the departure picker before any arrival date is refused with an error on the
        // departure field.
        form.findViewById(R.id.etDepartureDate).performClick();
        assertEquals(form.getContext().getString(R.string.label_error_departure_date_arrival_date_not_entered), error(form, R.id.tilDepartureDate));
        assertEquals(sent, LoginJobsTest.count("/v3/stay/create"));
    }
}
