package com.zenlatia.ui;

import static com.zenlatia.ui.AccountJobsTest.screen;
import static com.zenlatia.ui.LoginJobsTest.backend;
import static com.zenlatia.ui.LoginJobsTest.open;
import static com.zenlatia.ui.LoginJobsTest.type;
import static com.zenlatia.ui.LoginJobsTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.MainApp;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BookingFragment;
import unnamed.BookingSearchResultFragment;
import unnamed.MembershipAccountFragment;

/** Issue 8, J16-J18: membership, booking search and the pre-access screens, from the launcher. */
@RunWith(AppRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the device stays a member after the member login: it runs after the forgotten password
public class BookingJobsTest {

    static Fragment current() {
        return MainActivity.currentFragmentManager().findFragmentById(R.id.fragment_main);
    }

    static View memberLogin(String password) throws Exception {
        View form = open("membershipLogin", null).getView();
        type(form, R.id.etLogin, "paul@example.org");
        type(form, R.id.etPassword, password);
        form.findViewById(R.id.btnLogin).performClick();
        return form;
    }

    @Test
    public void j16MemberLoginAfterAWrongPasswordReachesTheAccountScreen() throws Exception {
        View form = memberLogin("member124");
        assertTrue(StartApp.runUntil(() -> form.findViewById(R.id.identificationError).getVisibility() == View.VISIBLE, 8000));
        assertTrue(form.findViewById(R.id.btnLogin).isEnabled());
        type(form, R.id.etPassword, "member123");
        form.findViewById(R.id.btnLogin).performClick();
        assertTrue(StartApp.runUntil(() -> current() instanceof MembershipAccountFragment, 8000));
        assertTrue(MainApp.getUser().getMembershipUrl().endsWith("/member/501"));
    }

    @Test
    public void j16ForgottenPasswordMailsAMemberAndRefusesABadAddress() throws Exception {
        open("membershipLogin", null).getView().findViewById(R.id.tvLostPassword).performClick();
        View form = screenOf(R.id.etEmail);
        TextView message = form.findViewById(R.id.tvMessage);
        type(form, R.id.etEmail, "paul.example.org");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getContext().getString(R.string.membership_error_email), message.getText().toString());
        type(form, R.id.etEmail, "paul@example.org");
        form.findViewById(R.id.btnSubmit).performClick();
        StartApp.runUntil(() -> !form.findViewById(R.id.btnSubmit).isEnabled()
                && message.getText().toString().equals(form.getContext().getString(R.string.label_verification_send_email_ok)), 8000);
        assertEquals(form.getContext().getString(R.string.label_verification_send_email_ok), message.getText().toString());
        assertTrue(String.valueOf(backend("mailbox", "paul@example.org")).contains("/lost-password"));
    }

    /** The fragment on screen once it shows this view. */
    static View screenOf(int id) throws Exception {
        StartApp.runUntil(() -> current() != null && current().getView() != null && current().getView().findViewById(id) != null, 5000);
        return current().getView();
    }

    @Test
    public void j17BookingSearchForAPlaceListsTheAvailableSitesAndSortsByPrice() throws Exception {
        View search = open("bookingSearch", null).getView();
        // The place-search stand-in refuses the empty gms_api_key of res/values/config.xml, as the real API does,
        // so the place is given as its details call would give it: its name, and "lat;lng" in the field's tag.
        AutoCompleteTextView place = search.findViewById(R.id.etLocation);
        place.setText("Annecy, France");
        place.setTag("45.8992;6.1294");
        search.findViewById(R.id.btnSearch).performClick();
        StartApp.runUntil(() -> current() instanceof BookingSearchResultFragment
                && !((BookingSearchResultFragment) current()).filteredSites.isEmpty(), 8000);
        BookingSearchResultFragment results = (BookingSearchResultFragment) current();
        assertEquals("Hotel du Lac", results.filteredSites.get(0).getName());
        results.getView().findViewById(R.id.btnFilterPrice).performClick();
        for (int i = 1; i < results.filteredSites.size(); i++) {
            assertTrue(results.filteredSites.get(i - 1).getLowPrice() <= results.filteredSites.get(i).getLowPrice());
        }
        String url = results.filteredSites.get(0).getBookingEngineUrl();
        ListView list = results.getView().findViewById(R.id.lvResults);
        list.performItemClick(null, 0, 0);
        assertTrue(StartApp.runUntil(() -> current() instanceof BookingFragment, 3000));
        assertEquals(url, shadowOf(((BookingFragment) current()).webView).getLastLoadedUrl());
    }

    @Test
    public void j17BookingPageWithoutAUrlShowsItsNoUrlStateAndLoadsNothing() throws Exception {
        BookingFragment page = (BookingFragment) open("externalBooking", null);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_no_url).getVisibility());
        assertEquals(null, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void j17SearchWithoutAPlaceShowsTheLocationError() throws Exception {
        View search = open("bookingSearch", null).getView();
        ((TextView) search.findViewById(R.id.etLocation)).setText("");
        search.findViewById(R.id.etLocation).setTag(null);
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvWrongLocation).getVisibility());
    }

    @Test
    public void j18OnlineCheckinKeyLinkOpensTheVisit() throws Exception {
        open("preOnlineCheckin", null).getView().findViewById(R.id.btnOnlineCheckin).performClick();
        StartApp.runUntil(() -> current() instanceof CheckinFragment, 5000);
        WebView web = ((CheckinFragment) current()).webView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://checkin.example/access/key/PINS-1001"));
        assertTrue(visit() != null);
    }

    @Test
    public void j18PromotionsPageHasADotPerPromotionAndScrollsByItself() throws Exception {
        View home = open("homePage", null).getView();
        ViewPager pager = home.findViewById(R.id.vpAccessFeatures);
        ViewGroup dots = home.findViewById(R.id.vpIndicator);
        assertEquals(MainApp.getUser().homePromotions.size(), pager.getAdapter().getCount());
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
    }
}
