/*
 * Shows a booking web page in a WebView and picks its URL from the app code resource, the fragment
 * arguments and the user's back-office constants. onCreateView chooses the URL, wires up the
 * layout and sets a WebViewClient. That client retitles the page, injects per-app JavaScript and
 * reveals the WebView on the first page commit. onCreateView then registers a MainActivity
 * back-stack handler and loads the URL. For the "seh" app code, a ProgressBar in the options menu
 * shows while pages load, and timers on the shared Handler hide it. bookingUrl is static, so every
 * instance shares the value chosen last.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.BOConstants;
import com.zenlatia.model.BackStackFunction;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.util.Arrays;
import java.util.Locale;

public class BookingFragment extends Fragment {

    /**
     * Set in onCreateView; the back-stack handler destroys it and sets it to null, which is why
     * the page callback checks it before use.
     */
    public WebView webView;
    /**
     * Static, so a URL chosen by one instance stays visible to every other instance until the next
     * onCreateView overwrites it.
     */
    public static String bookingUrl;
    public ConstraintLayout bookingLayout;
    /**
     * Visible from onCreateView until the first page commit swaps it for the WebView.
     */
    public View loader;
    /**
     * Assigned only in onCreateOptionsMenu when the app code is "seh"; otherwise it stays null,
     * and only the "seh" branches touch it.
     */
    public ProgressBar spinner;
    /**
     * Shared by both spinner timers; each "seh" page event clears all pending callbacks before it
     * posts a new one, so only the newest timer stays active.
     */
    public Handler handler = new Handler();
    /**
     * Guards the one-time swap from loader to WebView so later page commits don't repeat it.
     */
    public Boolean pageLoaded;

    private void goBack2(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested only for "seh" because only that app code inflates the
        // spinner menu.
        if (MainApp.getInstance().getString(R.string.app_code).equals("seh")) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        if (MainApp.getInstance().getString(R.string.app_code).equals("seh")) {
            inflater.inflate(R.menu.menu_spinner, menu);
            // The spinner is the action view of the menu item, so it appears in the toolbar and
            // not in the layout.
            spinner = (ProgressBar) menu.findItem(R.id.loading_spinner).getActionView();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated; onCreateView returns null and skips all WebView
        // setup.
        if (container == null) {
            return null;
        }

        // Built-in default URLs apply only when the fragment has no arguments. With arguments, the
        // "bookingUrl" argument wins for any app code, and Bundle.getString yields null if that
        // key is missing. With no arguments and an unlisted app code, the URL is null. Example:
        // app code "seh" with no arguments selects the embedded search URL.
        if (MainApp.getInstance().getString(R.string.app_code).equals("mmv") && getArguments() == null) {
            bookingUrl = "http://www.resort-one.example";
        } else if (MainApp.getInstance().getString(R.string.app_code).equals("homair") && getArguments() == null) {
            // This app code has two default URLs, one used when the device language is French and
            // one for every other language.
            if (java.util.Locale.getDefault().getLanguage().equals("fr")) {
                bookingUrl = "http://ea.campsite-two.example/dynclick/site/?eml-publisher=AppMobile&eml-name=Homepage_App+Mobile&eurl=https%3A%2F%2Fwww.campsite-two.example%2Fsearch";
            } else {
                bookingUrl = "http://ea.campsite-two.example/dynclick/site-uk/?eml-publisher=AppMobile&eml-name=Homepage_App+Mobile&eurl=https%3A%2F%2Fwww.campsite-two.example%2Fen%2Fsearch";
            }
        } else if (MainApp.getInstance().getString(R.string.app_code).equals("seh") && getArguments() == null) {
            bookingUrl = "https://www.hotels-three.example/search/embbed";
        } else if (MainApp.getInstance().getString(R.string.app_code).equals("balcons") && getArguments() == null) {
            bookingUrl = "http://reservation.resort-four.example/rsl/clickbooking?webuser=webapp&display=home";
        } else if (MainApp.getInstance().getString(R.string.app_code).equals("campingparadis") && getArguments() == null) {
            bookingUrl = "https://www.camping-five.example/";
        } else if (getArguments() != null) {
            bookingUrl = getArguments().getString("bookingUrl");
        } else {
            bookingUrl = null;
        }
        // A non-empty booking URL from the back-office constants overrides every choice above,
        // including one passed in the arguments.
        BOConstants boConstants = MainApp.getUser().getBoConstants();
        if (boConstants != null && boConstants.bookingUrl != null && !boConstants.bookingUrl.equals("")) {
            bookingUrl = boConstants.bookingUrl;
        }

        View view = inflater.inflate(R.layout.external_booking, container, false);
        this.webView = view.findViewById(R.id.wvExternalBooking);
        this.bookingLayout = view.findViewById(R.id.layout_external_booking);
        this.loader = view.findViewById(R.id.page_loader);
        TextView noUrlMsg = view.findViewById(R.id.tv_no_url);
        // Starts with the loader shown and the WebView hidden; onPageCommitVisible (or the no-URL
        // branch) reverses this.
        this.pageLoaded = false;
        this.loader.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);


        final ConstraintLayout topbar = view.findViewById(R.id.topbar);
        final TextView title = view.findViewById(R.id.title);

        // A "siteName" argument takes precedence over "name"; if both are absent, no title is set
        // here.
        if (getArguments() != null) {
            String mainTitle = getArguments().getString("name");
            if (getArguments().getString("siteName") != null) {
                mainTitle = getArguments().getString("siteName");
            }
            if(mainTitle != null){
                MainActivity.toolbar.setTitle(mainTitle);
                title.setText(mainTitle);
            }
        }

        // When the action bar isn't always shown, the fragment uses its own top bar with a back
        // button and a bold font loaded from assets at "fonts/" plus the bold_font string.
        if (getString(R.string.always_show_actionbar).equals("false")) {
            topbar.setVisibility(View.VISIBLE);
            final ImageButton backButton = view.findViewById(R.id.tvCloseFragment);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getString(R.string.bold_font));
            title.setTypeface(font);
            backButton.setOnClickListener(view2 -> {
                goBack2(view2);
            });
        } else {
            topbar.setVisibility(View.GONE);
        }

        // Cookie acceptance is set on the process-wide CookieManager, so it affects every WebView
        // in the app.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {

            private void hideSpinner() {
                spinner.setVisibility(View.GONE);
            }

            // Runs after the 2-second delay and posts hideSpinner again, so the hide happens one
            // message-loop turn later.
            private void postHideSpinner() {
                handler.post(this::hideSpinner);
            }

            private void hideSpinnerLate() {
                spinner.setVisibility(View.GONE);
            }

            // The 10-second fallback from onPageStarted; it hides the spinner even if no page
            // commit arrives.
            private void postHideSpinnerLate() {
                handler.post(this::hideSpinnerLate);
            }

            // Called each time a navigation's content first becomes visible, so the title, the
            // script injection and the reveal run again for every page the user opens.
            @Override
            public void onPageCommitVisible(
                    WebView view,
                    String url) {

                // A "customTitle" argument is written to the activity's support action bar, which
                // requires MainActivity.currentActivity to be an AppCompatActivity.
                if (getArguments() != null && getArguments().containsKey("customTitle")) {
                    AppCompatActivity activity = (AppCompatActivity) MainActivity.currentActivity;
                    activity.getSupportActionBar().setTitle(getArguments().getString("customTitle"));
                }

                //Setting title if not only setted by arguments
                if (getArguments() != null) {
                    String mainTitle = getArguments().getString("name");
                    if (getArguments().getString("siteName") != null) {
                        mainTitle = getArguments().getString("siteName");
                    }
                    // If neither "name" nor "siteName" was given, the page's own HTML title is
                    // used for the top bar.
                    if(mainTitle != null){
                        MainActivity.toolbar.setTitle(mainTitle);
                        title.setText(mainTitle);
                    } else {
                        title.setText(view.getTitle());
                    }
                } else {
                    title.setText(view.getTitle());
                }

                // The back-stack handler may already have destroyed and nulled the WebView by the
                // time this callback runs.
                if (webView != null) {
                    // Each app code gets jQuery snippets that hide parts of the loaded page; one
                    // app code skips injection entirely, and any unlisted code falls into the
                    // final else branch.
                    if (!MainApp.getInstance().getString(R.string.app_code).equals("gatecollection")) {
                        if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
                            webView.loadUrl("javascript:jQuery('#header,div.header_mvt,div.pathway,div.serv_rew,div.b_ser_rew,div.bas_rewards,div.avntg_footer,div.footer_mvt').hide();");
                        } else if (MainApp.getInstance().getString(R.string.app_code).equals("seh")) {
                            webView.loadUrl("javascript:jQuery('#topper').hide();");
                            webView.loadUrl("javascript:$('body').addClass('embedded');");
                            // Replaces the 10-second timer from onPageStarted with a 2-second one.
                            // Example: a page starts at t=0 s and schedules a hide at 10 s; it
                            // commits at t=1 s, clears that timer and schedules the hide at about
                            // 3 s.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(this::postHideSpinner, 2 * 1000);
                        } else if (MainApp.getInstance().getString(R.string.app_code).equals("mmv")) {
                            webView.loadUrl("javascript:jQuery('header, #my-account').hide();");
                        } else {
                            webView.loadUrl("javascript:jQuery('#block-header').hide();");
                        // On tablets the main block is shifted up by 166 pixels to close the gap
                        // left by the hidden header.
                        if (AppUtils.isTablet()) {
                            webView.loadUrl("javascript: jQuery('#block-main').css(\"margin-top\",\"-166px\");");
                        }
                    }
                }
                    // Only the first commit swaps the loader for the WebView; later navigations
                    // keep the WebView visible.
                    if (!pageLoaded) {
                        loader.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        pageLoaded = true;
                    }
                }
            }

            @Override
            public void onPageStarted(
                    WebView view,
                    String url,
                    Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                // For "seh", the same scripts are injected as soon as loading starts, the
                // full-page loader is hidden and the toolbar spinner is shown. A 10-second
                // fallback hide is set in case the commit never comes.
                if (MainApp.getInstance().getString(R.string.app_code).equals("seh")) {
                    webView.loadUrl("javascript:jQuery('#topper').hide();");
                    webView.loadUrl("javascript:$('body').addClass('embedded');");
                    loader.setVisibility(View.GONE);
                    //show the spinner
                    spinner.setVisibility(View.VISIBLE);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this::postHideSpinnerLate, 10 * 1000);
                }
            }

            @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto: and tel: links go to the system as an ACTION_VIEW intent. Returning true
            // stops the WebView from loading them, even when the fragment has no activity and
            // nothing is launched. Every other URL returns false and loads in the WebView.
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				if (getActivity() != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
				}
				return true;
			}
            return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs injected in the page callbacks to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webView.setFocusableInTouchMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        // LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //change and append locale to the url to use translation if default device language is supported
        if (getString(R.string.app_code).equals("seh")) {
            String[] supportedLocalesForSehBooking = new String[]{"en", "es", "de", "it", "nl"};
            String defaultLocale = Locale.getDefault().getLanguage();
            if (bookingUrl != null && Arrays.asList(supportedLocalesForSehBooking).contains(defaultLocale)) {
                bookingUrl = bookingUrl.replace("/www.", "/" + defaultLocale + ".");
            }
        }

        // This app code sends a fixed Chrome user agent; tablets get the version without "Mobile",
        // so sites serve them the desktop layout.
        if (getString(R.string.app_code).equals("tiara")) {
            String userAgent;
            if (AppUtils.isTablet()) {
                userAgent = "Mozilla/5.0  AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36";
            } else {
                userAgent = "Mozilla/5.0 AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Mobile Safari/537.36";
            }
            webSettings.setUserAgentString(userAgent);
        }

        // Registered globally on MainActivity. It returns false after a step back through the
        // WebView history, and true after it tears the WebView down and unregisters itself.
        MainActivity.backStackFunction = new BackStackFunction() {
            @Override
            public Boolean call() {
                // A page whose URL contains "resaConfirm.do" is never stepped back; back from
                // there always goes straight to teardown.
                if(webView.getUrl() != null && !webView.getUrl().contains("resaConfirm.do")){
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return false;
                    }
                }
                // Teardown detaches the WebView from the layout before destroy() and nulls the
                // field so callbacks and later back presses see null.
                if(webView != null){
                    bookingLayout.removeView(webView);
                    webView.removeAllViews();
                    webView.destroy();
                    webView = null;
                }
                bookingLayout.removeAllViews();
                MainActivity.backStackFunction = null;
                return true;
            }
        };

        // With no URL, the no-URL message and the error title replace both the loader and the
        // WebView.
        if (bookingUrl == null) {
            noUrlMsg.setVisibility(View.VISIBLE);
            title.setText(R.string.error_title);
            loader.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
        webView.loadUrl(bookingUrl);
        return view;
    }
}
