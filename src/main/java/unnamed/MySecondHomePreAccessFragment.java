package unnamed;

/**
 * Pre-access home screen of the mysecondhome app: the common home of PreAccessFragment.
 */
public class MySecondHomePreAccessFragment extends PreAccessFragment {
}
