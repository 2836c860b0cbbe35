package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the map's filter panel (the categories list, the paths list). A page's title is its
 * tag. After setPages or notifyDataSetChanged the pager rebuilds its pages, so a removed list
 * disappears.
 */
public class CategoryPagerAdapter extends PagerAdapter {
    private final Context context;
    private List<? extends View> pages;

    public CategoryPagerAdapter(Context context, List<? extends View> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setPages(List<? extends View> pages) {
        this.pages = new ArrayList<>(pages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object tag = pages.get(position).getTag();
        return tag != null ? tag.toString() : "";
    }
}
