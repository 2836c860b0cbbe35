/*
 * Drives the app in Robolectric from the main screen through a site search into that site's
 * portal, then follows portal links into the two map screens and checks what they draw and how
 * their controls react. portal(String) first clears map fragments and category selections that
 * earlier tests left in process-wide state, then searches, taps the first result and builds
 * PortalWebViewActivity from the intent that tap started. The activity's controller goes into the
 * static field, which leavePortal tears down after each test, so every test must call
 * portal(String) before anything else. openMap hands a portal link to the WebView client and waits
 * for the map fragment. The helpers pins, tap, visibility and nextStarted then read or drive that
 * fragment's symbol manager and Mapbox style, or collect the activity a click launched.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.touchcamp.AppRunner;
import com.touchcamp.MapRendererStandIn;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.model.UserVisit;
import com.zenlatia.ui.MainActivity;
import com.zenlatia.ui.PortalJobsTest;
import com.zenlatia.ui.PortalWebViewActivity;
import com.zenlatia.ui.PortalWebViewFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** J20: a map link in the portal opens MapFragment2, or MapFragment for a site on the first portal version, with the site's data. */
@RunWith(AppRunner.class)
public class MapJobsTest {

    /**
     * Written only by portal(String) and read by leavePortal, so it holds the controller of the
     * last portal built. The method parameter and the test locals named portal shadow it.
     */
    static ActivityController<PortalWebViewActivity> portal;

    /** The screens leave the bus, as when the guest leaves the portal. */
    @After
    public void leavePortal() {
        // Runs the lifecycle in Android's order. If the test never called portal(String), the
        // field holds no controller from this test.
        portal.pause().stop().destroy();
    }

    /** Logs in to the site found by this text the way a guest does: search, tap, portal. */
    static PortalWebViewActivity portal(String text) throws Exception {
        // Map screens other tests left on the process-wide bus would share this visit's paths.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        // The keys are copied first because unregister removes entries from the map being walked,
        // and iterating it directly would throw ConcurrentModificationException. Only BaseFragment
        // subscribers are removed. The map is EventBus's private typesBySubscriber field, read by
        // reflection, so this depends on that field name.
        for (Object s : new ArrayList<>(subscribers.keySet())) if (s instanceof BaseFragment) EventBus.getDefault().unregister(s);
        // Selection lives in the static UserVisit.mapCategories list and outlives a test. Clearing
        // it lets each map start with no category chosen, which the select-all checks' assertFalse
        // calls rely on.
        for (ColoredSymbol c : UserVisit.mapCategories) c.setSelected(false);
        MainActivity main = (MainActivity) StartApp.launch();
        // A condition that never holds makes runUntil spend its whole 1500 ms timeout, so this
        // line is a plain wait for startup.
        StartApp.runUntil(() -> false, 1500);
        EventBus.getDefault().post(new ActionEvent("searchText"));
        // The search screen is expected to appear under the tag searchText after the ActionEvent
        // above.
        StartApp.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("searchText") != null, 3000);
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("searchText");
        ((EditText) search.getView().findViewById(R.id.et_search_text)).setText(text);
        RecyclerView list = search.getView().findViewById(R.id.lv_search_text);
        // Waits up to 8 s for at least one result row. The row tapped next is always the first
        // one, so the search text must put the wanted site first.
        assertTrue(StartApp.runUntil(() -> list.getChildCount() > 0, 8000));
        list.getChildAt(0).performClick();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the intent back out.
        Intent[] started = new Intent[1];
        assertTrue(StartApp.runUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while polling. Once started[0] is set, the lambda returns
            // true right away.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().endsWith("PortalWebViewActivity")) started[0] = i;
            return started[0] != null;
        }, 8000));
        // Building from the captured intent gives the portal the site extras the tap sent. setup()
        // takes it through create, start and resume.
        portal = Robolectric.buildActivity(PortalWebViewActivity.class, started[0]).setup();
        return portal.get();
    }

    /** Taps the portal page's link that contains linkPart. */
    static <T extends Fragment> T openMap(PortalWebViewActivity portal, String linkPart, Class<T> screen) throws Exception {
        WebView web = ((PortalWebViewFragment) portal.getSupportFragmentManager().findFragmentByTag("portalFragment")).webView;
        // Links come from the page the WebView last loaded, and PortalJobsTest.link picks the one
        // containing linkPart.
        String link = PortalJobsTest.link(PortalJobsTest.links(shadowOf(web).getLastLoadedUrl()), linkPart);
        // Calling shouldOverrideUrlLoading directly does what a tap on the link would. True means
        // the app took the link instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // Both map classes are found under the tag mapFragment, so the wait checks the class:
        // asking for MapFragment2 times out if MapFragment opened.
        assertTrue(StartApp.runUntil(() -> screen.isInstance(portal.getSupportFragmentManager().findFragmentByTag("mapFragment")), 5000));
        return screen.cast(portal.getSupportFragmentManager().findFragmentByTag("mapFragment"));
    }

    static List<String> pins(BaseFragment map) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < map.symbolManager.getAnnotations().size(); i++) {
            Symbol s = map.symbolManager.getAnnotations().valueAt(i);
            MapMarker m = map.markers.get(s);
            out.add((bubble(map, s) ? "[bubble] " : s.getTextField() + " ") + (m == null ? "" : m.getPoi().getTitle()));
        }
        return out;
    }

    static boolean bubble(BaseFragment map, Symbol s) {
        // Uses reference identity. It is always false for MapFragment2, which has no infoSymbol.
        return map instanceof MapFragment && s == ((MapFragment) map).infoSymbol;
    }

    /**
     * Picks the first symbol whose marker title matches, skipping the bubble, which carries the
     * same marker. It then calls the manager's first click listener as a touch would, and fails
     * the test if no pin matches.
     */
    static void tap(BaseFragment map, String title) {
        for (int i = 0; i < map.symbolManager.getAnnotations().size(); i++) {
            Symbol s = map.symbolManager.getAnnotations().valueAt(i);
            if (map.markers.get(s) != null && map.markers.get(s).getPoi().getTitle().equals(title) && !bubble(map, s)) {
                // Called by reflection because the test reaches a method it does not call
                // directly. Only the first listener is invoked.
                List<OnSymbolClickListener> listeners = ReflectionHelpers.callInstanceMethod(map.symbolManager, "getClickListeners");
                listeners.get(0).onAnnotationClick(s);
                return;
            }
        }
        fail("no pin " + title);
    }

    static String visibility(BaseFragment map, String layer) {
        Layer l = map.mapboxMap.getStyle().getLayer(layer);
        // Gives null when the style has no such layer, and otherwise the visibility value
        // MapRendererStandIn recorded, such as "visible" or "none".
        return l == null ? null : (String) MapRendererStandIn.StyleLayer.of(l).properties.get("visibility");
    }

    static Intent nextStarted() throws Exception {
        // The 100 ms wait lets posted work from a click run before the queue is read. The result
        // is null if nothing was started.
        StartApp.runUntil(() -> false, 100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void poiLinkOpensMapFragment2WithCategoriesPathsPoiCardLinkAndDirections() throws Exception {
        PortalWebViewActivity portal = portal("pins");
        // A maps app is installed, so the card offers directions.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "maps.Directions";
        // Registered before the map opens so the card, built when the map loads, can already find
        // an app for a geo view intent.
        shadowOf(portal.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=0,0")), maps);
        // The link's path carries the latitude, longitude and title, which the camera and card
        // checks below expect: 44.2128, -1.2302 and Snack Bar.
        MapFragment2 map = openMap(portal, "/module/map/44.2128,-1.2302/Snack+Bar/", MapFragment2.class);
        // Exactly two symbols are awaited: the site's home pin and the linked point's pin.
        assertTrue(StartApp.runUntil(() -> map.categoryList.getAdapter() != null && map.pathList.getAdapter() != null
                && map.symbolManager != null && map.symbolManager.getAnnotations().size() == 2, 8000));
        MapItemAdapter categories = (MapItemAdapter) map.categoryList.getAdapter();
        assertEquals("Restaurants Activities Services", categories.getItem(0).getName() + " " + categories.getItem(1).getName() + " " + categories.getItem(2).getName());
        assertEquals(2, map.pathList.getAdapter().getItemCount());
        assertEquals("Forest loop", ((MapItemAdapter) map.pathList.getAdapter()).getItem(1).getName());
        // Symbol text fields are these string resources, so the expected pins are built from them
        // rather than from literals.
        String home = map.getString(R.string.ic_home), pin = map.getString(R.string.ic_pin);
        assertEquals(List.of(home + " Camping Les Pins", pin + " Snack Bar"), pins(map));
        // The Directions line is there because of the resolver registered above.
        assertEquals("Snack Bar\nNear the pool\nDirections\n", StartApp.visibleTexts(map.cardWindow));
        CameraPosition camera = map.mapboxMap.getCameraPosition();
        assertEquals(44.2128, camera.target.getLatitude(), 1e-9);
        assertEquals(-1.2302, camera.target.getLongitude(), 1e-9);
        assertEquals(14, camera.zoom, 0);

        // The geolocation button opens the filter card; select-all on the categories page draws every category's pins.
        map.geolocationButton.performClick();
        assertEquals(View.VISIBLE, map.mapCategoriesCard.getVisibility());
        assertFalse(map.selectAllBox.isChecked());
        map.getView().findViewById(R.id.lSelectAll).performClick();
        // The count rises from 2 to 7, so select-all adds five category pins on top of the home
        // pin and the linked pin.
        assertTrue(StartApp.runUntil(() -> map.symbolManager.getAnnotations().size() == 7, 3000));
        assertTrue(map.selectAllBox.isChecked());
        assertTrue(pins(map).contains("R Le Pin Gourmand"));
        assertTrue(pins(map).contains("S Reception"));

        // A category pin's card: its title opens the link, the button the directions.
        tap(map, "Le Pin Gourmand");
        assertTrue(StartApp.visibleTexts(map.cardWindow).startsWith("Le Pin Gourmand\nMain square"));
        map.cardWindow.findViewById(R.id.tvTitle).performClick();
        Intent link = nextStarted();
        assertEquals("http://camping-les-pins.example/restaurant", link.getStringExtra("url"));
        map.cardWindow.findViewById(R.id.btnMapDirection).performClick();
        // Directions target the tapped place's own coordinates (44.2141, -1.2281), not the link's.
        assertEquals("geo:0,0?q=44.2141,-1.2281", nextStarted().getDataString());
    }

    /** The "Paths" tab of MapFragment2 shows the paths page. */
    @Test
    public void pathsTabOfMapFragment2ShowsThePaths() throws Exception {
        MapFragment2 map = openMap(portal("pins"), "/module/map/44.2128,-1.2302/Snack+Bar/", MapFragment2.class);
        // The routes tab is waited for because it is only expected to be visible once the paths
        // are loaded.
        assertTrue(StartApp.runUntil(() -> map.pathList.getAdapter() != null && map.routesTab.getVisibility() == View.VISIBLE, 8000));
        map.routesTab.performClick();
        StartApp.runUntil(() -> false, 300);
        assertEquals(1, map.viewPager.getCurrentItem());
        map.categoriesTab.performClick();
        assertEquals(0, map.viewPager.getCurrentItem());
    }

    @Test
    public void pathLinkOpensMapFragmentWithThePathDrawnListsSelectAllAndGeolocation() throws Exception {
        // Camping Les Dunes is on the first portal version: its site login sends version 1.
        PortalWebViewActivity portal = portal("dunes");
        // The link asks for path 2, whose line the test expects in layer linelayer1 and whose
        // entry it expects at paths.get(1).
        MapFragment map = openMap(portal, "/module/paths/2", MapFragment.class);
        // The legacy map keeps the portal's toolbar, which the map titles.
        assertEquals(View.VISIBLE, portal.toolbar.getVisibility());
        assertEquals(map.getString(R.string.map_title_map), String.valueOf(portal.toolbar.getTitle()));
        assertTrue(StartApp.runUntil(() -> map.paths != null && map.symbolManager != null && "visible".equals(visibility(map, "linelayer1")), 8000));
        // The path asked for is drawn (line, letter pin, bubble); the other one is listed only.
        assertNull(visibility(map, "linelayer0"));
        // The pin list is passed as the failure message, so a failing run shows what was drawn.
        assertTrue(pins(map).toString(), pins(map).containsAll(List.of("B Beach path", "[bubble] Beach path")));
        assertEquals(2, map.pathsList.getAdapter().getCount());
        assertEquals(3, map.categoriesList.getAdapter().getCount());
        // A path's marker description is the credits title, " : " and the path name.
        assertEquals(map.getString(R.string.map_title_credits) + " : Beach path", map.markers.get(map.paths.get(1).getMapSymbol()).getPoi().getDescription());

        // Select-all on the paths page shows every path, a second tap hides them all and their pins.
        map.viewPager.setCurrentItem(1);
        assertFalse(map.selectAllBox.isChecked());
        map.getView().findViewById(R.id.lSelectAll).performClick();
        assertTrue(StartApp.runUntil(() -> "visible".equals(visibility(map, "linelayer0")), 3000));
        assertTrue(map.selectAllBox.isChecked());
        assertTrue(pins(map).contains("A Menhir trail"));
        map.getView().findViewById(R.id.lSelectAll).performClick();
        // After the second tap both layers are still in the style and now read "none" rather than
        // null.
        assertTrue(StartApp.runUntil(() -> "none".equals(visibility(map, "linelayer0")) && "none".equals(visibility(map, "linelayer1")), 3000));
        assertFalse(pins(map).contains("A Menhir trail") || pins(map).contains("B Beach path"));

        // One category selected in its list: only its pins; the box stays unchecked.
        map.viewPager.setCurrentItem(0);
        // The selection is set directly on the static list, and the event tells the map to redraw.
        // Since not every category is selected, the box stays unchecked.
        UserVisit.mapCategories.get(2).setSelected(true);
        EventBus.getDefault().post(new CategoriesChangedEvent());
        assertTrue(StartApp.runUntil(() -> pins(map).contains("S Reception"), 3000));
        assertFalse(pins(map).contains("R Creperie des Dunes"));
        assertFalse(map.selectAllBox.isChecked());

        // Geolocation: the guest's position is pinned and the camera follows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.geolocationButton.performClick();
        assertTrue(map.locating);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.5760);
        here.setLongitude(-3.0840);
        // Robolectric delivers this fix to the listeners registered on the LocationManager.
        shadowOf(lm).simulateLocation(here);
        // The location pin has no marker, so pins gives its glyph followed by one space.
        assertTrue(StartApp.runUntil(() -> pins(map).contains(map.getString(R.string.ic_location) + " "), 3000));
        // Compared with exact double equality, so the camera target must take the fix's latitude
        // unchanged.
        assertTrue(StartApp.runUntil(() -> map.mapboxMap.getCameraPosition().target.getLatitude() == 47.5760, 3000));
    }
}
