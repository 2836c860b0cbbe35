package unnamed;

/**
 * Sites list of the aloavacances app: the common list of SitesListFragment.
 */
public class SitesListAloaFragment extends SitesListFragment {
}
