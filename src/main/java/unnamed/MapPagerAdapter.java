package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Pages of the map's filter card (MapFragment2): the same paging as CategoryPagerAdapter.
 */
public class MapPagerAdapter extends CategoryPagerAdapter {

    public MapPagerAdapter(Context context, List<? extends View> pages) {
        super(context, pages);
    }
}
