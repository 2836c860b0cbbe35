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
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import unnamed.ShowCurrentSiteEvent;

/** Issue 7, J6-J9 and J19: the portal of a visit, the pages and screens its links open, the current stay dialog. */
@RunWith(AppRunner.class)
public class PortalJobsTest {

    static PortalWebViewFragment portal(String key) throws Exception {
        home();
        PortalWebViewActivity activity = Robolectric.buildActivity(PortalWebViewActivity.class, visit(key)).setup().get();
        return (PortalWebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("portalFragment");
    }

    /** What the web view does with the page: fetches it (keeping its session cookie) and gives its links. */
    static List<String> links(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        String cookie = c.getHeaderField("Set-Cookie");
        if (cookie != null) CookieManager.getInstance().setCookie(Api.portalBaseUrl, cookie);
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    static String link(List<String> links, String part) {
        return links.stream().filter(l -> l.contains(part)).findFirst().orElseThrow(() -> new AssertionError(part + " not in " + links));
    }

    static Intent tap(WebView web, String url, String activity) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return started(activity);
    }

    @Test
    public void j6PortalLoadsTheVisitAndRoutesEachLinkKind() throws Exception {
        PortalWebViewFragment portal = portal("PINS-1001");
        WebView web = portal.webView;
        String url = MainApp.getUser().getVisit().getUrl();
        assertTrue(url.contains("/p/"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("androidJ"));
        List<String> links = links(url);

        Intent pdf = tap(web, link(links, "/split"), "PDFActivity");
        assertEquals("doc7", pdf.getStringExtra("token"));
        assertTrue(pdf.getBooleanExtra("split", false));
        Intent social = tap(web, link(links, "/social/google/login"), "SocialLoginActivity");
        assertEquals("google", social.getStringExtra("method"));
        assertTrue(social.getStringExtra("url").contains("/oauth/google"));
        Intent lock = tap(web, link(links, "/module/locks/"), "LockActivity");
        assertEquals("onity", lock.getStringExtra("vendor"));
        Intent external = tap(web, link(links, "camping-les-pins.example"), "ExternalActivity");
        assertEquals("http://camping-les-pins.example/", external.getStringExtra("url"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(links, "tel:")));
        assertEquals("tel:+33558000001", shadowOf(MainApp.getInstance()).getNextStartedActivity().getDataString());
        assertNotNull(tap(web, link(links, "/logout"), "MainActivity"));
        assertTrue(MainApp.getUser().hasLoggedOut);
        assertEquals("", MainApp.getUser().getVisit().getSessionId());
    }

    @Test
    public void j6FileChooserResultReachesThePageAndLoadFinishedHidesTheLoader() throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        Uri[][] chosen = new Uri[1][];
        assertFalse(portal.new PortalChromeClient().onShowFileChooser(portal.webView, value -> chosen[0] = value, null));
        shadowOf(MainApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        portal.onRequestPermissionsResult(123, new String[] {android.Manifest.permission.CAMERA}, new int[] {0});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(portal.getActivity()).getNextStartedActivityForResult().intent.getAction());
        portal.uploadCallback = value -> chosen[0] = value;
        portal.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen[0][0].toString());
        ((PortalWebViewFragment.LoadFinishedBridge) shadowOf(portal.webView).getJavascriptInterface("androidJ")).loadFinished();
        StartApp.runUntil(() -> false, 200);
        assertEquals(View.GONE, portal.progressBar.getVisibility());
    }

    @Test
    public void j8SocialLoginReturnsTheTokenToThePortal() throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        Intent social = tap(portal.webView, link(links(MainApp.getUser().getVisit().getUrl()), "/social/google/login"), "SocialLoginActivity");
        SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class, social).setup().get();
        List<String> page = links(social.getStringExtra("url"));
        assertTrue(shadowOf(SocialLoginActivity.webView).getWebViewClient().shouldOverrideUrlLoading(SocialLoginActivity.webView, page.get(0)));
        assertTrue(StartApp.runUntil(login::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("google", result.getStringExtra("method"));
        assertFalse(result.getStringExtra("token").isEmpty());
        portal.onActivityResult(80, Activity.RESULT_OK, result);
        assertTrue(shadowOf(portal.webView).getLastLoadedUrl().contains("connectedTo('google',{authtoken:" + result.getStringExtra("token")));
    }

    static PDFActivity pdf(boolean split) throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        new File(Environment.getDataDirectory(), "data/" + Api.packageName).mkdirs();
        new File(Environment.getDataDirectory(), "data/" + Api.packageName + "/files7.pdf").delete();
        Intent intent = tap(portal.webView, link(links(MainApp.getUser().getVisit().getUrl()), split ? "/split" : "Camping+guide"), "PDFActivity");
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        assertTrue(StartApp.runUntil(() -> pdf.pdfView.getPageCount() == 3, 10000));
        assertEquals(100, pdf.progressBar.getProgress());
        assertEquals("Camping guide", ((android.widget.TextView) pdf.findViewById(R.id.title)).getText().toString());
        return pdf;
    }

    @Test
    public void j9PdfDownloadsWholeWithProgressAndShowsIt() throws Exception {
        pdf(false);
        assertEquals(1, count("/v3/kiosk/download/p/doc7"));
    }

    @Test
    public void j9SplitPdfJoinsItsPartsInOrder() throws Exception {
        PDFActivity pdf = pdf(true);
        byte[] file = java.nio.file.Files.readAllBytes(new File(pdf.filePath).toPath());
        byte[] whole = new URL(Api.apiBaseUrl + "/v3/kiosk/download/p/doc7").openStream().readAllBytes();
        assertArrayEquals(whole, file);
    }

    @Test
    public void j7ExternalPageLoadsAndAStreamPlaysAsVideo() throws Exception {
        ExternalActivity page = Robolectric.buildActivity(ExternalActivity.class,
                new Intent().putExtra("url", "http://camping-les-pins.example/")).setup().get();
        assertEquals("http://camping-les-pins.example/", shadowOf(page.webView).getLastLoadedUrl());
        ExternalActivity video = Robolectric.buildActivity(ExternalActivity.class,
                new Intent().putExtra("url", Api.apiBaseUrl + "/live/pool.m3u8")).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.wrapper_vv).getVisibility());
        assertTrue(shadowOf(video.videoView).getVideoURIString().endsWith("/live/pool.m3u8"));
    }

    @Test
    public void j7ExternalSiteFragmentShowsTheVisitSiteInThePortal() throws Exception {
        PortalWebViewActivity host = (PortalWebViewActivity) portal("PINS").getActivity();
        unnamed.AppVersionStore.getInstance().navigator.navigate("portalFragment", "externalFragment", new org.json.JSONObject());
        assertTrue(StartApp.runUntil(() -> host.getSupportFragmentManager().findFragmentByTag("externalFragment") != null, 3000));
        assertEquals("Camping Les Pins", String.valueOf(host.getSupportActionBar().getTitle()));
    }

    @Test
    public void j6MapLinkOpensTheMapWithThePoi() throws Exception {
        PortalWebViewFragment portal = portal("PINS");
        WebView web = portal.webView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(links(MainApp.getUser().getVisit().getUrl()), "Le+Pin+Gourmand")));
        StartApp.runUntil(() -> false, 500);
        org.json.JSONObject params = new org.json.JSONObject(portal.getActivity().getSupportFragmentManager().findFragmentByTag("mapFragment").getArguments().getString("params"));
        assertEquals("Le Pin Gourmand", params.getString("poi_name"));
        assertEquals(44.2141, params.getDouble("gps_lat"), 1e-9);
    }

    @Test
    public void j19CurrentStayDialogOpensTheDoorAndClosesTheStay() throws Exception {
        PortalWebViewFragment portal = portal("PINS-1001");
        List<String> links = links(MainApp.getUser().getVisit().getUrl());
        Robolectric.buildActivity(com.zenlatia.lock.LockActivity.class, tap(portal.webView, link(links, "/module/locks/"), "LockActivity")).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(portal.webView, link(links, "/logout"), "MainActivity")).setup().get();
        assertTrue(StartApp.runUntil(() -> User.siteCurrent != null, 8000));
        EventBus.getDefault().post(new ShowCurrentSiteEvent());
        assertTrue(StartApp.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("sitesCurrent") != null, 3000));
        CurrentSiteDialogFragment dialog = (CurrentSiteDialogFragment) main.getSupportFragmentManager().findFragmentByTag("sitesCurrent");
        StartApp.runUntil(() -> false, 300);
        View view = dialog.getView();
        assertEquals("Camping Les Pins", ((android.widget.TextView) view.findViewById(R.id.current_stay_name)).getText().toString());
        view.findViewById(R.id.btn_open_door).performClick();
        Intent door = started("LockActivity");
        assertEquals("onity", door.getStringExtra("vendor"));
        assertTrue(door.getBooleanExtra("openDoorImmediately", false));
        view.findViewById(R.id.close_stay).performClick();
        assertTrue(StartApp.runUntil(() -> count("/v3/sites/logout") == 1, 8000));
        assertTrue(requests().subList(since, requests().size()).toString(), StartApp.runUntil(() -> User.siteCurrent == null, 8000));
    }
}
