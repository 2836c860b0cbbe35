/*
 * Drives the app through first start, the home screen's overflow menu and the onboarding carousel
 * under AppRunner, checking each step both on screen and in the request log AppRunner keeps.
 * Before an action the tests count logged requests by prefix, and served() then pumps the app
 * until that count grows, so a check only passes on a request made after the count was taken.
 * home() reaches MainActivity whether or not the launcher hands over to the carousel first, and
 * the first two tests build on it while the third walks the carousel page by page. The tests also
 * read MainActivity and User statics such as optionsMenu, bookingUrl and sitesList.
 */
package com.zenlatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.BookingFragment;
import unnamed.ReloadSitesEvent;
import unnamed.SitesAroundDialogFragment;

/** Jobs J1-J3: first start, home menus, onboarding carousel, against the backend stand-in. */
@RunWith(AppRunner.class)
public class StartJobsTest {

    /** The app's user lives in statics that outlive a test's app: each test starts as a fresh install. */
    @Before
    public void freshInstall() {
        MainApp.setUser(null);
    }

    /**
     * Matches by prefix, so "POST /v3/device/register" counts every logged entry for that call
     * whatever follows it, while a prefix that includes the answer part, such as "-> 200", counts
     * only answered calls.
     */
    private static long count(String request) {
        return AppRunner.backend().requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /**
     * Runs the app for up to 15 seconds until more matching requests exist than before; a before
     * of 0 only asks that one was logged at all. A timeout returns false, which callers turn into
     * a failing assertion.
     */
    private static boolean served(String request, long before) throws InterruptedException {
        return StartApp.runUntil(() -> count(request) > before, 15000);
    }

    /**
     * Each call consumes one recorded intent from the application shadow, so the order of calls
     * matters and null comes back once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The home the app shows once the device is known: MainActivity loading the user's sites. */
    private static MainActivity home() throws Exception {
        // Taking the count before launch makes the first wait succeed only on the welcome request
        // this launch makes.
        long welcomes = count("POST /v3/sites/welcome");
        Activity first = StartApp.launch();
        assertTrue(served("POST /v3/sites/welcome", welcomes));
        // A condition that never holds turns runUntil into a plain 500 ms run of the looper,
        // giving the launcher time to decide whether to finish.
        StartApp.runUntil(() -> false, 500);
        // A launcher that stays open is already the home; one that finishes has started the
        // carousel instead.
        if (!first.isFinishing()) {
            return (MainActivity) first;
        }
        Intent carousel = nextStarted();
        assertEquals(WelcomeSliderActivity.class.getName(), carousel.getComponent().getClassName());
        // Building MainActivity directly skips the carousel pages, and it sends its own welcome
        // request, hence waiting for welcomes + 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(served("POST /v3/sites/welcome", welcomes + 1));
        StartApp.runUntil(() -> false, 300);
        return main;
    }

    @Test
    public void j1FirstStartRegistersLoadsTheSitesAndShowsTheSiteTheDeviceIsOn() throws Exception {
        // The count is taken before home() so the check below shows that this start registered the
        // device.
        long registered = count("POST /v3/device/register");
        MainActivity main = home();
        assertTrue(count("POST /v3/device/register") > registered);
        assertTrue(count("POST /v3/device/user") > 0);
        List<String> names = User.sitesList.stream().map(UserSite::getName).collect(Collectors.toList());
        // The loaded sites must include the site the device is on and leave out the other named
        // site, so the list is filtered rather than everything known to the server.
        assertTrue(names.toString(), names.contains("Camping Les Pins") && !names.contains("Best Western Plus Gare"));
        assertEquals(View.VISIBLE, main.accessFeaturesView.getVisibility());
        assertEquals(View.VISIBLE, main.currentStayBanner.getVisibility());
        assertEquals(main.getString(R.string.label_go_to), main.backToLabel.getText().toString());
        // The fragment tagged sitesAround is how the home names the site the device is on;
        // checking its dialog is showing proves it was displayed, not only added.
        SitesAroundDialogFragment onSite = (SitesAroundDialogFragment) main.getSupportFragmentManager().findFragmentByTag("sitesAround");
        assertTrue(onSite.getDialog().isShowing());
        assertEquals("Camping Les Pins", ((TextView) onSite.getView().findViewById(R.id.tvSiteName)).getText().toString());
    }

    /**
     * Opens the popup through the show_menu action view, then calls its click listener for the
     * item directly instead of touching the popup. The newest dialog is returned, so an item that
     * opens no dialog leaves the caller holding an older one.
     */
    private static Dialog choose(MainActivity main, int item) {
        MainActivity.optionsMenu.findItem(R.id.show_menu).getActionView().performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        StartApp.visibleTexts(main.getWindow().getDecorView());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the body text from the platform message view of an alert dialog.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void j2MenusShareInformAndLogoutRegistersAgain() throws Exception {
        MainActivity main = home();
        choose(main, R.id.it_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's package id, so it points at the app's own store
        // listing.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
        // Each pair is a menu item and the string its dialog shows; Html.fromHtml strips the
        // markup so the comparison is with the visible text.
        int[][] infos = {{R.id.it_advisor, R.string.label_menu_bw_advisor}, {R.id.it_legals, R.string.label_menu_bw_legal_notive},
                {R.id.it_support, R.string.label_menu_support}};
        for (int[] info : infos) {
            Dialog dialog = choose(main, info[0]);
            assertEquals(Html.fromHtml(main.getString(info[1])).toString(), message(dialog));
            // Dismissing before the next item keeps each dialog from lingering behind the next
            // one.
            dialog.dismiss();
        }
        // The version message starts with "e-Concierge : ", a number and "-1.0", and ends with the
        // device id; (?s) lets the middle match any lines between.
        assertTrue(message(choose(main, R.id.it_version)).matches("(?s)e-Concierge : \\d+-1\\.0\n.*\n" + MainApp.getUser().getDeviceId()));
        // Logs booking R1001 in straight through the API, then posts ReloadSitesEvent so the home
        // reloads and picks up that booking's account URL.
        JSONObject booking = new JSONObject().put("auth", User.getAuth()).put("booking", new JSONObject().put("idresa", "R1001").put("lastname", "Martin"));
        MainApp.luApi.userLogin(RequestBody.create(MediaType.parse("application/json"), booking.toString())).blockingGet();
        EventBus.getDefault().post(new ReloadSitesEvent());
        assertTrue(StartApp.runUntil(() -> MainActivity.bookingUrl.endsWith("/account/R1001"), 15000));
        choose(main, R.id.it_booking_cancel);
        StartApp.runUntil(() -> false, 300);
        // The cancel item swaps a BookingFragment into fragment_main, and it must be opened on the
        // same URL the home loaded.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main) instanceof BookingFragment);
        assertEquals(MainActivity.bookingUrl, BookingFragment.bookingUrl);
        long registered = count("POST /v3/device/register");
        androidx.appcompat.app.AlertDialog logout = (androidx.appcompat.app.AlertDialog) choose(main, R.id.clear_user);
        // Confirming logout must both clear the user on the server (clearUser answered 200) and
        // register the device again.
        logout.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(served("POST /v3/device/clearUser -> 200", 0));
        assertTrue(served("POST /v3/device/register", registered));
        // Later requests authenticate as the new device, not the one that was cleared.
        assertTrue(StartApp.runUntil(() -> User.getAuth() != null && User.getAuth().optString("id").equals(User.getId()), 8000));
        choose(main, R.id.it_help);
        // The help item restarts the carousel and finishes the home it came from.
        assertEquals(WelcomeSliderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void j3CarouselPagesForwardAndBackAndEndsOnHome() throws Exception {
        Activity first = StartApp.launch();
        // On a fresh install the launcher finishes itself; its started intent is then fed to the
        // carousel so it runs with the extras it would really get.
        StartApp.runUntil(first::isFinishing, 15000);
        WelcomeSliderActivity slider = Robolectric.buildActivity(WelcomeSliderActivity.class, nextStarted()).setup().get();
        int pages = slider.pager.getAdapter().getCount();
        // The activity's pageCount must agree with the adapter's page count.
        assertEquals(pages, slider.pageCount);
        assertEquals(View.INVISIBLE, slider.backButton.getVisibility());
        // Two steps forward and one back land on page 1; the back button is invisible only while
        // on the first page.
        slider.nextButton.performClick();
        slider.nextButton.performClick();
        slider.backButton.performClick();
        assertEquals(1, slider.pager.getCurrentItem());
        assertEquals(View.VISIBLE, slider.backButton.getVisibility());
        // Stops on the last page, where the next button reads label_letsgo and a further click
        // ends the carousel.
        while (slider.pager.getCurrentItem() < pages - 1) {
            slider.nextButton.performClick();
        }
        assertEquals(slider.getString(R.string.label_letsgo), slider.nextButton.getText().toString());
        slider.nextButton.performClick();
        assertTrue(slider.isFinishing());
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        long welcomes = count("POST /v3/sites/welcome");
        // The home started by the carousel loads the sites as soon as it is built.
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertTrue(served("POST /v3/sites/welcome", welcomes));
    }
}
