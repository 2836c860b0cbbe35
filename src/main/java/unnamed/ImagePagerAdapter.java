/*
 * Supplies carousel pages to a ViewPager, each built from a layout that holds a title, a
 * description, icon text and an image. The text arrays come from resources, and the page count is
 * the number of texts. The constructor adds phone and tablet drawables in matching order: two
 * always, plus one more for each text beyond two, up to five. Each page view is itself the key
 * object the pager tracks.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenlatia.AppUtils;
import com.zenlatia.ui.PortalWebViewFragment;
import com.touchcamp.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    public final Context context;
    public final ArrayList<Integer> images;
    public final LayoutInflater inflater;
    public final String[] texts;
    public final String[] titles;
    public final String[] icons;
    public final ArrayList<Integer> tabletImages;

    @Override
    public int getCount() {
        // Titles and icons are read at the same positions, so each must have at least this many
        // entries.
        return this.texts.length;
    }

    public ImagePagerAdapter(Context context) {
        ErrorLogger.tag(PortalWebViewFragment.TAG).log("ImagePagerAdapter: create");
        this.context = context;
        this.images = new ArrayList<>();
        this.images.add( Integer.valueOf(R.drawable.carrousel_1));
        this.images.add( Integer.valueOf(R.drawable.carrousel_2));
        this.tabletImages = new ArrayList<>();
        this.tabletImages.add(Integer.valueOf(R.drawable.carrousel_tablette_1));
        this.tabletImages.add(Integer.valueOf(R.drawable.carrousel_tablette_2));
        this.texts = context.getResources().getStringArray(R.array.caroussel_texts);
        this.titles = context.getResources().getStringArray(R.array.caroussel_titles);
        this.icons = context.getResources().getStringArray(R.array.caroussel_icons);
        // With 4 texts these three checks add images 3 and 4 but not 5, giving 4 of each kind.
        if (this.texts.length > 2) {
            this.images.add(Integer.valueOf(R.drawable.carrousel_3));
            this.tabletImages.add(Integer.valueOf(R.drawable.carrousel_tablette_3));
        }
        if (this.texts.length > 3) {
            this.images.add(Integer.valueOf(R.drawable.carrousel_4));
            this.tabletImages.add(Integer.valueOf(R.drawable.carrousel_tablette_4));
        }
        if (this.texts.length > 4) {
            this.images.add(Integer.valueOf(R.drawable.carrousel_5));
            this.tabletImages.add(Integer.valueOf(R.drawable.carrousel_tablette_5));
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = this.inflater.inflate(R.layout.caroussel_home, container, false);
        TextView textTitle = itemView.findViewById(R.id.title_slider);
        TextView textDescription = itemView.findViewById(R.id.text_slider);
        TextView textIcon = itemView.findViewById(R.id.icon_slider);
        ImageView imageView = itemView.findViewById(R.id.image_slider);
        // The title, description and icon views are optional in the layout; the image view is not
        // checked and must exist.
        if (textDescription != null) {
            textDescription.setText(this.texts[position]);
        }
        if (textTitle != null) {
            textTitle.setText(this.titles[position]);
        }
        // Tablets read from the tablet list and other devices from the phone list, at the same
        // position.
        imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this.context, (AppUtils.isTablet() ? this.tabletImages : this.images).get(position).intValue()));
        if (textIcon != null) {
            textIcon.setText(this.icons[position]);
        }
        // The returned view is the pager's key object, which isViewFromObject compares by identity
        // and destroyItem removes.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
