/*
 * Shows the address passed in the "url" extra full screen, either as a video stream or as a web
 * page. Addresses containing ".m3u8" play in a VideoView driven by an AppMediaController, and the
 * WebView is hidden. Any other address loads in a WebView configured here, with toolbar buttons
 * for back, forward and close. The client from createWebViewClient keeps those buttons and the
 * title in step with the history, raises screen brightness on pages whose address contains
 * "qr-code", and closes the screen on certain error addresses. Brightness and keep-screen-on are
 * reset in onStop, onDetachedFromWindow and on non-QR pages, so a QR page's settings don't outlive
 * it.
 */
package com.zenlatia.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.UserVisit;
import com.touchcamp.R;

import unnamed.AppMediaController;

public class ExternalActivity extends AppCompatActivity {

    // url
    public String url = "";

    /**
     * Created from the layout in onCreate. cleanupAndFinish and onDetachedFromWindow set it to
     * null, so callbacks that still fire afterwards check for null first.
     */
    public WebView webView;
    public TextView backButton;
    public TextView nextButton;
    public TextView titleText;
    public LinearLayout externalLayout;
    /**
     * Stays false until the first page becomes visible, so the loader is swapped for the WebView
     * only once per load sequence.
     */
    public boolean webViewVisible = false;
    public View pageLoader;

    public VideoView videoView;
    /**
     * Used only in video mode; onVideoPrepared and onVideoTouch dereference it.
     */
    public MediaController mediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // redefine theme
        if (MainApp.getUser().getVisit() != null && UserVisit.hotelDatas != null &&
                UserVisit.hotelDatas.get("theme") != null && UserVisit.hotelDatas.get("theme").equals("light")) {
            // The light theme is applied before setContentView so that the layout inflates with
            // it; this needs a user visit and hotel data whose "theme" is "light".
            setTheme(R.style.LuMainThemeLight);
        }

        // init layout
        setContentView(R.layout.external);

        // get params and url
        Bundle params = getIntent().getExtras();
        // The "url" extra decides everything below, whether video or web mode and which
        // app-specific tweaks apply.
        url = params.getString("url");
        params.remove("url");

        // get loading view
        this.pageLoader = findViewById(R.id.page_loader);

        // get our views
        this.webView = (WebView) findViewById(R.id.webview2);
        this.externalLayout = (LinearLayout) findViewById(R.id.layout_external);
        this.backButton = (TextView) findViewById(R.id.external_toolbar_back);
        this.nextButton = (TextView) findViewById(R.id.external_toolbar_next);
        this.titleText = (TextView) findViewById(R.id.external_toolbar_text);
        TextView closeButton = (TextView) findViewById(R.id.external_toolbar_close);

        // enable cookies
        CookieManager.getInstance().setAcceptCookie(true);

        // init webview actions and params
        backButton.setOnClickListener(this::goBack);
        nextButton.setOnClickListener(this::goForward);
        closeButton.setOnClickListener(this::closeWebView);
        // The page has not loaded yet at this point; onPageCommitVisible replaces this text each
        // time a page shows.
        this.titleText.setText(this.webView.getTitle());

        // check if we have an external video stream to load
        if (url.contains(".m3u8")) {
            // hide status bar
            if (Build.VERSION.SDK_INT >= 30) {
                // On API 30 and above the status bar is hidden through the insets controller;
                // older versions use the full-screen window flag.
                WindowInsetsController windowInsetsController = getWindow().getInsetsController();

                if (windowInsetsController != null)
                    windowInsetsController.hide(WindowInsets.Type.statusBars());
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // get video view
            videoView = (VideoView) findViewById(R.id.video_view);

            // wrapper for videoview
            RelativeLayout wrapperVideoView = (RelativeLayout) findViewById(R.id.wrapper_vv);

            // The controller starts out GONE and is bound to the video view; onVideoPrepared shows
            // it once the stream is ready.
            mediaController = new AppMediaController(this);
            mediaController.setAnchorView(videoView);
            mediaController.setVisibility(View.GONE);

            videoView.setMediaController(mediaController);
            videoView.refreshDrawableState();
            videoView.setDrawingCacheEnabled(true);
            videoView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // display video and hide webview
            wrapperVideoView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            // start video
            videoView.setVideoURI(Uri.parse(url));
            // start can be called before preparation; VideoView begins playback as soon as the
            // stream is prepared.
            videoView.start();

            videoView.setOnPreparedListener(this::onVideoPrepared);

            // display v-controls on touch
            videoView.setMediaController(mediaController);
            // The touch listener returns false, so the video view still handles the touch itself
            // after the controller's timeout is cleared.
            videoView.setOnTouchListener(this::onVideoTouch);

            // go to external page process
        } else {

            // YouTube pages keep their own orientation; every other page gets the device-specific
            // orientation.
            if (!url.contains("youtube.com")) {
                AppUtils.setOrientationForDevice(this);
            }

            webViewVisible = false;
            WebSettings settings = this.webView.getSettings();
            webView.setWebViewClient(this.createWebViewClient());
            webView.setWebChromeClient(new CustomViewChromeClient());
            // Every app except "basecamplodge" starts at the smallest initial scale. Together with
            // the wide viewport and overview mode, the page then opens zoomed out to fit the
            // screen.
            if (!getString(R.string.app_code).equals("basecamplodge")) {
                webView.setInitialScale(1);
            }
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccess(false);
            settings.setDatabaseEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Pages are always fetched from the network, never from the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
            settings.setAllowContentAccess(false);
            // 1024 * 1024 * 50 = 52,428,800 bytes, that is 50 MB for the application cache.
            settings.setAppCacheMaxSize(1024 * 1024 * 50);

            if (MainApp.getInstance().getString(R.string.app_code).equals("campingsonline")) {
                settings.setUserAgentString("Outdoor Stay App Android");
            }

            // hide toolbar
            if (getString(R.string.app_code).equals("newrest") && url.toLowerCase().contains("paymytable") && url.toLowerCase().contains("callback_uri")) {
                // For "newrest", the toolbar is hidden on pages whose address contains both
                // "paymytable" and "callback_uri", in any letter case.
                findViewById(R.id.external_toolbar).setVisibility(View.GONE);
            }

            // set url
            webView.loadUrl(url);
        }
    }

    /**
     * Destroys the WebView and clears the keep-screen-on flag and brightness override, so a QR
     * page can't leave the window bright.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.destroy();
            webView.removeAllViews();
            webView = null;
        }

        // set no dim on app
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Going back happens only when history exists; onPageCommitVisible also dims and disables the
     * button when it does not.
     */
    private void goBack(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void goForward(View view) {
        webView.goForward();
    }

    /**
     * Unlike cleanupAndFinish, this does not stop video playback, and it finishes only while the
     * WebView still exists.
     */
    private void closeWebView(View view) {

        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            externalLayout.removeAllViews();
            finish();
        }
    }

    /**
     * Used by the back key and by the WebViewClient's error addresses. It stops the video,
     * detaches and destroys the WebView, and nulls both fields so that later callbacks skip them.
     */
    public void cleanupAndFinish() {

        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
            url = "";
        }

        // clean webview
        if (webView != null) {
            externalLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // clear external layout
        externalLayout.removeAllViews();

        // close activity properly
        webViewVisible = false;
        url = "";
        this.finish();
    }

    public WebViewClient createWebViewClient() {

        WebViewClient webViewClient = new WebViewClient() {

            // Runs each time a page's content becomes visible. The first time it swaps the loader
            // for the WebView, and every time it refreshes the toolbar state.
            @Override
            public void onPageCommitVisible(WebView view, String urlInWebView) {
                if (webView != null) {
                    if (!webViewVisible) {
                        webView.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                        webViewVisible = true;
                    }

                    // Buttons that can't act are disabled and drawn at 0.3 alpha; active ones are
                    // at full opacity.
                    if (webView.canGoBack()) {
                        backButton.setEnabled(true);
                        backButton.setAlpha(1f);
                    } else {
                        backButton.setEnabled(false);
                        backButton.setAlpha(0.3f);
                    }

                    if (webView.canGoForward()) {
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1f);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.3f);
                    }

                    titleText.setText(webView.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The check ignores letter case, so ".../QR-Code/1" matches. Such pages keep the
                // screen on at full brightness (1f), and every other page restores the system
                // setting.
                if (url.toLowerCase().contains("qr-code")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = 1f;
                    getWindow().setAttributes(layoutParams);
                } else {
                    // set no dim on app
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(layoutParams);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the load and closes the screen; false lets the WebView
                // follow the link itself. Both checks ignore letter case.
                if (url.toLowerCase().contains("no_previous_page") || url.toLowerCase().contains("invalid_access_token")) {
                    cleanupAndFinish();
                    return true;
                } else {
                    return false;
                }
            }
        };

        return webViewClient;
    }

    /***
     * Handle custom full screen video.
     */
    public class CustomViewChromeClient extends WebChromeClient {
        /**
         * Holds the full-screen view supplied by the page while it is shown, along with the UI
         * visibility and orientation that were in effect before, so onHideCustomView can restore
         * them.
         */
        public View customView;
        public int savedUiVisibility;
        public int savedOrientation;
        public CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // While a custom view is shown, the launcher icon serves as the video poster;
            // otherwise null leaves the WebView's default poster.
            return customView != null ? BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher) : null;
        }

        /**
         * Undoes onShowCustomView: the view leaves the decor view, the saved UI visibility and
         * orientation are restored, and the WebView is told the view is gone.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            setRequestedOrientation(savedOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A request that arrives while a view is already shown hides the current one and
            // returns without showing the new one.
            if (customView != null) {
                onHideCustomView();
                return;
            }

            customView = view;
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            savedOrientation = getRequestedOrientation();
            customViewCallback = callback;

            ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(-1, -1));
            // The value 3846 is set as the decor view's system UI visibility; onHideCustomView
            // restores the value saved above.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The WebView's back/forward history is restored from the same bundle that
        // onSaveInstanceState wrote it into.
        this.webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.webView.saveState(savedInstanceState);
    }

    // back key closes the page, volume keys are left to the system
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A null event is consumed without any further action.
        if (event == null) {
            return true;
        }

        // check for back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes the screen instead of walking the web history; the toolbar back
            // button does that.
            cleanupAndFinish();
        }

        // Only the volume keys return false, so the system still changes the volume; every other
        // key is consumed here.
        return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * Once the video is ready to be play
     *
     * @param mediaPlayer
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // show(0) keeps the controls visible with no timeout once the stream is ready.
        mediaController.show(0);
        mediaController.setEnabled(true);
        mediaController.requestFocus();
    }

    /**
     * On video touch, display V-controls
     *
     * @param view
     * @param motionEvent
     */
    private boolean onVideoTouch(View view, MotionEvent motionEvent) {

        // remove control display timeout
        if (mediaController.getVisibility() != View.GONE) {
            // Re-showing with 0 cancels any auto-hide timeout whenever the controller is not GONE.
            mediaController.show(0);
        }

        return false;
    }

    /**
     * Leaving the foreground also drops the keep-screen-on flag and brightness override that a QR
     * page may have set.
     */
    @Override
    public void onStop() {
        super.onStop();

        // set no dim on app
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);
    }
}
