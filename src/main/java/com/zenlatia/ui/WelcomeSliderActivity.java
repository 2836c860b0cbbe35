/*
 * Shows the first-use carousel: a ViewPager of images with a row of page indicators, plus next and
 * back buttons whose behaviour varies with the app_code string resource. onCreate works out
 * pageCount from which indicator views the layout contains and leaves visible. The page change
 * listener uses pageCount to mark the indicator, pick the next button label and show or hide the
 * buttons. showSliderNext advances one page or, on the last one, starts MainActivity and
 * optionally logs the user in. The user is marked as past first use as soon as the carousel is
 * created.
 */
package com.zenlatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.touchcamp.R;

import unnamed.DataException;
import unnamed.ImagePagerAdapter;

public class WelcomeSliderActivity extends Activity {
    public ViewPager pager;
    /**
     * At least two pages; raised in onCreate by the optional page_3 to page_5 indicators.
     */
    public int pageCount = 2;
    public String letsGoLabel;
    public String nextLabel;
    public Button nextButton;
    public Button backButton;
    public ImageView page3;
    /**
     * Optional indicators stay null when absent or GONE, and the listener skips null ones.
     */
    public ImageView page4 = null;
    public ImageView page5 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_slider);
        FirebaseCrashlytics.getInstance().log("Class WelcomeSliderActivity : First visit : showing carrousel");
        getWindow().setBackgroundDrawable(null);
        AppUtils.setOrientationForDevice(this);

        boolean isFirstUse = MainApp.getUser().isFirstUse();

        pager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.slider_next);
        backButton = findViewById(R.id.slider_back);
        ImageView page1 = findViewById(R.id.page_1);
        ImageView page2 = findViewById(R.id.page_2);

        // pageCount becomes the number of the highest optional indicator that exists and is not
        // GONE. Example: page_3 and page_4 visible with page_5 GONE gives 4, and page_3 GONE with
        // page_4 visible also gives 4.
        if (findViewById(R.id.page_3) != null && findViewById(R.id.page_3).getVisibility() != View.GONE) {
            this.page3 = findViewById(R.id.page_3);
            this.pageCount = 3;
        }
        if (findViewById(R.id.page_4) != null && findViewById(R.id.page_4).getVisibility() != View.GONE) {
            this.page4 = findViewById(R.id.page_4);
            this.pageCount = 4;
        }
        if (findViewById(R.id.page_4) != null && findViewById(R.id.page_4).getVisibility() != View.GONE) {
            this.page4 = findViewById(R.id.page_4);
            this.pageCount = 4;
        }
        if (findViewById(R.id.page_5) != null && findViewById(R.id.page_5).getVisibility() != View.GONE) {
            this.page5 = findViewById(R.id.page_5);
            this.pageCount = 5;
        }

        letsGoLabel = this.getString(R.string.label_letsgo);
        nextLabel = this.getString(R.string.label_next);

        // For these app codes the next button starts hidden, and the listener shows it only on the
        // last page.
        if (this.getString(R.string.app_code).equals("glb")
                || this.getString(R.string.app_code).equals("riviera")
                || this.getString(R.string.app_code).equals("campingparadis")) {
            nextButton.setVisibility(View.GONE);
        }

        // The first indicator starts selected; the listener below updates the indicators as pages
        // are selected.
        page1.setImageResource(R.drawable.page_indicator_selected);
        // A limit of pageCount on each side keeps every page in memory once created.
        pager.setOffscreenPageLimit(pageCount);
        final ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        if (!this.getString(R.string.app_code).equals("glb") && !this.getString(R.string.app_code).equals("riviera") &&
                !this.getString(R.string.app_code).equals("mmv") && !this.getString(R.string.app_code).equals("ovh") &&
                !this.getString(R.string.app_code).equals("nemea")){
            // The 30-pixel gap between pages is left out for the listed app codes.
            pager.setPageMargin(30);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each indicator is selected exactly when its zero-based index equals the selected
                // page.
                page1.setImageResource(i == 0 ? R.drawable.page_indicator_selected : R.drawable.page_indicator);
                page2.setImageResource(i == 1 ? R.drawable.page_indicator_selected : R.drawable.page_indicator);
                if(WelcomeSliderActivity.this.getPage3() != null){
                    WelcomeSliderActivity.this.getPage3().setImageResource(i == 2 ? R.drawable.page_indicator_selected : R.drawable.page_indicator);
                }
                if(WelcomeSliderActivity.this.getPage4() != null){
                    WelcomeSliderActivity.this.getPage4().setImageResource(i == 3 ? R.drawable.page_indicator_selected : R.drawable.page_indicator);
                }
                if(WelcomeSliderActivity.this.getPage5() != null){
                    WelcomeSliderActivity.this.getPage5().setImageResource(i == 4 ? R.drawable.page_indicator_selected : R.drawable.page_indicator);
                }
                // nemea keeps the Next label on every page; other apps show the let's-go label
                // only on the last page. Example: pageCount 3 with i 2 gives letsGoLabel, and i 1
                // gives nextLabel.
                if (WelcomeSliderActivity.this.getString(R.string.app_code).equals("nemea")) {
                    WelcomeSliderActivity.this.getNextButton().setText(WelcomeSliderActivity.this.getNextLabel());
                } else {
                    WelcomeSliderActivity.this.getNextButton().setText(i == WelcomeSliderActivity.this.getPageCount() - 1 ? WelcomeSliderActivity.this.getLetsGoLabel() : WelcomeSliderActivity.this.getNextLabel());
                }
                // The first three app codes only toggle the next button and leave the back button
                // as it is. conciergeathome and wlcm always hide back, and all others make back
                // INVISIBLE on page 0, keeping its space, and VISIBLE elsewhere.
                if (WelcomeSliderActivity.this.getString(R.string.app_code).equals("glb") ||
                        WelcomeSliderActivity.this.getString(R.string.app_code).equals("riviera") ||
                        WelcomeSliderActivity.this.getString(R.string.app_code).equals("campingparadis")) {
                    WelcomeSliderActivity.this.getNextButton().setVisibility(i == WelcomeSliderActivity.this.getPageCount() - 1 ? View.VISIBLE : View.GONE);
                } else if (WelcomeSliderActivity.this.getString(R.string.app_code).equals("conciergeathome")
                        || WelcomeSliderActivity.this.getString(R.string.app_code).equals("wlcm")) {
                    WelcomeSliderActivity.this.getBackButton().setVisibility(View.GONE);
                } else {
                    WelcomeSliderActivity.this.getBackButton().setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The adapter is attached after the listener is in place.
        pager.setAdapter(adapter);

        // Called on each creation, so the carousel counts as seen even if the user leaves before
        // the last page.
        MainApp.getUser().setFirstUse();
    }

    public void showSliderBack(final View v) {
        final int pos = pager.getCurrentItem();
        // Does nothing on the first page.
        if (pos > 0) {
            pager.setCurrentItem(pos - 1);
        }
    }

    public void showSliderNext(final View v) {
        final int pos = pager.getCurrentItem();
        // Example: with pageCount 3, positions 0 and 1 advance and position 2 leaves.
        if (pos < pageCount - 1) {
            pager.setCurrentItem(pos + 1);
        } else if (pos == pageCount - 1) {
            // Last page, leaving
            final Intent mainIntent = new Intent(WelcomeSliderActivity.this, MainActivity.class);
            startActivity(mainIntent);
            // finish only schedules the close, so the auto-login below still runs after
            // MainActivity is started.
            finish();
            // Runs only when the auto_login string is exactly true. userSites is called and the
            // static User id is then given to analytics. If userSites throws DataException, the
            // analytics step is skipped and register is called with the screen's largest and
            // smallest size instead.
            if( WelcomeSliderActivity.this.getString(R.string.auto_login).equals("true") ) {
                try {
                    MainApp.getUser().userSites(WelcomeSliderActivity.this, false);
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                    MainApp.getUser();
                    analytics.setUserId(User.getId());
                } catch (final DataException userException) {
                    MainApp.getUser().register(WelcomeSliderActivity.this, AppUtils.getMaxScreenSize(WelcomeSliderActivity.this), AppUtils.getMinScreenSize(WelcomeSliderActivity.this));
                }
            }
        }
    }

    private Button getBackButton() { return this.backButton; }
    private String getLetsGoLabel() { return letsGoLabel;  }
    private Button getNextButton() {
        return this.nextButton;
    }
    private String getNextLabel() { return this.nextLabel; }
    private ImageView getPage3() { return this.page3; }
    private ImageView getPage4() { return this.page4; }
    private ImageView getPage5() { return this.page5; }
    private int getPageCount() { return pageCount; }

}
