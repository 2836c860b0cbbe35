/*
 * Shows a web account page inside a fragment, keeping the web view hidden behind a loader until
 * the first page is visibly committed. The start URL is a fixed login page, unless the app code is
 * "homair" and the fragment has no arguments; then a booking page in French or English is chosen
 * from the device language. The web client injects jQuery-style calls that add an "embedded" class
 * to the body at each page start and commit. The first commit also hides "#topper" and swaps the
 * loader for the web view. Back presses from the activity and from the optional close button step
 * back through web history before leaving.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zenlatia.MainApp;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.util.Locale;

public class FidelityAccountFragment extends Fragment {

    public WebView webView;
    public View loaderView;
    /**
     * Set to FALSE in onCreateView before the client is attached, so the unboxing in the client
     * never meets null. Set to TRUE after the first visible commit.
     */
    public Boolean pageLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fidelity_account, container, false);
        this.webView = view.findViewById(R.id.wvFidelityAccount);
        this.loaderView = view.findViewById(R.id.page_loader);
        this.pageLoaded =  Boolean.FALSE;
        this.loaderView.setVisibility(View.VISIBLE);
        CookieManager.getInstance().setAcceptCookie(true);
        // INVISIBLE rather than GONE, so the view keeps its layout space while the loader covers
        // it.
        this.webView.setVisibility(View.INVISIBLE);
        this.webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Only the first commit reveals the page, so later navigations leave the loader
                // and the "#topper" hiding alone.
                if (!FidelityAccountFragment.this.pageLoaded) {
                    FidelityAccountFragment.this.loaderView.setVisibility(View.GONE);
                    FidelityAccountFragment.this.webView.loadUrl("javascript:$('#topper').hide();");
                    FidelityAccountFragment.this.webView.setVisibility(View.VISIBLE);
                    FidelityAccountFragment.this.pageLoaded = Boolean.TRUE;
                }
                ErrorLogger.tag("page finished").log("ok");
                // Runs on every commit, not only the first, so each page navigated to gets the
                // class.
                FidelityAccountFragment.this.webView.loadUrl("javascript:$('body').addClass('embedded');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ErrorLogger.tag("page started").log("ok");
                // Same injection as at commit, so each navigation applies it both at start and
                // again once content is visible.
                FidelityAccountFragment.this.webView.loadUrl("javascript:$('body').addClass('embedded');");

            }
        });
        // JavaScript must be on for the javascript: URLs sent by the client to run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.setFocusableInTouchMode(true);
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setAllowContentAccess(true);
        Boolean isHomair = MainApp.getInstance().getString(R.string.app_code).equals("homair");
        String urlToLoad = "https://www.lodging-group.example/m/account/login";

        // Any fragment arguments keep the default login URL, even for homair. For example, homair
        // with no arguments and language "fr" loads the French booking URL, and any other language
        // loads the English one.
        if (isHomair && this.getArguments() == null) {
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("fr")) {
                urlToLoad ="https://booking.resort-brand.example/rsl/clickbooking?webuser=web_resort_fr&base_id=resortbrand&url_mini_site=https%3A%2F%2Fwww.resort-brand.example&_ga=1.2.1729328671.1587476959&display=edit_customer_info&auth_sub_page=authentication";
            } else {
                urlToLoad ="https://booking.resort-brand.example/rsl/clickbooking?webuser=web_resort_en&base_id=resortbrand&url_mini_site=https%3A%2F%2Fwww.resort-brand.example&_ga=1.2.1729328671.1587476959&display=edit_customer_info&auth_sub_page=authentication";
            }
        }
        // The header appears only when the new_toolbar string resource is exactly "true", and its
        // title uses the bold font from assets/fonts.
        if (getString(R.string.new_toolbar).equals("true")) {
            ConstraintLayout viewHeader = view.findViewById(R.id.view);
            TextView tvCloseFragment = view.findViewById(R.id.titlefragment);
            ImageButton fragmentCloseIcon = view.findViewById(R.id.tvCloseFragment);
            viewHeader.setVisibility(View.VISIBLE);
            Typeface boldFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/" + getString(R.string.bold_font));
            tvCloseFragment.setTypeface(boldFont);

            fragmentCloseIcon.setOnClickListener(this::onCloseClicked);

        }
        // Assigning this static field replaces whatever back hook was set before.
        MainActivity.backStackFunction = () -> handleBackPress();


        // Loaded last, after the client, settings and back hook are in place, so the first
        // callbacks find the loader already showing.
        this.webView.loadUrl(urlToLoad);

        return view;
    }

    // Returns TRUE when the web view has no history left to go back through
    private Boolean handleBackPress(){
        if (webView.canGoBack()){
            webView.goBack();
            return Boolean.FALSE;
        }
        else
            return Boolean.TRUE;

    }

    /**
     * Unlike handleBackPress, once history is empty this passes on to the activity's back
     * handling. Nothing happens if getActivity() returns null.
     */
    private void onCloseClicked(View view) {
        if (webView.canGoBack()){
            webView.goBack();
        }
        else if (getActivity() != null){
            getActivity().onBackPressed();
        }
    }
}
