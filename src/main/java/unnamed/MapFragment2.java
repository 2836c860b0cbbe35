/*
 * Runs a map screen that shows the visit site, an optional point of interest and selectable path
 * lines, with a two-page filter card listing categories and paths. onCreateView wires the views,
 * parses the "params" argument JSON, registers on EventBus and asks the MapView for its map; once
 * the style loads, a SymbolManager is built, the site marker is added and mapReady is set.
 * EventBus events then drive the lists: loaded categories and paths add or drop pager pages,
 * CategoriesChangedEvent refreshes the category list, and each TokenInfo draws or hides one path.
 * Two listeners kept in AppVersionStore route incoming JSON to showPoi and applyPathSelection
 * while this view exists.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.zenlatia.model.UserVisit;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.touchcamp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map click listener, so a tap on the map background closes open menus; taps on
 * symbols go to onSymbolClicked through the SymbolManager instead.
 */
public class MapFragment2 extends BaseFragment implements MapboxMap.OnMapClickListener {

    /**
     * The two pager pages; code compares them by identity against entries of pages, so they must
     * stay the same instances for the life of the view.
     */
    public RecyclerView categoryList;
    public RecyclerView pathList;

    public MapItemAdapter categoryAdapter;
    public CardView mapCategoriesCard;
    public View gradientBg;
    public ImageButton closeButton;

    public CheckBox selectAllBox;
    public ViewPager viewPager;
    /**
     * Ordered pages backing the pager, with categories at index 0 and paths after it; a list is
     * removed when its data is empty, so positions can shift and a lone paths page sits at index
     * 0.
     */
    public ArrayList<RecyclerView> pages;

    public LinearLayout categoriesTab;
    public LinearLayout routesTab;
    public TextView filterLabel;
    public MapPagerAdapter pagerAdapter;

    /**
     * Path id asked for through "path_id"; 0 means none, and any positive value forces that path
     * selected when paths arrive.
     */
    public int pathId = 0;
    /**
     * Becomes true only in addSiteMarker, after the style and SymbolManager exist;
     * CategoriesChangedEvent does no map work until then.
     */
    public boolean mapReady = false;

    /**
     * Listener instances this view installed, kept so onDestroyView clears the store only if they
     * are still the current ones.
     */
    private Object poiListener;
    private Object pathListener;

    /*** Actions ***/

    private void onBackClicked(View v) {
        // getActivity returns null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onCloseClicked(View v) {
        hideMapControls();
    }

    private void onSiteHomeClicked(View view) {
        mapView.getMapAsync(map -> moveCameraToSite(map));
    }

    /**
     * Looks up the marker stored for the tapped symbol and passes it to addMarker; returns true to
     * mark the click as handled.
     */
    private boolean onSymbolClicked(Symbol symbol) {
        addMarker(markers.get(symbol));
        return true;
    }

    /**
     * Runs only once the style has loaded; the SymbolManager needs that style, so every step that
     * creates symbols must come after the first line here.
     */
    private void onStyleLoaded(MapboxMap map, JSONObject data, Style loadedStyle) {
        symbolManager = new SymbolManager(mapView, map, loadedStyle);
        symbolManager.setIconAllowOverlap(true);
        symbolManager.setTextAllowOverlap(true);

        map.addOnMapClickListener(this);
        symbolManager.addClickListener(this::onSymbolClicked);

        applyMapData(data);
        addSiteMarkerWhenReady(loadedStyle);

        try {
            // getBoolean throws when a key is absent, so a missing "poiShow" jumps to the catch
            // before "pathShow" is read, and neither listener fires.
            if (data.getBoolean("poiShow") && AppVersionStore.getInstance().mapListener != null) {
                AppVersionStore.getInstance().mapListener.onMapOpen(data);

            }
            if (data.getBoolean("pathShow") && AppVersionStore.getInstance().mapFallbackListener != null) {
                AppVersionStore.getInstance().mapFallbackListener.onMapOpen(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadMapStyle(JSONObject data, MapboxMap map) {
        this.mapboxMap = map;
        // mapboxMap is stored before the style request so it is set by the time the callback runs.
        map.setStyle("mapbox://styles/mapbox/streets-v11", style -> onStyleLoaded(map, data, style));
    }

    /**
     * Replaces the previous POI symbol with one built from "poi_name", "gps_lat", "gps_long" and
     * an optional "poi_address", then flies the camera to it at zoom 14 over 1000 ms. The old
     * symbol is deleted before the keys are read, so a missing key leaves no POI on the map.
     */
    private void addPoiMarker(JSONObject data, MapboxMap map) {
        try {
            if (poiSymbol != null) {
                symbolManager.delete(poiSymbol);
            }
            // Coordinates are joined as "lat,long", e.g. gps_lat 48.85 and gps_long 2.35 give
            // "48.85,2.35"; an absent address becomes "".
            MapPoi poi = new MapPoi(data.getString("poi_name"), data.getDouble("gps_lat") + "," + data.getDouble("gps_long"), data.optString("poi_address", ""), "");
            MapMarker marker = new MapMarker(poi, getResources().getColor(R.color.colorAccent), getString(R.string.ic_pin), getActivity(), map.getStyle());
            addMarker(marker);

            poiSymbol = symbolManager.create(marker);
            // poiSymbol, lastSymbol and highlightedSymbol all point at the new symbol afterwards.
            lastSymbol = poiSymbol;
            highlightedSymbol = poiSymbol;
            markers.put(poiSymbol, marker);

            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(new LatLng(data.getDouble("gps_lat"), data.getDouble("gps_long")))
                            .zoom(14)
                            .build()
            ), 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPoi(JSONObject data) {
        mapView.getMapAsync(map -> addPoiMarker(data, map));
    }

    /**
     * optString yields "" for a missing key, so no "path_id" gives pathId 0 and a cleared filter.
     * A non-numeric value such as "abc" makes getInt throw at the first read, leaving pathId at 0
     * and the old pathFilter in place.
     */
    private void applyPathSelection(JSONObject data) {
        try {
            pathId = 0;
            if (!data.optString("path_id").isEmpty()) {
                pathId = data.getInt("path_id");
            }
            pathFilter = new PathFilter();
            if (!data.optString("path_id").isEmpty()) {
                pathFilter.setId(Integer.toString(data.getInt("path_id")));
            } else {
                pathFilter.clear();
            }
        } catch (DataException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSelectAllClicked(View view) {
        // The whole row is the click target, so the box is toggled here by hand and its new state
        // is applied to every item on the visible page.
        selectAllBox.setChecked(!selectAllBox.isChecked());
        boolean isChecked = selectAllBox.isChecked();

        // Guards the index into pages, which is empty after both lists have been removed.
        if (pages.size() > 0) {
            int currentPage = viewPager.getCurrentItem();

            if (pages.get(currentPage) == categoryList) {
                // Categories are all set in place and announced with a single
                // CategoriesChangedEvent.
                for (int i = 0; i < MainApp.getUser().getVisit().getMapCategories().size(); i++) {
                    MainApp.getUser().getVisit().getMapCategories().get(i).setSelected(isChecked);
                }
                EventBus.getDefault().post(new CategoriesChangedEvent());
            }
            if (pages.get(currentPage) == pathList && pathList.getAdapter() != null) {
                MapItemAdapter adapter = (MapItemAdapter) pathList.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    MapPath mapPath = (MapPath) adapter.getItem(i);
                    if (mapPath != null) {
                        mapPath.setSelected(isChecked);

                        // Each path gets its own TokenInfo with active false, so it is drawn or
                        // hidden without moving the camera; the token is its index, e.g. the third
                        // path uses "2", naming "line-source2" and "linelayer2".
                        EventBus.getDefault().post(new TokenInfo(mapPath, "" + i, false));
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    private void onLocationSettingsClicked(DialogInterface dialog, int which) {
        if (getActivity() != null) {
            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Opens the system location settings with request code 2 on the host activity.
            getActivity().startActivityForResult(callGPSSettingIntent, 2);
        }
    }

    private void onLocationDismissed(DialogInterface dialog, int which) {
        hideLocationDialog();
    }

    /**
     * Highlights the categories tab, then refreshes the filter directly if page 0 is already
     * showing; after a page switch it refreshes only while the filter is not open.
     */
    private void onCategoriesTabSelected(View rootView, View view) {
        dismissMenus();
        categoriesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.mapFilterBtnBg));
        routesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.white));
        if (viewPager.getCurrentItem() == 0) {
            refreshFilterSelection();
        } else {
            viewPager.setCurrentItem(0);
            if (!filterOpen) refreshFilterSelection();
        }
    }

    private void onRoutesTabSelected(View rootView, View view) {
        dismissMenus();
        categoriesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.white));
        routesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.mapFilterBtnBg));
        if (viewPager.getCurrentItem() == 1) {
            refreshFilterSelection();
        } else {
            viewPager.setCurrentItem(1);
            if (!filterOpen) refreshFilterSelection();
        }
    }

    /**
     * A tap anywhere on the tab strip acts as a tap on the categories tab.
     */
    private void onTabContainerClicked(View rootView, View view) {
        categoriesTab.performClick();
        categoriesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.mapFilterBtnBg));
        routesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.white));
    }

    private void onGeolocationClicked(View view) {
        // Toggles the filter menu by the current filterExpanded state.
        if (!filterExpanded) {
           openFilterMenu();
        } else {
            closeFilterMenu();
        }
    }

    /**
     * Static so it needs only a map; it centres on the visit site's latitude and longitude over
     * 700 ms.
     */
    public static void moveCameraToSite(MapboxMap map) {
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(MainApp.getUser().getVisit().getSite().getLatitude(), MainApp.getUser().getVisit().getSite().getLongitude()))
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 700);
    }

    /*** Paths ***/

    private void refreshPaths(MapboxMap map) {
        reloadPaths();
    }

    /**
     * Draws one path keyed by token: the GeoJSON source "line-source"+token and layer
     * "linelayer"+token are added once and later only shown or hidden, while a start marker symbol
     * is created on selection and deleted on deselection. An active draw of a newly shown path
     * also zooms the camera to its start at 14 over 500 ms.
     */
    private void drawPath(MapPath path, String token, boolean active, MapboxMap map, Style loadedMapStyle) {
        SymbolOptions options = path.getOptions();
        // The first point anchors the marker; an empty point list throws here.
        Point startPoints = path.getPoints().get(0);

        Layer layer = loadedMapStyle.getLayer("linelayer" + token);
        // Reusing an existing layer keeps repeated draws of the same token from adding the source
        // and layer again.
        if (layer == null) {
            Feature lineFeature = Feature.fromGeometry(LineString.fromLngLats(path.getPoints()));
            // The feature carries "isPath" and the path's id so features on the map can be traced
            // back to their path.
            lineFeature.addBooleanProperty("isPath", true);
            lineFeature.addStringProperty("path_id", path.getId());

            FeatureCollection collection = FeatureCollection.fromFeatures(new Feature[]{lineFeature});
            GeoJsonSource geoJsonSource = new GeoJsonSource("line-source" + token, collection);
            loadedMapStyle.addSource(geoJsonSource);

            layer = new LineLayer("linelayer" + token, "line-source" + token);

            layer.setProperties(PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                    PropertyFactory.lineJoin(Property.LINE_JOIN_MITER),
                    PropertyFactory.lineWidth(6f),
                    PropertyFactory.lineOpacity(.9f),
                    PropertyFactory.lineColor(path.getColor())
            );

            loadedMapStyle.addLayer(layer);
        }
        // The first draw of a path builds a marker at its start point, labelled with the path's
        // letter and colour, and hands it to path.setMarker.
        if (options == null) {
            String sourceName = creditsFor(path, getString(R.string.map_title_credits));

            MapPoi poi = new MapPoi(
                    path.getName(),
                    startPoints.latitude(),
                    startPoints.longitude(),
                    sourceName,
                    "");

            poi.setPriority(999999);

            MapMarker marker = new MapMarker(poi, path.getColor(), String.valueOf(path.getLetter()), getActivity(), loadedMapStyle);
            options = marker;
            path.setMarker(marker);
        }

        if (path.isSelected()) {
            layer.setProperties(
                    PropertyFactory.visibility(Property.VISIBLE)
            );
            // A path that already has a symbol only has its layer made visible; no second symbol
            // is made and the camera does not move.
            if (path.getMapSymbol() != null) {
                return;
            }
            Symbol symbol = symbolManager.create(options);
            path.setMapSymbol(symbol);
            ((HashMap) markers).put(symbol, options);
            addMarker(markers.get(symbol));

            if (active) {
                CameraPosition position = new CameraPosition.Builder()
                        .zoom(14)
                        .target(options.getLatLng())
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 500);
            }
        } else {
            // Deselecting hides the line but keeps its source and layer for reuse; the symbol is
            // deleted and cleared so the next selection creates a fresh one.
            layer.setProperties(
                    PropertyFactory.visibility(Property.NONE)
            );
            Symbol symbol = path.getMapSymbol();
            if (symbol != null) {
                symbolManager.delete(symbol);
            }
            path.setMapSymbol(null);
        }
    }

    private void drawPathWhenStyleReady(MapPath path, String token, boolean active, MapboxMap map) {
        map.getStyle(style -> drawPath(path, token, active, map, style));
    }

    /**
     * Entry point for drawing: waits first for the map and then for its loaded style before
     * drawPath runs.
     */
    public final void showPath(MapPath path, String token, boolean active) {
        mapView.getMapAsync(map -> drawPathWhenStyleReady(path, token, active, map));
    }

    /**
     * Checks the select-all box only if every item on the given list is selected; the first
     * unselected item unchecks it and returns. An empty list, a null list or any other view leaves
     * the box checked.
     */
    public final void updateSelectAllState(RecyclerView rv) {
        if (rv == categoryList && MainApp.getUser().getVisit().getMapCategories() != null) {
            for (ColoredSymbol category : MainApp.getUser().getVisit().getMapCategories()) {
                if (!category.isSelected()) {
                    selectAllBox.setChecked(false);
                    return;
                }
            }
        } else if (rv == pathList && paths != null) {
            for (MapPath mapPath : paths) {
                if (!mapPath.isSelected()) {
                    selectAllBox.setChecked(false);
                    return;
                }
            }
        }
        selectAllBox.setChecked(true);
    }
    /**
     * The style is passed in, while the map is fetched asynchronously.
     */
    public final void addSiteMarkerWhenReady( Style style) {
        mapView.getMapAsync(map -> addSiteMarker(style, map));

    }

    /**
     * Turns off compass and attribution, adds a black home marker for the site unless
     * UserVisit.maskLocation is set, then marks the map ready. Categories that arrived before this
     * point get their MapCategoriesLoadedEvent here, so the category page is set up only once
     * symbols can be drawn.
     */
    private void addSiteMarker(Style loadedMapStyle, MapboxMap map) {
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setAttributionEnabled(false);

        MainApp.getUser().getVisit();
        if (!UserVisit.maskLocation) {
            MapPoi siteMarker = new MapPoi(MainApp.getUser().getVisit().getSite().getName(), MainApp.getUser().getVisit().getSite().getLatitude(), MainApp.getUser().getVisit().getSite().getLongitude(), MainApp.getUser().getVisit().getSite().getAddress(), "");
            MapMarker mapMarker = new MapMarker(siteMarker, Color.BLACK, getString(R.string.ic_home), getActivity(), loadedMapStyle);
            addMarker(mapMarker);

            Symbol symbol = symbolManager.create(mapMarker);
            markers.put(symbol, mapMarker);
        }
        mapReady = true;
        if (MainApp.getUser() != null && MainApp.getUser().getVisit() != null && MainApp.getUser().getVisit().getMapCategories() != null && MainApp.getUser().getVisit().getMapCategories().size() > 0) {
            EventBus.getDefault().post(new MapCategoriesLoadedEvent());
        }
    }

    @Override
    public void hideMapControls() {
        // Hides the card at once without animation and resets animating and filterOpen; both tabs
        // are reset to white.
        animating = false;
        filterOpen = false;
        mapCategoriesCard.setVisibility(View.GONE);
        if (gradientBg != null) {
            gradientBg.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.INVISIBLE);
        // getContext is null after detach, so tab colours are skipped then.
        if (getContext() != null) {
            categoriesTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            routesTab.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built.
        if (container == null) {
            return null;
        }
        User user = MainApp.getUser();
        // Mapbox must be initialised with the access token before a layout holding a MapView is
        // inflated.
        Mapbox.getInstance(MainApp.getInstance().getApplicationContext(), getString(R.string.mapbox_access_token));
        View rootView = inflater.inflate(R.layout.portal_fragment_map, container, false);

        MainApp.setUser(user);
        super.onCreate(savedInstanceState);

        ((ImageButton) rootView.findViewById(R.id.back_button)).setOnClickListener(view -> onBackClicked(view));

        cardWindow = rootView.findViewById(R.id.cardWindow);

        mapView = rootView.findViewById(R.id.mapview);
        // MapView needs each lifecycle call forwarded; the matching calls sit in onStart,
        // onResume, onPause, onStop, onSaveInstanceState, onLowMemory and onDestroyView.
        mapView.onCreate(savedInstanceState);

        viewPager = rootView.findViewById(R.id.container);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        pages = new ArrayList<>();


        // Both pages come from the same layout and are told apart only by identity; their tags are
        // set to the tab title strings.
        categoryList = (RecyclerView) inflater.inflate(R.layout.fragment_map_list_view, container, false);
        pathList = (RecyclerView) inflater.inflate(R.layout.fragment_map_list_view, container, false);

        pathList.setTag(getString(R.string.map_title_paths_tab));
        categoryList.setTag(getString(R.string.map_title_categories_tab));


        // Categories first and paths second, matching tab positions 0 and 1.
        pages.add(categoryList);
        pages.add(pathList);

        pagerAdapter = new MapPagerAdapter(getContext(), pages);
        viewPager.setAdapter(pagerAdapter);

        selectAllBox = rootView.findViewById(R.id.cbAllCategories);
        mapCategoriesCard = rootView.findViewById(R.id.mapCategories);
        gradientBg = rootView.findViewById(R.id.gradient_bg);

        closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        Bundle args = getArguments();

        try {
            // All setup below depends on the parsed params; a malformed string throws
            // JSONException, skips the rest, and the bare view is returned.
            JSONObject data = new JSONObject(args.getString("params"));
            EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.map_title_map)));

            // Registered before the map is requested so events posted while it loads are received.
            EventBus.getDefault().register(this);

            if (MainApp.getUser() != null && MainApp.getUser().getVisit() != null) {
                MainApp.getUser().getVisit().mapData();
            }

            rootView.findViewById(R.id.lSelectAll).setOnClickListener(view -> onSelectAllClicked(view));
            // dialog offering to open the device location settings
            locationDialog = new AlertDialog.Builder(rootView.getContext(), R.style.Theme_AlertDialog).setMessage(R.string.error_gps_desactivated)
                    .setPositiveButton(R.string.label_activate, (dialog, which) -> onLocationSettingsClicked(dialog, which))
                    .setNegativeButton(R.string.logout_cancel, (dialog, which) -> onLocationDismissed(dialog, which))
                    .create();

            pathId = 0;
            if (!data.optString("path_id").isEmpty()) {
                pathId = data.getInt("path_id");
            }

            categoriesTab = rootView.findViewById(R.id.showCategories);
            routesTab = rootView.findViewById(R.id.showRoutes);
            filterLabel = rootView.findViewById(R.id.filter_label);
            categoriesTab.setOnClickListener(view -> onCategoriesTabSelected(rootView, view));
            routesTab.setOnClickListener(view -> onRoutesTabSelected(rootView, view));
            rootView.findViewById(R.id.tab_container).setOnClickListener(view -> onTabContainerClicked(rootView, view));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Syncs the select-all box and tab colours by comparing the page instance, not
                    // the position, since pages may shift after a list is removed.
                    updateSelectAllState(pages.get(position));
                    if (pages.get(position) == categoryList) {
                        categoriesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.mapFilterBtnBg));
                        routesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.white));
                    } else if (pages.get(position) == pathList) {
                        categoriesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.white));
                        routesTab.setBackgroundColor(rootView.getContext().getResources().getColor(R.color.mapFilterBtnBg));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    (tab.getPosition() == 0 ? categoriesTab : routesTab).performClick();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            geolocationButton = rootView.findViewById(R.id.btnGeolocation);
            geolocationIcon = rootView.findViewById(R.id.lfiGeolocation);
            geolocationProgress = rootView.findViewById(R.id.pbGeolocation);
            geolocationButton.setOnClickListener(view -> onGeolocationClicked(view));

            MainApp.getUser().getVisit();
            if (!UserVisit.maskLocation) {
                // The site home button gets a handler only when the site location is not masked.
                rootView.findViewById(R.id.btnSiteHome).setOnClickListener(view -> onSiteHomeClicked(view));
            }
            mapState = createMapState();
            // The style load and everything chained from it start here, after all views and
            // listeners are wired.
            mapView.getMapAsync(map -> loadMapStyle(data, map));
            setHasOptionsMenu(true);
            AppVersionStore.getInstance().setMapListener(event -> showPoi(event));
            AppVersionStore.getInstance().setMapFallbackListener(event -> applyPathSelection(event));
            // The current listeners are captured right after being set, for the identity check in
            // onDestroyView.
            poiListener = AppVersionStore.getInstance().mapListener;
            pathListener = AppVersionStore.getInstance().mapFallbackListener;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // symbolManager is null if the style never loaded, so it is destroyed only when it exists,
        // before the MapView itself.
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        mapView.onDestroy();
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
    public void onEvent(MapCategoriesLoadedEvent event) {
        // An empty category list removes its page and hides the whole card once no page is left;
        // otherwise the page is restored at index 0, given a new adapter and refreshed through
        // CategoriesChangedEvent. The tab strip is then set from the page count: on phones one
        // page shows the filter label in place of the routes tab, two pages show the tab.
        categoryAdapter = new MapItemAdapter(getActivity(), MainApp.getUser().getVisit().getMapCategories());
        // Check if category list should be removed
        if (MainApp.getUser().getVisit().getMapCategories().size() == 0 && viewPager.getAdapter() != null) {
            pages.remove(categoryList);
            viewPager.getAdapter().notifyDataSetChanged();

            // Hide the entire card if both lists are empty
            if (viewPager.getAdapter().getCount() == 0) {
                mapCategoriesCard.setVisibility(View.GONE);
                gradientBg.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        } else {
            if (!pages.contains(categoryList)) {
                // Inserting at 0 keeps categories in front of paths.
                pages.add(0, categoryList);
            }
            categoryList.setAdapter(categoryAdapter);
            EventBus.getDefault().post(new CategoriesChangedEvent());
        }
        if (AppUtils.isTablet()) {
            filterLabel.setVisibility(View.GONE);
            routesTab.setVisibility(View.VISIBLE);
        } else {
            if (viewPager.getAdapter() != null) {
                if (viewPager.getAdapter().getCount()==1){
                    filterLabel.setVisibility(View.VISIBLE);
                    routesTab.setVisibility(View.GONE);
                }
                if (viewPager.getAdapter().getCount()==2){
                    filterLabel.setVisibility(View.GONE);
                    routesTab.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        dismissMenus();
        // Returns true to mark the tap as handled after closing menus.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Closes the filter menu so it is not left open when the screen comes back.
        closeFilterMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void showMapControls() {
        // Slides the card down from above by its own layout height to rest, e.g. height 300 gives
        // translationY from -300 to 0 over 110 ms. Views are made visible before the animation
        // starts so the slide can be seen.
        ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(mapCategoriesCard, "translationY",
                mapCategoriesCard.getLayoutParams().height * -1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(110);
        animatorSet.playTogether(slideUpAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // animating is cleared only when the slide ends.
                animating = false;
            }
        });
        mapCategoriesCard.setVisibility(View.VISIBLE);
        if (gradientBg != null) {
            gradientBg.setVisibility(View.VISIBLE);
        }
        closeButton.setVisibility(View.VISIBLE);
        animatorSet.start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(final CategoriesChangedEvent event) {
        updateSelectAllState(categoryList);
        if (categoryAdapter != null && mapReady && MainApp.getUser().getVisit().getMapCategories().size() > 0) {
            categoryAdapter.notifyDataSetChanged();
            mapView.getMapAsync(map -> refreshPaths(map));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PathsLoadedEvent event) {
        // Empty paths remove their page and hide the card once no page remains; otherwise the page
        // is appended and its adapter created or refilled. An adapter of another type ends the
        // handler early, before the tab strip update.
        paths = event.getPaths();
        if (paths.isEmpty()) {
            pages.remove(pathList);
            pagerAdapter.setPages(pages);
            // Hide the entire card if both lists are empty
            if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == 0) {
                mapCategoriesCard.setVisibility(View.GONE);
                gradientBg.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        } else {
            if (!pages.contains(pathList)) {
                pages.add(pathList);
            }
            MapItemAdapter adapter;
            if (pathList.getAdapter() == null) {
                adapter = new MapItemAdapter(getContext(), paths);
                pathList.setAdapter(adapter);
            } else if (pathList.getAdapter() instanceof MapItemAdapter) {
                adapter = (MapItemAdapter) pathList.getAdapter();
                adapter.setItems(paths);
            } else {
                return;
            }

            // Selection runs only when the event carries a path id. The matching path follows the
            // select-all box, and a positive pathId forces its path on; e.g. pathId 7 selects the
            // path with id "7" and posts it active, so the camera zooms to it.
            if (event.getPathId() != null) {
                for (MapItem mapItem : paths) {
                    MapPath mapPath = (MapPath) mapItem;
                    if (mapPath.getId().equals(event.getPathId())) {
                        mapPath.setSelected(selectAllBox.isChecked());
                        EventBus.getDefault().post(new TokenInfo(mapPath, "" + paths.indexOf(mapPath), true));
                    }
                    if (pathId > 0 && mapPath.getId().equals(Integer.toString(pathId))) {
                        mapPath.setSelected(true);
                        EventBus.getDefault().post(new TokenInfo(mapPath, "" + paths.indexOf(mapPath), true));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (AppUtils.isTablet()) {
            filterLabel.setVisibility(View.GONE);
            routesTab.setVisibility(View.VISIBLE);
        } else {
            if (viewPager.getAdapter() != null) {
                if (viewPager.getAdapter().getCount()==1){
                    filterLabel.setVisibility(View.VISIBLE);
                    routesTab.setVisibility(View.GONE);
                }
                if (viewPager.getAdapter().getCount()==2){
                    filterLabel.setVisibility(View.GONE);
                    routesTab.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TokenInfo event) {
        // Refreshes the select-all box against the paths page before the path is drawn or hidden.
        updateSelectAllState(pathList);
        showPath(event.getSession(), event.getToken(), event.getActive());
    }
}
