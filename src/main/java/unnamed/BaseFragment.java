/*
 * Holds the map state shared by the portal map screens and the steps that change it. reloadPaths
 * redraws category pins from the visit's selected categories. Path data arrives asynchronously
 * through loadPaths as an EventBus PathsLoadedEvent. Location fixes come from GpsHelper callbacks,
 * which draw a single user pin while locating is true. Each drawn category symbol is tied to its
 * MapMarker in markers, and showMarkerInfo fills cardWindow and sets the directionsEnabled flag
 * that openDirections checks. The filter methods only flip filterOpen and filterExpanded and call
 * the show and hide hooks.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.ui.ExternalActivity;
import com.touchcamp.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the portal's map screens (MapFragment, MapFragment2): the map, its symbols and the
 * markers behind them, the category pins, the paths, locating the user, the marker card with its
 * link and directions, and the filter panel's open state. The screens draw the panel.
 */
public abstract class BaseFragment extends Fragment {
    public MapView mapView;
    public MapboxMap mapboxMap;
    public SymbolManager symbolManager;
    /**
     * Maps each drawn symbol to the marker it came from; reloadPaths adds and removes the category
     * pins here.
     */
    public Map<Symbol, MapMarker> markers = new HashMap<>();
    public Symbol pinSymbol;
    public Symbol poiSymbol;
    public Symbol lastSymbol;
    public Symbol highlightedSymbol;
    public ArrayList<MapPath> paths;
    public PathFilter pathFilter;
    public AlertDialog locationDialog;
    public View geolocationButton;
    public View geolocationIcon;
    public View geolocationProgress;
    public View cardWindow;
    public boolean locating;
    public boolean animating;
    public boolean suppressTabEvents;
    public boolean directionsEnabled;
    public boolean filterOpen;
    public boolean filterExpanded;
    public Bundle mapState;
    /**
     * The category pins currently on the map, kept so reloadPaths can remove exactly them before
     * redrawing.
     */
    private final List<Symbol> categorySymbols = new ArrayList<>();
    /**
     * The single user-position pin; each new fix deletes it and creates another.
     */
    private Symbol userSymbol;

    /** Slides the filter panel in; the screens draw it. */
    public void showMapControls() {
    }

    /** Slides the filter panel out. */
    public void hideMapControls() {
    }

    public void showCategories() {
        showMapControls();
    }

    public void hideCategories() {
        hideMapControls();
    }

    public void toggleCategories() {
        // Toggles are dropped while animating is true, and this method sets it before the panel
        // starts changing.
        if (animating) {
            return;
        }
        animating = true;
        filterOpen = !filterOpen;
        if (filterOpen) {
            showCategories();
        } else {
            hideCategories();
        }
    }

    /** Opens the filter panel unless it is open already. */
    public void refreshFilterSelection() {
        if (!filterOpen) {
            filterOpen = true;
            showMapControls();
        }
    }

    public void openFilterMenu() {
        filterExpanded = true;
        refreshFilterSelection();
    }

    public void closeFilterMenu() {
        // Hides the panel only when openFilterMenu had expanded it; filterOpen is left unchanged.
        if (filterExpanded) {
            filterExpanded = false;
            hideMapControls();
        }
    }

    public void dismissMenus() {
        clearInfoWindow();
        closeFilterMenu();
    }

    /** Shows a marker: its card with title, description, link and directions. */
    public void addMarker(MapMarker marker) {
        if (marker != null) {
            showMarkerInfo(marker);
        }
    }

    public void showMarkerInfo(MapMarker marker) {
        // Needs a ViewGroup card to inflate into and a marker with a POI; otherwise nothing
        // changes.
        if (!(cardWindow instanceof ViewGroup) || marker.getPoi() == null) {
            return;
        }
        MapPoi poi = marker.getPoi();
        ViewGroup card = (ViewGroup) cardWindow;
        // The card is emptied first so the previous marker's content does not remain under the new
        // one.
        card.removeAllViews();
        View info = LayoutInflater.from(card.getContext()).inflate(R.layout.info_window_marker_embed_legacy, card, true);
        TextView title = info.findViewById(R.id.tvTitle);
        title.setText(poi.getTitle());
        ((TextView) info.findViewById(R.id.tvDescription)).setText(poi.getDescription());
        if (poi.getUrl() != null && !poi.getUrl().isEmpty()) {
            // {MEDIA} becomes "browser" on tablets and "smartphone" elsewhere, so "...?m={MEDIA}"
            // opens as "...?m=smartphone" on a phone. Without a URL the title is not clickable.
            title.setOnClickListener(v -> openLink(poi.getUrl().replace("{MEDIA}", AppUtils.isTablet() ? "browser" : "smartphone")));
        }
        View directions = info.findViewById(R.id.btnMapDirection);
        // The result is stored because openDirections checks it again at click time.
        directionsEnabled = hasDirectionsSupport();
        directions.setVisibility(directionsEnabled ? View.VISIBLE : View.GONE);
        directions.setOnClickListener(v -> openDirections(poi.getLatitude() + "," + poi.getLongitude()));
        cardWindow.setVisibility(View.VISIBLE);
    }

    public void clearInfoWindow() {
        if (cardWindow != null) {
            cardWindow.setVisibility(View.GONE);
        }
    }

    /** Draws the pins of the selected categories of the visit's map, again from scratch. */
    public void reloadPaths() {
        // Nothing is drawn without a map, a symbol manager and a current visit.
        if (mapboxMap == null || symbolManager == null || MainApp.getUser().getVisit() == null) {
            return;
        }
        // Drawing waits for the style, since the markers are built against it.
        mapboxMap.getStyle(style -> {
            // Old category pins are removed from both the map and markers first, so repeated calls
            // do not stack duplicates.
            for (Symbol symbol : categorySymbols) {
                markers.remove(symbol);
                symbolManager.delete(symbol);
            }
            categorySymbols.clear();
            for (ColoredSymbol category : MainApp.getUser().getVisit().getMapCategories()) {
                // Unselected categories and categories without elements get no pins.
                if (!category.isSelected() || category.getElements() == null) {
                    continue;
                }
                for (MapPoi poi : category.getElements()) {
                    MapMarker marker = new MapMarker(poi, category.getColor(), String.valueOf(category.getSymbol()), getActivity(), style);
                    Symbol symbol = symbolManager.create(marker);
                    markers.put(symbol, marker);
                    categorySymbols.add(symbol);
                }
            }
        });
    }

    /** The description of a path's start pin: the credits label and the path's name. */
    public static String creditsFor(MapPath path, String label) {
        // For example, "Credits" and a path named "North trail" give "Credits : North trail".
        return label + " : " + path.getName();
    }

    /** The path chosen by the map's parameters ("path_id"), or none; then the site's paths are loaded. */
    public void applyParams(JSONObject params) {
        try {
            pathFilter = new PathFilter();
            // optString gives an empty string when path_id is absent, which clears the filter.
            if (!params.optString("path_id").isEmpty()) {
                pathFilter.setId(params.optString("path_id"));
            } else {
                pathFilter.clear();
            }
        } catch (DataException e) {
            ErrorLogger.logException(e);
        }
        // Paths load even when setting the filter failed.
        loadPaths();
    }

    /**
     * Asks the backend for the paths of the visit's map (map/paths) and posts them, with the id of the path asked
     * for, as a PathsLoadedEvent. Each path is {id, name, letter, color "#rrggbb", points ["lat,long", ...]}.
     */
    public void loadPaths() {
        try {
            AppUtils.requireNetwork();
            JSONObject data = new JSONObject();
            data.put("auth", MainApp.getUser().getAuth());
            // The requested id is read now, so the event carries the path asked for in this call
            // even if pathFilter changes before the reply.
            String asked = pathFilter == null ? null : pathFilter.getId();
            MainApp.luApi.mapPath(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // An unsuccessful reply posts nothing.
                            if (response.isSuccessful()) {
                                EventBus.getDefault().post(new PathsLoadedEvent(parsePaths(AppUtils.parseSessionResponse(response)), asked));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            ErrorLogger.logException(e);
                        }
                    });
        } catch (ConnectionException | JSONException e) {
            // Without a network, or when the request body cannot be built, the error is logged and
            // no request is sent.
            ErrorLogger.logException(e);
        }
    }

    static ArrayList<MapPath> parsePaths(JSONObject json) {
        ArrayList<MapPath> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("paths");
        // A reply without "paths" gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            JSONArray at = p.optJSONArray("points");
            List<Point> points = new ArrayList<>();
            for (int j = 0; at != null && j < at.length(); j++) {
                String[] latLong = at.optString(j).split(",");
                // Points come as "lat,long", but Point takes longitude first: "45.5,-73.6" becomes
                // longitude -73.6, latitude 45.5.
                points.add(Point.fromLngLat(Double.parseDouble(latLong[1]), Double.parseDouble(latLong[0])));
            }
            // A missing letter becomes '?', and the color string goes through Color.parseColor.
            list.add(new MapPath(p.optString("id"), p.optString("name"), p.optString("letter", "?").charAt(0), Color.parseColor(p.optString("color")), points));
        }
        return list;
    }

    public void applyMapData(JSONObject data) {
        applyParams(data);
    }

    public Bundle createMapState() {
        // Only the panel and locating flags are saved, under the keys filterOpen and locating.
        Bundle state = new Bundle();
        state.putBoolean("filterOpen", filterOpen);
        state.putBoolean("locating", locating);
        return state;
    }

    /** Whether an app on the device can show directions to a position. */
    public boolean hasDirectionsSupport() {
        // False when the fragment is detached or when no installed app handles a geo: view intent.
        return getContext() != null && new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=0,0"))
                .resolveActivity(getContext().getPackageManager()) != null;
    }

    public void openLink(String url) {
        if (url == null || url.isEmpty() || getActivity() == null) {
            return;
        }
        // Links open inside the app's ExternalActivity, passed as the url extra.
        Intent intent = new Intent(getActivity(), ExternalActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /** coordinates is "latitude,longitude". */
    public void openDirections(String coordinates) {
        // Ignored when detached, or when the last card shown found no directions app.
        if (getActivity() != null && directionsEnabled) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + coordinates)));
        }
    }

    /** Follows the user's position on the map until stopLocating. */
    public void startLocating() {
        locating = true;
        showLocating(true);
        // The listener keeps receiving fixes after the first, and each one moves the user pin
        // while locating stays true.
        GpsHelper.requestLocation(new GpsHelper.GpsListener() {
            @Override
            public void onGpsDisabled() {
                // With GPS off, locating stops and the location dialog is shown unless it is
                // already showing.
                showLocating(false);
                locating = false;
                if (locationDialog != null && !locationDialog.isShowing()) {
                    locationDialog.show();
                }
            }

            @Override
            public void onLocationFound(double latitude, double longitude, float accuracy) {
                showLocating(false);
                showUserPosition(latitude, longitude);
            }
        }, true, getActivity(), 3);
    }

    public void stopLocating() {
        locating = false;
        showLocating(false);
        // GpsHelper is told to stop, and any fix that still arrives is dropped by showUserPosition
        // because locating is false.
        GpsHelper.stopUpdates();
    }

    public void onSettingsDeclined() {
        hideLocationDialog();
        stopLocating();
    }

    public void hideLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    private void showLocating(boolean busy) {
        // The icon and spinner swap only when both views are set.
        if (geolocationIcon != null && geolocationProgress != null) {
            geolocationIcon.setVisibility(busy ? View.GONE : View.VISIBLE);
            geolocationProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    private void showUserPosition(double latitude, double longitude) {
        // Fixes that arrive after stopLocating, or before the map is ready, are ignored.
        if (mapboxMap == null || symbolManager == null || !locating) {
            return;
        }
        mapboxMap.getStyle(style -> {
            if (userSymbol != null) {
                symbolManager.delete(userSymbol);
            }
            MapPoi me = new MapPoi(getString(R.string.label_geolocation), latitude, longitude, "", "");
            userSymbol = symbolManager.create(new MapMarker(me, getResources().getColor(R.color.colorPrimary), getString(R.string.ic_location), getActivity(), style));
            // The camera pans to the new position over 500 ms.
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)), 500);
        });
    }
}
