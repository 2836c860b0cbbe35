/*
 * Shows sites near the device as soon as the screen opens. initGps checks fine location
 * permission, then registers one listener with the network and GPS providers. Every fix goes to
 * searchNearby, which posts the coordinates to the geo search endpoint, parses the reply with
 * toSiteList and shows it through showResults. A single dialog built in onCreateView prompts for
 * the location settings when no provider is on, and its cancel button shows the no-results view.
 * Updates are registered in onCreateView and again in each onResume, and removed in onStop.
 */
package com.zenlatia.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.ListResponse;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import unnamed.SiteListAdapter;
import unnamed.SiteParser;

public class NearbySitesFragment extends Fragment {

    public LocationManager locationManager;
    /**
     * Created once by initGps and reused, so onStop removes the same instance that was registered
     * with both providers.
     */
    public LocationListener locationListener;
    public View rootView;

    public RecyclerView resultsList;
    public SiteListAdapter adapter;

    public LinearLayout noResultsLayout;

    public ProgressBar spinner;

    /**
     * Built once and reused; the isShowing checks keep it from being shown twice.
     */
    public AlertDialog gpsDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created: the fields stay unbound and initGps does not
        // run.
        if (container == null) {
            return null;
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("searchGeoFragment : onCreateView");

        rootView = inflater.inflate(R.layout.stub_search_geo, container, false);

        resultsList = rootView.findViewById(R.id.lv_search_geo);

        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));

        noResultsLayout = rootView.findViewById(R.id.lv_search_geo_no_results);

        spinner = rootView.findViewById(R.id.spinner);

        // The powered-by view is shown only when the show_poweredby string is exactly "true" and
        // the device is not a tablet.
        if (getString(R.string.show_poweredby).equals("true") && !AppUtils.isTablet()) {
            rootView.findViewById(R.id.powered_by).setVisibility(View.VISIBLE);
        }

        // Starts empty; results arrive only through showResults.
        adapter = new SiteListAdapter(getContext(), new ArrayList<>());
        resultsList.setAdapter(adapter);
        adapter.setOnClickListener(this::onResultClicked);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AlertDialog)
                .setMessage(R.string.error_gps_desactivated)
                .setPositiveButton(R.string.label_activate, this::openLocationSettings)
                .setNegativeButton(R.string.logout_cancel, this::showNoResults);

        // create rather than show: the dialog appears only when no provider is enabled or a
        // registered one is disabled.
        gpsDialog = builder.create();

        initGps();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers location updates after onStop removed them; on first display this runs
        // after the call made in onCreateView.
        initGps();
    }

    @Override
    public void onStop() {
        super.onStop();
        // locationManager is set only once permission was granted, so before that there is nothing
        // to remove.
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void onResultClicked(View v) {
        TextView siteName = v.findViewById(R.id.tvName);
        if (siteName == null) {
            return;
        }

        // Rows with no tag or an empty tag on the name view are ignored. Otherwise the trimmed tag
        // is passed to startVisit and the list is disabled against repeated taps.
        if (siteName.getTag() == null || "".equals(siteName.getTag())) {
            return;
        }

        resultsList.setEnabled(false);
        MainApp.getUser().startVisit(siteName.getTag().toString().trim(), "current");
    }


    // Open the gps menu in the Settings app.
    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    private void showNoResults(DialogInterface dialog, int which) {
        // Cancelling the settings prompt only shows the no-results view.
        noResultsLayout.setVisibility(View.VISIBLE);
    }

    public void initGps() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("InitGps : onProviderEnabled");

        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    searchNearby(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    spinner.setVisibility(View.GONE);
                    // Disabling any registered provider hides the spinner and shows the settings
                    // prompt, unless the prompt is already open.
                    if (gpsDialog != null && !gpsDialog.isShowing()) {
                        gpsDialog.show();
                    }
                }
            };
        }
        // Only fine location is checked and requested, with request code 1. Without it nothing is
        // registered in this call, and the next onResume tries again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null && locationListener != null) {
                try {
                    boolean gpsConnected = false;
                    // Each enabled provider gets the same listener with a 1000 ms minimum interval
                    // and a 0 m minimum distance, so fixes can arrive every second from both
                    // providers.
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                        gpsConnected = true;
                    }
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                        gpsConnected = true;
                    }
                    // With neither provider on, the no-results view and the settings prompt are
                    // shown together.
                    if (!gpsConnected) {
                        if (gpsDialog != null && !gpsDialog.isShowing()) {
                            noResultsLayout.setVisibility(View.VISIBLE);
                            gpsDialog.show();
                        }
                    }
                } catch (RuntimeException e) {
                    // SecurityException and IllegalArgumentException from requestLocationUpdates
                    // are RuntimeExceptions and end here, leaving the no-results view and a log
                    // entry.
                    noResultsLayout.setVisibility(View.VISIBLE);
                    crashlytics.log("InitGps : RuntimeException / no results");
                }
            }
        }
    }

    public void searchNearby(Double latitude, Double longitude) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("auth", MainApp.getUser().getAuth());
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);

            // Poster ces coordonnees.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            // The subscription is not kept, so every fix starts its own request and results are
            // applied in the order the responses arrive. Parsing in map runs on the main thread
            // because observeOn precedes it.
            MainApp.luApi.searchGeo(body).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(response -> {
                        return toSiteList((ListResponse) response);
                    })
                    .subscribe(this::showResults, throwable -> {
                        // Errors, including parsing failures from toSiteList, are reported to
                        // Crashlytics and end the wait with the no-results view.
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                        spinner.setVisibility(View.GONE);
                        noResultsLayout.setVisibility(View.VISIBLE);
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each raw item is a Gson LinkedTreeMap parsed with MainApp.config; an empty itemsList yields
     * an empty list, and a non-map item throws ClassCastException.
     */
    public static List toSiteList(ListResponse listResponse) throws Exception {
        List<UserSite> sites = new ArrayList();
        SiteParser siteParser = new SiteParser();
        for (int i = 0; i < listResponse.itemsList.size(); ++i) {
            sites.add(siteParser.parseUserSiteMap((LinkedTreeMap) listResponse.itemsList.get(i), MainApp.config));
        }

        return sites;
    }

    private void showResults(List sites) throws Exception {
        spinner.setVisibility(View.GONE);

        // refresh follows updateSites; with an empty list, the no-results layout replaces the
        // list.
        adapter.updateSites(sites);
        adapter.refresh();
        if (sites.size() > 0) {
            noResultsLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
    }
}
