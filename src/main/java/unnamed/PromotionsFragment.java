/*
 * Builds a home screen with the current user's promotions in a swipeable pager with dot
 * indicators, the user's name and avatar, buttons that post ActionEvents on the EventBus, and a
 * popup menu. With two or more promotions, a Handler advances the pager every seven seconds.
 * startAutoScroll posts one delayed advancePage call. The page-change listener re-arms it each
 * time a scroll settles, cancels it while the user drags, and moves the enabled dot. The handler
 * field is shared by these paths and by onDestroyView, which clears any pending advance.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zenlatia.MainApp;
import com.zenlatia.ui.WelcomeSliderActivity;
import com.touchcamp.R;

public class PromotionsFragment extends Fragment {

    public ViewPager viewPager;
    public ViewGroup indicatorLayout;
    public Handler handler;

    /**
     * Posts an ActionEvent named sitesList on the default EventBus; subscribers decide what
     * follows.
     */
    public static void onSitesListClick(View view) {
        ActionEvent event = new ActionEvent("sitesList");
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public static void onTravelPortalClick(View view) {
        ActionEvent event = new ActionEvent("travelPortal");
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Returns true for the handled ids so the popup counts the click as consumed; any other id
     * returns false.
     */
    private boolean onMenuItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.clear_user:
                MainApp.getUser().clearUser(getActivity());
                break;
            case R.id.it_help:
                Intent intent = new Intent(getContext(), WelcomeSliderActivity.class);
                getContext().startActivity(intent);
                break;
            default:
                return false;
        }
        return true;
    }

    private void showPopupMenu(final View view) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.setOnMenuItemClickListener((item) -> onMenuItemSelected(item));
        popup.inflate(R.menu.menu_popup);
        popup.show();
    }

    private void advancePage() {
        if(viewPager.getAdapter() != null) {
            // Wraps past the last page: with 3 pages, current item 2 gives (2 + 1) % 3 = 0.
            int page = (viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount();
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Posts a single advance after seconds * 1000 ms (7 gives 7000) and does not repeat by itself.
     * The Handler is created here if none exists yet.
     */
    public final void startAutoScroll(int seconds) {
        if(handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(() -> advancePage(), seconds * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {return null;}

        View view = inflater.inflate(R.layout.main_page_ovh, container, false);
        int promotions = MainApp.getUser().homePromotions.size();
        if (promotions > 0) {
            ViewGroup accessFeaturesLayout = view.findViewById(R.id.rlAccessFeatures);
            viewPager = accessFeaturesLayout.findViewById(R.id.vpAccessFeatures);
            indicatorLayout = accessFeaturesLayout.findViewById(R.id.vpIndicator);
            accessFeaturesLayout.setVisibility(View.VISIBLE);
            PromotionPagerAdapter adapter = new PromotionPagerAdapter(MainApp.getUser().homePromotions, getContext());
            viewPager.setAdapter(adapter);

            // Dots and auto-scroll are only set up for two or more promotions.
            if (promotions > 1) {
                indicatorLayout.setVisibility(View.VISIBLE);
                // attachToRoot true appends each inflated dot to indicatorLayout, one child per
                // promotion.
                for (int i = 0; i < promotions; i++) {
                    inflater.inflate(R.layout.portal_pager_dot, indicatorLayout, true);
                }
                // index tracks i, so only the first dot starts enabled, matching page 0.
                int index = -1;
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    index++;
                    indicatorLayout.getChildAt(index).setEnabled(0 == index);
                }

                // Replaces any earlier Handler, so the listener and onDestroyView act on the one
                // holding the pending advance.
                handler = new Handler();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // removeCallbacksAndMessages(null) drops every pending post, so a drag
                        // stops the timer. Once the pager settles, a fresh seven-second wait
                        // begins.
                        if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        } else if (i == ViewPager.SCROLL_STATE_SETTLING) {
                            startAutoScroll(7);
                        }
                    }

                    @Override
                    public void onPageSelected(int i) {
                        int index = -1;
                        for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
                            index++;
                            indicatorLayout.getChildAt(index).setEnabled(i == index);
                        }
                    }
                });
                startAutoScroll(7);
            }
        }

        view.findViewById(R.id.sites_list).setOnClickListener(view1 -> onSitesListClick(view1));
        view.findViewById(R.id.travel_portal).setOnClickListener(view12 -> onTravelPortalClick(view12));

            LinearLayout avatarLL = view.findViewById(R.id.avatarLL);
            // Without a user name the avatar row is hidden. The image loads only when an avatar
            // value exists, circle-cropped by Glide.
            if(MainApp.getUser().getName()!=null){
                avatarLL.setVisibility(View.VISIBLE);
                TextView textView = view.findViewById(R.id.tvUserName);
                textView.setText(MainApp.getUser().getName());
                if(MainApp.getUser().getAvatar()!=null){
                    ImageView imageView = view.findViewById(R.id.ivUserAvatar);
                    ((RequestBuilder) Glide.with(this).load(MainApp.getUser().getAvatar()).circleCrop()).into(imageView);
                }
            } else {
                avatarLL.setVisibility(View.GONE);
            }

        ImageButton showMenuIb = view.findViewById(R.id.showMenu);
        showMenuIb.setOnClickListener((view12)->{showPopupMenu(view12);});

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing pending posts keeps advancePage from running after the view is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
