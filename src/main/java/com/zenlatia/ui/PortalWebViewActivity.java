/*
 * Hosts a single fragment container in which a portal web fragment and the screens it opens
 * (booking, map, external site, generic web) are shown and hidden rather than replaced. Navigation
 * arrives through the listener registered with AppVersionStore in onCreate. That listener calls
 * showFragment with the tag being left and the tag to show, and showFragment creates the target on
 * first use, hides the old one and records both in previousFragment and currentFragment.
 * onBackPressed steps back using only those two fields, keeping the portal as the previous
 * fragment where it can, and hands off to AppVersionStore's backListener when there is nothing to
 * go back to. Toolbar visibility is recomputed on each step, and permission results, new intents
 * and title changes are relayed over EventBus.
 */
package com.zenlatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.zenlatia.model.UserVisit;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import unnamed.AnalyticsLogger;
import unnamed.AppVersionStore;
import unnamed.BaseFragment;
import unnamed.BookingFragment;
import unnamed.CloseFragmentEvent;
import unnamed.ExternalWebsiteFragment;
import unnamed.MapFragment;
import unnamed.MapFragment2;
import unnamed.NewIntentEvent;
import unnamed.PermissionResultEvent;
import unnamed.TitleChangedEvent;

public class PortalWebViewActivity extends AppCompatActivity {
    /**
     * Implemented by the lambda set in onCreate. The first argument is the tag of the fragment
     * being left and the second the tag to show, which showFragment receives as nextFragment and
     * currFragment respectively.
     */
    public interface NavigationListener {
        void onNavigate(String currentFragmentName, String targetFragmentName, JSONObject parameters);
    }

    public interface UrlListener {
        void onUrl(String url);
    }

    public interface PortalLinkListener {
        void onLink(JSONObject portalLinkData);
    }

    public interface BackListener { void onBack(); }

    public interface JsonCallback { void onResult(JSONObject payload); }

    public Toolbar toolbar;
    /**
     * Set to the most recently created instance and cleared in onDestroy, where it tells whether a
     * newer instance has taken over the navigation listener.
     */
    public static Activity activeActivity;
    /**
     * previousFragment and currentFragment are the only navigation history: one step back, with no
     * back stack entries added by showFragment.
     */
    public Fragment previousFragment;
    public Fragment currentFragment;


    /**
     * The parameter named nextFragment is the tag to hide and currFragment the tag to show.
     * parameters must be non-null because it is read for the link and serialised into the bundle.
     */
    private void showFragment(String nextFragment, String currFragment, JSONObject parameters) {
        int appType = AppVersionStore.getInstance().getAppType();
        // On every move to the portal, a non-empty link in parameters goes to urlListener when one
        // is set, whether or not the portal fragment already exists, and the toolbar is hidden
        // there.
        if(currFragment.equals("portalFragment")) {
            if (AppVersionStore.getInstance().urlListener != null && !parameters.optString("link").isEmpty()) {
                AppVersionStore.getInstance().urlListener.onUrl(parameters.optString("link"));
            }
            toolbar.setVisibility(View.GONE);
        } else {
            // Only appType 0 keeps the toolbar on the map, matching the MapFragment choice below;
            // any other app type uses MapFragment2 and hides the toolbar.
            if (currFragment.equals("mapFragment") && appType != 0) {
                toolbar.setVisibility(View.GONE);
            }
            else
                toolbar.setVisibility(View.VISIBLE);
        }

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // Both lookups are by tag. A target found here is reused as is, so it keeps its earlier
        // arguments and the new parameters are not delivered to it.
        Fragment oldF = this.getSupportFragmentManager().findFragmentByTag(nextFragment);
        Fragment newF = this.getSupportFragmentManager().findFragmentByTag(currFragment);

        // FragmentManager needs a Bundle not a JSON
        Bundle bundle = new Bundle();
        bundle.putString("params", parameters.toString());

        // On the first visit to a tag, the fragment is built, given the bundle and added under
        // that tag, so later visits take the else branch. Tags other than the four named ones all
        // get a PortalWebFragment.
        if (newF == null) {
            switch (currFragment) {
                case "pdfFragment":
                    newF = new BookingFragment();
                    break;
                case "mapFragment":
                    if(appType == 0) {
                        newF = new MapFragment();
                    } else {
                        newF = new MapFragment2();
                    }
                    break;
                case "externalFragment":
                    newF = new ExternalWebsiteFragment();
                    // The external site shown is the visit's own site, as the sites list gives it (web and booking URLs).
                    UserSite shown = MainApp.getUser().getVisit().getSite();
                    // If no site in the list has the same id, the visit's own object is passed; if
                    // several match, the last one wins.
                    for (UserSite s : User.sitesList) if (s.getId() == shown.getId()) shown = s;
                    bundle.putParcelable("userSite", shown);
                    break;
                case "portalFragment":
                    newF = new PortalWebViewFragment();
                    break;
                default:
                    newF = new PortalWebFragment();
            }
            newF.setArguments(bundle);
            ft.add(R.id.fragment_portal_main, newF, currFragment);
            ft.hide(oldF);
        } else {
            ft.hide(oldF);
            ft.show(newF);
        }

        // Recorded before commit, which the FragmentManager carries out asynchronously;
        // onBackPressed relies on these fields instead of the back stack.
        previousFragment = oldF;
        currentFragment = newF;

        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_web_view);
        AppUtils.reportDeviceInfo();

        AppUtils.setOrientationForDevice(this);

        // Registered before any event can arrive and unregistered in onDestroy.
        activeActivity = this;
        EventBus.getDefault().register(this);

        //trying to put the toolbar
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            // Any non-empty font_name resource switches the toolbar to the serif typeface.
            if (getApplicationContext().getString(R.string.font_name).length() > 0) {
                AppUtils.applyToolbarTypeface(toolbar, Typeface.SERIF);
            }
            toolbar.setTitle(getString(R.string.map_title_map));
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // If the visit, its site or the hotel data is missing, a closeportal event is logged,
        // MainActivity is brought up with the activities above it cleared, and this activity
        // finishes without adding any fragment.
        if ((MainApp.getUser().getVisit() == null || MainApp.getUser().getVisit().getSite() == null || UserVisit.hotelDatas == null)) {
            Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle analyticsbundle = new Bundle();
            AnalyticsLogger.logEvent("closeportal", analyticsbundle);
            startActivity(mIntent);
            finish();
        }
        else {
            toolbar.setVisibility(View.GONE);
            // A portal fragment already present after re-creation is reused; otherwise a new one
            // gets the launching intent's extras. Only this first add is put on the back stack.
            Fragment newF = this.getSupportFragmentManager().findFragmentByTag("portalFragment");
            if (newF == null) {
                newF = new PortalWebViewFragment();
                newF.setArguments(getIntent().getExtras());
                this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_portal_main, newF, "portalFragment").addToBackStack("portalFragment").commit();
            } else {
                // Restored fragments: show the portal again and hide the rest.
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                for (Fragment f : this.getSupportFragmentManager().getFragments()) {
                    if (f != newF && f.getId() == R.id.fragment_portal_main) ft.hide(f);
                }
                ft.show(newF).commit();
            }
            // The portal starts with no previous fragment, so the first back press goes straight
            // to backListener.
            previousFragment = null;
            currentFragment = newF;

        }
        // Registered on both branches, including the one that finishes; the argument order passes
        // through unchanged to showFragment.
        AppVersionStore.getInstance().setNavigationListener((currFragment, nextFragment, parameters) -> showFragment(currFragment,  nextFragment, parameters));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Only the instance that is still the active one clears the listener, so destroying an old
        // instance after a new one was created leaves the new one's listener in place.
        if (activeActivity == this) {
            AppVersionStore.getInstance().setNavigationListener(null);
        }
        activeActivity = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The map screens name themselves in the toolbar. */
    @Subscribe
    public void onEvent(TitleChangedEvent event) {
        toolbar.setTitle(event.getMessage());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are rebroadcast to subscribers as a NewIntentEvent; an intent without extras is
        // dropped.
        if (intent.getExtras() != null) {
            NewIntentEvent newIntentEvent = new NewIntentEvent("new_intent", intent.getExtras());
            EventBus.getDefault().post(newIntentEvent);
        }
    }

    // Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Every key other than volume up and down is reported as handled, so only the volume keys
        // fall through to the system; a null event also counts as handled.
        return (event == null || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN));
    }


    @Override
    public void onBackPressed() {
        // With no previous fragment there is no history here and backListener decides what back
        // means, so backListener must be set by then.
        if (null != previousFragment) {
        // Leaving the portal for a BaseFragment also notifies backListener before the switch.
        if (currentFragment instanceof PortalWebViewFragment && previousFragment instanceof BaseFragment) {
            AppVersionStore.getInstance().backListener.onBack();
        }

            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.hide(currentFragment);
            ft.show(previousFragment);
            ft.commit();

            // The toolbar stays hidden when returning to the portal, when leaving MapFragment2, or
            // when going from the portal back to MapFragment2; every other return shows it.
            if (previousFragment instanceof PortalWebViewFragment) {
                toolbar.setVisibility(View.GONE);
            } else if (currentFragment instanceof MapFragment2) {
                toolbar.setVisibility(View.GONE);
            } else if (previousFragment instanceof MapFragment2 && currentFragment instanceof PortalWebViewFragment) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }

            // Leaving MapFragment2 for the portal in appType 1 also posts CloseFragmentEvent.
            if(previousFragment instanceof PortalWebViewFragment
                    && currentFragment instanceof MapFragment2
                    && AppVersionStore.getInstance().getAppType() == 1) {
                EventBus.getDefault().post(new CloseFragmentEvent());
            }

            // The portal stays as the previous fragment so that it can be returned to
            if (currentFragment instanceof PortalWebViewFragment && !(previousFragment instanceof PortalWebViewFragment)) {
                // Example: portal, then map, then portal again leaves previous map and current
                // portal. Back shows the map and swaps, giving current map and previous portal, so
                // the next back returns to the portal.
                Fragment portalFragment = currentFragment;
                currentFragment = previousFragment;
                previousFragment = portalFragment;
                return;
            }
            // Any other step back empties the history, so the following back press goes to
            // backListener.
            currentFragment = previousFragment;
            previousFragment = null;
        } else {
            AppVersionStore.getInstance().backListener.onBack();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Only request code 124 is forwarded, and only its first grant result; an empty result
        // array is ignored.
        if (code == 124 && grantResults.length >= 1) {
            EventBus.getDefault().post(new PermissionResultEvent(grantResults[0]));
        }
    }
}
