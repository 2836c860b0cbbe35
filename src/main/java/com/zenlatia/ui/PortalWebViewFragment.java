/*
 * Hosts the portal web page in a WebView and connects it to native screens and device features.
 * onCreateView calls setupWebView, which configures the WebView, attaches three JavaScript bridges
 * plus the page and chrome clients, then loads the visit URL. Links the page follows go through
 * shouldOverrideUrlLoading, which sends map, kiosk PDF, lock, social-login and outside URLs to
 * native code. Native results and EventBus events reach the page by loading javascript: URLs. The
 * fields cameraImagePath, uploadCallback, permissionRequest and the static callbackManager link a
 * request started in one method to the callback that finishes it, and EventBus events are handled
 * only between onStart and onStop.
 */
package com.zenlatia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.Api;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.filedownload.PDFActivity;
import com.zenlatia.lock.LockActivity;
import com.zenlatia.model.BOConstants;
import com.zenlatia.model.UserSite;
import com.zenlatia.model.UserVisit;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.touchcamp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.AppVersionStore;
import unnamed.CloseFragmentEvent;
import unnamed.GpsHelper;
import unnamed.LocationPermissionEvent;
import unnamed.Logger;
import unnamed.NewIntentEvent;
import unnamed.NetworkErrorEvent;
import unnamed.NetworkRestoredEvent;
import unnamed.PermissionResultEvent;
import androidx.core.content.ContextCompat;

import static android.app.Activity.RESULT_OK;

/**
 * Many members call getActivity() without a null check, so they assume the fragment is attached
 * whenever the page or a callback reaches them; only the two permission helpers test for null
 * first.
 */
public class PortalWebViewFragment extends Fragment {

    /**
     * Created by startFacebookLogin and used by onActivityResult for every request code other than
     * 80 and 10; it is static, so all instances share it, and while it is null those results are
     * dropped.
     */
    public static CallbackManager callbackManager;
    public static String TAG = "PortalWebViewFragment";


    /**
     * Assigned in onCreateView before setupWebView runs; the bridges, clients and event handlers
     * all use it, so they only work once the view exists.
     */
    public WebView webView;

    /**
     * A "file:" URI string for the photo the camera app is told to write; set when the chooser
     * opens and read and cleared in onActivityResult when the result carries no data.
     */
    public String cameraImagePath;
    /**
     * Hidden by whichever comes first, the first visible page commit or the page calling the
     * loadFinished bridge.
     */
    public View progressBar;
    /**
     * The WebView's pending file-chooser callback; kept only when openImageChooser really started
     * the chooser, and cleared after the upload result has been delivered.
     */
    public ValueCallback<Uri[]> uploadCallback;
    /**
     * The most recent web permission request, kept so onEvent(PermissionResultEvent) can grant it
     * after the camera permission has been asked for; it stays null until the page asks for a
     * resource.
     */
    public PermissionRequest permissionRequest = null;

    /**
     * The same Bundle instance is attached to every permission result event this fragment posts
     * that is not the chooser's request 123.
     */
    public final Bundle resultArgs = new Bundle();

    /**
     * Returns true only when CAMERA is already granted. Otherwise it asks through the activity
     * with request code 124 and returns false, so the grant does not come back to this fragment's
     * onRequestPermissionsResult; the pending web request stays in permissionRequest for the event
     * handler.
     */
    public final boolean checkCameraPermission() {

        if (getActivity() == null) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    124);
            return  false;
        } else {
            return true;
        }
    }

    /**
     * Needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing it asks for both with
     * code 123 and returns false. Otherwise it starts a chooser with code 10 that offers an image
     * picker and, when a photo file could be made, a camera capture, and returns true.
     */
    public boolean openImageChooser() {

        if (getActivity() == null) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Asked by the fragment, so its onRequestPermissionsResult reopens the chooser.
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    123);

            // Returning false makes onShowFileChooser leave uploadCallback unset and tell the
            // WebView that no chooser was shown.
            return false;

        }

        // Camera capture intent offered as an extra choice beside the image picker.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.tag("UPLOAD").error(ex, "Unable to create Image File");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The "file:" prefix lets Uri.parse turn the stored string into a file URI that
                // onActivityResult hands to the page when the camera returns no data.
                cameraImagePath = "file:" + photoFile.getAbsolutePath();
                // The camera app writes the full-size photo to this file rather than returning it
                // in the result intent, which is why the result data can be null.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // Clearing the intent keeps the camera choice out of the chooser when there is no
                // file to save the photo into.
                takePictureIntent = null;
            }
        }

        // The main chooser intent, limited to openable image content.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // An empty default keeps EXTRA_INITIAL_INTENTS non-null even when the camera choice was
        // dropped.
        Intent[] intentArray = new Intent[0];

        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // Code 10 sends the result to the upload branch of onActivityResult.
        startActivityForResult(chooserIntent, 10);
        return true;
    }

    /**
     * Builds a path in the public Pictures directory named from the current local time to the
     * second plus ".jpg"; it does not create the file, and two photos taken within one second get
     * the same name.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                imageFileName);
    }

    /**
     * Asks the page's own navigation script to go back instead of using WebView history; goBack,
     * the store's go-back subscription and CloseFragmentEvent all end here.
     */
    public final void navigateBack(WebView webView) {
        webView.loadUrl("javascript:ZenlaTia.Navigation.goBack();");
    }

    /**
     * Called by the page-load subscription registered in onCreateView.
     */
    private void loadPageUrl(String pageUrl) {

        webView.loadUrl(pageUrl);

    }

    private void goBack() {
        navigateBack(this.webView);
    }

    /**
     * Handles a URL the page should not load itself. Cases are tried in order: video file,
     * calendar data URL, native app link, deeplink, ignored portal or blank page, then anything
     * else opens in ExternalActivity. Each case returns, so the first match wins.
     */
    public void handleExternalUrl(String url) {
        if (url.toLowerCase().endsWith(".mp4")
                || url.toLowerCase().endsWith(".avi")
                || url.toLowerCase().endsWith(".mpeg")
                || url.toLowerCase().endsWith(".flv")
                || url.toLowerCase().endsWith(".mov")
                || url.toLowerCase().endsWith(".mkv")
                ) {
            FirebaseCrashlytics.getInstance().log("Class PortalActivity : external video link : " + url);
            Uri uri = Uri.parse(url);

            String v1mime = "*";

            if (url.toLowerCase().endsWith(".mp4")) {
                v1mime = "mp4";
            }
            if (url.toLowerCase().endsWith(".avi")) {
                v1mime = "avi";
            }
            if (url.toLowerCase().endsWith(".flv")) {
                v1mime = "flv";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setDataAndType keeps the URI and adds the type; setting the type on its own would
            // clear the data given in the constructor.
            intent.setDataAndType(uri, "video/" + v1mime);
            getActivity().startActivity(intent);
            return;
        }

        // The whole URL is lowercased and URL-decoded, then split on newlines. Each line is
        // uppercased so the iCalendar keys match whatever their case, which also means the title,
        // location and description reach the calendar in upper case.
        if (url.toLowerCase().contains("data:text/calendar")) {

            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.item/event");

            try {
                final String decoded = URLDecoder.decode(url.toLowerCase(), "UTF-8");
                String[] params = decoded.split("\n");

                // Times are read in the compact digits, 'T', digits form and taken as CET
                // wall-clock time; a line that does not parse is only printed, and that extra is
                // left out.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                sdf.setTimeZone(TimeZone.getTimeZone("CET"));

                for (String line : params) {
                    line = line.toUpperCase();
                    if (line.startsWith("DTSTART:")) {
                        try {
                            Date d = sdf.parse(line.replace("DTSTART:", "").trim());
                            long startTime = d.getTime();
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else if (line.startsWith("DTEND:")) {
                        try {
                            Date d = sdf.parse(line.replace("DTEND:", "").trim());
                            long endTime = d.getTime();
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (line.startsWith("SUMMARY:")) {
                        intent.putExtra(CalendarContract.Events.TITLE, line.replace("SUMMARY:", "").trim());
                    } else if (line.startsWith("LOCATION:")) {
                        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, line.replace("LOCATION:", "").trim());
                    } else if (line.startsWith("DESCRIPTION:")) {
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, line.replace("DESCRIPTION:", "").trim());

                    }
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
            }

            intent.putExtra(CalendarContract.Events.STATUS, 1);
            // The event timezone comes from the current visit's site, not from the parsed dates.
            intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, MainApp.getUser().getVisit().getSite().getTimezone());
            getActivity().startActivity(intent);
            return;
        }

        // The text after "#native=" (8 characters) is taken as a package name. For example,
        // "page#native=com.example.app" gives "com.example.app". getPackageInfo throws when that
        // package is not installed, and any exception falls back to opening the full URL in
        // ExternalActivity.
        if (url.contains("#native=")) {
            FirebaseCrashlytics.getInstance().log("Class PortalActivity : external native link : " + url);
            try {

                int appIndex = url.indexOf("#native=");
                String appCode = url.substring(appIndex + 8);
                // An app code with this prefix is replaced by a fixed package name before the
                // lookup.
                if (appCode.startsWith("wiidii")) {
                    appCode = "com.wiidii.wiidii";
                }
                getActivity().getPackageManager().getPackageInfo(appCode, 0);
                // The launch intent comes from the application's package manager and is started
                // from the application context, not from the activity.
                MainApp.getInstance().startActivity(MainApp.getInstance().getPackageManager().getLaunchIntentForPackage(appCode));
            } catch (Exception e) {
                Intent i = new Intent(getActivity(), ExternalActivity.class);
                i.putExtra("url", url);
                getActivity().startActivity(i);
                return;
            }

            return;
        }

        // Deeplinks are handed whole to whatever app handles ACTION_VIEW for them.
        if (url.contains("#deeplink")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

            return;
        }
        FirebaseCrashlytics.getInstance().log("Class PortalActivity : external link : " + url);
        // Portal pages and about:blank are logged and then dropped without opening anything.
        if (url.contains("www.portal.example/") || url.contains("about:blank")) {
            return;
        }

        // Any URL containing ".pdf", whatever its case, is appended unencoded to a hosted
        // document-viewer address so ExternalActivity shows the document embedded.
        if (url.toLowerCase().contains(".pdf")) {
            url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
        }

        Intent i = new Intent(getActivity(), ExternalActivity.class);
        i.putExtra("url", url);
        getActivity().startActivity(i);
    }

    /**
     * Takes the session value from the portal cookies, then, when the method has a known OAuth
     * link, starts SocialLoginActivity with request code 80; an unknown method does nothing. For
     * example, the piece " NameSession=abc" yields "abc" from the part after "=".
     */
    public final void openSocialLogin(String method) {
        String cookie = CookieManager.getInstance().getCookie(Api.portalBaseUrl);
        String[] cookiePieces = cookie.split(";");
        String session = "";

        for (String c : cookiePieces) {

            if (c.contains("ZenlaTiaSession")) {
                String[] sc = c.split("=");
                session = sc[1];
            }

        }

        MainApp.getUser().getVisit();
        // oauthLinks is a static map on UserVisit keyed by the provider name taken from the URL.
        if (UserVisit.oauthLinks.containsKey(method)) {
            MainApp.getUser().getVisit();
            String oauthUrl = UserVisit.oauthLinks.get(method);
            Intent i = new Intent(getActivity(), SocialLoginActivity.class);
            i.putExtra("url", oauthUrl);
            i.putExtra("method", method);
            i.putExtra("session", session);
            startActivityForResult(i, 80);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 80) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                // Builds a call of the form connectedTo('method',{authtoken:token}); the method is
                // quoted but the token is inserted as a bare value in the object literal.
                webView.loadUrl("javascript:ZenlaTia.Identification.connectedTo('" + b.getString("method") + "',{authtoken:" + b.getString("token") + "});");
            }
        } else if (requestCode == 10) {

            /*receive file from mobile storage*/
            Uri[] results = null;
            // results stays null on cancel or failure; passing null still completes the WebView's
            // pending chooser so the page can open another one.
            if (resultCode == RESULT_OK) {
                // A successful result with no data means the camera wrote to the EXTRA_OUTPUT
                // file. The path is cleared after use so a later pick cannot return the same photo
                // again.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImagePath != null) {
                        results = new Uri[]{Uri.parse(cameraImagePath)};
                        cameraImagePath = null;
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // No callback when the chooser was opened by the permission result, not by the page.
            if (uploadCallback != null) uploadCallback.onReceiveValue(results);
            // Cleared so a later result for code 10 cannot call the same callback a second time.
            uploadCallback = null;

        } else {
            // Results for Facebook login, and any other code, reach the SDK only after
            // startFacebookLogin has created the manager.
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        // Registration is paired with the unregister in onStop, so each start registers exactly
        // once and events posted while stopped are not delivered here.
        super.onStart();
        EventBus.getDefault().register(this);
        Logger.tag(TAG).info("onStart: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Logger.tag(TAG).info("onStop: ");
    }

    /**
     * Applies the site theme, stores the site details, shows the welcome text, sets up and loads
     * the WebView, then subscribes to the store's page-load and go-back callbacks. Those
     * subscriptions are made again each time the view is created.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_portal_web_view, container, false);


        // Only the value "light" switches the activity theme; any other value, or none, keeps the
        // current theme.
        String theme = MainApp.getUser().getVisit().hotelDatas.get("theme");

        if (getActivity() != null) {

            if (theme != null) {

                if (theme.equals("light")) {
                    getActivity().setTheme(R.style.LuMainThemeLight);
                }
            }

            // Removing the window background leaves the WebView and loader to draw the screen.
            getActivity().getWindow().setBackgroundDrawable(null);

            AppUtils.setOrientationForDevice(getActivity());
        }

        webView = root.findViewById(R.id.webviewPortal);
        progressBar = root.findViewById(R.id.pbPortal);
        TextView tvLoader = root.findViewById(R.id.tvLoader);

        if (MainApp.getUser().getVisit() != null) {
            if (MainApp.getUser().getVisit() != null) {
                UserSite site = MainApp.getUser().getVisit().getSite();
                // Saves the site's name, address and resized image URL through AppUtils before the
                // page loads.
                AppUtils.saveHotelInfo(root.getContext(), site.getName(), site.getAddress(), AppUtils.resizeImageUrl(site.getImage(), null));
            }
            // Replaces the placeholder in the welcome string with the site name. For example,
            // "Welcome to {SITENAME}" with site "Lodge" becomes "Welcome to Lodge".
            tvLoader.setText(getResources().getString(R.string.label_welcome_to).replace("{SITENAME}", MainApp.getUser().getVisit().getSite().getName()));
        }

        // Must run after webView and progressBar are assigned, because the clients it installs use
        // progressBar and it loads the first page at once.
        setupWebView();


        // Lets other parts of the app drive this page, either loading a URL or starting the page's
        // own back navigation.
        AppVersionStore.getInstance().subscribePageLoad((String url) -> {
            loadPageUrl(url);
        });

        AppVersionStore.getInstance().subscribeGoBack(()-> {
            goBack();
        });



        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.tag(TAG).info("onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.tag(TAG).info("onPause: ");
    }

    /**
     * Creates a fresh CallbackManager on each call, registers the handlers, and starts login with
     * the public_profile permission. The result comes back through the default branch of
     * onActivityResult, which forwards it to this manager.
     */
    public final void startFacebookLogin() {

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Logger.tag(TAG).info("ok // expires : " + loginResult.getAccessToken().getExpires());

                        // On success the WebView cache is cleared, the token and its expiry in
                        // epoch milliseconds are stored on the user and the device record is
                        // updated, then the token is saved in the activity's private preferences
                        // and passed to the page.
                        webView.clearCache(true);
                        MainApp.getUser().setAccessToken(AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getExpires().getTime());

                        MainApp.getUser().updateDevice();

                        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("access_token", loginResult.getAccessToken().getToken());
                        // The expiry is stored as the string form of epoch milliseconds, for
                        // example "1700000000000".
                        editor.putString("access_expires", String.valueOf(loginResult.getAccessToken().getExpires().getTime()));
                        editor.apply();

                        webView.loadUrl("javascript:ZenlaTia.Social.connectedToFacebook('" + loginResult.getAccessToken().getToken() + "');");

                        Logger.tag(TAG).info("onSuccess: SignInWithFacebook");
                    }

                    @Override
                    public void onCancel() {
                        // A cancel tells the page to reset its social-login state; an error,
                        // below, is only logged and the page is not told.
                        webView.loadUrl("javascript:ZenlaTia.Social.cancelSocialLogin();");
                        Logger.tag(TAG).info("onCancel: SignInWithFacebook");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.tag(TAG).error("onError: %s", exception.toString());
                        exception.printStackTrace();
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                Arrays.asList("public_profile"));
    }


    /**
     * Bridge names "androidJ", "androidPreloadQueue" and "androidLocation" are the globals the
     * page script calls. The settings enable JavaScript, DOM storage, databases and file and
     * content access, and the app cache is placed in the app's cache directory.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {

        webView.addJavascriptInterface(new LoadFinishedBridge(), "androidJ");
        webView.addJavascriptInterface(new OfflineBridge(), "androidPreloadQueue");
        webView.addJavascriptInterface(new LocationBridge(), "androidLocation");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy even if it is stale, and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.setFocusableInTouchMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(true);

        String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        // 50 × 1024 × 1024 = 52,428,800 bytes.
        webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);

        webView.setWebViewClient(createWebViewClient());

        CookieManager.getInstance().setAcceptCookie(true);
        // The chrome client handles full-screen video, web permission requests and the file
        // chooser.
        webView.setWebChromeClient(new PortalChromeClient());

        BOConstants boConstants = MainApp.getUser().getBoConstants();

        // On the studio base path, a non-empty test portal URL replaces the visit URL; this
        // changes the visit itself, so later reads of getUrl see the test address.
        if (Api.basePath.equals(".studio.example")) {
            if (boConstants != null && boConstants.testPortalUrl != null && !boConstants.testPortalUrl.equals("")) {
                MainApp.getUser().getVisit().setUrl(boConstants.testPortalUrl);
            }
        }

        webView.loadUrl(MainApp.getUser().getVisit().getUrl());

        // Set while the fragment exists and reset in onDestroy.
        MainApp.debugMode = true;
    }

    /**
     * Builds the client that follows page commits, serves cached images when offline, handles
     * logout and offline-preload pages, and routes every link the page follows.
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {

                // A committed URL ending in "/app/" that differs from the stored one becomes the
                // new visit URL, so the next setupWebView loads it. For example, ".../site/app/"
                // is saved but ".../site/app/page" is not.
                if (url.endsWith("/app/") && !MainApp.getUser().getVisit().getUrl().equals(url)) {
                    MainApp.getUser().getVisit().setUrl(url);
                }

                progressBar.setVisibility(View.GONE);

                Logger.tag(TAG).info("onPageCommitVisible: %s", url);

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                // indexOf > 0 finds the extension anywhere after the first character, so query
                // strings and paths containing ".png" also match. The ".png" check wins over the
                // JPEG default. Only when offline is a stored file served; online requests fall
                // through to normal loading.
                if (url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0 || url.indexOf(".jpeg") > 0) {

                    String contentType = "image/jpeg";

                    if (url.indexOf(".png") > 0) {
                        contentType = "image/png";
                    }

                    if (!AppUtils.isNetworkConnected()) {

                        // The image store directory is built under the data directory from the
                        // package name and is created the first time it is needed.
                        StringBuilder path = new StringBuilder();
                        path.append(Environment.getDataDirectory());
                        path.append("/data");
                        path.append(Api.packageName);
                        path.append("/images/");

                        File imgFile = new File(path.toString());

                        if (!imgFile.exists()) {
                            imgFile.mkdirs();
                        }

                        path.setLength(0);
                        path.append(imgFile).append("/").append(url.replace("http://", "").replace("/", "_").replace(".", "_"));

                        File imgFile2 = new File(path.toString());

                        FileInputStream input = null;
                        try {
                            // A missing file is created empty and then filled by downloading the
                            // URL in 4096-byte chunks; the output stream is closed in finally even
                            // if a read fails.
                            if (!imgFile2.exists()) {

                                imgFile2.createNewFile();

                                URL aURL = new URL(url);
                                HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                                conn.setUseCaches(false);
                                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

                                byte[] buffer = new byte[4096];
                                int bufferLength = 0;
                                FileOutputStream fos = new FileOutputStream(imgFile2);
                                try {
                                    while ((bufferLength = bis.read(buffer, 0, buffer.length)) >= 0) {
                                        fos.write(buffer, 0, bufferLength);
                                    }
                                } finally {
                                    fos.close();
                                }
                                bis.close();
                            }

                            input = new FileInputStream(imgFile2);

                            // Serves the stored file with the content type chosen above. Malformed
                            // URLs and I/O errors are only logged, and the request falls through
                            // to the default handling.
                            return new WebResourceResponse(contentType, "UTF-8", input);
                        } catch (MalformedURLException e) {
                            Logger.tag(TAG).error("Malformed url exception : %s", e.toString());
                        } catch (IOException e) {
                            Logger.tag(TAG).info("IOexception : %s", e.toString());
                        }

                    }

                }

                // The default handling lets the WebView load the resource normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Pattern p = Pattern.compile("(.*)(social/)(.*)(/login)");
                Matcher m = p.matcher(url);

                if (url.contains("portal.example/logout")) {

                    webView.stopLoading();
                    webView.destroyDrawingCache();
                    webView.clearCache(true);
                    MainApp.getUser().getVisit().siteLogout(getActivity());

                } else if (url.contains("/module/offline/get")) {

                    webView.stopLoading();
                    webView.loadUrl("javascript:ZenlaTia.Offline.setState('images');");

                    webView.loadUrl("javascript:ZenlaTia.Offline.getPreloadQueue();");

                } else if (url.contains("/module/offline/cancel")) {
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Pattern p = Pattern.compile("(.*)(social/)(.*)(/login)");
                Matcher m = p.matcher(url);

                Logger.tag(TAG).info(url);

                if (url.contains("/module/map")
                        || url.contains("/module/paths")) {

                    return handleMapUrl(view, url);

                } else if (url.contains("/module/kiosk/read")) {

                    String[] params = url.split("/");
                    String kid = params[6];
                    String token = params[7];
                    String title = "";
                    boolean isSplitMode = false;

                    if (params.length > 8) {
                        // Only "%20" and "+" are turned into spaces; other escapes in the title
                        // stay as they are.
                        title = params[8].replace("%20", " ").replace("+", " "); // replacing URL Encode chars
                    }


                    if (params.length > 9 && params[9].equals("split")) {
                        isSplitMode = true;
                    }

                    // The path is the data directory plus "/data/", the package name, "/files",
                    // the kid and ".pdf", so kid 12 gives a path ending in "files12.pdf".
                    StringBuilder path = new StringBuilder();
                    path.append(Environment.getDataDirectory());
                    path.append("/data/");
                    path.append(Api.packageName);
                    path.append("/files");
                    path.append(kid);
                    path.append(".pdf");

                    File f = new File(path.toString());

                    // The PDF viewer opens when the file is already stored or the token is
                    // anything other than "0"; a "0" token with no stored file asks the page to
                    // start the kiosk download.
                    if (f.exists() || !token.equals("0")) {
                        Intent pdfIntent = new Intent(getActivity(), PDFActivity.class);
                        pdfIntent.putExtra("paperTitle", title);
                        pdfIntent.putExtra("path", path.toString());
                        pdfIntent.putExtra("token", token);
                        pdfIntent.putExtra("split", isSplitMode);
                        startActivity(pdfIntent);
                    } else {
                        webView.loadUrl("javascript:ZenlaTia.Interface.callbacks.features.kioskDownload();");
                    }

                } else if (url.startsWith("mailto:") || url.startsWith("tel:")) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                } else if (url.contains("social/facebook/")) {

                    // Facebook uses the native SDK login instead of the OAuth page flow below.
                    startFacebookLogin();

                } else if (m.matches()) {
                    // matches() needs the whole URL to fit the pattern, so it must end in
                    // "/login"; group 3 is the provider, for example ".../social/google/login"
                    // gives "google".
                    openSocialLogin(m.group(3));
                } else if (url.contains("/module/locks/")) {
                    String[] urlSegments = url.split("/");
                    String vendor = "";
                    String jsonString = "";

                    if (urlSegments.length >= 5 + 1) {
                        vendor = urlSegments[5];
                        Logger.tag(TAG).info("Look door vendor: %s", vendor);
                    }

                    if (urlSegments.length >= 6 + 1) {
                        jsonString = urlSegments[6];
                    }

                    Intent lockIntent = new Intent(getActivity(), LockActivity.class);
                    lockIntent.putExtra("vendor", vendor);
                    lockIntent.putExtra("jsonString", jsonString);
                    lockIntent.putExtra("isActivityLaunchedFromPortal", true);
                    getActivity().startActivity(lockIntent);

                } else {
                    // This logout check guards against a missing visit, and returning true keeps
                    // the logout page from loading.
                    if (url.contains("portal.example/logout") || url.contains("studio.example/logout")) {
                        webView.stopLoading();
                        webView.destroyDrawingCache();
                        webView.clearCache(true);
                        if (MainApp.getUser().getVisit() != null) {
                            MainApp.getUser().getVisit().siteLogout(getActivity());
                        }

                        return true;
                    }
                    String authority = Uri.parse(url).getAuthority();
                    // The host must equal portalHost or end with "." plus it. With portalHost
                    // "example.com", "app.example.com" loads here but "badexample.com" goes to
                    // handleExternalUrl.
                    if (authority != null && (authority.equals(Api.portalHost) || authority.endsWith("." + Api.portalHost))) {
                        view.loadUrl(url);
                    } else {
                        handleExternalUrl(url);
                    }

                }

                return true;
            }


        };
    }

    /**
     * Decodes the URL and, unless it contains "getOffline", builds map parameters and always
     * navigates to the map fragment from the finally block. It returns true in every case, so the
     * WebView never loads map URLs itself.
     */
    public final boolean handleMapUrl(WebView view, String url) {

        String decodedUrl = url;
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        String mapCatPoiRegex = "(.*)(/module/map/)(.*)";
        Pattern mapCatPoi = Pattern.compile(mapCatPoiRegex);
        // The matcher keeps the decoded string as it was here, so the separator rewriting below
        // changes only the pieces used for the paths check, not the map pattern match.
        Matcher matcher = mapCatPoi.matcher(decodedUrl);

        if (!decodedUrl.contains("getOffline")) {


            boolean poiShow = false;
            boolean pathShow = false;
            JSONObject params = new JSONObject();
            try {
                // Rewrites ":" and "::" as "/" and collapses "//" so a path id can be read from
                // the last two pieces. For example, ".../module/paths/42" ends in "paths","42" and
                // gives path_id 42.
                decodedUrl = decodedUrl.replace("::", ":");
                decodedUrl = decodedUrl.replace(":", "/");
                decodedUrl = decodedUrl.replace("//", "/");
                String[] pieces = decodedUrl.split("/");

                if (decodedUrl.contains("/paths") && pieces[pieces.length - 2].equals("paths")) {
                    params.put("path_id", Integer.parseInt(pieces[pieces.length - 1]));
                    pathShow = true;
                } else if (matcher.matches()) {

                    // Group 3 is everything after "/module/map/". For example,
                    // "(45.1,6.2)/Cafe+Bleu/Main+St" gives lat 45.1, long 6.2, poi_name "Cafe
                    // Bleu" and poi_address "Main St", with poiShow set to true.
                    String poi = matcher.group(3);
                    String pois[] = poi.split("/");

                    String gps[] = pois[0].split(",");

                    // Coordinates are set only when the first piece holds a comma; the parentheses
                    // are removed before parsing.
                    if (gps.length > 1) {

                        gps[0] = gps[0].replace("(", "");
                        gps[0] = gps[0].replace(")", "");
                        gps[1] = gps[1].replace("(", "");
                        gps[1] = gps[1].replace(")", "");
                        params.put("gps_lat", Double.parseDouble(gps[0]));
                        params.put("gps_long", Double.parseDouble(gps[1]));
                    }

                    if (pois.length >= 2) {
                        params.put("poi_name", URLDecoder.decode(pois[1].replace("+", " "), "UTF-8"));
                        poiShow = true;
                    }

                    if (pois.length >= 3) {
                        params.put("poi_address", URLDecoder.decode(pois[2].replace("+", " "), "UTF-8"));
                    }


                }


                params.put("poiShow", poiShow);
                params.put("pathShow", pathShow);


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("error formatting map : url : " + decodedUrl);
                crashlytics.recordException(e);
                e.printStackTrace();
            } finally {
                // The map is opened even when the URL could not be fully parsed
                FirebaseCrashlytics.getInstance().log("starting map activity " + MainApp.getUser() + " visit: " + MainApp.getUser().getVisit());
                // Runs in finally, so the map fragment opens even when parsing failed.
                AppVersionStore.getInstance().navigator.navigate("portalFragment", "mapFragment", params);

                // A point of interest is sent to mapListener and a path to mapFallbackListener;
                // either call is skipped when its flag is false or its listener is null.
                if (poiShow && AppVersionStore.getInstance().mapListener != null) {
                    AppVersionStore.getInstance().mapListener.onMapOpen(params);

                }

                if (pathShow && AppVersionStore.getInstance().mapFallbackListener != null) {
                    AppVersionStore.getInstance().mapFallbackListener.onMapOpen(params);
                }
            }

        }

        return true;
    }

    /**
     * Tells the page to mark its elements offline or online; skipped while the WebView has no URL
     * yet, because there is no page script to call.
     */
    public void setOfflineMode(boolean bool) {

        if (webView.getUrl() == null) return;

        if (bool) {
            webView.loadUrl("javascript:ZenlaTia.Offline.setElementsOffline('true');");
        } else {
            webView.loadUrl("javascript:ZenlaTia.Offline.setElementsOnline('true');");
        }

    }

    @Override
    public void onDestroy() {
        // Stops loading and clears the WebView cache when the fragment is destroyed, then resets
        // debugMode set in setupWebView.
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroyDrawingCache();
            webView.clearCache(true);
        }

        MainApp.debugMode = false;
        Logger.tag(TAG).info("onDestroy: ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewIntentEvent aEvent) {

        // Opens the conversation whose id is given in the new intent's extras; getInt falls back
        // to 0 when the key holds no int.
        if (aEvent.getExtras().containsKey("messageId")) {
            webView.loadUrl("javascript:ZenlaTia.Conversations.openConversation(" + aEvent.getExtras().getInt("messageId", 0) + ");");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionResultEvent event) {

        // Only result 0 grants video capture on the stored request; any other result leaves that
        // request unanswered.
        switch (event.getResult()) {
            case 0:
                permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                break;
        }

    }

    @Subscribe
    public void onEvent(final NetworkErrorEvent aEvent) {
        setOfflineMode(true);

    }

    @Subscribe
    public void onEvent(final NetworkRestoredEvent aEvent) {
        setOfflineMode(false);
    }

    @Subscribe
    public void onEvent(CloseFragmentEvent event) {
        // Closing is handled by the page's back navigation, not by removing the fragment.
        navigateBack(webView);
    }

    /**
     * Shows full-screen video over the window's decor view, answers web permission requests and
     * opens the image chooser for file inputs.
     */
    public class PortalChromeClient extends WebChromeClient {

        public View customView;
        public CustomViewCallback customViewCallback;
        public int originalOrientation;
        public int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (customView == null) {
                return null;
            }
            return BitmapFactory
                    .decodeResource(getContext().getApplicationContext().getResources(), R.drawable.loading_blank);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            ((FrameLayout) getActivity().getWindow().getDecorView()).setSystemUiVisibility(this.originalUiVisibility);
            getActivity().setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {

            permissionRequest = request;

            // The resource list is checked through its string form; pmVideo is non-empty only when
            // video capture is listed.
            String pString = Arrays.toString(request.getResources());
            String pmVideo = pString.contains("android.webkit.resource.VIDEO_CAPTURE") ? "VIDEO " : "";
            if (!pmVideo.equals("") && checkCameraPermission()) {
                request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
            }

        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {

            if (this.customView != null) {
                onHideCustomView();
                return;
            }

            FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();

            this.customView = paramView;
            this.originalUiVisibility = decorView.getSystemUiVisibility();
            this.originalOrientation = getActivity().getRequestedOrientation();
            this.customViewCallback = paramCustomViewCallback;
            ((FrameLayout) getActivity().getWindow().getDecorView())
                    .addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
            ((FrameLayout) getActivity().getWindow().getDecorView())
                    .setSystemUiVisibility(3846);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {

            boolean openedIntent = openImageChooser();
            if (openedIntent) uploadCallback = callback;
            return openedIntent;

        }
    }

    /**
     * Exposed to the page as "androidJ". JavaScript interface methods run off the main thread, so
     * the view change is posted to the UI thread.
     */
    public class LoadFinishedBridge {

        @JavascriptInterface
        public void loadFinished() {
            getActivity().runOnUiThread(() -> {
                hideProgressBar();
            });
        }

        private void hideProgressBar() {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Exposed as "androidLocation". getLocation asks GpsHelper for a position and pushes each
     * update or error into the page; stopTracking has an empty body.
     */
    public class LocationBridge {


        @JavascriptInterface
        public void stopTracking() {

        }

        @JavascriptInterface
        public void getLocation() {

            GpsHelper.GpsListener gpsListener = new GpsHelper.GpsListener() {

                @Override
                public void onLocationUpdate(double latitude, double longitude, float accuracy) {
                    // For example, 48.85, 2.35 and 12.0 produce "update(48.85, 2.35,12.0)".
                    webView.loadUrl("javascript:ZenlaTia.Services.Location.update(" + latitude + ", " + longitude + "," + accuracy + ");");
                }

                @Override
                public void onLocationStopped() {

                }

                @Override
                public void onLocationError() {
                    webView.loadUrl("javascript:ZenlaTia.Services.Location.raiseError('message');");
                }
            };

            GpsHelper.requestLocation(gpsListener, true, getActivity(), 20);
        }
    }

    /**
     * Exposed as "androidPreloadQueue". get downloads a Mapbox offline region covering the visit's
     * bounds and reports progress to the page, which moves from 50 at the start to 100 when done.
     */
    public class OfflineBridge {

        @JavascriptInterface
        public void get(final String regionName) {

            getActivity().runOnUiThread(() -> {
                showMapProgress();

            // Nothing is downloaded unless the visit's north-east corner is known.
            if (UserVisit.latNE != null && UserVisit.longNE != null) {

                final float pixelRatio = getContext().getResources().getDisplayMetrics().density;

                // The map screens set Mapbox up; the page may ask for the offline map before any of them opened.
                com.mapbox.mapboxsdk.Mapbox.getInstance(MainApp.getInstance().getApplicationContext(), getString(R.string.mapbox_access_token));
                final OfflineManager offlineManager = OfflineManager.getInstance(getActivity());

                LatLngBounds latLngBounds = new LatLngBounds.Builder()
                        .include(new LatLng(UserVisit.latNE, UserVisit.longNE)) // Northeast
                        .include(new LatLng(UserVisit.latSW, UserVisit.longSW)) // Southwest
                        .build();

                // Tiles for zoom levels 0 through 20 are stored at the screen's pixel density.
                OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                        "mapbox://styles/mapbox/bright-v9", latLngBounds, 0, 20, pixelRatio);

                byte[] metadata = null;
                // The site name is stored as UTF-8 JSON metadata on the region.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("FIELD_REGION_NAME", MainApp.getUser().getVisit().getSite().getName());
                    String json = jsonObject.toString();
                    metadata = json.getBytes("UTF-8");
                } catch (Exception exception) {
                    // the region is created without metadata
                }

                offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(final OfflineRegion offlineRegion) {

                        // The download starts as soon as the region exists, and the observer below
                        // reports its progress.
                        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {

                            private void finishProgress() {
                                webView.loadUrl("javascript:ZenlaTia.Offline.setProgress('100');");
                                webView.loadUrl("javascript:ZenlaTia.Offline.setState('done');");
                            }

                            @Override
                            public void onStatusChanged(OfflineRegionStatus status) {

                                // Percentage is completed × 100 / required. For example, 300 of
                                // 1200 gives 25.0, so the page receives 50 + round(12.5) = 63,
                                // which keeps the map download within the upper half of the bar.
                                double percentage = status.getRequiredResourceCount() >= 0
                                        ? status.getCompletedResourceCount() * 100.0 / status.getRequiredResourceCount() : 0.0;

                                // On completion the page is set to 100 and "done" on the UI
                                // thread, and the region is made inactive so it stops downloading.
                                if (status.isComplete()) {
                                    getActivity().runOnUiThread(() -> {
                                        finishProgress();
                                    });
                                    offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
                                } else if (status.isRequiredResourceCountPrecise()) {
                                    int divBy2 = 50 + (int) Math.round((percentage / 2));

                                    webView.loadUrl("javascript:ZenlaTia.Offline.setProgress('" + divBy2 + "');");

                                    Logger.tag("Mapbox").info("download percent : " + (int) Math.round(percentage));
                                    try {
                                        Logger.tag("Mapbox").info("user" + MainApp.getUser());
                                        Logger.tag("Mapbox").info("visit" + MainApp.getUser().getVisit());
                                        Logger.info("categories" + MainApp.getUser().getVisit().getMapCategories());
                                    } catch (NullPointerException e) {
                                        Logger.tag("Mapbox").error(e.toString());
                                    }
                                }

                                Logger.tag("Mapbox").info("Get size : total " + status.getCompletedResourceSize() + " // tile size : " + status.getCompletedTileSize());
                            }

                            @Override
                            public void onError(OfflineRegionError error) {
                                Logger.tag("Mapbox").error("onError reason: %s", error.getReason());
                                Logger.tag("Mapbox").error("onError message: %s", error.getMessage());
                            }

                            @Override
                            public void mapboxTileCountLimitExceeded(long limit) {
                                Logger.tag("Mapbox").error("Mapbox tile count limit exceeded: %s", limit);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Logger.tag("Mapbox").error("Error: %s", error);
                    }
                });
            }
            });
        }

        /**
         * Puts the page at the map stage at 50 percent before the region download begins.
         */
        private void showMapProgress() {
            webView.loadUrl("javascript:ZenlaTia.Offline.setState('map');");
            webView.loadUrl("javascript:ZenlaTia.Offline.setProgress('50');");
        }
    }


    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantsResults) {
        LocationPermissionEvent event = new LocationPermissionEvent(aRequestCode, aPermissions, aGrantsResults);

        if (aRequestCode == 123) {
            if (aGrantsResults.length > 0
                    && aGrantsResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooser();

            } else {
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA);

            }

        } else {

            event.attachResults(resultArgs);
            EventBus.getDefault().post(event);
        }
    }


}
