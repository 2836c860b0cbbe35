/*
 * Hosts the visit's portal page in a WebView and bridges it to native features. setupWebView
 * registers two script bridges: androidPreloadQueue downloads an offline map region for the
 * visit's bounds, and androidLocation delivers GPS fixes. It installs a WebViewClient that serves
 * images from a local file cache while offline and keeps in-WebView navigation on the portal host.
 * A chrome client handles fullscreen video and file uploads. Native results go back to the page
 * through javascript: URLs calling functions under ZenlaTia. An upload passes from
 * onShowFileChooser through openFileChooser to onActivityResult, which hands the chosen or
 * captured image URI to the stored callback and clears it.
 */
package com.zenlatia.ui;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.zenlatia.Api;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GpsHelper;
import androidx.core.content.ContextCompat;

@SuppressLint("JavascriptInterface")
public class PortalWebFragment extends Fragment {
    public WebView webView;

    /**
     * Shows a page's fullscreen view by laying it over the activity's whole decor view, and saves
     * the system UI flags and requested orientation so they can be restored on hide. File chooser
     * requests are passed on to the enclosing fragment.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        public View customView;
        public int originalOrientation;
        public int originalUiVisibility;
        public CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster is supplied unless a custom view is currently showing.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getContext().getApplicationContext().getResources(), 2130837573);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.customView);
            // Cleared so the next onShowCustomView treats the screen as free and adds the new
            // view.
            this.customView = null;
            // Puts back the flags and orientation captured in onShowCustomView.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            getActivity().setRequestedOrientation(this.originalOrientation);
            // Tells the WebView the fullscreen view is gone; the callback is then dropped, because
            // it belongs to the view just removed.
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while one view is up hides the current view and does not show
            // the new one.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // Captured before any change, so onHideCustomView can restore the exact prior state.
            this.originalUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getActivity().getRequestedOrientation();
            this.customViewCallback = callback;

            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
            // Applies fullscreen system UI flags; the saved originalUiVisibility is restored on
            // hide.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }


        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (PortalWebFragment.this.getFilePathCallback() != null) {
                // Answering null ends the earlier upload as cancelled, so only one callback is
                // ever pending.
                PortalWebFragment.this.getFilePathCallback().onReceiveValue(null);
            }
            PortalWebFragment.this.setFilePathCallback(filePathCallback);
            PortalWebFragment.this.launchFileChooser();
            // Returning true tells the WebView that this code will deliver the result through the
            // stored callback.
            return true;
        }



    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_portal_empty_web_view, container, false);

        if (getArguments() != null && getArguments().getString("params") != null) {
            try {
                new JSONArray(getArguments().getString("params")) ;
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        webView = rootView.findViewById(R.id.wv);
        // Needs webView assigned first; it also loads the visit URL, so a visit must exist when
        // the view is created.
        setupWebView();

        return rootView;
    }

    /**
     * A "file:" URI string of the latest camera target, used by onActivityResult when the camera
     * returns no data intent.
     */
    public String cameraPhotoPath;
    /**
     * Builds a name as "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". File.createTempFile then
     * appends its own unique part and ".jpg", and creates the file in the public Pictures
     * directory.
     */
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * The pending WebView upload callback. onShowFileChooser sets it; onActivityResult, or the
     * permission branch below, answers and clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public final void openFileChooser() {
        // Needs both camera and storage-write permission. Without them the pending upload is
        // cancelled and both permissions are requested, so the page has to start the upload again
        // once they are granted.
        if (ContextCompat.checkSelfPermission(getContext(), permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored before launching, so onActivityResult can return this path if the
                    // camera writes the file and sends back no intent.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    // Without a target file the camera option is dropped and only the content
                    // picker remains.
                    takePictureIntent = null;
                }
            }

            // The image content picker is the chooser's main intent; the camera intent, when
            // present, is added as an extra initial choice.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // The result comes back to onActivityResult with FILE_CHOOSER_REQUEST_CODE.
            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{ Manifest.permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE },
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Registered as "androidLocation". getLocation asks GpsHelper for a fix and pushes it into the
     * page's ZenlaTia.Services.Location object.
     */
    public class LocationInterface {
        @JavascriptInterface
        public void getLocation() {
            GpsHelper.requestLocation(new GpsHelper.GpsListener() {

                @Override
                public void onLocationReceived(double latitude, double longitude, float accuracy) {
                    // A fix of 45.5, 6.2 with accuracy 12.0 produces
                    // "javascript:ZenlaTia.Services.Location.update(45.5, 6.2,12.0);".
                    webView.loadUrl("javascript:ZenlaTia.Services.Location.update(" + latitude
                            + ", " + longitude
                            + "," + accuracy
                            + ");");
                }

                @Override
                public void onLocationStopped() {
                }

                @Override
                public void onLocationError() {
                    // On error the page receives the fixed text 'message', not details of the
                    // failure.
                    webView.loadUrl("javascript:ZenlaTia.Services.Location.raiseError('message');");
                }
            }, true, getActivity(), getLocationTimeout());
        }

        @JavascriptInterface
        public void stopTracking() {

        }
    }

    /**
     * Passed to GpsHelper.requestLocation through getLocationTimeout; its unit is whatever
     * GpsHelper expects.
     */
    public int locationTimeout = 20;

    // RequestCodes
    public int FILE_CHOOSER_REQUEST_CODE = 10;
    /**
     * Sent with the camera and storage permission request in openFileChooser.
     */
    public int PERMISSION_REQUEST_CODE = 123;
    /**
     * onActivityResult expects a result with this code to carry "method" and "token" extras.
     */
    public int IDENTIFICATION_REQUEST_CODE = 80;
    /**
     * Results with this code are ignored in onActivityResult.
     */
    public int SCAN_REQUEST_CODE = 30;

    /**
     * Registered as "androidPreloadQueue". get switches the page to the 'map' state at 50 percent,
     * then downloads an offline map region covering the visit's NE and SW corners at zoom 0 to 20.
     * Download progress fills the upper half, from 50 to 100.
     */
    public class OfflineMapInterface {

        /**
         * Always posted with runOnUiThread, because WebView methods must run on the UI thread and
         * bridge methods are called from another thread.
         */
        private void setMapState() {
            webView.loadUrl("javascript:ZenlaTia.Offline.setState('map');");
            webView.loadUrl("javascript:ZenlaTia.Offline.setProgress('50');");
        }

        @JavascriptInterface
        public void get(String bridges) {
            getActivity().runOnUiThread(() -> setMapState());

            // If either NE coordinate is null, the page is left in the 'map' state at 50 percent
            // and nothing is downloaded.
            if (MainApp.getUser().getVisit().latNE == null|| MainApp.getUser().getVisit().longNE == null) return;
            getActivity().runOnUiThread(() -> {
            OfflineManager offlineManager = OfflineManager.getInstance(getActivity());

            Log.d("region bounds", MainApp.getUser().getVisit().longNE + " // " + MainApp.getUser().getVisit().latNE + " // " + MainApp.getUser().getVisit().longSW);

            // Create a bounding box for the offline region
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .include(new LatLng(MainApp.getUser().getVisit().latNE, MainApp.getUser().getVisit().longNE))
                    .include(new LatLng(MainApp.getUser().getVisit().latSW, MainApp.getUser().getVisit().longSW))
                    .build();


            // Define the offline region
            OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                    "mapbox://styles/mapbox/bright-v9",
                    latLngBounds,
                    0,
                    20,
                    getContext().getResources().getDisplayMetrics().density);

            // Set the metadata
            byte[] metadata = null;
            // Stores the site name as JSON {"FIELD_REGION_NAME": name} in UTF-8. If that fails,
            // metadata stays null and the region is still created with it.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FIELD_REGION_NAME", MainApp.getUser().getVisit().getSite().getName());
                String json = jsonObject.toString();
                metadata = json.getBytes("UTF-8");
            } catch (Exception exception) {
                Log.e("Failed to encode metadata: ", exception.getMessage() + "");
            }

            // Create the offline region and launch the download
            offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {


                @Override
                public void onCreate(OfflineRegion offlineRegion) {
                    // Setting STATE_ACTIVE starts the download; the observer registered next
                    // reports its progress.
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                    // Monitor the download progress using setObserver
                    offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                        @Override
                        public void onStatusChanged(OfflineRegionStatus status) {

                            // Calculate the download percentage and bytes downloaded and send
                            // the results to the UI.
                            double percentage = status.getRequiredResourceCount() >= 0
                                    ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                    0.0;


                            // On completion, finishDownload is posted to the UI thread and the
                            // region is switched back to inactive.
                            if (status.isComplete()) {
                                // Download complete
                                getActivity().runOnUiThread(() -> finishDownload());
                                offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
                            } else if (status.isRequiredResourceCountPrecise()) {

                                // Maps the download percent onto the upper half of the bar: 37
                                // percent gives 50 + round(18.5) = 69. It is sent only while the
                                // required count is precise, so early estimates are not shown.
                                webView.loadUrl("javascript:ZenlaTia.Offline.setProgress('" + (50 + Math.round(percentage / 2)) + "');");

                                Log.d("download percent : ", ((int) Math.round(percentage)) + "");

                                try {
                                    Log.d("user", MainApp.getUser() + "");
                                    Log.d("visit", MainApp.getUser().getVisit() + "");
                                    Log.d("categories", MainApp.getUser().getVisit().getMapCategories() + "");
                                } catch (NullPointerException e) {

                                }
                            }

                            // Logged on every status change, complete or not.
                            Log.d("total ", status.getCompletedResourceSize() + " // tile size : " + status.getCompletedTileSize());

                        }

                        // Moves the page to 100 percent and the 'done' state.
                        private void finishDownload() {
                            webView.loadUrl("javascript:ZenlaTia.Offline.setProgress('100');");
                            webView.loadUrl("javascript:ZenlaTia.Offline.setState('done');");
                        }

                        @Override
                        public void onError(OfflineRegionError error) {
                            // Region errors are only logged; the page keeps its last progress
                            // value.
                            Log.d("onError reason: " , error.getReason() + "" );
                            Log.d("onError message: " , error.getMessage() + "" );

                        }

                        @Override
                        public void mapboxTileCountLimitExceeded(long limit) {
                            // Hitting the tile limit is only logged, and the page is not told.
                            Log.d("Mapbox tile count limit exceeded: " , limit + "" );

                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // A failure to create the region is only logged; the page stays at 50 percent.
                    Log.e("Error: ", error + "");

                }
            });
            });
        }
    }

    /**
     * Accessors used by FullscreenChromeClient to reach the fragment's upload state and timeout.
     */
    ValueCallback<Uri[]> getFilePathCallback() {
        return this.filePathCallback;
    }

    void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    void launchFileChooser() {
        this.openFileChooser();
    }

    int getLocationTimeout() {
        return this.locationTimeout;
    }

    /**
     * Registers the bridges, installs both clients, applies settings and finally loads the current
     * visit's URL, so MainApp.getUser().getVisit() must be non-null here.
     */
    public final void setupWebView() {
        // Webview
        webView.addJavascriptInterface(new OfflineMapInterface(), "androidPreloadQueue");
        webView.addJavascriptInterface(new LocationInterface(),"androidLocation");

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // Only image URLs are handled, and only while offline; a match at index 0 is not
                // counted. All other requests fall through to default loading.
                if(url.indexOf(".png")>0 || url.indexOf(".jpg")>0 || url.indexOf(".jpeg")>0) {
                    // The type is chosen by whether ".png" appears anywhere, so "a.jpg?x.png" is
                    // served as image/png.
                    String fileType = (url.indexOf(".png")>0) ? "image/png" : "image/jpeg";
                    if(!AppUtils.isNetworkConnected()) {
                        // Cached images live under the data directory joined with "/data",
                        // Api.packageName and "/images/".
                        File dir = new File(Environment.getDataDirectory() + "/data" + Api.packageName + "/images/");
                        if (!dir.exists())
                            dir.mkdirs();

                        StringBuilder filenamesb = new StringBuilder();
                        filenamesb.append(dir).append("/").append(url.replace("http://", "").replace("/", "_").replace(".", "_"));

                        File file = new File(filenamesb.toString());
                        try {
                            FileInputStream fileInputStream;
                            if (!file.exists()) {
                                // Creates the empty file, then fills it from the network. On an
                                // IOException the partial file is deleted and the error rethrown;
                                // the outer catch then falls back to default loading.
                                file.createNewFile();
                                HttpURLConnection ucon = null;
                                BufferedInputStream bis = null;
                                FileOutputStream baos = null;
                                try {
                                    URL urlCon = new URL(url);
                                    ucon = (HttpURLConnection)urlCon.openConnection();
                                    ucon.setUseCaches(false);
                                    InputStream is = ucon.getInputStream();
                                    bis = new BufferedInputStream(is);
                                    // Copies in 4096-byte chunks until read returns -1.
                                    byte[] bytes = new byte[4096];
                                    baos = new FileOutputStream(file);
                                    int current = 0;
                                    while ((current = bis.read(bytes, 0, bytes.length)) >= 0) {
                                        baos.write(bytes, 0, current);
                                    }
                                } catch (IOException e) {
                                    file.delete();
                                    throw e;
                                } finally {
                                    // Closed in finally so the output stream, input stream and
                                    // connection are released on success and failure alike.
                                    if (baos != null) baos.close();
                                    if (bis != null) bis.close();
                                    if (ucon != null) ucon.disconnect();
                                }
                                fileInputStream = new FileInputStream(file);
                            } else {
                                // An existing cached file is served without contacting the
                                // network.
                                fileInputStream = new FileInputStream(file);
                            }

                            return new WebResourceResponse(fileType, "UTF-8", fileInputStream);
                        } catch (IOException e) {
                        }



                    }

                }
                // Reached when online, for non-image URLs, or after a failed download.
                return super.shouldInterceptRequest(view, request);

            }


            // Always returns true, so the WebView never navigates on its own. mailto: and tel:
            // links open an external app; the logout URL clears the cache and logs out of the
            // visit's site; URLs on the portal host are loaded through loadUrl; all others are
            // dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Pattern p = Pattern.compile("(.*)(social/)(.*)(/login)");
                Matcher m = p.matcher(url);

                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent sendIntent= new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(url));
                    getContext().startActivity(sendIntent);

                } else if (url.contains("portal.example/logout")) {
                    // Stops the logout page itself from loading before the cache is cleared.
                    webView.stopLoading();

                    webView.destroyDrawingCache();
                    webView.clearCache(true);

                    // The site logout runs only when a visit is present.
                    if (MainApp.getUser().getVisit() != null) {
                        MainApp.getUser().getVisit().siteLogout(getActivity());
                    }

                } else if (request.getUrl().getAuthority() != null
                        && (request.getUrl().getAuthority().equals(Api.portalHost)
                        || request.getUrl().getAuthority().endsWith("." + Api.portalHost))) {
                    // The check needs an exact match or a "." before the host: with portalHost
                    // "portal.example", "a.portal.example" passes and "xportal.example" does not.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        };

        // Shared with onShowFileChooser, which routes uploads back to openFileChooser.
        WebChromeClient webChromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        // Script is needed for the androidPreloadQueue and androidLocation bridges and the
        // ZenlaTia calls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even a stale one, and
        // goes to the network only on a miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(true);

        // The application cache is stored in the app's own cache directory.
        String cacheDirPath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowContentAccess(true);
        // Pages loaded from file URLs may not read other file URLs or other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // 50Mo
        webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);


        CookieManager.getInstance().setAcceptCookie(true);

        // Loads the visit's portal page; navigation from there is filtered by
        // shouldOverrideUrlLoading.
        webView.loadUrl(MainApp.getUser().getVisit().getUrl());
        MainApp.debugMode = true;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For method "fb" and token abc the page gets connectedTo("fb",{authtoken:abc}). The
        // method is quoted by JSONObject.quote, and the token is placed as-is.
        if (requestCode == IDENTIFICATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = intent.getExtras();
                String authMethod = extras.getString("method");
                String authToken = extras.getString("token");
                webView.loadUrl("javascript:ZenlaTia.Identification.connectedTo(" + JSONObject.quote(authMethod) + ",{authtoken:" + authToken +"});");
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // A null result reports the upload as cancelled to the WebView.
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {

                // A missing intent means the camera wrote straight to cameraPhotoPath; otherwise
                // the picked content URI is used.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The callback is answered and cleared on every outcome, so the next onShowFileChooser
            // starts fresh.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (requestCode == SCAN_REQUEST_CODE) {
            // Do Nothing
        } else {
            // Other request codes go to callbackManager when it is set; otherwise they are
            // ignored.
            if(this.callbackManager != null) {
                this.callbackManager.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Null unless assigned from outside this fragment; onActivityResult checks it before use.
     */
    public CallbackManager callbackManager;

}
