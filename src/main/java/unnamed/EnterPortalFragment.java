/*
 * Fills a site layout from the UserSite in the arguments and wires two buttons. Enter starts a
 * visit at the site's trimmed key and then closes; close only closes. Closing dismisses the
 * fragment when it is shown as a dialog, and otherwise pops the activity's back stack. bindSite is
 * static and package-visible, and takes the label for the enter button as a parameter.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenlatia.MainApp;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

/**
 * Shows the site passed as "userSite" with a button that enters its portal (starts the visit).
 * Shown as a dialog on tablets, as a screen otherwise.
 */
public class EnterPortalFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects arguments that hold a parcelable under "userSite".
        UserSite site = getArguments().getParcelable("userSite");
        View rootView = inflater.inflate(R.layout.dialog_site, container, false);
        bindSite(rootView, site, getString(R.string.label_enter_portal));
        rootView.findViewById(R.id.btnEnter).setOnClickListener(v -> {
            // The key is trimmed before use, so surrounding spaces in the stored key do not reach
            // startVisit.
            MainApp.getUser().startVisit(site.getKey().trim(), "current");
            close();
        });
        rootView.findViewById(R.id.btnClose).setOnClickListener(v -> close());
        return rootView;
    }

    static void bindSite(View rootView, UserSite site, String enterLabel) {
        ((TextView) rootView.findViewById(R.id.tvSiteName)).setText(site.getName());
        ((TextView) rootView.findViewById(R.id.tvSiteAddress)).setText(site.getAddress());
        ((TextView) rootView.findViewById(R.id.btnEnter)).setText(enterLabel);
        ImageView image = rootView.findViewById(R.id.ivSite);
        // Glide is started only for a non-empty URL; otherwise the view keeps what the layout
        // gives it.
        if (site.getImage() != null && !site.getImage().isEmpty()) {
            Glide.with(rootView.getContext()).load(site.getImage()).into(image);
        }
    }

    private void close() {
        if (getShowsDialog()) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
