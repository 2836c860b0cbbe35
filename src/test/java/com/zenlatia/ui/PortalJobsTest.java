/*
 * Runs the portal of a visit in a Robolectric activity and checks how its web view, its client and
 * its JavaScript bridges route links and page calls. portal starts from SearchVisitJobsTest.home,
 * opens the visit by its key link, and sets up the portal activity from the resulting intent.
 * links fetches the portal page over HTTP, keeps its session cookie and lists its hrefs, while
 * link picks one of them by a substring. tap hands that link to the web view client and collects
 * the activity it starts. count, started and since come from SearchVisitJobsTest, so counts cover
 * only requests since the latest home.
 */
package com.zenlatia.ui;

import static com.zenlatia.ui.SearchVisitJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.touchcamp.AppRunner;
import com.touchcamp.R;
import com.touchcamp.StartApp;
import com.zenlatia.Api;
import com.zenlatia.MainApp;
import com.zenlatia.filedownload.PDFActivity;
import com.zenlatia.model.User;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J6-J9 and J19: the portal of a visit, the pages and screens its links open, the current stay dialog. */
@RunWith(AppRunner.class)
public class PortalJobsTest {

    /**
     * Every portal call starts from a fresh home, so each test's request counts begin there.
     */
    static PortalWebViewFragment portal(String key) throws Exception {
        home();
        // setup runs create, start and resume, so the tagged fragment exists right after it.
        PortalWebViewActivity activity = Robolectric.buildActivity(PortalWebViewActivity.class, visit(key)).setup().get();
        return (PortalWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("portalFragment");
    }

    /** What the web view does with the page: fetches it (keeping its session cookie) and gives its links. */
    public static List<String> links(String url) throws Exception {
        // The page is fetched outside the web view, because the shadow web view only records the
        // urls it is asked to load.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        String cookie = c.getHeaderField("Set-Cookie");
        // The session cookie goes into CookieManager under the portal base url, so cookie lookups
        // the app makes for the portal see the same session.
        if (cookie != null) CookieManager.getInstance().setCookie(Api.portalBaseUrl, cookie);
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> out = new ArrayList<>();
        // Only double-quoted href values are found.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    public static String link(List<String> links, String part) {
        // Returns the first link containing the part. On failure, the message lists every link
        // found.
        return links.stream().filter(l -> l.contains(part)).findFirst().orElseThrow(() -> new AssertionError(part + " not in " + links));
    }

    static Intent tap(WebView web, String url, String activity) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the app handles the url itself instead of letting the web view load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return started(activity);
    }

    @Test
    public void j6PortalLoadsTheVisitAndRoutesEachLinkKind() throws Exception {
        // The key here carries a reservation suffix, unlike the plain site key used by the other
        // tests.
        PortalWebViewFragment portal = portal("PINS-1001");
        WebView web = portal.webView;
        String url = MainApp.getUser().getVisit().getUrl();
        assertTrue(url.contains("/p/"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page's load-finished bridge is registered under the name androidJ.
        assertNotNull(shadowOf(web).getJavascriptInterface("androidJ"));
        List<String> links = links(url);

        // The split link opens PDFActivity with the document token and the split flag set.
        Intent pdf = tap(web, link(links, "/split"), "PDFActivity");
        assertEquals("doc7", pdf.getStringExtra("token"));
        assertTrue(pdf.getBooleanExtra("split", false));
        Intent social = tap(web, link(links, "/social/google/login"), "SocialLoginActivity");
        assertEquals("google", social.getStringExtra("method"));
        assertTrue(social.getStringExtra("url").contains("/oauth/google"));
        // The lock link passes the lock vendor as an extra.
        Intent lock = tap(web, link(links, "/module/locks/"), "LockActivity");
        assertEquals("onity", lock.getStringExtra("vendor"));
        Intent external = tap(web, link(links, "camping-les-pins.example"), "ExternalActivity");
        assertEquals("http://camping-les-pins.example/", external.getStringExtra("url"));
        // Nothing here filters by class: the dial start is taken straight off the application's
        // queue and checked by its tel: data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(links, "tel:")));
        assertEquals("tel:+33558000001", shadowOf(MainApp.getInstance()).getNextStartedActivity().getDataString());
        // Logout goes back to MainActivity, marks the user logged out and empties the visit's
        // session id.
        assertNotNull(tap(web, link(links, "/logout"), "MainActivity"));
        assertTrue(MainApp.getUser().hasLoggedOut);
        assertEquals("", MainApp.getUser().getVisit().getSessionId());
    }

    @Test
    public void j6FileChooserAsksPermissionThenTheChosenFileReachesThePageAndLoadFinishedHidesTheLoader() throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        Activity activity = portal.getActivity();
        Uri[][] chosen = new Uri[1][];
        // An inner class instance, bound to this portal fragment.
        PortalWebViewFragment.PortalChromeClient chrome = portal.new PortalChromeClient();
        // Without the permission, the call requests it and returns false.
        assertFalse(chrome.onShowFileChooser(portal.webView, value -> chosen[0] = value, null));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(MainApp.getInstance()).grantPermissions(asked.requestedPermissions);
        // Delivers the grant as the system would after the prompt; 0 is PERMISSION_GRANTED for
        // both permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/0")));
        // With the permission now held, the call returns true and starts the chooser at once.
        assertTrue(chrome.onShowFileChooser(portal.webView, value -> chosen[0] = value, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen[0][0].toString());
        ((PortalWebViewFragment.LoadFinishedBridge) shadowOf(portal.webView).getJavascriptInterface("androidJ")).loadFinished();
        StartApp.runUntil(() -> false, 200);
        // After loadFinished and a 200 ms wait on the looper, the progress bar is gone.
        assertEquals(View.GONE, portal.progressBar.getVisibility());
    }

    @Test
    public void j8SocialLoginReturnsTheTokenToThePortal() throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        Intent social = tap(portal.webView, link(links(MainApp.getUser().getVisit().getUrl()), "/social/google/login"), "SocialLoginActivity");
        SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class, social).setup().get();
        List<String> page = links(social.getStringExtra("url"));
        // The login activity keeps its web view in a static field. Overriding the page's first
        // link is what ends the login.
        assertTrue(shadowOf(SocialLoginActivity.webView).getWebViewClient().shouldOverrideUrlLoading(SocialLoginActivity.webView, page.get(0)));
        assertTrue(StartApp.runUntil(login::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("google", result.getStringExtra("method"));
        // The token is expected to consist of digits only.
        assertTrue(result.getStringExtra("token").matches("[0-9]+"));
        // The result is handed to the portal fragment directly, and the portal answers by loading
        // a JavaScript call that carries the method and the token.
        portal.onActivityResult(80, Activity.RESULT_OK, result);
        assertTrue(shadowOf(portal.webView).getLastLoadedUrl().contains("connectedTo('google',{authtoken:" + result.getStringExtra("token")));
    }

    static PDFActivity pdf(boolean split) throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        new File(Environment.getDataDirectory(), "data/" + Api.packageName).mkdirs();
        // Deleting any earlier file makes each call download the document again.
        new File(Environment.getDataDirectory(), "data/" + Api.packageName + "/files7.pdf").delete();
        // The split flag chooses the split link, otherwise the guide link, whose href keeps its +
        // for a space as written in the HTML.
        Intent intent = tap(portal.webView, link(links(MainApp.getUser().getVisit().getUrl()), split ? "/split" : "Camping+guide"), "PDFActivity");
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        // The wait succeeds only once the viewer reports three pages, within 10000 ms.
        assertTrue(StartApp.runUntil(() -> pdf.pdfView.getPageCount() == 3, 10000));
        assertEquals(100, pdf.progressBar.getProgress());
        assertEquals("Camping guide", ((android.widget.TextView) pdf.findViewById(R.id.title)).getText().toString());
        return pdf;
    }

    @Test
    public void j9PdfDownloadsWholeWithProgressAndShowsIt() throws Exception {
        pdf(false);
        // Exactly one download request since home means the whole file came in a single request.
        assertEquals(1, count("/v3/kiosk/download/p/doc7"));
    }

    @Test
    public void j9SplitPdfJoinsItsPartsInOrder() throws Exception {
        PDFActivity pdf = pdf(true);
        byte[] file = java.nio.file.Files.readAllBytes(new File(pdf.filePath).toPath());
        // The file joined from the parts must match the whole document downloaded from the API
        // byte for byte, which holds only if the parts were joined in their listed order.
        byte[] whole = new URL(Api.apiBaseUrl + "/v3/kiosk/download/p/doc7").openStream().readAllBytes();
        assertArrayEquals(whole, file);
    }

    @Test
    public void j9SplitPdfWhosePartCannotBeReachedEndsTheWaitWithAnError() throws Exception {
        // The split list names a part on a port where nothing listens.
        com.sun.net.httpserver.HttpServer list = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        byte[] urls = "{\"urls\":[\"http://127.0.0.1:9/part/0\"]}".getBytes(StandardCharsets.UTF_8);
        // Every path answers 200 with the one-part list.
        list.createContext("/", x -> { x.sendResponseHeaders(200, urls.length); x.getResponseBody().write(urls); x.close(); });
        list.start();
        // Api.apiBaseUrl is a static, here pointed at this server's ephemeral port so the split
        // list request reaches it.
        Api.apiBaseUrl = "http://127.0.0.1:" + list.getAddress().getPort();
        Intent intent = new Intent().putExtra("path", RuntimeEnvironment.getApplication().getFilesDir() + "/split.pdf").putExtra("split", true).putExtra("token", "doc7");
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        String error = pdf.getString(R.string.error_connection);
        // The wait ends when tvDownload shows the connection error string.
        assertTrue(StartApp.runUntil(() -> error.equals(((android.widget.TextView) pdf.findViewById(R.id.tvDownload)).getText().toString()), 8000));
        assertEquals(View.GONE, pdf.progressBar.getVisibility());
        // Stops the server at once, with no delay.
        list.stop(0);
    }

    @Test
    public void j7PortalWebLinkLoadsThePageAndAStreamLinkPlaysAsVideo() throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        List<String> links = links(MainApp.getUser().getVisit().getUrl());
        ExternalActivity page = Robolectric.buildActivity(ExternalActivity.class,
                tap(portal.webView, link(links, "camping-les-pins.example/"), "ExternalActivity")).setup().get();
        assertEquals("http://camping-les-pins.example/", shadowOf(page.webView).getLastLoadedUrl());
        // A .m3u8 link also opens ExternalActivity, but that activity plays the link in its video
        // view.
        ExternalActivity video = Robolectric.buildActivity(ExternalActivity.class, tap(portal.webView, link(links, ".m3u8"), "ExternalActivity")).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.wrapper_vv).getVisibility());
        assertEquals("http://camping-les-pins.example/live/pool.m3u8", shadowOf(video.videoView).getVideoURIString());
    }

    @Test
    public void j6PageBridgesGiveThePositionAndStartTheOfflineMap() throws Exception {
        // Permission and the GPS provider are set before the portal exists, so the bridge finds
        // them ready.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        PortalWebViewFragment portal = portal("PINS");
        ((PortalWebViewFragment.LocationBridge) shadowOf(portal.webView).getJavascriptInterface("androidLocation")).getLocation();
        android.location.Location at = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        at.setLatitude(44.2135);
        at.setLongitude(-1.229);
        // simulateLocation delivers the fix to the registered listeners.
        shadowOf(lm).simulateLocation(at);
        StartApp.runUntil(() -> false, 200);
        // The bridge answers by loading a javascript: url that starts with the latitude and
        // longitude. The message shows the url actually loaded.
        assertTrue(shadowOf(portal.webView).getLastLoadedUrl(), shadowOf(portal.webView).getLastLoadedUrl().startsWith("javascript:ZenlaTia.Services.Location.update(44.2135, -1.229,"));
        ((PortalWebViewFragment.OfflineBridge) shadowOf(portal.webView).getJavascriptInterface("androidPreloadQueue")).get("site");
        StartApp.runUntil(() -> false, 200);
        // After get("site"), the page receives the progress call with '50', as asserted.
        assertEquals("javascript:ZenlaTia.Offline.setProgress('50');", shadowOf(portal.webView).getLastLoadedUrl());
    }

    @Test
    public void j7ExternalSiteFragmentShowsTheVisitSiteInThePortal() throws Exception {
        PortalWebViewActivity host = (PortalWebViewActivity) portal("PINS").getActivity();
        // Navigates from the portal fragment to the external site fragment through the app's
        // navigator, with an empty JSON object.
        unnamed.AppVersionStore.getInstance().navigator.navigate("portalFragment", "externalFragment", new org.json.JSONObject());
        assertTrue(StartApp.runUntil(() -> host.getSupportFragmentManager().findFragmentByTag("externalFragment") != null, 3000));
        // The action bar title becomes the name of the visit's site.
        assertEquals("Camping Les Pins", String.valueOf(host.getSupportActionBar().getTitle()));
    }

    @Test
    public void j19CurrentStayDialogOpensTheDoorAndClosesTheStay() throws Exception {
        PortalWebViewFragment portal = portal("PINS-1001");
        List<String> links = links(MainApp.getUser().getVisit().getUrl());
        // The lock screen is set up from the lock link before the logout.
        Robolectric.buildActivity(com.zenlatia.lock.LockActivity.class, tap(portal.webView, link(links, "/module/locks/"), "LockActivity")).setup();
        // The controller is kept so the activity can be paused later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, tap(portal.webView, link(links, "/logout"), "MainActivity")).setup();
        MainActivity main = home.get();
        // After logout, MainActivity shows the current stay dialog under the tag sitesCurrent.
        assertTrue(StartApp.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("sitesCurrent") != null, 3000));
        CurrentSiteDialogFragment dialog = (CurrentSiteDialogFragment) main.getSupportFragmentManager().findFragmentByTag("sitesCurrent");
        StartApp.runUntil(() -> false, 300);
        View view = dialog.getView();
        assertEquals("Camping Les Pins", ((android.widget.TextView) view.findViewById(R.id.current_stay_name)).getText().toString());
        view.findViewById(R.id.btn_open_door).performClick();
        Intent door = started("LockActivity");
        assertEquals("onity", door.getStringExtra("vendor"));
        // The open-door button starts LockActivity with the vendor and the openDoorImmediately
        // flag set.
        assertTrue(door.getBooleanExtra("openDoorImmediately", false));
        view.findViewById(R.id.close_stay).performClick();
        // The app goes to the background before the reply comes: the stay is closed all the same.
        home.pause();
        // Exactly one logout request has been sent since this test's home.
        assertTrue(StartApp.runUntil(() -> count("/v3/sites/logout") == 1, 8000));
        // The stay is cleared even though the activity is paused. On failure, the message lists
        // this test's requests.
        assertTrue(requests().subList(since, requests().size()).toString(), StartApp.runUntil(() -> User.siteCurrent == null, 8000));
    }
}
