/*
 * Shows the signed-in user's membership page in a WebView and hides the page loader when a page
 * finishes loading. It also registers a back handler on MainActivity that steps back through the
 * web history before it lets the back press through.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zenlatia.MainApp;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

/**
 * The member's account page: the user's membership URL in a web view; back goes through its
 * history first.
 */
public class MembershipAccountFragment extends Fragment {

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fidelity_account, container, false);
        View loaderView = view.findViewById(R.id.page_loader);
        webView = view.findViewById(R.id.wvFidelityAccount);
        // JavaScript and DOM storage are turned on for the loaded page's scripts and local
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                loaderView.setVisibility(View.GONE);
            }
        });
        // The handler sits in a static field of MainActivity, so it stays registered until
        // handleBackPress clears it.
        MainActivity.backStackFunction = this::handleBackPress;
        webView.loadUrl(MainApp.getUser().getMembershipUrl());
        return view;
    }

    /**
     * Returns FALSE when it used the press to go back one page. Once the history is empty, it
     * unregisters itself and returns TRUE.
     */
    private Boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return Boolean.FALSE;
        }
        MainActivity.backStackFunction = null;
        return Boolean.TRUE;
    }
}
