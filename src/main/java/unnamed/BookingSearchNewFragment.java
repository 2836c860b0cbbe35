/*
 * Places the search form in one pane and, whenever a SearchResultEvent arrives while the screen is
 * started, swaps a new results fragment into the other.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tablet booking screen: the search form beside its results. The form (BookingSearchFragment)
 * posts a SearchResultEvent on tablets; its search is shown in the results pane.
 */
public class BookingSearchNewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_search_new, container, false);
        // After recreation the child fragment manager restores the form on its own, so adding it
        // again would stack a second form.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.bookingSearchContainer, new BookingSearchFragment())
                    .commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so searches posted while the
        // screen is stopped are not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchResultEvent event) {
        // The event's bundle becomes the results fragment's arguments, and replace drops the
        // previous results.
        Fragment results = new BookingSearchResultFragment();
        results.setArguments(event.getData());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bookingResultContainer, results)
                .commit();
    }
}
