/*
 * Shows a check-in web page in a WebView, choosing its address from the app_code string resource,
 * and swaps the progress bar for the WebView once a page finishes loading. While the view is up,
 * MainActivity.backStackFunction points at goBack. goBack asks the page's window._goBack() and
 * pops the back stack only when the page answers "true" and the top entry is not
 * "preaccess_screen". The page can also call checkinInterface.close() to drop that hook and pop
 * directly. Navigations to URLs containing "/access/key/" are cancelled and turned into a visit
 * start.
 */
package com.zenlatia.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.zenlatia.MainApp;
import com.touchcamp.R;

import java.lang.ref.WeakReference;

import unnamed.ErrorLogger;

public class CheckinFragment extends Fragment {
    public static final String TAG = CheckinFragment.class.getSimpleName();

    public WebView webView;
    /**
     * Reset to false in onCreateView before loading; onPageFinished reveals the WebView and hides
     * the loader only while this is false.
     */
    public Boolean pageLoaded = false;
    public WeakReference<ProgressBar> progressBarRef;

    private Boolean isPageLoaded() {
        return pageLoaded;
    }

    private WeakReference<ProgressBar> getProgressBarRef() {
        return this.progressBarRef;
    }

    private WebView getWebView() {
        return this.webView;
    }

    /**
     * Registered under the name "checkinInterface", so page script reaches close() as
     * window.checkinInterface.close().
     */
    public class CheckinInterface {



        @JavascriptInterface
        public void close() {
            // Drops the goBack hook installed in onCreateView before leaving, so later back
            // presses are no longer routed to this page.
            MainActivity.backStackFunction = null;
            MainActivity.currentFragmentManager().popBackStack();
        }

    }

    /**
     * Receives the JSON-encoded value returned by window._goBack(), so a script boolean true
     * arrives as the bare string "true"; a script string "true" would arrive quoted and not match.
     */
    public static void handleGoBack(String result) {
        if (result.equals("true")) {
            MainActivity.backStackFunction = null;
            // Reads the topmost entry at index count - 1; with 3 entries on the stack that is
            // index 2.
            String current = MainActivity.currentFragmentManager().getBackStackEntryAt(MainActivity.currentFragmentManager().getBackStackEntryCount() - 1).getName();
            // The "preaccess_screen" entry is not popped here, although the hook has already been
            // cleared above.
            if(!current.equals("preaccess_screen")) {
                ErrorLogger.tag(TAG).log("onBackPressed");
                MainActivity.currentFragmentManager().popBackStack();
            }
        }
    }

    private Boolean goBack() {
        // The script result comes back asynchronously, so this returns false at once and any pop
        // happens later in handleGoBack.
        webView.evaluateJavascript("window._goBack();", result -> handleGoBack(result));
        return false;
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_checkin, container, false);
        String checkinUrl;
        // Unknown app codes fall through to the default address; every branch ends in the same
        // /int/checkin path.
        switch (MainApp.getInstance().getString(R.string.app_code)) {
            case "nemea":
                checkinUrl = "https://app.residence-six.example/int/checkin";
                break;
            case "homair":
                checkinUrl = "https://my.campsite-one.example/int/checkin";
                break;
            case "mmv":
                checkinUrl = "https://portal.resort-four.example/int/checkin";
                break;
            case "amac":
                checkinUrl = "https://app.club-five.example/int/checkin";
                break;
            case "balcons":
                checkinUrl = "https://app.campsite-three.example/int/checkin";
                break;
            case "tohapi":
                checkinUrl = "https://service.campsite-two.example/int/checkin";
                break;
            default:
                checkinUrl = "https://www.google.fr/int/checkin";
        }

        webView = rootView.findViewById(R.id.wvOnlineCheckin);
        progressBarRef = new WeakReference<ProgressBar>((ProgressBar)rootView.findViewById(R.id.pbLoader));

        // Use progress bar
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (!isPageLoaded()) {
                            getWebView().setVisibility(View.VISIBLE);
                            // The loader is reached through the weak reference taken in
                            // onCreateView.
                            getProgressBarRef().get().setVisibility(View.GONE);
                        }
                    }

                    // Returning true cancels the WebView navigation. For ".../access/key/AB12" the
                    // last "/" segment is "AB12", and so is it for ".../access/key/AB12/", because
                    // String.split drops trailing empty strings. That code starts the visit as
                    // "current"; any other URL returns false and loads normally.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.contains("/access/key/")) {
                            String[] parts = url.split("/");
                            String code = parts[parts.length-1];
                            MainApp.getUser().startVisit(code, "current");

                            return true;
                        }

                        return false;
                    }

                }
        );

        // Script must run for window._goBack() and the checkinInterface bridge to work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowContentAccess(true);

        // Added before loadUrl so the bridge is already present on the first page.
        webView.addJavascriptInterface(new CheckinInterface(), "checkinInterface");

        this.pageLoaded = false;
        webView.loadUrl(checkinUrl);

        // Removed by close(), or by handleGoBack when the page agrees to go back.
        MainActivity.backStackFunction = () -> goBack();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the NavigationHolder listener before the view hierarchy is torn down.
        NavigationHolder.getInstance().setListener(null);
        super.onDestroyView();
    }

}
