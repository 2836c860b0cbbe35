/*
 * Searches sites by text or by the device location and shows them in a RecyclerView, along with
 * no-results, progress, ghost and empty-state views. Text of more than two characters and each
 * location fix are posted to MainApp.luApi, and the list responses are parsed into UserSite
 * objects by SiteParser. Every new search clears the earlier requests held in disposables, so only
 * the latest reply reaches the list. Location work goes through GpsHelper, and the permission and
 * settings outcomes come back as EventBus events. The search text is saved on detach and restored
 * with the view, and a tap on a result starts a visit through the visitAllowed gate.
 */
package com.zenlatia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.ListResponse;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GpsHelper;
import unnamed.ListItemAnimator;
import unnamed.LocationPermissionEvent;
import unnamed.SiteListAdapter;
import unnamed.SiteParser;
import unnamed.ActivityResult;

public class SearchFragment extends Fragment implements View.OnClickListener {

    private EditText searchInput;
    private RecyclerView resultsList;
    private ProgressBar progressBar;
    private LinearLayout noResultsLayout;
    private SiteListAdapter adapter;

    /**
     * Held weakly; the geolocation references are set only when the layout has the geolocation
     * button, and emptyStateView only for the listed app codes.
     */
    private WeakReference<View> geolocationItem;
    private WeakReference<View> geolocationProgress;
    private WeakReference<View> emptyStateView;

    /**
     * Captured only when the geolocation button exists; onClick restores it after the "around me"
     * hint has replaced it.
     */
    private String originalHint;


    /**
     * Each search clears this whole set. textSearch also tracks the latest text request, so short
     * text can drop that request alone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private io.reactivex.disposables.Disposable textSearch;

    /**
     * Closed by each visit a tap starts, and reopened by an ErrorEvent or by the delayed call a
     * blocked tap posts.
     */
    private boolean visitAllowed = true;

    private View ghostView;

    private AlertDialog gpsDialog;

    private void allowVisit() {
        visitAllowed = true;
    }

    /**
     * An allowed tap closes the gate and starts a visit with the trimmed tag of the tvName view.
     * If that tag check fails, no visit starts but the gate still stays closed. Each tap made
     * while the gate is closed posts its own reopening 10000 ms later.
     */
    private void startVisitFromItem(View item) {
        if (visitAllowed) {
            visitAllowed = false;
            TextView tvKey = item.findViewById(R.id.tvName);
            if (tvKey != null && tvKey.getTag() != null && tvKey.getTag() != "") {
                MainApp.getUser().startVisit(tvKey.getTag().toString().trim(), "current");
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> this.allowVisit(), 10000L);
        }

    }

    /**
     * Request code 2 is the one the ActivityResult handler reacts to, retrying location once the
     * settings screen returns.
     */
    private void openLocationSettings(DialogInterface dialogInterface, int i) {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivityForResult(settingsIntent, 2);
    }

    private void onGpsDialogCancel(DialogInterface dialogInterface, int i) {
        showGeolocationItem();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.stub_search_text, container, false);
        resultsList = view.findViewById(R.id.lv_search_text);
        searchInput = view.findViewById(R.id.et_search_text);
        progressBar = view.findViewById(R.id.pb_search_text);
        noResultsLayout = view.findViewById(R.id.lv_search_text_no_results);
        View geolocationButton = view.findViewById(R.id.lfiGeolocation);
        View geolocationButtonProgress = view.findViewById(R.id.pbGeolocation);

        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The fragment itself handles these clicks; onClick dispatches by view id.
        if (geolocationButton != null) geolocationButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);

        if (getString(R.string.show_poweredby).equals("true") && !AppUtils.isTablet()) {
            View powered_by = view.findViewById(R.id.powered_by);
            if (powered_by != null) {
                powered_by.setVisibility(View.VISIBLE);
            }
        }

        // Registered here and unregistered in onDestroyView, so subscription follows the view's
        // lifetime.
        EventBus.getDefault().register(this);

        adapter = new SiteListAdapter(getContext(), new ArrayList<>());
        resultsList.setAdapter(adapter);
        resultsList.setItemAnimator(new ListItemAnimator(getContext()));

        // For five app_code values, the ghost view shows until the first results arrive, and the
        // empty-state view is tracked so results can hide it.
        if (getString(R.string.app_code).equals("bestwestern") || getString(R.string.app_code).equals("mmv")
                || getString(R.string.app_code).equals("campingsonline")
                || getString(R.string.app_code).equals("newrest") || getString(R.string.app_code).equals("homair")) {
            inflater.inflate(R.layout.list_footer, null);
            ghostView = view.findViewById(R.id.lv_search_ghost);
            ghostView.setVisibility(View.VISIBLE);
            emptyStateView = new WeakReference<>(view.findViewById(R.id.llEmptyState));
        }

        // For one app_code value no item listener is set, so tapping a result starts nothing.
        if (!getString(R.string.app_code).equals("bestwestern"))
            adapter.setOnItemClickListener(this::startVisitFromItem);


        // Without a geolocation button in the layout, the GPS dialog is not built, the hint is not
        // captured and the last search is not restored.
        if (geolocationButton != null) {
            geolocationItem = new WeakReference<>(geolocationButton);
            geolocationProgress = new WeakReference(geolocationButtonProgress);

            gpsDialog = new AlertDialog.Builder(this.getContext(), R.style.Theme_AlertDialog)
                    .setMessage(R.string.error_gps_desactivated)
                    .setPositiveButton(R.string.label_activate, (dialogInterface, i) -> openLocationSettings(dialogInterface, i))
                    .setNegativeButton(R.string.logout_cancel, (dialogInterface, i) -> onGpsDialogCancel(dialogInterface, i))
                    .create();

            originalHint = searchInput.getHint().toString();

            // The restored text is set before the TextWatcher is added, so the explicit searchText
            // call is the only search it triggers.
            String last = getLastSearchText();
            if (!last.equals("")) {
                searchInput.setText(last);
                searchText(last);
                showGeolocationItem();
            }
        }

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                boolean foundEnterKey = false;
                // The scan runs from the end, so removing a newline does not shift the characters
                // still to be checked; "ab\ncd" becomes "abcd".
                for (int i = s.length(); i > 0; i--) {
                    if (s.subSequence((i - 1), i).toString().equals("\n")) {
                        s.replace((i - 1), i, "");
                        foundEnterKey = true;
                    }
                }
                if (foundEnterKey)
                    searchInput.setText(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Every edit searches again and restores the geolocation button in place of its
                // progress view.
                searchText(s.toString());
                showGeolocationItem();
            }
        });

        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // The keyboard request runs 200 ms later on the main thread; showKeyboard skips it if the
        // fragment no longer has an activity.
        new Handler(Looper.getMainLooper()).postDelayed(() -> this.showKeyboard(), 200);
        // Returning false leaves every key to the field's normal handling.
        searchInput.setOnKeyListener((view12, i, keyEvent) -> false);


        // The listener returns false, so the list still scrolls and handles taps after the
        // keyboard is hidden.
        resultsList.setOnTouchListener((view1, motionEvent) -> hideKeyboardOnTouch(view, view1, motionEvent));
        return view;
    }

    private void showKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)   getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroy() {
        // clear disposes every pending search but leaves the composite usable.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // GPS updates stop with the view, and so does the EventBus subscription made in
        // onCreateView.
        GpsHelper.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        saveSearchText();
    }

    /**
     * The text is stored under "search_text_last" in the activity's private preferences; apply
     * writes it without blocking.
     */
    public void saveSearchText() {
        String search = searchInput.getText().toString();
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();


        editor.putString("search_text_last", search);

        editor.apply();
    }

    /**
     * Returns "" when nothing has been saved.
     */
    public String getLastSearchText() {
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        String query = "";
        if (settings != null) {
            query = settings.getString("search_text_last", "" );
        }
        return query;
    }

    @Subscribe
    public void onEvent(ActivityResult e) {
        // Code 2 comes from openLocationSettings; when that screen returns, location is retried
        // without the GPS dialog.
        if (e.getRequestCode() == 2) {

            showGeolocationLoading();
            requestLocation(false);
        }
    }

    @Subscribe
    public void onEvent(LocationPermissionEvent e) {
        // Code 1 is the request code passed to GpsHelper.start. An empty result array (a cancelled
        // request) or a refusal restores the button.
        if (e.getRequestCode() == 1) {
            if (e.getGrantResults().length > 0 && e.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation(true);
            } else {
                showGeolocationItem();
            }
        }

    }

    /** A refused visit: the message shows and the list takes a tap again. */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(unnamed.ErrorEvent e) {
        android.widget.Toast.makeText(getContext(), e.getMessage(), android.widget.Toast.LENGTH_LONG).show();
        allowVisit();
    }

    /**
     * showDialog decides both whether onLocating switches to the progress view and whether a
     * disabled GPS opens gpsDialog.
     */
    public void requestLocation(boolean showDialog) {


        FirebaseCrashlytics.getInstance().log("InitGps : "+"onProviderEnabled");
        GpsHelper.start(new GpsHelper.GpsListener() {
            @Override
            public void onLocating() {
                if (showDialog) showGeolocationLoading();
            }

            @Override
            public void onLocationFound(double lat, double lng, float r) {
                // Only latitude and longitude are used; the accuracy r is ignored.
                searchNearby(lat, lng);

            }

            @Override
            public void onGpsDisabled() {
                // The isShowing check keeps repeated callbacks from showing the dialog twice.
                if (showDialog && gpsDialog != null && !gpsDialog.isShowing())
                    gpsDialog.show();

                showGeolocationItem();
            }

        }, showDialog, getActivity(), 1);
    }

    private boolean hideKeyboardOnTouch(View rootView, View view, MotionEvent motionEvent) {
        //hide keyboard if list is scrolled or touched by user
        if (!rootView.hasFocus()) {
            AppUtils.hideKeyboard(getActivity());
        }

        return false;
    }

    /**
     * Clearing first cancels any text search too, so a late text reply cannot overwrite the nearby
     * results. The body is {"auth", "lat", "lng"}, and because map comes after observeOn, the
     * parsing runs on the main thread.
     */
    public void searchNearby(double lat, double lng) {
        disposables.clear();

        JSONObject jsonObject = new JSONObject();
        try {
            MainApp.getUser();
            jsonObject.put("auth", User.getAuth());
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);

            RequestBody body = RequestBody
                    .create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());


            final SearchFragment view = this;
            // This request is not stored in textSearch, so text shorter than three characters
            // leaves it running.
            disposables.add(MainApp.luApi.searchGeo(body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(SearchFragment::toGeoItems)
                    .subscribe(view::showGeoResults, throwable -> {
                        progressBar.setVisibility(View.GONE);
                        showGeolocationItem();
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike showResults, an empty list here always shows the no-results view, whatever the search
     * field holds.
     */
    private void showGeoResults(List<UserSite> items) throws Exception {
        progressBar.setVisibility(View.GONE);
        this.adapter.setItems(items);
        this.adapter.refresh();
        if (ghostView != null) ghostView.setVisibility(View.GONE);

        if (items.size() == 0) {
            noResultsLayout.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        }

        if (emptyStateView != null && emptyStateView.get() != null) {
            emptyStateView.get().setVisibility(View.GONE);
        }

        showGeolocationItem();
    }

    public static List<UserSite> toGeoItems(ListResponse itemResponse) throws Exception {
        new StringBuilder().append("response").append(itemResponse);
        List<UserSite> sites = new ArrayList<>();
        SiteParser parser = new SiteParser();
        // Each item is cast to a Gson LinkedTreeMap; any other type throws ClassCastException,
        // which reaches the subscriber's error handler.
        for (int i = 0; i < itemResponse.itemsList.size(); i++) {
            LinkedTreeMap<String, Object> itemMap = (LinkedTreeMap<String, Object>) itemResponse.itemsList.get(i);
            UserSite site = parser.parseUserSiteMap(itemMap, MainApp.config);
            sites.add(site);
        }
        return sites;
    }

    public void searchText(String searchText) {

        // Only text of three or more characters is sent: "ab" empties the list, while "abc" posts
        // {"auth", "query"}.
        if (searchText.length() > 2) {
            // Clearing cancels any earlier text or location request, so replies that arrive out of
            // order cannot show stale results.
            disposables.clear();
            noResultsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();

            try {
                MainApp.getUser();
                jsonObject.put("auth", User.getAuth());

                jsonObject.put("query", searchText);

                RequestBody body = RequestBody
                        .create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

                final SearchFragment view = this;
                // The subscription is stored in textSearch and added to disposables in one step,
                // so the short-text branch can find it.
                disposables.add(textSearch = MainApp.luApi.searchText(body)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(SearchFragment::toSearchItems)
                        .subscribe(view::showResults, throwable -> {
                            progressBar.setVisibility(View.GONE);
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                        }));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Only a pending text search is dropped; a location search started by the same tap goes on.
            if (textSearch != null && !textSearch.isDisposed()) {
                // CompositeDisposable.remove also disposes, so the dropped request never delivers
                // its reply.
                disposables.remove(textSearch);
                progressBar.setVisibility(View.GONE);
            }
            // Short text always empties the list, including when no request was pending.
            adapter.setItems(new ArrayList<>());
            adapter.refresh();
        }
    }

    public void showGeolocationLoading() {
        if (geolocationItem != null && geolocationItem.get() != null) {
            geolocationItem.get().setVisibility(View.GONE);
            geolocationProgress.get().setVisibility(View.VISIBLE);
        }
    }

    public void showGeolocationItem() {
        if (geolocationItem != null && geolocationItem.get() != null) {
            geolocationItem.get().setVisibility(View.VISIBLE);
            geolocationProgress.get().setVisibility(View.GONE);
        }
    }

    /**
     * The no-results view shows only when the list is empty and the field holds text; an empty
     * reply for an empty field shows an empty list instead.
     */
    private void showResults(List<UserSite> items) throws Exception {
        progressBar.setVisibility(View.GONE);
        this.adapter.setItems(items);
        this.adapter.refresh();
        if (ghostView != null) ghostView.setVisibility(View.GONE);

        if (items.size() == 0 && searchInput != null && searchInput.getText().length() > 0) {
            noResultsLayout.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
        }

        if (emptyStateView != null && emptyStateView.get() != null) {
            emptyStateView.get().setVisibility(View.GONE);
        }

        resultsList.setVisibility(noResultsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        showGeolocationItem();
    }

    public static List<UserSite> toSearchItems(ListResponse itemResponse) throws Exception {
        List<UserSite> sites = new ArrayList<>();
        SiteParser parser = new SiteParser();
        for (int i = 0; i < itemResponse.itemsList.size(); i++) {
            LinkedTreeMap<String, Object> itemMap = (LinkedTreeMap<String, Object>) itemResponse.itemsList.get(i);
            UserSite site = parser.parseUserSiteMap(itemMap, MainApp.config);
            sites.add(site);
        }
        return sites;

    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.et_search_text:
                final EditText etxt = (EditText) view;
                if (etxt.getHint() != null && originalHint != null && !etxt.getHint().equals(originalHint)) {
                    etxt.setHint(originalHint);
                }
                break;
            case R.id.lfiGeolocation:
                requestLocation(true);
                searchInput.setText("");
                searchInput.setHint(MainApp.getInstance().getString(R.string.label_search_text_aroundme));
                break;
        }
    }
}
