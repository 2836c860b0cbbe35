/*
 * Builds a ListView of sites over a SiteListAdapter2. A label shows when there are no sites. A tap
 * starts a visit to the tapped site. sites() supplies the data and is protected, so a subclass can
 * list other sites.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import java.util.List;

/**
 * The user's sites (User.sitesList) in a list; a tap visits the site. With the "booking"
 * argument the rows show their book button.
 */
public class SitesListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sites_list, container, false);
        ListView listView = view.findViewById(R.id.lvSites);
        SiteListAdapter2 adapter = new SiteListAdapter2(getContext(), sites());
        listView.setAdapter(adapter);
        // Arguments are optional; with no arguments or no "booking" flag, the book button stays as
        // the adapter left it.
        if (getArguments() != null && getArguments().getBoolean("booking", false)) {
            adapter.setBookButtonVisible(true);
        }
        // sites() is called here again, so an override should return the same list both times or
        // the label may not match the rows.
        view.findViewById(R.id.tvNoSites).setVisibility(sites().isEmpty() ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // Assumes the adapter's items are UserSite; the key is trimmed before the visit
            // starts.
            UserSite site = (UserSite) adapter.getItem(position);
            MainApp.getUser().startVisit(site.getKey().trim(), "current");
        });
        return view;
    }

    protected List<UserSite> sites() {
        return User.sitesList;
    }
}
