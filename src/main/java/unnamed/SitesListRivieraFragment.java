package unnamed;

/**
 * Sites list of the riviera app: the common list of SitesListFragment.
 */
public class SitesListRivieraFragment extends SitesListFragment {
}
