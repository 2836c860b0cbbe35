/*
 * Holds the shared views and state of the site account screens and gives them two helpers.
 * showProgress toggles the progress view and the progress bar together, and setupSpinner fills a
 * spinner with the user's sites and stores the chosen site's id in location. The static fillSites
 * is shared with BaseLoginFragment, which stores the id in its own field.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlatia.model.Callback;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the site account screens (password login, account verification): their form views,
 * the site chosen in the sites spinner ("location", a site id), the progress state and the back
 * button, which closes the screen.
 */
public class BaseFragment2 extends Fragment {
    public TextInputLayout passwordLayout;
    public TextInputEditText emailInput;
    public TextInputEditText passwordInput;
    public Button submitButton;
    public Button createButton;
    public TextView resendButton;
    public View progressView;
    public View progressBar;
    public View backButton;
    public String location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button is wired only when a subclass has assigned it before this runs; closing goes
        // out as a CloseFragmentEvent on the default EventBus.
        if (backButton != null) {
            backButton.setOnClickListener(v -> EventBus.getDefault().post(new CloseFragmentEvent()));
        }
        return null;
    }

    public void showProgress(boolean show) {
        // Either view may be missing from a screen's layout, so each one is checked for null on
        // its own.
        for (View view : new View[]{progressView, progressBar}) {
            if (view != null) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setupSpinner(Context context, Spinner spinner) {
        // location changes on each selection and holds the site id as a decimal string.
        fillSites(context, spinner, siteId -> location = siteId);
    }

    /** Lists the user's sites in the spinner; the chosen site's id goes to onSite. */
    static void fillSites(Context context, Spinner spinner, Callback onSite) {
        // Copying the list keeps the adapter's positions matched to this snapshot even if
        // User.sitesList changes later.
        final List<UserSite> sites = new ArrayList<>(User.sitesList);
        List<String> names = new ArrayList<>();
        for (UserSite site : sites) {
            names.add(site.getName());
        }
        spinner.setAdapter(new ArrayAdapter<>(context, R.layout.portal_spinner_dropdown, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both names and sites, which were built in the same order;
                // for example, position 2 reports the id of the third site.
                onSite.execute(String.valueOf(sites.get(position).getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
