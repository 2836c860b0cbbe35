package unnamed;

/**
 * Pre-access home screen of the default app code: the common home of PreAccessFragment.
 */
public class DefaultPreAccessFragment extends PreAccessFragment {
}
