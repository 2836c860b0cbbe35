/*
 * Shows booking search results as a sortable list, with a filter drawer for price, amenities,
 * districts and categories. On a phone, onCreateView reads the search arguments, fills the header
 * and posts them to the availability endpoint; the response is kept in searchResults, and
 * parseSearchResults turns it into UserSite objects in allSites and fills the filter name lists.
 * Every filter change rebuilds filteredSites from allSites through applyFilters, which also sorts
 * it with the shared comparator, and the results adapter then redraws that same list. Picking a
 * result opens the booking page in a new fragment; for one app code, openBookingEngine first tries
 * the session-based single sign-on URL. Sort mode, checked filters, price range and the raw
 * response are saved in onSaveInstanceState and replayed by restoreState after recreation.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.SessionManager;
import com.zenlatia.fonticon.LuFontIcon;
import com.zenlatia.layout.RangeSeekBar;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingSearchResultFragment extends Fragment {
    // Ressources
    public SiteListAdapter2 resultsAdapter;
    /**
     * The three filter adapters are backed by amenityNames, districtNames and categoryNames and
     * track which names are checked; applyFilters reads their checked items.
     */
    public AmenityAdapter amenitiesAdapter;
    public AmenityAdapter districtsAdapter;
    public AmenityAdapter categoriesAdapter;

    // Data
    public JSONObject searchResults;
    /**
     * Set from the response's currency_symbol only when that key exists; it is also the seek bar's
     * unit and, on a tablet, the text of currencyLabel.
     */
    public String currencySymbol;

    // Layout
    public TextView currencyLabel;
    public ListView resultsList;
    public ListView amenitiesList;
    public ListView categoriesList;
    public ListView districtsList;
    public View amenitiesLabel;

    public View categoriesLabel;
    public View loadingView;
    public View noResultsView;
    public View distanceButton;
    public View priceButton;

    public View districtsLabel;

    /**
     * Price filter; parseSearchResults sets its full range from the response, and applyFilters
     * reads its selected bounds.
     */
    public RangeSeekBar<Integer> priceSeekBar;
    public DrawerLayout drawerLayout;
    public LinearLayout filteringOptions;

    // Misc
    public SearchResultComparator comparator;

    /**
     * Every site from the last parsed response; it is never filtered itself and is the source each
     * time applyFilters runs.
     */
    public List<UserSite> allSites = new ArrayList<>();
    /**
     * Sites currently shown; cleared and refilled in place, so the adapter holding this list sees
     * the changes once notified.
     */
    public List<UserSite> filteredSites = new ArrayList<>();
    /**
     * Names offered as filter rows; parseSearchResults clears them and refills them from the
     * response's top-level arrays.
     */
    public ArrayList<String> amenityNames = new ArrayList<>();
    public ArrayList<String> districtNames = new ArrayList<>();
    public ArrayList<String> categoryNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu carries the filter drawer icon, which is used only on a phone.
        if (!AppUtils.isTablet()) {
            setHasOptionsMenu(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Phone and tablet take different paths below: only a phone gets row clicks, the header
        // texts, the modify buttons and the availability request; on a tablet, one app code
        // instead registers a progress listener that opens a result by index.
        final View view = inflater.inflate(R.layout.fragment_booking_search_result, container, false);
        drawerLayout = view.findViewById(R.id.drawer_layout);
        filteringOptions = view.findViewById(R.id.bookingFilteringOptions);
        amenitiesList = view.findViewById(R.id.lvFilteringAmenities);
        categoriesList = view.findViewById(R.id.lvFilteringCategories);
        districtsList = view.findViewById(R.id.lvFilteringDistricts);
        priceSeekBar = view.findViewById(R.id.rsbPrice);
        loadingView = view.findViewById(R.id.pbLoader);
        noResultsView = view.findViewById(R.id.noResults);
        resultsList = view.findViewById(R.id.lvResults);

        // Sort button
        comparator = new SearchResultComparator(SearchResultComparator.BY_DISTANCE_ASC);
        distanceButton = view.findViewById(R.id.btnFilterDistance);
        priceButton = view.findViewById(R.id.btnFilterPrice);
        if (AppUtils.isTablet()) {
            currencyLabel = view.findViewById(R.id.btnPriceCurrency);
        }

        amenitiesLabel = view.findViewById(R.id.tvLabelAmenities);
        categoriesLabel = view.findViewById(R.id.tvLabelCategories);
        districtsLabel = view.findViewById(R.id.tvLabelDistricts);
        resultsAdapter = new SiteListAdapter2(getContext(), filteredSites);
        resultsList.setAdapter(resultsAdapter);
        if (!AppUtils.isTablet()) {
            // The row position indexes filteredSites directly, which holds because the adapter
            // shows that list in the same order.
            resultsList.setOnItemClickListener((parent, v, position, id) -> {
                String bookingUrl = filteredSites.get(position).getBookingEngineUrl();
                String bookingUrlSSO = filteredSites.get(position).getBookingEngineUrlSSO();

                // One app code goes through openBookingEngine, which may build a sign-on URL;
                // every other app opens the plain booking URL.
                if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
                    openBookingEngine(view, bookingUrl, bookingUrlSSO);
                } else {
                    openExternalBooking(bookingUrl);
                }
            });
        } else {
            if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
                // The session manager reports an index into filteredSites to this listener;
                // onDestroyView removes it again.
                SessionManager.getInstance().setProgressListener(index -> {
                    openBookingEngine(view, filteredSites.get(index).getBookingEngineUrl(),
                            filteredSites.get(index).getBookingEngineUrlSSO());
                });
            }
        }
        distanceButton.setOnClickListener(this::sortByDistance);
        distanceButton.setActivated(true);
        priceButton.setOnClickListener(this::sortByPrice);

        final TextView dates = view.findViewById(R.id.tvDates);
        final TextView location = view.findViewById(R.id.tvLocation);
        final TextView nights = view.findViewById(R.id.tvNights);
        final TextView guests = view.findViewById(R.id.tvGuests);

        // One adapter per filter group, each over its own name list and given its own prefix
        // string.
        amenitiesAdapter = new AmenityAdapter(getContext(), amenityNames, "label_amenities_");
        categoriesAdapter = new AmenityAdapter(getContext(), categoryNames, "label_categories_");
        districtsAdapter = new AmenityAdapter(getContext(), districtNames, "label_districts_");

        amenitiesList.setAdapter(amenitiesAdapter);
        districtsList.setAdapter(districtsAdapter);
        categoriesList.setAdapter(categoriesAdapter);

        // Each click toggles one name, rebuilds filteredSites and redraws the results.
        amenitiesList.setOnItemClickListener(this::onAmenityClick);
        categoriesList.setOnItemClickListener(this::onCategoryClick);
        districtsList.setOnItemClickListener(this::onDistrictClick);

        if (!AppUtils.isTablet()) {
            TextView modify = view.findViewById(R.id.tvModify);
            TextView modifySearch = view.findViewById(R.id.btnModifySearch);

            // Either view may be absent from the inflated layout, hence the null checks.
            if (modify != null) {
                modify.setOnClickListener(this::onModifyClick);
            }
            if (modifySearch != null) {
                modifySearch.setOnClickListener(this::onModifySearchClick);
            }

            // Dates arrive as yyyyMMdd strings; they are parsed here and formatted again for the
            // request as yyyy-MM-dd.
            Bundle extras = getArguments();
            SimpleDateFormat sdfOrigin = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat sdfShort = new SimpleDateFormat("EEE", Locale.getDefault());
            SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date inDate = null;
            Date outDate = null;
            try {
                inDate = sdfOrigin.parse(extras.getString("startDate"));
                outDate = sdfOrigin.parse(extras.getString("endDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Nights and guests are shown as given; guests is adults plus children, so 2 adults
            // and 1 child show 3.
            nights.setText(String.valueOf(extras.getInt("nightsTotal")));

            guests.setText(String.valueOf(extras.getInt("adults") + extras.getInt("children")));

            location.setText(extras.getString("locationName"));

            // The header shows, for check-in and then check-out, the lower-case short weekday, a
            // space and the numeric date without the year, joined by a hyphen; weekday and date
            // follow the device locale.
            String datesStr = sdfShort.format(inDate).toLowerCase() + " ";
            datesStr += DateUtils.formatDateTime(getContext(), inDate.getTime(), DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_YEAR);
            datesStr += "-";
            datesStr += sdfShort.format(outDate).toLowerCase() + " ";
            datesStr += DateUtils.formatDateTime(getContext(), outDate.getTime(), DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_YEAR);
            dates.setText(datesStr);


            // Request body for the availability call. A JSONException stops adding keys and leaves
            // params partly filled, and the request is still sent when there is no saved state.
            JSONObject params = new JSONObject();

            try {
                MainApp.getUser();
                params.put("auth", User.getAuth());
                params.put("start_date", sdfOut.format(inDate));
                params.put("end_date", sdfOut.format(outDate));
                params.put("adults", extras.getInt("adults"));
                JSONArray children = new JSONArray();
                // Each age is added as the string received, in argument order.
                String[] ages = extras.getStringArray("childrenAges");
                for (int i = 0; i < ages.length; i++) {
                    children.put(ages[i]);
                }
                params.put("children", children);
                params.put("latitude", extras.getDouble("latitude"));
                params.put("longitude", extras.getDouble("longitude"));
                params.put("coupon", extras.getString("coupon"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A restored state is reloaded in onActivityCreated
            if (savedInstanceState == null) {
                fetchAvailability(params);
            }
        }
        // Attached on both phone and tablet.
        priceSeekBar.setOnRangeSeekBarChangeListener(this::onPriceRangeChanged);

        return view;
    }

    /**
     * Replays what onSaveInstanceState stored. It parses the saved response again, which refills
     * allSites, filteredSites and the filter name lists and resets the seek bar range. It then
     * restores the selected price bounds, the sort mode, the button states and the checked names,
     * and filters once. Any exception is printed and the remaining steps are skipped, so a failure
     * partway keeps only what was set before it.
     */
    public void restoreState(Bundle savedInstanceState) {
        try {
            int minRange = savedInstanceState.getInt("minRange");
            int maxRange = savedInstanceState.getInt("maxRange");
            int sort = savedInstanceState.getInt("comparator");
            searchResults = new JSONObject(savedInstanceState.getString("searchResults"));
            // Runs before the saved selections are applied, since it sets the seek bar range and
            // calls resetItems on each filter adapter.
            parseSearchResults(searchResults);
            String[] amenities = savedInstanceState.getStringArray("amenities");
            String[] categories = savedInstanceState.getStringArray("categories");
            String[] districts = savedInstanceState.getStringArray("districts");
            priceSeekBar.setSelectedMaxValue(maxRange);
            priceSeekBar.setSelectedMinValue(minRange);
            comparator.setSortMode(sort);
            // Modes 0 and 1 are distance, and 2 and 3 are price. Any other value leaves both
            // buttons as they were, while the comparator falls back to nearest first.
            switch (sort) {
                case SearchResultComparator.BY_DISTANCE_ASC:
                case SearchResultComparator.BY_DISTANCE:
                    distanceButton.setActivated(true);
                    priceButton.setActivated(false);
                    break;
                case SearchResultComparator.BY_PRICE:
                case SearchResultComparator.BY_PRICE_ASC:
                    priceButton.setActivated(true);
                    distanceButton.setActivated(false);
                    break;
            }

            amenitiesAdapter.setCheckedItems(amenities);
            categoriesAdapter.setCheckedItems(categories);
            districtsAdapter.setCheckedItems(districts);
            // applyFilters sorts with the restored mode, and the notify below redraws the list.
            applyFilters(amenitiesAdapter.getCheckedItems(), districtsAdapter.getCheckedItems(), categoriesAdapter.getCheckedItems());
            resultsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on recreation; a fresh view has already requested its data in onCreateView.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the tablet progress listener registered in onCreateView, whose lambda holds the
        // view being destroyed.
        if (AppUtils.isTablet() && MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
            SessionManager.getInstance().setProgressListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (!AppUtils.isTablet()) {
            inflater.inflate(R.menu.menu_booking_filter, menu);

            // The filter icon is a custom action view, so its click listener is set on that view
            // itself.
            LuFontIcon filterView = (LuFontIcon) menu.findItem(R.id.booking_filter).getActionView();
            filterView.setOnClickListener(this::toggleFilterDrawer);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both modify actions do the same thing: they pop the top entry of the activity's fragment
     * back stack.
     */
    private void onModifyClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onModifySearchClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onPriceRangeChanged(RangeSeekBar rangeSeekBar, Integer minValue, Integer maxValue) {
        // The list is rebuilt from allSites by price and the checked filters, then sorted. Both
        // bounds are inclusive, so with a range of 50 to 120 a site priced 120 stays.
        applyFilters(amenitiesAdapter.getCheckedItems(), districtsAdapter.getCheckedItems(), categoriesAdapter.getCheckedItems());
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise; without an activity the list is refiltered but not redrawn.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::notifyAdapterChanged);
        }
    }

    /**
     * Hands the adapter the refiltered list before redrawing; refreshResults does the same.
     */
    private void notifyAdapterChanged() {
        resultsAdapter.setSites(filteredSites);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            outState.putInt("comparator", comparator.getSortMode());
            outState.putStringArray("amenities", amenitiesAdapter.getCheckedItems());
            outState.putStringArray("districts", districtsAdapter.getCheckedItems());
            outState.putStringArray("categories", categoriesAdapter.getCheckedItems());
            outState.putInt("minRange", priceSeekBar.getSelectedMinValue());
            outState.putInt("maxRange", priceSeekBar.getSelectedMaxValue());
            outState.putString("searchResults", searchResults.toString());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the UI thread after a successful parse. It shows the list and the price bar,
     * refreshes the three filter lists and resizes each with AppUtils.fixListViewHeight, then
     * shows each group label only when its name list is not empty.
     */
    private void showResults() {
        loadingView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        priceSeekBar.setVisibility(View.VISIBLE);
        amenitiesAdapter.notifyDataSetChanged();
        districtsAdapter.notifyDataSetChanged();
        categoriesAdapter.notifyDataSetChanged();
        AppUtils.fixListViewHeight(amenitiesList);
        AppUtils.fixListViewHeight(categoriesList);
        AppUtils.fixListViewHeight(districtsList);
        districtsLabel.setVisibility(districtNames.size() > 0 ? View.VISIBLE : View.GONE);
        amenitiesLabel.setVisibility(amenityNames.size() > 0 ? View.VISIBLE : View.GONE);
        categoriesLabel.setVisibility(categoryNames.size() > 0 ? View.VISIBLE : View.GONE);
        // currencyLabel exists only on a tablet, and an empty symbol keeps the label's existing
        // text.
        if (currencyLabel != null && !currencySymbol.equals("")) {
            currencyLabel.setText(currencySymbol);
        }
    }

    /**
     * Used for an empty or unparsable response and for a failed request; the price bar and filter
     * lists are left as they are.
     */
    private void showNoResults() {
        loadingView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
    }

    private void refreshResults() {
        resultsAdapter.setSites(filteredSites);
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds filteredSites in place from allSites within the selected price range and sorts it
     * with the current comparator.
     * Callers must notify resultsAdapter afterwards, because this method does not.
     */
    public synchronized void applyFilters(String[] amenities, String[] districts, String[] categories) {
        filteredSites.clear();
        for (int i = 0; i < allSites.size(); i++) {
            UserSite site = allSites.get(i);
            if (site.getLowPrice() < priceSeekBar.getSelectedMinValue() || site.getLowPrice() > priceSeekBar.getSelectedMaxValue()) {
                continue;
            }
            // Groups combine with AND: a site must pass the amenity check, match at least one
            // checked district and match at least one checked category. An empty group lets every
            // site through. With districts A and B checked, a site in B alone stays. How several
            // amenities are matched is decided inside hasAmenities.
            if (amenities.length == 0 || site.hasAmenities(amenities)) {
                boolean validContent = districts.length <= 0;
                // The loop stops at the first matching district, so validContent means any match;
                // the category loop below works the same way.
                for (int j = 0; j < districts.length && !validContent; j++) {
                    String d = districts[j];
                    validContent = site.hasDistricts(d);
                }
                boolean validCategory = categories.length <= 0;
                for (int j = 0; j < categories.length && !validCategory; j++) {
                    String c = categories[j];
                    validCategory = site.hasCategories(c);
                }
                if (validCategory && validContent) {
                    filteredSites.add(site);
                }
            }
        }
        // Sorting here keeps the chosen order after every refilter; without it, sites would appear
        // in response order.
        Collections.sort(filteredSites, comparator);
    }

    /**
     * Flips the tapped row's activated state and the adapter's checked flag together, so the row's
     * look and the filter stay in step, then refilters. Categories and districts repeat the same
     * pattern.
     */
    private void onAmenityClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isActivated = view.isActivated();
        amenitiesAdapter.setChecked(!isActivated, position);
        view.setActivated(!isActivated);
        applyFilters(amenitiesAdapter.getCheckedItems(), districtsAdapter.getCheckedItems(), categoriesAdapter.getCheckedItems());
        resultsAdapter.notifyDataSetChanged();
    }

    private void onCategoryClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isActivated = view.isActivated();
        categoriesAdapter.setChecked(!isActivated, position);
        view.setActivated(!isActivated);
        applyFilters(amenitiesAdapter.getCheckedItems(), districtsAdapter.getCheckedItems(), categoriesAdapter.getCheckedItems());
        resultsAdapter.notifyDataSetChanged();
    }

    private void onDistrictClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isActivated = view.isActivated();
        districtsAdapter.setChecked(!isActivated, position);
        view.setActivated(!isActivated);
        applyFilters(amenitiesAdapter.getCheckedItems(), districtsAdapter.getCheckedItems(), categoriesAdapter.getCheckedItems());
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * Picks how to open a result. While a login is in progress, it hides the list, the sorting and
     * booking layouts and the price bar, shows a connecting message and waits for the session
     * listener. When a token is already held, it opens the sign-on URL at once; otherwise it opens
     * the plain booking URL. Both listener outcomes show the hidden views again, and the error
     * path opens the plain URL.
     */
    public final void openBookingEngine(@NonNull View view, final String bookingUrl, final String bookingUrlSSO) {
        if (SessionManager.getInstance().isLoggingIn()) {
            loadingView.setVisibility(View.VISIBLE);

            final TextView connexionView = view.findViewById(R.id.tvBwConnexion);
            connexionView.setVisibility(View.VISIBLE);

            final LinearLayout sortingLayout = view.findViewById(R.id.sortingLinearLayout);
            sortingLayout.setVisibility(View.GONE);

            final LinearLayout bookingLayout = view.findViewById(R.id.bookingLinearLayout);
            bookingLayout.setVisibility(View.GONE);

            resultsList.setVisibility(View.GONE);
            priceSeekBar.setVisibility(View.GONE);

            // openExternalBooking clears this listener once either outcome has opened a page.
            SessionManager.getInstance().setListener(new SessionManager.SessionListener() {
                @Override
                public void onSuccess(String token) {
                    // Fill the SSO placeholders with the client id and the encoded token
                    String encodedToken = Uri.encode(Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    String ssoUrl = bookingUrlSSO.replace("SSOCLIENTID", "B")
                            .replace("SSOCLIENTTOKEN", encodedToken);

                    openExternalBooking(ssoUrl);
                    connexionView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);

                    sortingLayout.setVisibility(View.VISIBLE);
                    bookingLayout.setVisibility(View.VISIBLE);

                    resultsList.setVisibility(View.VISIBLE);
                    priceSeekBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    connexionView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);

                    sortingLayout.setVisibility(View.VISIBLE);
                    bookingLayout.setVisibility(View.VISIBLE);

                    resultsList.setVisibility(View.VISIBLE);
                    priceSeekBar.setVisibility(View.VISIBLE);

                    openExternalBooking(bookingUrl);
                }
            });
        } else if (SessionManager.getInstance().getToken() != null) {
            // The token's UTF-8 bytes are Base64-encoded on one line and then URI-encoded, so
            // characters such as +, / and = become percent escapes; String.replace substitutes
            // every occurrence of each placeholder.
            String encodedToken = Uri.encode(Base64.encodeToString(SessionManager.getInstance().getToken().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            String ssoUrl = bookingUrlSSO.replace("SSOCLIENTID", "B")
                    .replace("SSOCLIENTTOKEN", encodedToken);
            openExternalBooking(ssoUrl);
        } else {
            openExternalBooking(bookingUrl);
        }
    }

    /**
     * Builds the model from a response and needs a non-empty availabilities array; otherwise it
     * posts the no-results view. The top-level low and high prices set the seek bar range. Each
     * entry becomes a UserSite added to both allSites and filteredSites, and the top-level
     * amenities, districts and categories arrays fill the filter name lists before showResults is
     * posted.
     */
    public void parseSearchResults(JSONObject results) {
        if (results.has("availabilities") && results.optJSONArray("availabilities").length() != 0) {
            // optDouble gives NaN for a missing price, and the int casts below turn NaN into 0.
            float lowPrice = (float) results.optDouble("low_price");
            float highPrice = (float) results.optDouble("high_price");
            if (results.has("currency_symbol")) {
                // A response without this key keeps the previous symbol.
                this.currencySymbol = results.optString("currency_symbol");
                priceSeekBar.setTextUnit(currencySymbol);
            }

            // The seek bar range comes from the response's overall prices, rounded outward to whole
            // units: 49.6 and 120.4 become 49 and 121.
            priceSeekBar.setRangeValues((int) Math.floor(lowPrice), (int) Math.ceil(highPrice));


            JSONArray sites;
            try {
                sites = results.getJSONArray("availabilities");

                // Both lists are rebuilt from scratch, so a second response replaces the first
                // rather than adding to it.
                filteredSites.clear();
                allSites.clear();
                for (int i = 0; i < sites.length(); i++) {
                    JSONObject site = sites.getJSONObject(i);
                    UserSite.Builder builder = new UserSite.Builder(
                            site.optInt("id_zenlatia"),
                            site.optString("name_formatted")
                    );
                    builder
                            .address(site.optString("address"))
                            .image(site.optString("image"));
                    // A rating or count is set only when it is present and not negative. A value
                    // that is not a number is skipped.
                    if (site.has("tripadvisor_average") && site.optDouble("tripadvisor_average") >= 0.0) {
                        builder.rating((float) site.optDouble("tripadvisor_average"));
                    }
                    if (site.has("tripadvisor_count") && site.optDouble("tripadvisor_count") >= 0.0) {
                        builder.ratingCount(site.optInt("tripadvisor_count"));
                    }
                    // bookingStartPrice is the rounded price as text, so 49.6 shows as "50", while
                    // lowPrice keeps the exact value for filtering and sorting.
                    builder.distance((float) site.optDouble("distance"))
                            .bookingEngineUrl(site.optString("resa_url"))
                            .bookingStartPrice(String.valueOf(Math.round(site.optDouble("low_price"))))
                            .lowPrice((float) site.optDouble("low_price"));
                    // optString gives an empty string for a missing key, so this check skips
                    // absent and empty values alike; the sign-on URL below uses the same test.
                    if (site.optString("currency_symbol").length() > 0) {
                        builder.currency(site.optString("currency_symbol"));
                    }
                    // The site's amenity and district names are copied in order, for applyFilters
                    // to match against.
                    if (site.has("amenities")) {
                        JSONArray amenities = site.optJSONArray("amenities");
                        String[] amenitiesArray = new String[amenities.length()];
                        for (int j = 0; j < amenities.length(); j++) {
                            amenitiesArray[j] = amenities.getString(j);
                        }
                        builder.amenities(amenitiesArray);
                    }
                    if (site.has("districts")) {
                        JSONArray districts = site.optJSONArray("districts");
                        String[] districtsArray = new String[districts.length()];
                        for (int j = 0; j < districts.length(); j++) {
                            districtsArray[j] = districts.getString(j);
                        }
                        builder.districts(districtsArray);
                    }
                    if (site.optString("resa_url_sso").length() > 0) {
                        builder.bookingEngineUrlSSO(site.optString("resa_url_sso"));
                    }

                    UserSite s = builder.build();

                    // Categories are set on the built object through a setter rather than through
                    // the builder.
                    if (site.has("categories")) {
                        JSONArray categories = site.optJSONArray("categories");
                        String[] categoriesArray = new String[categories.length()];
                        for (int j = 0; j < categories.length(); j++) {
                            categoriesArray[j] = categories.getString(j);
                        }
                        s.setCategories(categoriesArray);
                    }

                    allSites.add(s);
                    filteredSites.add(s);
                    // A refresh is posted for every site added, so the list can fill while parsing
                    // runs, and filteredSites stays unsorted until the loop ends.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(this::refreshResults);
                    }
                }
                // Sorted once after all sites are in, using the current mode.
                Collections.sort(filteredSites, comparator);
                amenityNames.clear();
                if (results.has("amenities")) {
                    JSONArray amenities = results.getJSONArray("amenities");
                    for (int i = 0; i < amenities.length(); i++) {
                        String amenity = amenities.getString(i);
                        amenityNames.add(amenity);
                    }
                }
                // Each adapter is reset with its freshly filled list; a response without the key
                // leaves that group empty, and showResults then hides its label.
                amenitiesAdapter.resetItems(amenityNames);
                districtNames.clear();
                if (results.has("districts")) {
                    JSONArray districts = results.getJSONArray("districts");
                    for (int i = 0; i < districts.length(); i++) {
                        String district = districts.getString(i);
                        districtNames.add(district);
                    }
                }
                districtsAdapter.resetItems(districtNames);

                categoryNames.clear();
                if (results.has("categories")) {
                    JSONArray categories = results.getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        String category = categories.getString(i);
                        categoryNames.add(category);
                    }
                }
                categoriesAdapter.resetItems(categoryNames);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::showResults);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::showNoResults);
                }
                return;
            }

        } else if (getActivity() != null) {
            getActivity().runOnUiThread(this::showNoResults);
        }
    }

    /**
     * Shows the loader, sends params as a JSON body and returns at once; the result arrives
     * through the callback below.
     */
    public void fetchAvailability(JSONObject params) {

        loadingView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), params.toString());
        // A failure shows the no-results view. parseSearchResults posts its own view updates to
        // the UI thread.
        MainApp.luApi.bookingAvailable(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stored before parsing, so a later onSaveInstanceState saves this response.
                searchResults = AppUtils.parseSessionResponse(response);
                parseSearchResults(searchResults);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(BookingSearchResultFragment.this::showNoResults);
                }
            }
        });
    }

    /**
     * A tap sets nearest first unless that is already the mode, in which case it sets farthest
     * first. From price mode the first tap gives nearest first, and later taps alternate. The list
     * is resorted in place without refiltering.
     */
    private void sortByDistance(View view) {
        distanceButton.setActivated(true);
        priceButton.setActivated(false);

        comparator.setSortMode(comparator.getSortMode() != SearchResultComparator.BY_DISTANCE_ASC ?
                SearchResultComparator.BY_DISTANCE_ASC : SearchResultComparator.BY_DISTANCE);

        Collections.sort(filteredSites, comparator);
        resultsAdapter.setSites(filteredSites);
        resultsAdapter.notifyDataSetChanged();
    }

    /**
     * From any mode other than cheapest first, a tap sets cheapest first; a tap while cheapest
     * first sets most expensive first. The list is resorted in place without refiltering.
     */
    private void sortByPrice(View view) {
        distanceButton.setActivated(false);
        priceButton.setActivated(true);

        comparator.setSortMode(comparator.getSortMode() == SearchResultComparator.BY_PRICE_ASC ?
                SearchResultComparator.BY_PRICE : SearchResultComparator.BY_PRICE_ASC);

        Collections.sort(filteredSites, comparator);
        resultsAdapter.setSites(filteredSites);
        resultsAdapter.notifyDataSetChanged();
    }

    /*
     * A class that compares two booking results
     * */
    public class SearchResultComparator implements Comparator<UserSite> {
        /**
         * These numbers are stored in the saved state under "comparator"; the two ASC modes put
         * the smaller value first.
         */
        static final int BY_DISTANCE_ASC = 0;
        static final int BY_DISTANCE = 1;
        static final int BY_PRICE = 2;
        static final int BY_PRICE_ASC = 3;
        public int sortMode;

        public SearchResultComparator(int sortMode) {
            this.sortMode = sortMode;
        }

        /*
         * Functions to compare two sites by their distance or price.
         * Those without the Asc suffix put the larger value first.
         * */

        private int compareByPrice(UserSite o1, UserSite o2) {
            return Double.compare(o2.getLowPrice(), o1.getLowPrice());
        }

        private int compareByPriceAsc(UserSite o1, UserSite o2) {
            return Double.compare(o1.getLowPrice(), o2.getLowPrice());
        }

        private int compareByDistance(UserSite o1, UserSite o2) {
            return Double.compare(o2.getDistance(), o1.getDistance());
        }

        private int compareByDistanceAsc(UserSite o1, UserSite o2) {
            return Double.compare(o1.getDistance(), o2.getDistance());
        }

        @Override
        public int compare(UserSite o1, UserSite o2) {
            // Any unknown mode sorts nearest first. Equal values return 0, and Collections.sort is
            // stable, so ties keep their previous order.
            switch (sortMode) {
                case BY_DISTANCE:
                    return compareByDistance(o1, o2);
                case BY_DISTANCE_ASC:
                    return compareByDistanceAsc(o1, o2);
                case BY_PRICE:
                    return compareByPrice(o1, o2);
                case BY_PRICE_ASC:
                    return compareByPriceAsc(o1, o2);
                default:
                    return compareByDistanceAsc(o1, o2);
            }
        }

        public int getSortMode() {
            return sortMode;
        }

        public void setSortMode(int mode) {
            sortMode = mode;
        }
    }

    /**
     * Opens the URL in a new BookingFragment added over this one. This fragment is hidden rather
     * than removed, and the transaction goes on the back stack, so popping it shows the results
     * again with their state.
     */
    public final void openExternalBooking(String bookingUrl) {
        Fragment bookingFragment = new BookingFragment();
        Bundle args = new Bundle();
        args.putString("bookingUrl", bookingUrl);
        bookingFragment.setArguments(args);

        // For that app code, the session listeners are cleared first, so a later session callback
        // cannot open another booking page from this fragment.
        if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
            SessionManager.getInstance().setProgressListener(null);
            SessionManager.getInstance().setListener(null);
        }

        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.left_to_right, R.anim.go_left,
                        R.anim.go_right, R.anim.right_to_left)
                .add(R.id.fragment_main, bookingFragment)
                .hide(this)
                .addToBackStack("externalBooking")
                .commit();
    }

    /**
     * Keeps MainActivity.backStackFunction in step with the drawer: it points to closeDrawer while
     * the drawer is open and is null once the drawer is closed through this class.
     */
    private void toggleFilterDrawer(View view) {
        if (drawerLayout.isDrawerOpen(filteringOptions)) {
            drawerLayout.closeDrawer(filteringOptions);
            MainActivity.backStackFunction = null;
        } else {
            drawerLayout.openDrawer(filteringOptions);
            MainActivity.backStackFunction = () -> closeDrawer();
        }
    }

    /**
     * Closes the drawer and clears the handler it was reached through; the false result goes to
     * whoever calls backStackFunction.
     */
    private Boolean closeDrawer() {
        drawerLayout.closeDrawer(filteringOptions);
        MainActivity.backStackFunction = null;
        return false;
    }
}
