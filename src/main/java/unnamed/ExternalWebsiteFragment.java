/*
 * Shows a site's web page inside a WebView and offers a button that opens the site's booking
 * engine in a BookingFragment. onCreateView reads the "userSite" argument, titles the action bar
 * with its name, hides the WebView behind a loader and starts loading the site URL. When the first
 * page becomes visible, a script hides some of its elements and the loader is swapped for the
 * WebView. The booking URL travels on the button's tag to the click handler.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenlatia.MainApp;
import com.zenlatia.model.UserSite;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.util.Locale;

public class ExternalWebsiteFragment extends Fragment {

    public WebView webView;

    public View loader;
    /**
     * False until the first page commits; reset on every onCreateView, so returning from the back
     * stack reloads the page and reveals it again.
     */
    public Boolean pageReady;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null)
            return null;

        View externalWebsiteView = inflater.inflate(R.layout.external_website, container, false);
        UserSite userSite = getArguments().getParcelable("userSite");

        webView = externalWebsiteView.findViewById(R.id.wvExternalWebsite);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(userSite.getName());
        ToolbarHelper.setDisplayMode(MainActivity.toolbar, 2);

        Button btnExternalBooking = externalWebsiteView.findViewById(R.id.btnExternalBooking);

        loader = externalWebsiteView.findViewById(R.id.page_loader);
        pageReady = false;

        loader.setVisibility(View.VISIBLE);

        CookieManager.getInstance().setAcceptCookie(true);

        // INVISIBLE keeps the WebView laid out and loading while the loader covers it.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // This callback fires for each navigation, links followed inside the page
                // included; the flag limits the script and the swap to the first page, so later
                // pages keep those elements.
                if (!pageReady) {
                    // A javascript: URL runs in the current page; the script relies on the page
                    // defining $.
                    webView.loadUrl("javascript:$('#masthead,#colophon,.bouton,.boutonnofloat').hide();");

                    loader.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    pageReady = true;
                }
            }
        });

        // JavaScript must be on for the javascript: URL above to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setFocusableInTouchMode(true);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowContentAccess(true);

        if (MainApp.getInstance().getString(R.string.app_code).equals("campingsonline")) {
            webView.getSettings().setUserAgentString("Sample.example Client Android");
        }

        btnExternalBooking.setOnClickListener(this::openBookingEngine);

        // The click handler reads the URL back from the clicked view, so it needs no field.
        btnExternalBooking.setTag(userSite.getBookingEngineUrl());

        // Devices not using French get the English version of the site
        String fallbackLang = Locale.getDefault().getLanguage().toLowerCase();
        String finalUrl = userSite.getUrlWeb();

        // Matches the language's code, not its display name. For example, French is "fr".
        // The replace changes nothing when the URL lacks that host part.
        if (!fallbackLang.equals("fr"))
            finalUrl = finalUrl.replace("lodging.example/", "lodging.example/en/");
        webView.loadUrl(finalUrl);

        return externalWebsiteView;
    }

    private void openBookingEngine(View view) {
        String url = view.getTag().toString();

        // An empty URL makes the button do nothing.
        if (url.length() > 0) {
            Bundle b = new Bundle();
            b.putString("bookingUrl", url);

            Fragment bookingFragment = new BookingFragment();
            bookingFragment.setArguments(b);

            // Back-stacked so Back returns to this page; the four animations are enter, exit, pop
            // enter and pop exit.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                    .replace(R.id.fragment_portal_main, bookingFragment)
                    .addToBackStack("externalBooking")
                    .commit();
        }
    }
}
