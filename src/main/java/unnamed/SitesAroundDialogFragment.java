/*
 * A dialog that offers a visit to the site the device is currently on. It shows User.siteOnSite
 * with a "go to" label, and its Enter button starts that site's visit.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

/**
 * Told that the device is on a site (User.siteOnSite): offers to go to that site's portal.
 */
public class SitesAroundDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_site, container, false);
        // Read once when the view is built, so later changes to siteOnSite don't reach an open
        // dialog.
        UserSite site = User.siteOnSite;
        EnterPortalFragment.bindSite(rootView, site, getString(R.string.label_go_to));
        rootView.findViewById(R.id.btnEnter).setOnClickListener(v -> {
            // Dismisses first, then starts the visit with the key trimmed of surrounding
            // whitespace and "current" as the second argument.
            dismiss();
            MainApp.getUser().startVisit(site.getKey().trim(), "current");
        });
        rootView.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        return rootView;
    }
}
