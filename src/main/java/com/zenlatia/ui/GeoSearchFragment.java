/*
 * Shows the user's sites in a list that can be narrowed either by typed text or by the device's
 * position. Typing filters a copy of the user's site list by name or address through reloadSites.
 * The location button goes through toggleLocation, which checks permission and then gets a
 * position from live network updates, the last known fix or LocationCache, and passes it to
 * searchNearby. searchNearby posts the coordinates to the geo search endpoint, and
 * onGeoSitesLoaded shows the returned sites and enters location mode by writing the geolocation
 * label into the search box. The locating flag, the sites list and the text watcher together
 * decide which mode is active, so a change to one must respect the others.
 */
package com.zenlatia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.zenlatia.MainApp;
import com.zenlatia.model.ListResponse;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GpsHelper;
import unnamed.LocationCache;
import unnamed.LocationPermissionEvent;
import unnamed.CloseFragmentEvent;
import androidx.core.content.ContextCompat;
import unnamed.SiteListAdapter;
import unnamed.SiteParser;

public class GeoSearchFragment extends Fragment {

    /**
     * Holds the pending geo search; it is cleared before each new search and when the view is
     * destroyed, so a late response cannot update a dead or outdated screen.
     */
    public CompositeDisposable disposables;

    /**
     * Sites currently shown. It starts as a copy of the user's site list, then is filtered in
     * place, replaced by a fresh copy, or replaced by geo search results.
     */
    public List<UserSite> sites;

    public ImageButton locationButton;

    public EditText searchEditText;

    public RecyclerView sitesRecycler;
    public SiteListAdapter siteAdapter;
    public TextView noResultsText;

    public ProgressBar progressIndicator;

    /**
     * True while the list shows geo search results and the search box holds the geolocation label;
     * the text watcher reads it to leave location mode on any edit.
     */
    public boolean locating = false;

    /**
     * Set lazily by toggleLocation, onEvent or isGpsEnabled. Once it is non-null, toggleLocation
     * stops registering updates and reads the last known fix instead.
     */
    public LocationManager locationManager;

    /**
     * A single listener instance, so onStop can remove the same updates that toggleLocation and
     * onEvent registered.
     */
    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Stores the fix so toggleLocation can still search when the network provider has no
            // last known location.
            LocationCache.getInstance().setLastLocation(location);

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
        }
    };

    public GeoSearchFragment() {

        // Created in the constructor rather than in onCreateView, so the same container serves
        // every view recreation; clear in onDestroyView leaves it usable.
        disposables = new CompositeDisposable();

    }

    private void onSiteClicked(View v) {
        // The site's key is read from the tag on the row's name view; rows with no tag or an empty
        // tag are ignored.
        TextView siteName = v.findViewById(R.id.tvName);
        if (siteName == null) {
            return;
        }

        if (siteName.getTag() == null || "".equals(siteName.getTag())) {
            return;
        }

        // Disabling the list blocks further taps while the visit starts.
        sitesRecycler.setEnabled(false);
        MainApp.getUser().startVisit(siteName.getTag().toString().trim(), "current");
    }

    public static void onCloseClicked(View v) {
        // Posts a CloseFragmentEvent on the default EventBus instead of touching the fragment,
        // which is why the method can be static.
        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseFragmentEvent());
    }

    private void onLocationButtonClicked(View v) {
        toggleLocation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is created, and none of the fields below are bound.
        if (container == null) {

            return null;

        }
        View rootView = inflater.inflate(R.layout.stub_search_text_geo_full, container, false);

        LocationServices.getFusedLocationProviderClient(getContext());

        // Bind views
        searchEditText = rootView.findViewById(R.id.searchEditText);

        // Copies the user's list so in-place filtering in reloadSites never changes the original
        // that each new filter starts from.
        sites = new ArrayList<>(MainApp.getUser().sitesList);

        siteAdapter = new SiteListAdapter(getContext(), sites);



        TextView titleFragment = rootView.findViewById(R.id.titlefragment);
        // The font path is built from a string resource; a resource value of "x.ttf" gives
        // "fonts/x.ttf" in the app assets.
        Typeface typeFontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getResources().getString(R.string.bold_font));
        titleFragment.setTypeface(typeFontBold);

        progressIndicator = rootView.findViewById(R.id.progress_indicator);
        noResultsText = rootView.findViewById(R.id.no_resulttv);

        sitesRecycler = rootView.findViewById(R.id.site_recyclerview);
        sitesRecycler.setAdapter(siteAdapter);

        // Needed for onEvent to receive LocationPermissionEvent.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Row taps start a visit only when the booking_engine string resource is exactly "false";
        // otherwise rows get no click listener here.
        if (getString(R.string.booking_engine).equals("false")) {
            siteAdapter.setOnClickListener(this::onSiteClicked);
        }

        // Reload the sites list when the search text is changed.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in location mode, including typing over the label, first leaves
                // location mode. toggleLocation then clears the box, which re-enters this watcher
                // with locating false and reloads the full list.
                if (locating) {
                    toggleLocation();
                } else {
                    reloadSites();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rootView.<ImageButton>findViewById(R.id.tvCloseFragment).setOnClickListener(GeoSearchFragment::onCloseClicked);
        locationButton = rootView.findViewById(R.id.locationBtn);
        locationButton.setOnClickListener(this::onLocationButtonClicked);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AlertDialog)
                .setMessage(R.string.error_gps_desactivated)
                .setPositiveButton(R.string.label_activate, this::onOpenLocationSettings)
                .setNegativeButton(R.string.logout_cancel, this::onLocationSettingsCancelled);

        builder.create();

        return rootView;
    }

    @SuppressLint("MissingPermission")
    @Subscribe
    public void onEvent(LocationPermissionEvent event) {
        // 939 is the request code that toggleLocation and initGps use, so events for other
        // requests are ignored.
        if (event.getRequestCode() == 939) {
            // An empty results array, as on a cancelled request, counts as a denial.
            if (event.getGrantResults().length > 0 && event.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission has been granted.
                locationManager = (LocationManager)

                        getContext().getSystemService(Context.LOCATION_SERVICE);
                // Network updates arrive at most every 5000 ms and after 1 m of movement; each fix
                // reaches locationListener, which caches it and runs searchNearby.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1, locationListener);
                // Get network location.

            } else {

                // Permission denied.
                showGpsDisabledDialog();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {

        // Only request code 939 is handled; other codes have no effect.
        switch (requestCode) {

            case 939: {


                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                   // Even with permission granted, a search needs GPS or network location switched
                   // on; isGpsEnabled also stores the LocationManager.
                   if (isGpsEnabled()) {
                       initGps(true);
                   } else {
                       showGpsDisabledDialog();
                   }

                } else {

                    // Permission denied.
                    showGpsDisabledDialog();

                }

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView, which runs again when the screen comes back
        // from the back stack.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Cancels an in-flight geo search so its callbacks do not touch the views of the destroyed
        // layout.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Remove the locationlistener updates when the fragment is stopped
     */
    @Override
    public void onStop() {
        // locationManager stays null until one of the location paths sets it, so there may be
        // nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onStop();
    }

    /**
     * retour is passed to GpsHelper along with request code 939. It also decides whether the
     * spinner replaces the location button once GPS reports enabled.
     */
    public void initGps(boolean retour) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("InitGps : onProviderEnabled");

            GpsHelper.requestLocation(new GpsHelper.GpsListener() {
                @Override
                public void onGpsEnabled() {
                    if (retour)  {
                        progressIndicator.setVisibility(View.VISIBLE);
                        locationButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNewLocation(double latitude, double longitude, float precision) {
                    // Each new fix from GpsHelper starts a geo search, cancelling any earlier one.
                    searchNearby(latitude,longitude);
                }

                @Override
                public void onGpsDisabled() {
                    showGpsDisabledDialog();
                    progressIndicator.setVisibility(View.GONE);
                    locationButton.setVisibility(View.VISIBLE);
                }
            }, retour, getActivity(), 939);
    }

    /**
     * Returns true when either the GPS or the network provider is on. As a side effect it sets
     * locationManager, which changes the path toggleLocation takes on its next call.
     */
    public final boolean isGpsEnabled() {
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void searchNearby(double latitude, double longitude) {

        // Drops any previous request, so only the results for the latest coordinates reach
        // onGeoSitesLoaded.
        disposables.clear();

        JSONObject jsonObject = new JSONObject();

        try {
            // The body is JSON with the user's auth value and the coordinates, for example
            // {"auth": ..., "lat": 48.85, "lng": 2.35}.
            jsonObject.put("auth", MainApp.getUser().getAuth());
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);

            // Poster ces coordonnees.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

            // The request runs on a new thread. Because observeOn comes before map, parsing in
            // toSiteList runs on the main thread, and any exception it throws reaches the error
            // handler below.
            disposables.add(MainApp.luApi.searchGeo(body).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(response -> {
                        return toSiteList((ListResponse) response);
                    })
                    .subscribe(this::onGeoSitesLoaded, throwable -> {
                        // On failure only the spinner and the button are restored; the list and
                        // the locating flag stay as they were.
                        progressIndicator.setVisibility(View.GONE);
                        locationButton.setVisibility(View.VISIBLE);
                    }));
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the views are left as they are.
            e.printStackTrace();
        }
    }

    /**
     * Parses each raw item, which Gson delivered as a LinkedTreeMap, into a UserSite using
     * MainApp.config. An empty itemsList gives an empty list, and a non-map item throws
     * ClassCastException.
     */
    public static List toSiteList(ListResponse response) throws Exception {
        List<UserSite> sites = new ArrayList();
        SiteParser siteParser = new SiteParser();
        for (int i = 0; i < response.itemsList.size(); ++i) {
            sites.add(siteParser.parseUserSiteMap((LinkedTreeMap) response.itemsList.get(i), MainApp.config));
        }

        return sites;
    }

    private void onGeoSitesLoaded(List<UserSite> sites) throws Exception {
        // The close icon marks that the next button press leaves location mode through
        // toggleLocation.
        locationButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_times));
        progressIndicator.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);

        // The order matters. setText runs with locating set to false, so the watcher calls
        // reloadSites and the label keeps the old list. With locating already true, that setText
        // would call toggleLocation and leave location mode at once.
        this.locating = false;
        searchEditText.setText(getContext().getResources().getString(R.string.label_geolocation));
        this.locating = true;
        // Copied so that later filtering in reloadSites cannot change the list passed in.
        // reloadSites sees the label text and keeps these results instead of filtering them.
        this.sites = new ArrayList<>(sites);
        reloadSites();
    }

    private void onLocationSettingsCancelled(DialogInterface dialog, int which) {
        progressIndicator.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }
    private void onOpenLocationSettings(DialogInterface dialog, int which) {
        Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivityForResult(onGPS, 2);
    }

    /**
     * Show a dialog that leads users to settings in order to activate GPS functionality.
     */
    public final void showGpsDisabledDialog() {
        // Resets the loading state set by toggleLocation so the button is usable again behind the
        // dialog.
        progressIndicator.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_AlertDialog)
                .setMessage(R.string.error_gps_desactivated)
                .setPositiveButton(R.string.label_activate, this::openLocationSettings);

        // A new dialog is built on every call; its only button opens the system location settings.
        builder.show();

    }

    public final void toggleLocation() {
        // Leaving location mode puts the arrow icon back, clears the box and reloads the full
        // list.
        if (locating) {
            locating = false;
            locationButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_location_arrow));
            // setText("") re-enters the text watcher with locating already false, so the list is
            // reloaded there and once more on the next line.
            searchEditText.setText("");
            reloadSites();
        } else {

            // The spinner replaces the button until a result, an error or the dialog restores it.
            progressIndicator.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.GONE);

            // Permission is requested only when neither coarse nor fine location is granted;
            // either one alone is enough to continue. The answer arrives in
            // onRequestPermissionsResult or as a LocationPermissionEvent.
            if (ContextCompat.checkSelfPermission(
                    getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 939);

            } else {
                // Permission has already been granted

                if (locationManager == null) {

                    // On first use this registers for network updates (5000 ms, 1 m), and the
                    // search starts when locationListener receives a fix.
                    locationManager = (LocationManager)

                            getContext().getSystemService(Context.LOCATION_SERVICE);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1, locationListener);
                    // Get network location.

                } else {

                    // Later uses skip registration and search at once. They try the network
                    // provider's last known fix first, then LocationCache, and show the dialog if
                    // neither exists.
                    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        searchNearby(lastLocation.getLatitude(), lastLocation.getLongitude());
                    } else {
                        if (LocationCache.getInstance().getLastLocation() != null){
                            searchNearby(LocationCache.getInstance().getLastLocation().getLatitude(), LocationCache.getInstance().getLastLocation().getLongitude());
                        } else {
                            showGpsDisabledDialog();
                        }
                    }

                }

            }
        }
    }

    /**
     * Fonction appelee a tous nouveaux caracteres de la barre de recherche, afin de mettre a jour la liste des sites.
     */
    public final void reloadSites() {
        String searchTerm = searchEditText.getText().toString();
        // The geolocation label means location mode: this.sites already holds the geo results and
        // is left untouched.
        if (searchTerm.equals(getContext().getString(R.string.label_geolocation))) {
            // Cela signifie que la recherche doit etre basee sur une position GPS
        } else if (!searchTerm.isEmpty()) {

            // Recherche basee sur un str
            this.sites.clear();

            // this.sites was cleared in place and is refilled from the user's full list, so each
            // keystroke starts from all sites, not from the previous result.
            for (UserSite site : MainApp.getUser().sitesList) {
                // The match is case-insensitive on name or address: typing "lac" keeps a site
                // named "Lac Bleu" and one whose address contains "LAC".
                if (site.getName().toUpperCase().contains(searchTerm.toUpperCase()) || site.getAddress().toUpperCase().contains(searchTerm.toUpperCase())) {
                    this.sites.add(site);
                }
            }
        } else {
            // Empty text restores a fresh copy of all sites.
            this.sites = new ArrayList<>(MainApp.getUser().sitesList);
        }

        // The adapter gets the list before the empty check below switches between the list and the
        // no-results text.
        siteAdapter.updateSites(this.sites);

        if (this.sites.isEmpty()) {
            noResultsText.setVisibility(View.VISIBLE);
            sitesRecycler.setVisibility(View.GONE);
        } else {
            noResultsText.setVisibility(View.GONE);
            sitesRecycler.setVisibility(View.VISIBLE);
        }

    }
}
