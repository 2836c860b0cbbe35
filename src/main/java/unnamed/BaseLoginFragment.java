package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the account creation screen: its form views, the site chosen in the sites spinner
 * (selectedSite, a site id), the progress state and the back button, which closes the screen.
 */
public class BaseLoginFragment extends Fragment {
    public EditText emailField;
    public EditText passwordField;
    public Button submitButton;
    public TextInputLayout passwordLayout;
    public View backButton;
    public View loginButton;
    public View progressView;
    public String selectedSite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (backButton != null) {
            backButton.setOnClickListener(v -> EventBus.getDefault().post(new CloseFragmentEvent()));
        }
        return null;
    }

    public void showProgress(boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setupSiteSpinner(Context context, Spinner spinner) {
        BaseFragment2.fillSites(context, spinner, siteId -> selectedSite = siteId);
    }
}
