package unnamed;

import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;

import java.util.List;

/**
 * After a stay: the sites the user visited (User.sitesVisited); a tap visits one again.
 */
public class PostStayFragment extends SitesListFragment {

    @Override
    protected List<UserSite> sites() {
        return User.sitesVisited;
    }
}
