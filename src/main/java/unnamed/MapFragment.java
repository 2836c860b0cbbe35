/*
 * Shows a Mapbox map with a home marker, an optional pinned POI and selectable paths drawn as line
 * layers, next to a two-page panel (categories and paths) that has a select-all checkbox. Most
 * control passes through EventBus: setupMapContent posts MapCategoriesLoadedEvent once the style
 * is ready, select-all and path loading post TokenInfo, whose handler calls togglePath, and
 * CategoriesChangedEvent leads to reloadPaths through refreshMarkers. The info bubble is a single
 * symbol held in infoSymbol; showMarkerInfo removes the current bubble and builds a new one from
 * the shared infoWindowView, rendered to a bitmap. Two AppVersionStore listeners are installed in
 * onCreateView and removed in onDestroyView, and each lifecycle callback is forwarded to mapView.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.touchcamp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map click listener once the style has loaded, so a tap on empty map closes the
 * info bubble.
 */
public class MapFragment extends BaseFragment implements MapboxMap.OnMapClickListener {

    /**
     * Static, so it is shared by every instance. Each MapCategoriesLoadedEvent replaces it, and
     * CategoriesChangedEvent refreshes it only when it is non-null.
     */
    public static ItemListAdapter categoryAdapter;
    public CategoryPagerAdapter pagerAdapter;

    /**
     * The symbol of the info bubble. The symbol click listener compares against it: a click on the
     * bubble opens the marker's details, and a click on any other marker shows its bubble.
     */
    public Symbol infoSymbol;

    /**
     * POI to pin on the map, taken from the "params" argument or from the AppVersionStore map
     * listener. setupMapContent draws it when it is non-null.
     */
    public MapPoi poi;

    /**
     * 0 means no path is requested. Otherwise PathsLoadedEvent selects the path whose id equals
     * this number as text.
     */
    public int pathId = 0;
    /**
     * References to the listeners this view installed, so onDestroyView can tell whether
     * AppVersionStore still holds them.
     */
    private AppVersionStore.MapListener poiListener;
    private AppVersionStore.MapListener pathListener;
    /**
     * Set at the end of setupMapContent. Until then CategoriesChangedEvent refreshes nothing.
     */
    public boolean mapLoaded = false;

    public boolean autoSelect = true;

    public ViewPager viewPager;

    public LinearLayout showCategoriesButton;
    public LinearLayout categoriesPanel;
    public ListView categoriesList;
    public ListView pathsList;
    public CheckBox selectAllBox;
    /**
     * Backing list of the pager: categories first, then paths. The load events remove a page or
     * put it back, and viewPager indexes map straight into this list.
     */
    public ArrayList<ListView> pages;
    public TabLayout tabLayout;
    public TextView showCategoriesIcon;
    public View infoWindowView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is built and none of the
        // wiring below runs.
        if (container == null) {
            return null;
        }

        User user = MainApp.getUser();

        // The Mapbox instance must be initialised before inflating a layout that contains a
        // MapView.
        Mapbox.getInstance(MainApp.getInstance().getApplicationContext(), getString(R.string.mapbox_access_token));

        View v = inflater.inflate(R.layout.portal_fragment_map_legacy, container, false);

        MainApp.setUser(user);

        // Inflated once and reused by buildInfoWindow for every marker, so only one bubble's
        // content exists at a time.
        infoWindowView = inflater.inflate(R.layout.info_window_marker_embed_legacy, container, false);

        super.onCreate(savedInstanceState);

        mapView = v.findViewById(R.id.mapview);
        // The MapView needs each lifecycle call forwarded; the overrides further down forward the
        // rest.
        mapView.onCreate(savedInstanceState);

        viewPager = v.findViewById(R.id.container);

        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        pages = new ArrayList<>();

        // The same list layout is inflated twice to get two independent ListViews, one per pager
        // page.
        categoriesList = (ListView) inflater.inflate(R.layout.fragment_map_list_view_legacy, container, false);
        pathsList = (ListView) inflater.inflate(R.layout.fragment_map_list_view_legacy, container, false);

        // Each list is tagged with its tab title string.
        pathsList.setTag(getString(R.string.map_title_paths_tab));
        categoriesList.setTag(getString(R.string.map_title_categories_tab));

        pages.add(categoriesList);
        pages.add(pathsList);


        pagerAdapter = new CategoryPagerAdapter(getContext(), pages);

        viewPager.setAdapter(pagerAdapter);

        selectAllBox = v.findViewById(R.id.cbAllCategories);

        categoriesPanel = v.findViewById(R.id.mapCategories);


        Bundle bundle = this.getArguments();
        try {
            // A missing or malformed "params" string throws JSONException, which skips everything
            // up to applyParams, including EventBus registration and the listener wiring.
            JSONObject params = new JSONObject(bundle.getString("params"));

            EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.map_title_map)));
            // Registration must come before the load events this fragment waits for are posted.
            EventBus.getDefault().register(this);

            if (MainApp.getUser() != null && MainApp.getUser().getVisit() != null) {
                MainApp.getUser().getVisit().mapData();
            }

            // Tapping the select-all row flips the checkbox and applies the new state to every
            // item of the page that is currently shown.
            v.findViewById(R.id.lSelectAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllBox.setChecked(!selectAllBox.isChecked());
                    boolean active = selectAllBox.isChecked();
                    int currentItem = viewPager.getCurrentItem();

                    if (!pages.isEmpty()) {

                        // Every category gets the same state, then a single CategoriesChangedEvent
                        // refreshes the list and reloads paths.
                        if (pages.get(currentItem) == categoriesList) {

                            for (int i = 0; i < MainApp.getUser().getVisit().getMapCategories().size(); i++) {
                                MainApp.getUser().getVisit().getMapCategories().get(i).setSelected(active);
                            }

                            EventBus.getDefault().post(new CategoriesChangedEvent());

                        }

                        // Each non-null path gets the new state and posts TokenInfo with its list
                        // index as token (index 2 gives layer "linelayer2") and no camera move.
                        // togglePath then shows or hides its line and symbol.
                        if (pages.get(currentItem) == pathsList && pathsList.getAdapter() != null) {
                            ItemListAdapter a = (ItemListAdapter) pathsList.getAdapter();
                            for (int i = 0; i < a.getCount(); i++) {
                                MapPath p = (MapPath) a.getItem(i);
                                if (p != null) {
                                    p.setSelected(active);
                                    EventBus.getDefault().post(new TokenInfo(p, "" + i, false));
                                }
                                a.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            // The positive button opens the system location settings with request code 2; the
            // negative button calls onSettingsDeclined.
            locationDialog = new AlertDialog.Builder(v.getContext(), R.style.Theme_AlertDialog)
                    .setMessage(R.string.error_gps_desactivated)
                    .setPositiveButton(R.string.label_activate, (dialog, which) -> {
                if (getActivity() != null) {
                    Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivityForResult(gpsOptionsIntent, 2);
                }
            })
                    .setNegativeButton(R.string.logout_cancel, ((dialog, which) -> {
                onSettingsDeclined();
            })).create();


            poi = null;
            // optString returns an empty string for a missing key, so no poi_name means no POI. If
            // the name is present, missing coordinates or address throw and end the block. The
            // location is stored as "lat,long", so 48.5 and 2.25 become "48.5,2.25".
            if (!params.optString("poi_name").isEmpty()) {
                poi = new MapPoi(params.getString("poi_name"), params.getDouble("gps_lat")+","+params.getDouble("gps_long"), params.getString("poi_address"), "");
            }
            pathId = 0;
            // getInt also accepts a numeric string, so "12" gives pathId 12.
            if (!params.optString("path_id").isEmpty()) {
                pathId = params.getInt("path_id");
            }

            // Only phones get the collapsible panel with a show button; tablets keep the tabs
            // visible.
            if (!AppUtils.isTablet()) {

                categoriesPanel = v.findViewById(R.id.mapCategories);
                showCategoriesIcon = v.findViewById(R.id.show_categories_icon);

                showCategoriesButton = v.findViewById(R.id.showCategories);

                showCategoriesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleCategories();
                        clearInfoWindow();
                    }
                });

                v.findViewById(R.id.tab_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCategoriesButton.performClick();
                    }
                });

                // On phones, selecting or reselecting a tab toggles the panel. Selection is
                // ignored while suppressTabEvents is set, so tab changes made by code do not
                // toggle it.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        showCategoriesButton.performClick();
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (!suppressTabEvents) {
                            if (autoSelect && MainApp.getInstance().getString(R.string.app_code).equals("samplebrand")) {
                                autoSelect = false;
                            }
                            showCategoriesButton.performClick();
                        }

                    }


                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }
                });
            }


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {

                    // Keeps the checkbox in line with the newly shown page. This relies on pages
                    // matching the adapter's pages index for index.
                    updateSelectAllState(pages.get(i));
                }
            });


            geolocationButton = v.findViewById(R.id.btnGeolocation);
            geolocationIcon = v.findViewById(R.id.lfiGeolocation);
            geolocationProgress = v.findViewById(R.id.pbGeolocation);

            // A single button starts locating or, while locating, stops it.
            geolocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!locating) {
                        startLocating();
                    } else {
                        stopLocating();
                    }

                }
            });

            // When the visit masks its location there is no site to return to, so the home button
            // gets no handler; setupMapContent also skips the home marker in that case.
            if(!MainApp.getUser().getVisit().maskLocation) {
                v.findViewById(R.id.btnSiteHome).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mapView.getMapAsync(map -> moveToSite(map));
                    }
                });
            }


            applyParams(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Computed once here; buildInfoWindow reads it each time a bubble is built.
        directionsEnabled = hasDirectionsSupport();

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {

                mapboxMap = map;

                // SymbolManager needs a loaded style, so it is created inside the style callback,
                // and setupMapContent runs after it so that markers can be created.
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", style -> {

                    symbolManager = new SymbolManager(mapView, map, style);
                    // Overlap is allowed so that pins and the info bubble are not hidden when they
                    // collide.
                    symbolManager.setIconAllowOverlap(true);
                    symbolManager.setTextAllowOverlap(true);
                    mapboxMap.addOnMapClickListener(MapFragment.this);

                    // markers maps each symbol to its marker; a symbol with no entry is ignored.
                    // Returning true consumes the click, so onMapClick does not also close the
                    // bubble that was just shown.
                    symbolManager.addClickListener(symbol ->
                    {
                        MapMarker marker = markers.get(symbol);

                        if(marker != null) {
                            if(symbol != infoSymbol) {
                                showMarkerInfo(marker);
                            } else {
                                openMarkerDetails(marker);
                            }
                        }
                        return true;
                    });

                    setupMapContent(style);
                });
            }
        });

        this.setHasOptionsMenu(true);

        // Shows the POI passed with the event and moves the camera to it
        AppVersionStore.getInstance().setMapListener(event -> {

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    try {

                        // Any previous pin is deleted before the new one is created; afterwards
                        // pinSymbol and poiSymbol refer to the same symbol.
                        if (pinSymbol != null) {
                            symbolManager.delete(pinSymbol);
                            poiSymbol = null;
                        }

                        if (poiSymbol != null) {
                            symbolManager.delete(poiSymbol);
                            poiSymbol = null;
                        }

                        // Missing keys in the event throw JSONException, which is caught below and
                        // leaves the pin removed and no new one shown.
                        poi = new MapPoi(event.getString("poi_name"), event.getDouble("gps_lat")+","+event.getDouble("gps_long"), event.getString("poi_address"), "");

                        MapMarker marker = new MapMarker(poi, getResources().getColor(R.color.colorAccent), getString(R.string.ic_pin), getActivity(), mapboxMap.getStyle());
                        // The bubble is added later, in a style callback, while the pin symbol is
                        // created right away on the next line.
                        showMarkerInfo(marker);
                        pinSymbol = symbolManager.create(marker);
                        poiSymbol = pinSymbol;
                        // Registering the symbol lets the symbol click listener resolve clicks on
                        // the pin.
                        markers.put(pinSymbol, marker);

                        // Zooms to 14 on the POI over 1000 ms. The callbacks do nothing.
                        CameraPosition pos = new CameraPosition.Builder()
                                .target(new LatLng(event.getDouble("gps_lat"), event.getDouble("gps_long")))
                                .zoom(14)
                                .build();

                        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 1000, new MapboxMap.CancelableCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        });
        // Stored right after installation, so onDestroyView can compare it with whatever
        // AppVersionStore holds then.
        poiListener = AppVersionStore.getInstance().mapListener;


        // Updates the path filter from the event's path id
        AppVersionStore.getInstance().setMapFallbackListener(event -> {
            try {
                // pathId is reset first, so an event without path_id clears the previous request.
                pathId = 0;
                if (!event.optString("path_id").isEmpty()) {
                    pathId = event.getInt("path_id");
                }
                // A new PathFilter replaces the old one each time; it gets the id as text, or is
                // cleared when there is none.
                pathFilter = new PathFilter();
                if (!event.optString("path_id").isEmpty()) {
                    pathFilter.setId(Integer.toString(event.getInt("path_id")));
                } else {
                    pathFilter.clear();
                }
            } catch (DataException | JSONException e) {
                e.printStackTrace();
            }

        });
        pathListener = AppVersionStore.getInstance().mapFallbackListener;

        return v;
    }

    /**
     * Checks the box only when every item of the given list is selected. With 3 categories and one
     * unselected it unchecks and returns early. An empty list, a null paths, or any other ListView
     * leaves it checked.
     */
    public final void updateSelectAllState(ListView listView) {

        if (listView == categoriesList) {
            for (ColoredSymbol c : MainApp.getUser().getVisit().getMapCategories()) {
                if (!c.isSelected()) {
                    selectAllBox.setChecked(false);
                    return;
                }
            }
        } else if (listView == pathsList && paths != null) {
            for (MapItem i : paths) {
                MapPath p = (MapPath) i;
                if (!p.isSelected()) {
                    selectAllBox.setChecked(false);
                    return;
                }
            }
        }

        selectAllBox.setChecked(true);
    }

    /**
     * Shows or hides one path. The token names its GeoJSON source ("line-source"+token) and line
     * layer ("linelayer"+token), so the same path must always use the same token. The first call
     * creates both, and later calls only change visibility. The path needs at least one point,
     * because its first point anchors the marker.
     */
    public final void togglePath(MapPath path, String token, boolean moveToPath) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {
                map.getStyle(new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        MapMarker marker = path.getOptions();

                        Point p0 = path.getPoints().get(0);
                        Layer layer = style.getLayer("linelayer"+token);
                        if (layer == null) {
                            Feature f = Feature.fromGeometry(LineString.fromLngLats(path.getPoints()));
                            // Properties stored on the line feature so it can be recognised as a
                            // path and matched by id.
                            f.addBooleanProperty("isPath", true);
                            f.addStringProperty("path_id", path.getId());

                            FeatureCollection featureCollection = FeatureCollection.fromFeatures(new Feature[]{f});
                            style.addSource(new GeoJsonSource("line-source" + token, featureCollection));
                            layer = new LineLayer("linelayer" + token, "line-source" + token).withProperties(
                                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                    PropertyFactory.lineJoin(Property.LINE_JOIN_MITER),
                                    PropertyFactory.lineWidth(6f),
                                    PropertyFactory.lineOpacity(.9f),
                                    PropertyFactory.lineColor(path.getColor())
                            );

                            style.addLayer(layer);

                        }

                        // The marker is built lazily and cached on the path, titled with its name
                        // and described by its credits. Priority 999999 is set on its POI.
                        if (marker == null) {
                            String credits = BaseFragment.creditsFor(path, getString(R.string.map_title_credits));
                            MapPoi poi = new MapPoi(path.getName(),p0.latitude(),  p0.longitude(), credits, "");
                            poi.setPriority(999999);
                            marker = new MapMarker(poi, path.getColor(), String.valueOf(path.getLetter()), getActivity(), style);

                            path.setMarker(marker);
                        }

                        if (path.isSelected()) {

                            layer.setProperties(PropertyFactory.visibility(Property.VISIBLE));

                            // A path that already has a symbol returns here, so its bubble is not
                            // shown again and the camera does not move.
                            if (path.getMapSymbol() != null) {
                                return;
                            }
                            Symbol symbol = symbolManager.create(marker);
                            path.setMapSymbol(symbol);

                            // Registered so the symbol click listener can show or open this
                            // marker.
                            markers.put(symbol, marker);
                            showMarkerInfo(marker);
                            if (moveToPath) {

                                CameraPosition pos = new CameraPosition.Builder()
                                        .zoom(14)
                                        .target(marker.getLatLng())
                                        .build();

                                // Zooms to 14 on the path's first point over 500 ms.
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 500);
                            }
                        } else {

                            // Hiding keeps the source and layer for later reuse, but deletes the
                            // symbol so that re-selecting creates a new one.
                            layer.setProperties(PropertyFactory.visibility(Property.NONE));

                            Symbol s = path.getMapSymbol();
                            if (s != null) {
                                symbolManager.delete(s);
                            }
                            path.setMapSymbol(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the POI's URL after replacing "{MEDIA}" with "browser" on tablets or "smartphone"
     * otherwise, then opens directions to "lat,long". The POI's URL must be non-null.
     */
    public final void openMarkerDetails(MapMarker marker){
        MapPoi poi = marker.getPoi();
        if(poi != null) {
            openLink(poi.getUrl().replace("{MEDIA}", AppUtils.isTablet() ? "browser" : "smartphone"));
            openDirections(poi.getLatitude() + "," + poi.getLongitude());
        }
    }

    /**
     * Adds the fixed markers once the style exists: the site home marker, unless the location is
     * masked, with its bubble shown, and the pin for poi if one was given. It then sets mapLoaded
     * and posts MapCategoriesLoadedEvent, but only when categories are non-empty.
     */
    public final void setupMapContent(Style style) {

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap map) {

                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setAttributionEnabled(false);

                MapMarker marker = null;

                // Home
                if(!MainApp.getUser().getVisit().maskLocation) {
                    MapPoi poi = new MapPoi(MainApp.getUser().getVisit().getSite().getName(), MainApp.getUser().getVisit().getSite().getLatitude(), MainApp.getUser().getVisit().getSite().getLongitude(), MainApp.getUser().getVisit().getSite().getAddress(), "");
                    marker = new MapMarker(poi, Color.BLACK, getString(R.string.ic_home), getActivity(), style);
                    showMarkerInfo(marker);
                    Symbol symbol = symbolManager.create(marker);
                    markers.put(symbol, marker);
                }

                // User poi

                if (poi != null) {
                    marker = new MapMarker(poi, getResources().getColor(R.color.colorAccent), getString(R.string.ic_pin), getActivity(), style);
                    pinSymbol = symbolManager.create(marker);
                    poiSymbol = pinSymbol;

                    Symbol symbol = pinSymbol;
                    markers.put(symbol, marker);
                }

                mapLoaded = true;

                // Categories are loaded:
                if (MainApp.getUser() != null && MainApp.getUser().getVisit() != null && MainApp.getUser().getVisit().getMapCategories() != null && MainApp.getUser().getVisit().getMapCategories().size() > 0) {
                    EventBus.getDefault().post(new MapCategoriesLoadedEvent());
                }

            }
        });
    }

    /**
     * The map argument is not used; refreshing reloads paths.
     */
    private void refreshMarkers(@NonNull MapboxMap map) {
        reloadPaths();
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        clearInfoWindow();
        return true;
    }

    private void onInfoTitleClicked(View v) {

        // The title view's tag holds the raw POI URL set in buildInfoWindow. Here v is the title
        // view itself, and findViewById matches a view's own id, so it finds itself.
        String url = ((View) v.findViewById(R.id.tvTitle)).getTag().toString().replace("{MEDIA}", AppUtils.isTablet() ? "browser" : "smartphone");

        openLink(url);

    }

    private void onDirectionClicked(View v) {
        // The direction button's tag holds "lat,long", as set in buildInfoWindow.
        String coordinates = (String) v.getTag();
        openDirections(coordinates);

    }

    private void onInfoClicked(View v) {
        // Here v is the whole info view, so the title is looked up inside it to read the URL from
        // its tag.
        String url = ((View) v.findViewById(R.id.tvTitle)).getTag().toString().replace("{MEDIA}", AppUtils.isTablet() ? "browser" : "smartphone");
        openLink(url);
    }

    /**
     * Renders the shared info view for a marker. As a side effect it posts a camera move to the
     * POI 200 ms later on the main thread. The description is parsed as HTML; an empty one
     * clears the view.
     */
    public final View buildInfoWindow(MapMarker marker) {

        MapPoi poi = marker.getPoi();

        if (poi != null) {
            // The delay uses a new main-thread Handler and is not cancelled, so the move still
            // runs if another bubble is built within 200 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> moveCameraTo(poi), 200);

            TextView titleTextView = infoWindowView.findViewById(R.id.tvTitle);
            TextView descriptionTextView = infoWindowView.findViewById(R.id.tvDescription);

            titleTextView.setText(poi.getTitle());
            titleTextView.setBackgroundColor(marker.getColor());

            if(poi.getDescription() != null  &&  poi.getDescription().length() > 0) {
                descriptionTextView.setText(Html.fromHtml(poi.getDescription()));
            } else {
                descriptionTextView.setText("");
            }

            // The raw URL, with "{MEDIA}" still in it, is stored on the title for the click
            // handlers to read.
            titleTextView.setTag(poi.getUrl());

            // With directions, the direction button is shown and tagged with "lat,long", and the
            // title opens the link. Without them, the whole view opens the link.
            if(directionsEnabled) {
                View t = infoWindowView.findViewById(R.id.btnMapDirection);
                t.setVisibility(View.VISIBLE);
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDirectionClicked(view);
                    }
                });
                t.setTag(poi.getLatitude()+","+poi.getLongitude());

                titleTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onInfoTitleClicked(view);
                    }
                });
            } else {
                infoWindowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onInfoClicked(v);
                    }
                });
            }
        }
        // The shared view is returned even when the marker has no POI, so it may still show an
        // earlier POI's content.
        return infoWindowView;
    }

    /**
     * Only the target is set, so the zoom stays the same. Uses the mapboxMap field set in
     * onMapReady.
     */
    private void moveCameraTo(MapPoi poi) {
        CameraPosition pos = new CameraPosition.Builder()
                .target(new LatLng(poi.getLatitude(), poi.getLongitude()))
                .build();

        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 200);
    }

    /**
     * UNSPECIFIED lets the view measure at its natural size; it is then laid out at the origin and
     * drawn into an ARGB_8888 bitmap erased to transparent, so the area outside the drawn content
     * stays see-through. A view measuring 0 wide or high makes createBitmap throw.
     */
    public final Bitmap viewToBitmap(View view) {

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);

        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();

        view.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight,
                Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.TRANSPARENT);

        Canvas c = new Canvas(b);
        view.draw(c);

        return b;
    }

    private void addInfoSymbol(MapMarker marker, Style style) {
        // Every bubble uses the image id "info". Adding an image with an existing id replaces it,
        // so the bubble always shows the latest render.
        style.addImage("info", viewToBitmap(buildInfoWindow(marker)));

        infoSymbol = symbolManager.create(new AnnotationSymbolOptions(marker.getPoi())
                .withLatLng(marker.getLatLng())
                .withIconImage("info")

                // Center on top of the pin:
                .withIconOffset(new Float[]{-2f, -140f}));

        // Mapping the bubble to its marker makes a click on the bubble open the marker's details.
        markers.put(infoSymbol, marker);
    }

    @Override
    public void showMarkerInfo(MapMarker marker) {

        // Clearing first keeps at most one bubble. The new one is added asynchronously once the
        // style is available.
        clearInfoWindow();

        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {

                addInfoSymbol(marker, style);

            }
        });

    }

    @Override
    public void clearInfoWindow() {

        // The bubble is removed from markers and from the map, but infoSymbol keeps pointing to
        // the deleted symbol.
        if (infoSymbol != null) {

            markers.remove(infoSymbol);
            symbolManager.delete(infoSymbol);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Locating stops whenever the fragment pauses.
        stopLocating();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(symbolManager != null) {
            // The symbol manager is released before the MapView is destroyed.
            symbolManager.onDestroy();
        }
        mapView.onDestroy();
        // Unregistering pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        // Listeners are cleared only if a newer view has not already replaced them.
        if (AppVersionStore.getInstance().mapListener == poiListener) {
            AppVersionStore.getInstance().setMapListener(null);
        }
        if (AppVersionStore.getInstance().mapFallbackListener == pathListener) {
            AppVersionStore.getInstance().setMapFallbackListener(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapCategoriesLoadedEvent e) {
        // Get categories.
        categoryAdapter = new ItemListAdapter(getActivity(), MainApp.getUser().getVisit().getMapCategories());

        if (viewPager.getAdapter() != null) {
            // No categories removes the page, and the panel is hidden if no page remains.
            // Otherwise the page is put back at index 0 so categories stay first.
            if (MainApp.getUser().getVisit().getMapCategories().size() == 0) {
                pages.remove(categoriesList);
                viewPager.getAdapter().notifyDataSetChanged();
                if(viewPager.getAdapter().getCount() == 0) {
                    categoriesPanel.setVisibility(View.GONE);
                }
            } else {
                if(!pages.contains(categoriesList)) {
                    pages.add(0, categoriesList);
                }
                categoriesList.setAdapter(categoryAdapter);
                EventBus.getDefault().post(new CategoriesChangedEvent());
            }

            // On phones, one page shows the toggle button and hides the tabs; two pages show the
            // tabs and hide the button.
            if (AppUtils.isTablet()) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                if (viewPager.getAdapter().getCount() == 1) {
                    showCategoriesButton.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                }
                if (viewPager.getAdapter().getCount() == 2) {
                    showCategoriesButton.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * MAIN_ORDERED queues the event on the main thread instead of running it inside the post call,
     * so it runs after the posting code finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CategoriesChangedEvent e) {
        updateSelectAllState(categoriesList);
        // The list and the paths refresh only after setupMapContent has run and while categories
        // exist.
        if(categoryAdapter != null && mapLoaded && MainApp.getUser().getVisit().getMapCategories().size() > 0) {
            categoryAdapter.notifyDataSetChanged();
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull MapboxMap mapboxMap) {
                    refreshMarkers(mapboxMap);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TokenInfo e) {
        updateSelectAllState(pathsList);
        // The session is the path, the token is its list index, and the active flag decides
        // whether the camera moves to the path.
        togglePath(e.getSession(), e.getToken(), e.getActive());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PathsLoadedEvent e) {

        // The new path list replaces the old one; updateSelectAllState reads it.
        paths = e.getPaths();

        if (viewPager.getAdapter() != null) {
            // No paths removes that page, and the panel is hidden if no page remains. Otherwise
            // the page is added at the end, after categories.
            if (paths.isEmpty()) {
                pages.remove(pathsList);
                pagerAdapter.setPages(pages);
                if(viewPager.getAdapter().getCount() == 0) {
                    categoriesPanel.setVisibility(View.GONE);
                }
            } else {
                if(!pages.contains(pathsList)) {
                    pages.add(pathsList);
                }

                ItemListAdapter a = new ItemListAdapter(getContext(), paths);
                pathsList.setAdapter(a);

                // Selection runs only when the event carries a path id. The matching path copies
                // the checkbox state, and a path whose id equals pathId as text ("12" for 12) is
                // selected. Each match posts TokenInfo with its index as token.
                if(e.getPathId() != null) {
                    for(MapItem i : paths) {
                        MapPath p = (MapPath)i;
                        if(p.getId().equals(e.getPathId())) {
                            p.setSelected(selectAllBox.isChecked());
                            EventBus.getDefault().post(new TokenInfo(p, "" + paths.indexOf(p), false));
                            a.notifyDataSetChanged();
                        }

                        if(pathId > 0 && p.getId().equals(Integer.toString(pathId))) {
                            p.setSelected(true);
                            EventBus.getDefault().post(new TokenInfo(p, "" + paths.indexOf(p), false));
                        }
                    }
                }
            }

            if (AppUtils.isTablet()) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                if (viewPager.getAdapter().getCount() == 1) {
                    showCategoriesButton.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                }
                if (viewPager.getAdapter().getCount() == 2) {
                    showCategoriesButton.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void hideCategories() {
        // Slides the panel up by its layout height and turns the icon from -90 to 90 degrees over
        // 110 ms. The height is a pixel size only when the layout gives an exact height.
        ObjectAnimator translate = ObjectAnimator.ofFloat(categoriesPanel, "translationY", 0, -categoriesPanel.getLayoutParams().height);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(110);
        set.playTogether(translate);
        set.playTogether(ObjectAnimator.ofFloat(showCategoriesIcon, "rotation", -90f, 90f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The panel becomes invisible only after the slide ends, so the motion stays
                // visible.
                categoriesPanel.setVisibility(View.INVISIBLE);
            }
        });
        set.start();
    }

    @Override
    public void showCategories() {
        // Reverses hideCategories: slides the panel down from minus its height to 0 and turns the
        // icon back.
        ObjectAnimator translate = ObjectAnimator.ofFloat(categoriesPanel, "translationY", -categoriesPanel.getLayoutParams().height, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(110);
        set.playTogether(translate);
        set.playTogether(ObjectAnimator.ofFloat(showCategoriesIcon, "rotation", 90f, -90f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        // The panel is made visible before the animation starts, so the slide is seen from the
        // beginning.
        categoriesPanel.setVisibility(View.VISIBLE);
        set.start();

    }

    /**
     * Static and needs the caller's map. It moves to the visit's site without changing the zoom,
     * over 700 ms.
     */
    public static void moveToSite(@NonNull MapboxMap map) {
        CameraPosition pos = new CameraPosition.Builder()
                .target(new LatLng(MainApp.getUser().getVisit().getSite().getLatitude(), MainApp.getUser().getVisit().getSite().getLongitude()))
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 700);
    }
}
