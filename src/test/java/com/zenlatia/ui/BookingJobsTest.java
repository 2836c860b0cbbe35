/*
 * Drives the membership login, sign-up and forgotten-password screens, the booking search and its
 * results page, and the pre-access screens through Robolectric, reusing the navigation and backend
 * helpers of LoginJobsTest and AccountJobsTest. current() is the fragment in the main container;
 * screenOf, results and the waits in each test poll it until the expected screen or data appears.
 * Some tests swap in a build flavour through a Config shadow to reach the membership-server
 * variant or the toolbar pre-access start. Request-log counts are read as deltas, so earlier tests
 * in the same run do not skew them.
 */
package com.zenlatia.ui;

import static com.zenlatia.ui.AccountJobsTest.screen;
import static com.zenlatia.ui.LoginJobsTest.backend;
import static com.zenlatia.ui.LoginJobsTest.open;
import static com.zenlatia.ui.LoginJobsTest.type;
import static com.zenlatia.ui.LoginJobsTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.Spinner;
import com.zenlatia.layout.RangeSeekBar;
import com.zenlatia.model.UserSite;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.touchcamp.AppRunner;
import com.touchcamp.Flavor;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.MainApp;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BookingFragment;
import unnamed.FidelityAccountFragment;
import unnamed.BookingSearchResultFragment;
import unnamed.MembershipAccountFragment;

/** J16-J18: membership, booking search and the pre-access screens, from the launcher. */
@RunWith(AppRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the device stays a member after the member login: it runs after the forgotten password
public class BookingJobsTest {

    static Fragment current() {
        // Looked up by container id, not by tag, so it finds whichever screen a click led to; it
        // is null while the container is empty.
        return MainActivity.currentFragmentManager().findFragmentById(R.id.fragment_main);
    }

    static View memberLogin(String password) throws Exception {
        // Opens the member login for one fixed member address and submits the given password; the
        // returned view lets the caller retry on the same form.
        View form = open("membershipLogin", null).getView();
        type(form, R.id.etLogin, "paul@example.org");
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnLogin).performClick();
        return form;
    }

    @Test
    public void j16MemberLoginAfterAWrongPasswordReachesTheAccountScreen() throws Exception {
        // The first password is wrong: the error view must appear and the login button must be
        // enabled again for the retry.
        View form = memberLogin("member124");
        assertTrue(StartApp.runUntil(() -> form.findViewById(R.id.identificationError).getVisibility() == View.VISIBLE, 8000));
        assertTrue(form.findViewById(R.id.btnLogin).isEnabled());
        type(form, R.id.etPassword, "member123");
        form.findViewById(R.id.btnLogin).performClick();
        assertTrue(StartApp.runUntil(() -> current() instanceof MembershipAccountFragment, 8000));
        // The signed-in user's membership URL ends with the member path, tying the account screen
        // to the member who logged in.
        assertTrue(MainApp.getUser().getMembershipUrl().endsWith("/member/501"));
    }

    @Test
    @Config(shadows = Flavor.BestWestern.class)
    public void j16BestWesternMemberSignsInAtTheMembershipServerAndTheNextStartRestoresTheSession() throws Exception {
        // The refused-login count is read before acting, so the check below expects exactly one
        // more 401 from this attempt.
        int refused = LoginJobsTest.count("POST /auth/login -> 401");
        View form = memberLogin("member124");
        assertTrue(StartApp.runUntil(() -> form.findViewById(R.id.identificationError).getVisibility() == View.VISIBLE, 8000));
        assertEquals(refused + 1, LoginJobsTest.count("POST /auth/login -> 401"));
        ((Switch) form.findViewById(R.id.switchRememberMe)).setChecked(true);
        // Remember-me is checked before the right password is sent, so the later visit to the
        // login screen can sign in again without the form.
        type(form, R.id.etPassword, "member123");
        form.findViewById(R.id.btnLogin).performClick();
        assertTrue(StartApp.runUntil(() -> current() instanceof MembershipAccountFragment, 8000));
        assertTrue(MainApp.getUser().getMembershipUrl().endsWith("/member/501"));
        int logins = LoginJobsTest.count("POST /auth/login -> 200");
        // Opening the login screen again skips the form: the saved session makes exactly one more
        // successful login call and lands on the account screen.
        open("membershipLogin", null);
        assertTrue(StartApp.runUntil(() -> current() instanceof MembershipAccountFragment, 8000));
        assertEquals(logins + 1, LoginJobsTest.count("POST /auth/login -> 200"));
    }

    @Test
    public void j16ForgottenPasswordMailsAMemberAndRefusesABadAddress() throws Exception {
        // The lost-password link leads to a form that is found by its email field, not by a tag.
        open("membershipLogin", null).getView().findViewById(R.id.tvLostPassword).performClick();
        View form = screenOf(R.id.etEmail);
        TextView message = form.findViewById(R.id.tvMessage);
        type(form, R.id.etEmail, "paul.example.org");
        // A malformed address is refused at once, with the message in tvMessage and no wait.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getContext().getString(R.string.membership_error_email), message.getText().toString());
        type(form, R.id.etEmail, "paul@example.org");
        form.findViewById(R.id.btnSubmit).performClick();
        // Success disables the submit button and shows the sent message; the mailbox check then
        // proves the mail carries a lost-password link.
        StartApp.runUntil(() -> !form.findViewById(R.id.btnSubmit).isEnabled()
                && message.getText().toString().equals(form.getContext().getString(R.string.label_verification_send_email_ok)), 8000);
        assertEquals(form.getContext().getString(R.string.label_verification_send_email_ok), message.getText().toString());
        assertTrue(String.valueOf(backend("mailbox", "paul@example.org")).contains("/lost-password"));
    }

    /** The membership sign-up form reached from the login screen's create button, filled in and sent. */
    static View memberForm(String email, String password) throws Exception {
        open("membershipLogin", null).getView().findViewById(R.id.btnCreate).performClick();
        // The sign-up form is recognised by its confirm-email field.
        View form = screenOf(R.id.etConfirmEmail);
        String[][] fields = {{"etFirstName", "Iris"}, {"etLastName", "Berg"}, {"etEmail", email}, {"etConfirmEmail", email},
                {"etPassword", password}, {"etConfirmPassword", password}, {"etAddress", "2 rue Neuve"}, {"etZipcode", "69001"},
                {"etCity", "Lyon"}, {"etPhone", "+33400000000"}};
        for (String[] field : fields) {
            // Field ids are looked up by name at run time, so the table drives the typing;
            // getIdentifier gives 0 for a name with no matching id.
            type(form, form.getResources().getIdentifier(field[0], "id", form.getContext().getPackageName()), field[1]);
        }
        ((android.widget.CheckBox) form.findViewById(R.id.cbPolicy)).setChecked(true);
        // Sends the form; callers read the outcome from tvFormError or from the screens that
        // follow.
        form.findViewById(R.id.btnCreate).performClick();
        return form;
    }

    static String formError(View form) {
        return ((TextView) form.findViewById(R.id.tvFormError)).getText().toString();
    }

    @Test
    public void j16MembershipCreateShowsTheFormErrorsThenCreatesTheMember() throws Exception {
        int sent = LoginJobsTest.count("/v3/membership/create");
        View form = memberForm("iris@example.org", "short1!");
        // A too-short password gives a single error line, "- " plus the message plus "\n", and no
        // create request is sent.
        assertEquals("- " + form.getContext().getString(R.string.membership_error_password_format) + "\n", formError(form));
        assertEquals(sent, LoginJobsTest.count("/v3/membership/create"));
        type(form, R.id.etPassword, "harbor2024!");
        type(form, R.id.etConfirmPassword, "harbor2024!");
        form.findViewById(R.id.btnCreate).performClick();
        // Success is seen as the app user taking the sign-up name, then the back stack emptying.
        assertTrue(StartApp.runUntil(() -> "Iris Berg".equals(MainApp.getUser().getName()), 8000));
        assertTrue(StartApp.runUntil(() -> MainActivity.currentFragmentManager().getBackStackEntryCount() == 0, 3000));
    }

    @Test
    @Config(shadows = Flavor.BestWestern.class)
    public void j16BestWesternSignUpRefusesAKnownEmailThenCreatesTheMemberAtTheMembershipServer() throws Exception {
        View form = memberForm("paul@example.org", "harbor2024!");
        // A known address is refused with the duplicate-account error on the form.
        assertTrue(StartApp.runUntil(() -> formError(form).equals(form.getContext().getString(R.string.membership_error_duplicate_account)), 8000));
        // On this flavour creation is expected to end with one more password PUT at the membership
        // server.
        int passwords = LoginJobsTest.count("PUT /auth/password -> 204");
        type(form, R.id.etEmail, "lea@example.org");
        type(form, R.id.etConfirmEmail, "lea@example.org");
        form.findViewById(R.id.btnCreate).performClick();
        assertTrue(AccountJobsTest.dialogShows(form.getContext().getString(R.string.label_membership_created)));
        assertEquals(passwords + 1, LoginJobsTest.count("PUT /auth/password -> 204"));
    }

    @Test
    public void j16FidelityAccountOpensTheAccountPage() throws Exception {
        FidelityAccountFragment page = (FidelityAccountFragment) open("fidelityAccount", null);
        // The page loads the account login URL into its WebView, and the loader is still visible
        // right after the load starts.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().endsWith("/m/account/login"));
        assertEquals(View.VISIBLE, page.loaderView.getVisibility());
    }

    @Test
    @Config(shadows = Flavor.BestWestern.class)
    public void j16BestWesternForgottenPasswordAsksTheMembershipServer() throws Exception {
        open("membershipLogin", null).getView().findViewById(R.id.tvLostPassword).performClick();
        View form = screenOf(R.id.etEmail);
        TextView message = form.findViewById(R.id.tvMessage);
        // An unknown address is refused by the server, shown with the server error message rather
        // than the local format error.
        String refused = form.getContext().getString(R.string.membership_label_auth_error_server);
        type(form, R.id.etEmail, "nobody@example.org");
        form.findViewById(R.id.btnSubmit).performClick();
        assertTrue(StartApp.runUntil(() -> message.getText().toString().equals(refused), 8000));
        type(form, R.id.etEmail, "paul@example.org");
        form.findViewById(R.id.btnSubmit).performClick();
        // The known address leads to a 204 from the password-help endpoint and a mail with the
        // lost-password link.
        assertTrue(StartApp.runUntil(() -> LoginJobsTest.count("POST /auth/password-help -> 204") > 0, 8000));
        assertTrue(String.valueOf(backend("mailbox", "paul@example.org")).contains("/lost-password"));
    }

    /** The fragment on screen once it shows this view. */
    static View screenOf(int id) throws Exception {
        // Polls up to 5 seconds until the current fragment's view holds this id; after the timeout
        // it still returns the current view, and throws if no fragment is current.
        StartApp.runUntil(() -> current() != null && current().getView() != null && current().getView().findViewById(id) != null, 5000);
        return current().getView();
    }

    /** Picks a date in a DatePickerView's dialog, days from today. */
    static void pickDate(View picker, int days) throws Exception {
        // The previous latest dialog is kept so the wait can tell when the picker's own dialog has
        // opened.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tvDatePicker).performClick();
        StartApp.runUntil(() -> ShadowDialog.getLatestDialog() != before, 3000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.fragment_datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirms with the dialog's own button; the short idle after lets the choice reach the
        // view.
        dialog.findViewById(R.id.btnConfirmDatePicker).performClick();
        StartApp.runUntil(() -> false, 100);
    }

    static List<String> names(BookingSearchResultFragment results) {
        // Names of the sites the results page keeps after its current sort and filters, in list
        // order.
        return results.filteredSites.stream().map(UserSite::getName).collect(Collectors.toList());
    }

    static void tap(ListView list, int position) {
        // Builds an item view from the adapter and passes the position as both position and id,
        // which is what a real tap would report.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static BookingSearchResultFragment results(View search) throws Exception {
        // Waits until the results fragment is current and holds at least one site; a search with
        // no match runs out the 8 seconds and still returns the current fragment.
        search.findViewById(R.id.btnSearch).performClick();
        StartApp.runUntil(() -> current() instanceof BookingSearchResultFragment
                && !((BookingSearchResultFragment) current()).filteredSites.isEmpty(), 8000);
        return (BookingSearchResultFragment) current();
    }

    @Test
    public void j17BookingSearchFindsThePlaceDatesAndGuestsThenResultsSortFilterAndBook() throws Exception {
        View search = open("bookingSearch", null).getView();
        AutoCompleteTextView place = search.findViewById(R.id.etLocation);
        place.setText("Annec");
        // Idling the main looper for a second lets the lookup for the typed text run before the
        // suggestions are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(StartApp.runUntil(() -> place.getAdapter().getCount() == 1, 8000));
        // Calls the item listener directly with the first suggestion's view, as a tap would.
        place.getOnItemClickListener().onItemClick(null, place.getAdapter().getView(0, null, (ViewGroup) place.getParent()), 0, 0);
        assertEquals("Annecy, France", place.getText().toString());
        // The chosen place's coordinates are set later as the field's tag, hence the wait.
        assertTrue(StartApp.runUntil(() -> "45.8992;6.1294".equals(place.getTag()), 8000));
        pickDate(search.findViewById(R.id.dpvArrivalDate), 2);
        pickDate(search.findViewById(R.id.dpvDepartDate), 5);
        // Arrival in 2 days and departure in 5 give 5 - 2 = 3 nights, which the total label must
        // show.
        assertTrue(((TextView) search.findViewById(R.id.tvNightsTotal)).getText().toString().contains("3"));
        ((Spinner) search.findViewById(R.id.spGuestsOptions)).setSelection(2);
        ((Spinner) search.findViewById(R.id.spAdults)).setSelection(0);
        ((Spinner) search.findViewById(R.id.spChildren)).setSelection(2);
        // Idling 200 ms lets the spinner selections above take effect before the child-age fields
        // are checked.
        StartApp.runUntil(() -> false, 200);
        // Two children are selected, so the second age field is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.child2Age).getVisibility());
        ((Spinner) search.findViewById(R.id.spChild1Age)).setSelection(3);
        BookingSearchResultFragment results = results(search);
        // 1 adult and 2 children fit the three sites within reach (Hotel du Lac takes 3), for 3 nights; nearest first.
        assertEquals(List.of("Hotel du Lac", "Chalet des Cimes", "Domaine des Chenes"), names(results));
        // The first site's low price covers the whole stay, 3 × 89 = 267.
        assertEquals(3 * 89, results.filteredSites.get(0).getLowPrice(), 0.01);
        // The distance button reverses the nearest-first list.
        results.getView().findViewById(R.id.btnFilterDistance).performClick();
        assertEquals(List.of("Domaine des Chenes", "Chalet des Cimes", "Hotel du Lac"), names(results));
        // The price button then reorders the same three sites by price.
        results.getView().findViewById(R.id.btnFilterPrice).performClick();
        assertEquals(List.of("Domaine des Chenes", "Hotel du Lac", "Chalet des Cimes"), names(results));
        // Checking the amenity leaves only the one site that offers it.
        tap(results.amenitiesList, results.amenityNames.indexOf("Sauna"));
        assertEquals(List.of("Chalet des Cimes"), names(results));
        // Adding a category on top of the amenity leaves nothing, as the filters combine.
        tap(results.categoriesList, results.categoryNames.indexOf("Hotel"));
        assertEquals(List.of(), names(results));
        // Tapping the amenity again unchecks it, leaving only the category filter.
        tap(results.amenitiesList, results.amenityNames.indexOf("Sauna"));
        assertEquals(List.of("Hotel du Lac"), names(results));
        // The price range (225 to 420) brought down to 342 keeps the cheaper sites that the checked category lets through.
        RangeSeekBar<Integer> price = results.priceSeekBar;
        long t = android.os.SystemClock.uptimeMillis();
        // All three events share one timestamp; the down at the right edge takes the upper thumb,
        // and the move and up at 60% of the width leave it there.
        price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, price.getWidth() - 1, 1, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, price.getWidth() * 0.6f, 1, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, price.getWidth() * 0.6f, 1, 0));
        StartApp.runUntil(() -> false, 100);
        assertEquals(List.of("Hotel du Lac"), names(results));
        // The booking engine URL is read before the tap so the WebView's loaded URL can be
        // compared with it.
        String url = results.filteredSites.get(0).getBookingEngineUrl();
        results.resultsList.performItemClick(null, 0, 0);
        assertTrue(StartApp.runUntil(() -> current() instanceof BookingFragment, 3000));
        assertEquals(url, shadowOf(((BookingFragment) current()).webView).getLastLoadedUrl());
    }

    @Test
    public void j17AroundMeSearchWithACouponAndModifyGoesBackToTheForm() throws Exception {
        // Location permission and an enabled GPS provider must be in place before the search
        // screen opens; the simulated fix is set before the geolocation button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View search = open("bookingSearch", null).getView();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.2130);
        here.setLongitude(-1.2295);
        shadowOf(lm).simulateLocation(here);
        search.findViewById(R.id.lfiGeolocation).performClick();
        AutoCompleteTextView place = search.findViewById(R.id.etLocation);
        // Around-me mode shows as the location field's hint switching to the around-me label.
        assertTrue(StartApp.runUntil(() -> search.getContext().getString(R.string.label_search_text_aroundme).equals(String.valueOf(place.getHint())), 8000));
        ((TextView) search.findViewById(R.id.etCoupon)).setText("PINS10");
        BookingSearchResultFragment results = results(search);
        assertEquals(List.of("Camping Les Pins"), names(results));
        // The coupon is expected to take 10% off the low price: 32 × 0.9 = 28.8.
        assertEquals(32 * 0.9, results.filteredSites.get(0).getLowPrice(), 0.01);
        results.getView().findViewById(R.id.tvModify).performClick();
        // Modify goes back to the search form, which is expected to still hold the coupon.
        assertTrue(StartApp.runUntil(() -> current() instanceof unnamed.BookingSearchFragment && current().isVisible(), 3000));
        assertEquals("PINS10", ((TextView) current().getView().findViewById(R.id.etCoupon)).getText().toString());
    }

    @Test
    public void j17BookingPageWithoutAUrlShowsItsNoUrlStateAndLoadsNothing() throws Exception {
        BookingFragment page = (BookingFragment) open("externalBooking", null);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_no_url).getVisibility());
        // Without a URL argument nothing is loaded, so the WebView reports no last URL.
        assertEquals(null, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void j17SearchWithoutAPlaceShowsTheLocationError() throws Exception {
        View search = open("bookingSearch", null).getView();
        ((TextView) search.findViewById(R.id.etLocation)).setText("");
        // Clearing both the text and the coordinates tag leaves no place; the error is expected at
        // once, with no wait.
        search.findViewById(R.id.etLocation).setTag(null);
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvWrongLocation).getVisibility());
    }

    @Test
    public void j18PreCheckinLeadsToSearchOrCheckinWhoseKeyLinkOpensTheVisit() throws Exception {
        View pre = open("preOnlineCheckin", null).getView();
        // The search button leads to SearchFragment; after popping back, online check-in leads to
        // CheckinFragment.
        pre.findViewById(R.id.btnSearchText).performClick();
        assertTrue(StartApp.runUntil(() -> current() instanceof SearchFragment, 3000));
        MainActivity.currentFragmentManager().popBackStack();
        StartApp.runUntil(() -> current() instanceof unnamed.PreCheckinFragment, 3000);
        pre.findViewById(R.id.btnOnlineCheckin).performClick();
        StartApp.runUntil(() -> current() instanceof CheckinFragment, 5000);
        WebView web = ((CheckinFragment) current()).webView;
        // A key-access link inside the check-in page is expected to be taken over by the app and
        // to open a visit.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://checkin.example/access/key/PINS-1001"));
        assertTrue(visit() != null);
    }

    @Test
    public void j18PromotionsPageHasADotPerPromotionScrollsByItselfAndItsActionsLeadOn() throws Exception {
        View home = open("homePage", null).getView();
        ViewPager pager = home.findViewById(R.id.vpAccessFeatures);
        ViewGroup dots = home.findViewById(R.id.vpIndicator);
        // The pager has one page and one indicator dot per home promotion.
        assertEquals(MainApp.getUser().homePromotions.size(), pager.getAdapter().getCount());
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        // Seven idle seconds make the pager advance once on its own, moving the enabled dot to the
        // second position.
        ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        ((ViewGroup) pager).getChildAt(1).performClick(); // the pages' views in order: the second promotion
        // The second promotion opens an external activity whose url extra ends with its booking
        // path.
        assertTrue(LoginJobsTest.started("ExternalActivity").getStringExtra("url").endsWith("/book/104"));
        home.findViewById(R.id.showMenu).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup menu's listener is called directly with the help item, which is expected to
        // start the welcome slider.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.it_help));
        assertTrue(LoginJobsTest.started("WelcomeSliderActivity") != null);
        home.findViewById(R.id.sites_list).performClick();
        assertTrue(StartApp.runUntil(() -> current() instanceof unnamed.SitesListFragment, 3000));
    }

    @Test
    @Config(shadows = Flavor.Glb.class)
    public void j18GlbBuildOpensOnItsToolbarPreAccessScreen() throws Exception {
        // Starts the app from its launcher under this flavour's shadow.
        LoginJobsTest.start();
        assertTrue(StartApp.runUntil(() -> current() instanceof unnamed.PreAccessToolbarFragment, 5000));
        assertEquals(View.GONE, current().getView().findViewById(R.id.avatarIcon).getVisibility()); // no name yet: no avatar menu
    }

    @Test
    public void j18AClosedStayBringsPostStayWhoseVisitedSiteVisitsAgain() throws Exception {
        PortalWebViewFragment portal = PortalJobsTest.portal("PINS-1001");
        // The logout link is taken from the visit page's links; tapping it in the portal yields
        // the intent that rebuilds MainActivity below.
        String logout = PortalJobsTest.link(PortalJobsTest.links(MainApp.getUser().getVisit().getUrl()), "/logout");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, PortalJobsTest.tap(portal.webView, logout, "MainActivity")).setup().get();
        assertTrue(StartApp.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("sitesCurrent") != null, 3000));
        // A short idle lets the current-site dialog finish showing before its close button is
        // pressed.
        StartApp.runUntil(() -> false, 300);
        ((CurrentSiteDialogFragment) main.getSupportFragmentManager().findFragmentByTag("sitesCurrent")).getView().findViewById(R.id.close_stay).performClick();
        assertTrue(StartApp.runUntil(() -> current() instanceof unnamed.PostStayFragment, 8000));
        ListView visited = current().getView().findViewById(R.id.lvSites);
        // The post-stay list shows the site of the closed stay first; tapping it is expected to
        // start a new visit.
        assertEquals("Camping Les Pins", ((UserSite) visited.getAdapter().getItem(0)).getName());
        visited.performItemClick(null, 0, 0);
        assertTrue(visit() != null);
    }
}
