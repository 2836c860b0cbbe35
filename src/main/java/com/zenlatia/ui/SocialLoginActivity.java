/*
 * Runs a login page in a WebView, loading the URL, method and session passed as intent extras and
 * reporting the outcome through the activity result. The WebViewClient from createWebViewClient
 * reveals the page on its first finished load and watches navigations. Callback URLs are resolved
 * over portalApi, while error URLs or the back key close the screen through closeLogin. The URL,
 * method, session, WebView and current activity are kept in static fields, so they are shared with
 * any other instance and read by the callbacks. onDestroy clears the activity and WebView only
 * while they still belong to this instance.
 */
package com.zenlatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.UserVisit;
import com.touchcamp.R;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialLoginActivity extends AppCompatActivity {

    /**
     * The static fields hold the most recently created instance's state; closeLogin finishes
     * whichever activity is stored here.
     */
    public static Activity activity = null;

    public WeakReference<View> loaderRef;
    public static String url = "";
    public static String method = "";
    public static String session = "";
    /**
     * Guards onPageFinished so the loader is hidden and the WebView shown only once per creation.
     */
    public boolean pageLoaded = false;

    public static WebView webView = null;
    public static VideoView videoView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light theme is set before setContentView so it applies to the inflated layout.
        // hotelDatas must hold a theme entry whenever a visit exists.
        if (MainApp.getUser().getVisit() != null && UserVisit.hotelDatas.get("theme").equals("light"))
            this.setTheme(R.style.LuMainThemeLight);

        this.setContentView(R.layout.social_login_activity);
        activity = this;

        // The launching intent must carry extras, and url must be non-null because it is
        // lowercased and loaded below.
        url = this.getIntent().getExtras().getString("url");
        method = this.getIntent().getExtras().getString("method");
        session = this.getIntent().getExtras().getString("session");
        // The session from the extras is stored on the visit while the login runs; a successful
        // callback resets it to empty.
        if (MainApp.getUser().getVisit() != null)
            MainApp.getUser().getVisit().setSessionId(SocialLoginActivity.session);

        this.getIntent().getExtras().remove("url");
        loaderRef = new WeakReference<>(findViewById(R.id.page_loader));
        webView = findViewById(R.id.webview);
        // A URL containing callback_uri, in any letter case, is shown without the toolbar.
        if(url.toLowerCase().contains("callback_uri")){
            this.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        CookieManager.getInstance().setAcceptCookie(true);
        AppUtils.setOrientationForDevice(this);
        pageLoaded = false;

        webView.setWebViewClient(this.createWebViewClient());

        webView.setWebChromeClient(new WebChromeClient());

        //enable componets of WebSetting
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // JavaScript and DOM storage are enabled. With LOAD_NO_CACHE further down, pages are
        // fetched from the network rather than the HTTP cache.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        //enable flash plugin
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //enable file access
        webView.getSettings().setAllowFileAccess(true);
        //enable datablase
        webView.getSettings().setDatabaseEnabled(true);
        //define render priority
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //define cache mode
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //define desktop mode
        webView.getSettings().setUseWideViewPort(true);
        // Overview mode together with the wide viewport zooms the page out so its width fits on
        // screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        //set off zoom from the webpage
        webView.setInitialScale(1);
        //activate cach control
        webView.getSettings().setAppCacheEnabled(true);

        String dirPath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(dirPath);
        webView.getSettings().setAllowContentAccess(true);

        // On API 16 and up, where this setting exists, file URLs may not read other file URLs.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // The application cache lives in the app's cache directory and is capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes.
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        webView.loadUrl(url);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is looked up from the layout rather than the static field, which another
        // instance or closeLogin may have changed or cleared. It is destroyed when the window
        // detaches.
        WebView ownWebView = findViewById(R.id.webview);
        if(ownWebView != null)
            ownWebView.destroy();
    }

    @Override
    protected void onDestroy() {
        // Only the instance still stored as the current activity clears the shared fields, so a
        // newer instance's WebView is left alone.
        if (activity == this) {
            activity = null;
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the login. Every key, volume keys included, is reported as handled and does
        // nothing else.
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            closeLogin();
        }
        return true;
    }


    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED. url is reset only
     * when a video view was set.
     */
    public void closeLogin() {
        FirebaseCrashlytics.getInstance().log("Class PortalActivity : External Physicial Back button pressed : ");
        if ( videoView != null ) {
            videoView.stopPlayback();
            videoView = null;
            url = "";
        }

        if ( webView != null ) {
            webView.removeAllViews();
            webView = null;
        }
        // This is the static field, holding the most recently created instance, not necessarily
        // the one whose callback called closeLogin.
        activity.finish();
    }

    public WebViewClient createWebViewClient(){
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);
                // After closeLogin has cleared the static WebView, a late page-finished callback
                // does nothing.
                if (webView != null) {
                    if (!isPageLoaded()) {
                        webView.setVisibility(View.VISIBLE);
                        getLoader().get().setVisibility(View.GONE);
                        pageLoaded = true;
                    }
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap icon) {
                super.onPageStarted(view, url, icon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                "ok".concat(webUrl);
                // Callback URLs are requested through portalApi rather than shown. The token comes
                // from the X-ZenlaTia-OAuth header and is returned with RESULT_OK together with
                // the method. If the header is absent or the call fails, the page stays open.
                if ( webUrl.toLowerCase().contains("/callback") ) {
                    Call<ResponseBody> getSession = MainApp.portalApi.callFreeUrl(webUrl);
                    getSession.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String session_id = response.headers().get("X-ZenlaTia-OAuth");
                            if (session_id != null){
                                SocialLoginActivity.this.setResult(RESULT_OK, new Intent().putExtra("token", session_id).putExtra("method", SocialLoginActivity.method));
                                // Clears the session stored in onCreate before finishing with the
                                // token.
                                if (MainApp.getUser().getVisit() != null)
                                    MainApp.getUser().getVisit().setSessionId("");
                                SocialLoginActivity.this.finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                    // Returning true keeps the WebView from loading the callback URL itself.
                    return true;
                } else if ( webUrl.toLowerCase().contains("no_previous_page") || webUrl.toLowerCase().contains("invalid_access_token")) {
                    closeLogin();
                    return true;
                } else {
                    // Any other URL loads in the WebView as usual.
                    return false;
                }
            }
        };
    }

    private WeakReference<View> getLoader() {
        return loaderRef;
    }

    private boolean isPageLoaded() {
        return pageLoaded;
    }

}
