/*
 * Checks the site search screens and the visit rules by launching MainActivity in Robolectric and
 * acting on its fragments and on the location and network shadows. home clears the statics a fresh
 * process would lack, marks in since where this test's requests begin in the backend's shared log,
 * and launches the app. open posts an ActionEvent and waits for the fragment tagged with that
 * action. count only looks past since, so assertions such as exactly one login hold per test.
 * PortalJobsTest uses home, visit, started, count and requests through a static import.
 */
package com.zenlatia.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.MainApp;
import com.zenlatia.model.UserVisit;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unnamed.ActionEvent;

/** J4/J5: site search from the home actions, a tap on a listed site logs in and opens the portal; visit rules. */
@RunWith(AppRunner.class)
public class SearchVisitJobsTest {

    /** The backend stand-in's request log, from the runner's instance (outside the sandbox). */
    @SuppressWarnings("unchecked")
    static List<String> requests() {
        try {
            // Loads the runner class through the system class loader to reach the instance outside
            // the sandbox.
            Object b = Class.forName("com.touchcamp.AppRunner", true, ClassLoader.getSystemClassLoader()).getMethod("backend").invoke(null);
            // The log is cast unchecked to a list of strings.
            return (List<String>) b.getClass().getMethod("requests").invoke(b);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests since this test's app started (the stand-in serves every test of the run). */
    static int since;

    static long count(String request) {
        List<String> all = requests();
        // Math.min keeps the sublist start inside the list when the log is shorter than since. For
        // example, since 40 with 52 entries counts the last 12.
        return all.subList(Math.min(since, all.size()), all.size()).stream().filter(r -> r.contains(request)).count();
    }

    /** A new app process: the sandbox keeps the app's statics between tests, a device starts without them. */
    static MainActivity home() throws Exception {
        // The auth, id and secret statics of User are set to null; setAccessible lets the test
        // write them whatever their access.
        for (String name : new String[] {"auth", "id", "secret"}) {
            java.lang.reflect.Field field = com.zenlatia.model.User.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        UserVisit.isLogging = false;
        // The mark is taken before the launch, so the launch's own requests count.
        since = requests().size();
        MainActivity main = (MainActivity) StartApp.launch();
        // Because count starts at since, any welcome logged here belongs to this launch.
        StartApp.runUntil(() -> count("/v3/sites/welcome") > 0, 15000);
        StartApp.runUntil(() -> false, 300);
        return main;
    }

    static Fragment open(MainActivity main, String action) throws Exception {
        // The event is posted without a Bundle.
        EventBus.getDefault().post(new ActionEvent(action));
        StartApp.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(action) != null, 3000);
        return main.getSupportFragmentManager().findFragmentByTag(action);
    }

    /** The next activity the app starts of the given class, or null when none starts in time. */
    static Intent started(String activity) throws Exception {
        Intent[] next = new Intent[1];
        // Each poll consumes one intent from the queue. Intents with no component are skipped
        // rather than failing.
        StartApp.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().endsWith(activity), 8000);
        // The match is checked again after the wait, so a timeout yields null instead of the last
        // intent taken from the queue.
        return next[0] != null && next[0].getComponent() != null && next[0].getComponent().getClassName().endsWith(activity) ? next[0] : null;
    }

    /** Opens the app's key link (https://portal.zenlatia.com/key/KEY) and returns the portal's intent. */
    static Intent visit(String key) throws Exception {
        // A VIEW intent for the key path on the portal host drives MainActivity as a tapped link
        // would, and setup runs it up to resume.
        org.robolectric.Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://" + com.zenlatia.Api.portalHost + "/key/" + key))).setup();
        return started("PortalWebViewActivity");
    }

    @Test
    public void j4SearchByTextListsTheSiteAndATapOpensItsPortal() throws Exception {
        Fragment search = open(home(), "searchText");
        ((EditText) search.getView().findViewById(R.id.et_search_text)).setText("pins");
        RecyclerView list = search.getView().findViewById(R.id.lv_search_text);
        // Rows appear once the search reply arrives, within 8000 ms.
        assertTrue(StartApp.runUntil(() -> list.getChildCount() > 0, 8000));
        // visibleTexts gives one line per text, so the first line is the first row's site name.
        assertEquals("Camping Les Pins", StartApp.visibleTexts(list).split("\n")[0]);
        list.getChildAt(0).performClick();
        assertNotNull(requests().toString(), started("PortalWebViewActivity"));
        // The visit's login fills hotelDatas, which must then hold a theme.
        assertTrue(UserVisit.hotelDatas.containsKey("theme"));
        assertEquals("Camping Les Pins", MainApp.getUser().getVisit().getSite().getName());
    }

    @Test
    public void textSearchNeedsThreeCharactersNoMatchShowsTheEmptyStateAndTheGeolocationButtonListsNearbySites() throws Exception {
        Fragment search = open(home(), "searchText");
        EditText input = search.getView().findViewById(R.id.et_search_text);
        // Two characters: after 500 ms, no text search has been sent.
        input.setText("zz");
        StartApp.runUntil(() -> false, 500);
        assertEquals(0, count("/v3/sites/search/text"));
        // Four characters send exactly one search, and with no match the empty state shows.
        input.setText("zzzz");
        View empty = search.getView().findViewById(R.id.lv_search_text_no_results);
        assertTrue(StartApp.runUntil(() -> empty.getVisibility() == View.VISIBLE, 8000));
        assertEquals(1, count("/v3/sites/search/text"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The geolocation button on the text search screen lists nearby sites once a fix arrives.
        search.getView().findViewById(R.id.lfiGeolocation).performClick();
        Location annecy = new Location(LocationManager.GPS_PROVIDER);
        annecy.setLatitude(45.90);
        annecy.setLongitude(6.13);
        shadowOf(lm).simulateLocation(annecy);
        first(search.getView().findViewById(R.id.lv_search_text), "Hotel du Lac");
        // Results from the geolocation hide the empty state again.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, count("/v3/sites/search/geo"));
    }

    @Test
    public void j4NearbyLocationFixListsTheClosestSitesAndATapVisits() throws Exception {
        // Permission and the provider are set before the screen opens, so it can listen for the
        // fix at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Fragment nearby = open(home(), "searchGeo");
        Location annecy = new Location(LocationManager.GPS_PROVIDER);
        annecy.setLatitude(45.90);
        annecy.setLongitude(6.13);
        shadowOf(lm).simulateLocation(annecy);
        RecyclerView list = nearby.getView().findViewById(R.id.lv_search_geo);
        // Exactly two sites lie near this fix.
        assertTrue(StartApp.runUntil(() -> list.getChildCount() == 2, 8000));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hotel du Lac", StartApp.visibleTexts(first).split("\n")[0]);
        first.performClick();
        assertNotNull(started("PortalWebViewActivity"));
        assertEquals("Hotel du Lac", MainApp.getUser().getVisit().getSite().getName());
    }

    /** Waits for the first listed site to be the given one. */
    static View first(RecyclerView list, String name) throws Exception {
        // The name must be followed by a newline, so a longer name that starts with it does not
        // match. On failure, the message shows the texts.
        assertTrue(StartApp.visibleTexts(list), StartApp.runUntil(() -> list.getChildCount() > 0 && StartApp.visibleTexts(list).startsWith(name + "\n"), 8000));
        return list.getChildAt(0);
    }

    static void tapFirst(RecyclerView list, String name) throws Exception {
        first(list, name).performClick();
    }

    @Test
    public void j5RefusedVisitShowsTheMessageOnTheSearchScreenAndASecondTapLogsIn() throws Exception {
        Fragment search = open(home(), "searchText");
        EditText input = search.getView().findViewById(R.id.et_search_text);
        RecyclerView list = search.getView().findViewById(R.id.lv_search_text);
        input.setText("chenes");
        // The first site found refuses the login.
        tapFirst(list, "Domaine des Chenes");
        assertTrue(StartApp.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000));
        // The refusal appears as a toast with the invalid key message.
        assertEquals(search.getString(R.string.error_invalid_key), ShadowToast.getTextOfLatestToast());
        input.setText("lac");
        tapFirst(list, "Hotel du Lac");
        assertNotNull(started("PortalWebViewActivity"));
        // Two logins in this test: the refused one and the accepted one.
        assertEquals(2, count("/v3/sites/login"));
        assertEquals("Hotel du Lac", MainApp.getUser().getVisit().getSite().getName());
    }

    static void tapSite(ListView list, String name) throws Exception {
        assertTrue(StartApp.runUntil(() -> StartApp.visibleTexts(list).contains(name), 3000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item whose name equals the given one is clicked by position through the
            // ListView shadow. The items must be UserSite objects.
            if (((com.zenlatia.model.UserSite) list.getAdapter().getItem(i)).getName().equals(name)) shadowOf(list).performItemClick(i);
        }
    }

    @Test
    public void j4SitesListTapVisitsAndOfflineATapReplaysTheCachedSite() throws Exception {
        MainActivity main = home();
        tapSite(open(main, "sitesList").getView().findViewById(R.id.lvSites), "Camping Les Pins");
        assertNotNull(started("PortalWebViewActivity"));
        // Lets the first visit's work finish before the network goes away.
        StartApp.runUntil(() -> false, 500);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapSite(open(main, "sitesListAloa").getView().findViewById(R.id.lvSites), "Camping Les Pins");
        assertNotNull(started("PortalWebViewActivity"));
        assertEquals("Camping Les Pins", MainApp.getUser().getVisit().getSite().getName());
        // Still a single login in this test, so the offline tap replayed the cached site without
        // logging in.
        assertEquals(1, count("/v3/sites/login"));
    }

    @Test
    public void j4FullSearchFiltersTheUserSitesThenLocatesAndATapVisits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = home();
        GeoSearchFragment geo = (GeoSearchFragment) open(main, "searchTextGeoFull");
        // A second screen is opened on top and then closed with back, to check that the geo search
        // screen comes back visible.
        open(main, "sitesList");
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(StartApp.runUntil(() -> geo.isVisible(), 3000));
        geo.searchEditText.setText("zzz");
        // Checked without a wait, so filtering the user's sites happens locally as the text
        // changes.
        assertEquals(View.VISIBLE, geo.noResultsText.getVisibility());
        geo.searchEditText.setText("annecy");
        first(geo.sitesRecycler, "Hotel du Lac");
        // "annecy" leaves exactly one site in the adapter.
        assertEquals(1, geo.siteAdapter.getItemCount());
        geo.searchEditText.setText("");
        geo.locationButton.performClick();
        Location talloires = new Location(LocationManager.NETWORK_PROVIDER);
        talloires.setLatitude(45.84);
        talloires.setLongitude(6.213);
        shadowOf(lm).simulateLocation(talloires);
        // The locating flag turns true once the fix is taken, and the search field then shows the
        // geolocation label.
        assertTrue(StartApp.runUntil(() -> geo.locating, 8000));
        assertEquals(geo.getString(R.string.label_geolocation), geo.searchEditText.getText().toString());
        tapFirst(geo.sitesRecycler, "Chalet des Cimes");
        // The located search lists two sites, with the closest one first.
        assertEquals(2, geo.siteAdapter.getItemCount());
        assertNotNull(started("PortalWebViewActivity"));
        assertEquals("Chalet des Cimes", MainApp.getUser().getVisit().getSite().getName());
    }

    @Test
    public void j5SessionExpiryClosesThePortalAndClearsTheDevice() throws Exception {
        home();
        Intent portal = visit("PINS");
        org.robolectric.Robolectric.buildActivity(PortalWebViewActivity.class, portal).setup();
        // Advances the main looper ten days, so delayed tasks due within that span run.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.DAYS);
        // Exactly one clear-user request follows, and the app returns to MainActivity logged out.
        assertTrue(StartApp.runUntil(() -> count("/v3/device/clearUser") == 1, 8000));
        assertNotNull(started("MainActivity"));
        assertTrue(MainApp.getUser().hasLoggedOut);
    }
}
