/*
 * Pages through home promotions, one full-bleed ImageView per promotion, with the image loaded by
 * Glide. A promotion with a non-empty link opens ExternalActivity with that link as the "url"
 * extra when tapped. Each page's key object is its own view, so adding and removing pages works on
 * the view directly.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenlatia.model.HomePromotion;
import com.zenlatia.ui.ExternalActivity;

import java.util.List;

/**
 * Home promotions: one page per promotion image; a tap opens the promotion's link.
 */
public class PromotionPagerAdapter extends PagerAdapter {
    private final List<HomePromotion> promotions;
    private final Context context;

    public PromotionPagerAdapter(List<HomePromotion> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so identity is enough to match a page to
        // its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomePromotion promotion = promotions.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(promotion.getImage()).into(imageView);
        // A null or empty link leaves the image without a click listener.
        if (promotion.getLink() != null && !promotion.getLink().isEmpty()) {
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ExternalActivity.class);
                intent.putExtra("url", promotion.getLink());
                // This starts from the Context given to the constructor. A non-activity Context
                // would need FLAG_ACTIVITY_NEW_TASK, which is not set here.
                context.startActivity(intent);
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so removing it undoes the
        // addView.
        container.removeView((View) object);
    }
}
