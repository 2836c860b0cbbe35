package unnamed;

/**
 * Pre-access home screen of the homair app: the common home of PreAccessFragment.
 */
public class HomairPreAccessFragment extends PreAccessFragment {
}
