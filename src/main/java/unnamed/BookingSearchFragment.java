/*
 * Collects booking search criteria (location, arrival and departure dates, guests, children's
 * ages, coupon) and passes them to a results screen. Typed location text is debounced and sent to
 * a places autocomplete endpoint. Picking a suggestion fetches place details, whose coordinates
 * are stored as the location field's tag as "lat;lon"; a GPS fix goes through a reverse-geocode
 * request that sets the same tag. The shared suppressSearch flag keeps programmatic text changes
 * from starting an autocomplete or clearing that tag. View fields are WeakReferences filled in
 * onCreateView, and the other methods dereference them on the assumption that it has run.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.SessionManager;
import com.zenlatia.layout.DatePickerView;
import com.zenlatia.model.User;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingSearchFragment extends Fragment {

    /**
     * Built in onCreateView and shown by initGps when the location provider is off and a prompt
     * was requested. Its positive button opens location settings with request code 2, which
     * onEvent(ActivityResult) handles on return.
     */
    public AlertDialog gpsDialog;
    public PlacesAdapter locationAdapter;
    /**
     * A new Handler is made for every text change, after the previous one's pending callbacks are
     * removed, so only the last input within one second reaches searchPlaces.
     */
    public Handler searchHandler;
    public View rootView;
    public String defaultLocationHint;
    public WeakReference<TextView> nightsTotal;
    /**
     * Weak references to the most recent request of each kind, so a new request can cancel the
     * previous one of the same kind and onDestroy can cancel those still outstanding.
     */
    public WeakReference<Call<ResponseBody>> geoReverseCall, autocompleteCall, placeDetailsCall;
    public WeakReference<View> childAgeContainer, child2AgeContainer, andChild2Label, wrongLocationLabel, geolocationButton, geolocationProgress, moreGuestsOptions;
    public WeakReference<EditText> coupon;
    public WeakReference<AutoCompleteTextView> location;
    public WeakReference<Spinner> adults, children, child1Age, child2Age, guestsOptions;
    public WeakReference<DatePickerView> arrivalDate, departDate;
    /**
     * Backs locationAdapter, with each entry holding {description, place_id}. searchPlaces clears
     * and refills this same list object, so the adapter only needs a change notification.
     */
    public List<String[]> predictions = new ArrayList<>();

    /**
     * suppressSearch is set to true before any programmatic setText on the location field, so the
     * text watcher skips that change. resumed lets the watcher reset the flag after such a change,
     * but only once onStart has run.
     */
    public boolean suppressSearch = false, resumed = false;
    
	// --- STATUS METHODS -------------------------------------------------------------------------
	
	public int countNights() {
		int nights = 0;
		
		// Dereferences both date pickers without a null check, so it must only run after
		// onCreateView has bound them. The count stays 0 if either picker has no date.
		if (departDate.get().getDate() != null && arrivalDate.get().getDate() != null) {
			long start = (long)Math.floor(arrivalDate.get().getDate().getTime()/1000);
			long end   = (long)Math.floor(departDate.get().getDate().getTime()/1000);
			// The whole-second difference is divided by 86400 and rounded, so a daylight-saving
			// hour does not change the count. For example, arrival at midnight and departure two
			// days later gives 172800 / 86400 = 2 nights. A departure on or before arrival yields 0.
			nights     = end > start ? (int)Math.round((end-start)/86400.0) : 0;
		}
		
		return nights;
	}
    
    // --- GOOGLE MAPS METHODS --------------------------------------------------------------------

	public void loadPlaceDetails(String placeId) {
		// Cancels the previous place-details request, so a late answer for an earlier suggestion
		// cannot overwrite the tag for the one just chosen.
		if (placeDetailsCall != null) {
			Call<ResponseBody> call = placeDetailsCall.get();

			if (call != null && !call.isCanceled()) {
				call.cancel();
			}
		}

		// placeId comes from the tag of the tapped suggestion row, which the item-click listener
		// passes in.
		Call<ResponseBody> call = MainApp.mapsApi.placeDetails(getString(R.string.gms_api_key), placeId);

		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
				JSONObject json = AppUtils.parseSessionResponse(response);

				try {
					JSONObject loc = json.getJSONObject("result")
							.getJSONObject("geometry")
							.getJSONObject("location");

					Double lat = loc.getDouble("lat");
					Double lon = loc.getDouble("lng");
					// The tag uses the format "lat;lon", which the search button splits on ";". A
					// response missing any of these keys clears the tag.
					location.get().setTag(String.valueOf(lat) + ";" + String.valueOf(lon));
				} catch (JSONException e) {
					e.printStackTrace();
					location.get().setTag(null);
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
				// When a newer selection cancels this call, the tag is left untouched. Only a real
				// failure clears it, after which the search button shows the wrong-location label.
				if (!call.isCanceled()) location.get().setTag(null);
			}
		});

		// Stored after enqueue so the next selection or onDestroy can reach this call.
		placeDetailsCall = new WeakReference<>(call);
	}

    public void reverseGeocode(double latitude, double longitude) {
    	if (geoReverseCall != null) {
		    Call<ResponseBody> call = geoReverseCall.get();
    		if (call != null && !geoReverseCall.get().isCanceled() && !geoReverseCall.get().isExecuted()) call.cancel();
	    }
    	
        // Body carries the auth token and coordinates. A JSONException only leaves it partly
        // filled, and the request is still sent.
        JSONObject data = new JSONObject();

        try {
            MainApp.getUser();
            data.put("auth", User.getAuth());
            data.put("latitude", latitude);
            data.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag gets the GPS coordinates before the request goes out, so a search can use them
        // even if reverse geocoding fails or returns no "reverse" value.
        location.get().setTag(String.valueOf(latitude) + ";" + String.valueOf(longitude));
        
        RequestBody payload = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        Call<ResponseBody> call = MainApp.luApi.geoReverse(payload);
        
	    call.enqueue(new Callback<ResponseBody>() {
		    @Override
		    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
		    	// On failure only the button is restored; the coordinate tag set above stays in
		    	// place.
		    	showGeolocationButton();
		    }
		
		    @Override
		    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
			    geoReverseCall = null;
			    JSONObject respJson = AppUtils.parseSessionResponse(response);
			
			    // On a non-empty "reverse" value, the field is emptied and shows the "around me"
			    // hint. suppressSearch is set first, because otherwise the text watcher would
			    // start an autocomplete and null the coordinate tag just set.
			    if (respJson.optString("reverse").length() > 0 && getActivity() != null) {
				    getActivity().runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
                            suppressSearch = true;
						    location.get().setText("");
						    location.get().setHint(MainApp.getInstance().getString(R.string.label_search_text_aroundme));
						    showGeolocationButton();
					    }
				    });
			    }

                // The button replaces the progress indicator after every response, including one
                // with no "reverse" value.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGeolocationButton();
                        }
                    });
                }
		    }
	    });
	
	    geoReverseCall = new WeakReference<>(call);
    }

    public void searchPlaces(String input) {
		if (autocompleteCall != null) {
			Call<ResponseBody> call = autocompleteCall.get();

			if (call != null && !call.isCanceled()) {
				call.cancel();
			}
		}

    	// Hides the geolocation progress indicator whenever a text search starts.
    	showGeolocationButton();
    
        // Inputs of two characters or fewer send nothing. For example, "ab" stops here while "abc"
        // is searched. The previous call has already been cancelled at this point, so the old
        // suggestions stay in the list.
        if (input.length() <= 2 || getActivity() == null) return;

        Call<ResponseBody> call = MainApp.mapsApi.autocomplete(getString(R.string.gms_api_key), input);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                JSONObject json = AppUtils.parseSessionResponse(response);

                // The list is cleared before parsing. If an element is malformed, only the entries
                // before it remain and the adapter is not notified.
                predictions.clear();
                try {
                    JSONArray preds = json.getJSONArray("predictions");

                    for (int i = 0; i < preds.length(); i++) {
                        JSONObject pred = preds.getJSONObject(i);
                        // Index 0 holds the text shown and index 1 the id. The item-click listener
                        // later reads the id back from the row's tvContent tag.
                        String[] location = new String[2];
                        
                        location[0] = pred.getString("description");
                        location[1] = pred.getString("place_id");

                        predictions.add(location);
                    }

                    // The adapter is notified on the UI thread and skipped when the fragment is no
                    // longer attached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                locationAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });

        autocompleteCall = new WeakReference<>(call);
    }
    
    // --- LOCATION SERVICES ----------------------------------------------------------------------

    public void showGeolocationProgress() {
        // Swaps the button for the progress indicator while a fix is awaited. Both views are
        // dereferenced without null checks.
        geolocationButton.get().setVisibility(View.GONE);
        geolocationProgress.get().setVisibility(View.VISIBLE);
    }

    public void showGeolocationButton() {
        // Does the reverse of showGeolocationProgress and is used as the common reset after every
        // GPS or geocoding outcome.
        geolocationButton.get().setVisibility(View.VISIBLE);
        geolocationProgress.get().setVisibility(View.GONE);
    }

    public void initGps(final boolean showPrompt) {
        FirebaseCrashlytics.getInstance().log("InitGps : onProviderEnabled");

        // Feeds GpsHelper events back into the screen. Progress is shown only when a prompt was
        // requested, each fix goes to reverseGeocode, and a disabled provider opens gpsDialog only
        // if prompting and it is not already showing.
        GpsHelper.GpsListener listener = new GpsHelper.GpsListener() {
            @Override
            public void onLocating() {
                if (showPrompt) showGeolocationProgress();
            }

            @Override
            public void onLocationReceived(double latitude, double longitude, float accuracy) {
                reverseGeocode(latitude, longitude);
            }

            @Override
            public void onGpsDisabled() {
                if (showPrompt && gpsDialog != null && !gpsDialog.isShowing()) {
                    gpsDialog.show();
                }

                showGeolocationButton();
            }
        };

        // Request code 1 is the one onEvent(LocationPermissionEvent) checks when the permission
        // answer arrives.
        GpsHelper.requestLocation(listener, showPrompt, getActivity(), 1);
    }

    // --- AUXILIARY METHODS ----------------------------------------------------------------------

	public void restoreSearch(Bundle bundle) {
		// Returns if the views are not bound yet or the bundle has no "startDate".
		// onSaveInstanceState writes that key only when arrivalDate was bound.
		if (arrivalDate == null || !bundle.containsKey("startDate")) return;

		arrivalDate.get().setDate(bundle.getString("startDate"));
		departDate.get().setDate(bundle.getString("endDate"));

		// The flag stops restored text from starting an autocomplete. The tag is set after
		// setText, so the watcher cannot null the restored coordinates.
		suppressSearch = true;
		location.get().setText(bundle.getString("location"));
		location.get().setTag(bundle.getString("coords"));
		coupon.get().setText(bundle.getString("coupon"));
		// Values are spinner positions, not counts, matching what onSaveInstanceState stores.
		adults.get().setSelection(bundle.getInt("adults"));
		children.get().setSelection(bundle.getInt("children"));
		child1Age.get().setSelection(bundle.getInt("child1"));
		child2Age.get().setSelection(bundle.getInt("child2"));
    }

    // --- FRAGMENT METHODS -----------------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has bound the views, so restoreSearch can write into them.
        if (savedInstanceState != null) {
            restoreSearch(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is recreated while the old hierarchy still has a parent, that hierarchy is
        // detached and returned with its state. This path skips listener setup, EventBus
        // registration and initGps. A rootView without a parent is inflated afresh.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);

            return rootView;
        }

        String appCode = MainApp.getInstance().getString(R.string.app_code);

        // For one particular app code, the stored session is restored before the screen is built.
        if (appCode.equals("bestwestern")) {
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.restoreSession(getContext(), null);
        }

        // Keeps programmatic text changes during setup from triggering autocomplete; onStart
        // clears the flag.
        suppressSearch = true;

        final View root = inflater.inflate(R.layout.fragment_booking_search, container, false);

        final AutoCompleteTextView etLocation = root.findViewById(R.id.etLocation);
        final EditText etCoupon = root.findViewById(R.id.etCoupon);
        final Spinner spGuestsOptions = root.findViewById(R.id.spGuestsOptions);
        final Spinner spAdults = root.findViewById(R.id.spAdults);
        final Spinner spChildren = root.findViewById(R.id.spChildren);
        final Spinner spChild1Age = root.findViewById(R.id.spChild1Age);
        final Spinner spChild2Age = root.findViewById(R.id.spChild2Age);
        final View lyChildsAge = root.findViewById(R.id.childsAge);
        final View lyChild2Age = root.findViewById(R.id.child2Age);
        final View lfiGeolocationButton = root.findViewById(R.id.lfiGeolocation);
        final View lfiGeolocationProgress = root.findViewById(R.id.pbGeolocation);

        // Registration here pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        TextView tvNightsTotal = root.findViewById(R.id.tvNightsTotal);
        DatePickerView dpvDepartDate = root.findViewById(R.id.dpvDepartDate);
        DatePickerView dpvArrivalDate = root.findViewById(R.id.dpvArrivalDate);
        Button btnSearch = root.findViewById(R.id.btnSearch);

        location = new WeakReference<>(etLocation);
        coupon = new WeakReference<>(etCoupon);
        guestsOptions = new WeakReference<>(spGuestsOptions);
        adults = new WeakReference<>(spAdults);
        children = new WeakReference<>(spChildren);
        child1Age = new WeakReference<>(spChild1Age);
        child2Age = new WeakReference<>(spChild2Age);
        departDate = new WeakReference<>(dpvDepartDate);
        arrivalDate = new WeakReference<>(dpvArrivalDate);
        nightsTotal = new WeakReference<>(tvNightsTotal);
        childAgeContainer = new WeakReference<>(lyChildsAge);
        child2AgeContainer = new WeakReference<>(lyChild2Age);
        andChild2Label = new WeakReference<>(root.findViewById(R.id.tvAndChild2));
        wrongLocationLabel = new WeakReference<>(root.findViewById(R.id.tvWrongLocation));
        moreGuestsOptions = new WeakReference<>(root.findViewById(R.id.moreGuestsOptions));
        geolocationButton = new WeakReference<>(lfiGeolocationButton);
        geolocationProgress = new WeakReference<>(lfiGeolocationProgress);

        // Each spinner is filled from a string array. Both child-age spinners share one adapter,
        // so they offer the same choices.
        ArrayAdapter<String> guestAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, getActivity().getResources().getStringArray(R.array.guests_options));
        ArrayAdapter<String> adultAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, getActivity().getResources().getStringArray(R.array.guests_adults));
        ArrayAdapter<String> childrenAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, getActivity().getResources().getStringArray(R.array.guests_children));
        ArrayAdapter<String> child1AgeAdapter = new ArrayAdapter<>(getActivity(), R.layout.portal_spinner_dropdown, getActivity().getResources().getStringArray(R.array.children_age));

        spGuestsOptions.setAdapter(guestAdapter);
        spAdults.setAdapter(adultAdapter);
        spChildren.setAdapter(childrenAdapter);
        spChild1Age.setAdapter(child1AgeAdapter);
        spChild2Age.setAdapter(child1AgeAdapter);

        // Positions 0 and 1 mean one and two adults in the search handler. Position 2 or higher
        // reveals the detailed guest spinners.
        spGuestsOptions.setSelection(1);

        dpvArrivalDate.setFragmentManager(getActivity().getSupportFragmentManager());
        dpvDepartDate.setFragmentManager(getActivity().getSupportFragmentManager());
        // When arrival changes, the nights label is refreshed and the departure date is kept after
        // arrival.
        dpvArrivalDate.setCallback(new com.zenlatia.model.Callback() {
            @Override
            public void execute(String date) {
                DatePickerView depart = departDate.get();
                DatePickerView arrival = arrivalDate.get();

                if (arrival.getDate() != null && depart.getDate() != null) {
                    String templateNights = getString(countNights() == 1 ? R.string.label_booking_nightstotal_singular : R.string.label_booking_nightstotal_plural);
                    nightsTotal.get().setText(templateNights.replace("{N}", String.valueOf(countNights())));

                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        Calendar cal = Calendar.getInstance();

                        // cal is set to midnight of the arrival day, parsed from its yyyyMMdd
                        // form.
                        cal.setTime(format.parse(arrival.getDateYMD()));

                        // If departure is not after arrival, it moves to the day after arrival.
                        // For example, arrival on the 10th with departure on the 9th gives
                        // departure on the 11th. The departure minimum is then arrival plus one
                        // day when moved, and the arrival day itself otherwise.
                        if (Math.floor(arrival.getDate().getTime() / 1000) >= Math.floor(depart.getDate().getTime() / 1000)) {
                            cal.add(Calendar.DATE, 1);
                            depart.setDate(cal.getTime());
                        }

                        depart.setMinDate(cal.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Changing departure only refreshes the nights label; it never moves the arrival date.
        dpvDepartDate.setCallback(new com.zenlatia.model.Callback() {
            @Override
            public void execute(String date) {
                String templateNights = getString(countNights() == 1 ? R.string.label_booking_nightstotal_singular : R.string.label_booking_nightstotal_plural);
                nightsTotal.get().setText(templateNights.replace("{N}", String.valueOf(countNights())));
            }
        });

        // Starts at today's midnight, not at a maximum; it is advanced below to reach the maximum.
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.HOUR_OF_DAY, maxCal.getMinimum(Calendar.HOUR_OF_DAY));
        maxCal.set(Calendar.MINUTE, maxCal.getMinimum(Calendar.MINUTE));
        maxCal.set(Calendar.SECOND, maxCal.getMinimum(Calendar.SECOND));
        maxCal.set(Calendar.MILLISECOND, maxCal.getMinimum(Calendar.MILLISECOND));

        // Arrival defaults to today with today as its minimum, and departure defaults to tomorrow,
        // giving 1 night.
        dpvArrivalDate.setDate(maxCal.getTime());
        dpvArrivalDate.setMinDate(maxCal.getTime());
        maxCal.add(Calendar.DATE, 1);
        dpvDepartDate.setDate(maxCal.getTime());

        // Tomorrow plus 349 days puts the latest selectable date 350 days after today, for both
        // pickers.
        maxCal.add(Calendar.DATE, 349);
        dpvDepartDate.setMaxDate(maxCal.getTime());
        dpvArrivalDate.setMaxDate(maxCal.getTime());

        spChildren.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position equals the number of children. 0 hides the age row, 1 shows the first
                // age, and 2 or more also shows the second age and its "and" label.
                childAgeContainer.get().setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                child2AgeContainer.get().setVisibility(position > 1 ? View.VISIBLE : View.GONE);
                andChild2Label.get().setVisibility(position > 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spGuestsOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 2 and above reveal the adults, children and age spinners that the
                // search handler then reads.
                moreGuestsOptions.get().setVisibility(i >= 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        locationAdapter = new PlacesAdapter(predictions);
        etLocation.setAdapter(locationAdapter);
        etLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView text = view.findViewById(R.id.tvContent);

                // The row's tag holds the place id, taken from index 1 of the prediction.
                String placeId = String.valueOf(text.getTag());

                // Without the flag, this setText would start another autocomplete and clear the
                // tag. The tag stays null until loadPlaceDetails answers, so a search in between
                // shows the wrong-location label.
                suppressSearch = true;
                location.get().setText(text.getText());

                loadPlaceDetails(placeId);

                // Hide soft input
                view = getActivity().getCurrentFocus();

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        etLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Each user edit cancels the pending search, hides the error, drops the
                // coordinates because they no longer match the text, and schedules searchPlaces
                // 1000 ms later. Typing "Rome" quickly therefore sends one request for "Rome".
                if (!suppressSearch) {
                    if (searchHandler != null) {
                        searchHandler.removeCallbacksAndMessages(null);
                    }

                    final String finalQuery = query.toString();
                    wrongLocationLabel.get().setVisibility(View.GONE);
                    location.get().setTag(null);

                    searchHandler = new Handler();
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchPlaces(finalQuery);
                        }
                    }, 1000);
                }

                // Re-arms search after a suppressed programmatic change, but only after onStart.
                // Before that, setup and restore changes all stay suppressed.
                if (resumed) suppressSearch = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText v = (EditText) view;

                // Puts back the layout hint that reverseGeocode may have replaced with the "around
                // me" text.
                if (!v.getHint().equals(defaultLocationHint)) {
                    v.setHint(defaultLocationHint);
                }
            }
        });

        // Captured from the layout so the search validation and the click handler can compare
        // against the original hint.
        defaultLocationHint = etLocation.getHint().toString();

        gpsDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AlertDialog)
                .setMessage(R.string.error_gps_desactivated)
                .setPositiveButton(R.string.label_activate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Started on the activity, so the result comes back as an ActivityResult
                        // event with code 2 that onEvent handles.
                        getActivity().startActivityForResult(intent, 2);
                    }
                })
                .setNegativeButton(R.string.logout_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showGeolocationButton();
                    }
                })
                .create();

        lfiGeolocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual tap requests location with prompting enabled, so a disabled provider
                // shows gpsDialog.
                initGps(true);
                wrongLocationLabel.get().setVisibility(View.GONE);
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());

                TextView locationInput = location.get();
                View locationErrorLabel = wrongLocationLabel.get();

                // Search is blocked when the field is empty and still shows the default hint, or
                // when no coordinates tag is set. An empty field showing the "around me" hint with
                // GPS coordinates passes.
                if ((locationInput.getText().toString().trim().length() == 0 && locationInput.getHint() == defaultLocationHint)
                        || locationInput.getTag() == null) {
                    locationErrorLabel.setVisibility(View.VISIBLE);
                    return;
                }

                String coords = String.valueOf(locationInput.getTag());
                locationErrorLabel.setVisibility(View.GONE);

                // A tag such as "41.9;12.5" splits into two parts. Latitude and longitude are
                // added below only when exactly two parts result.
                String[] coordsArray = coords.split(";");

                int adultsCount = 0, childrenCount = 0;
                String[] childrenAges = {};

				// Positions 0 and 1 give 1 and 2 adults and no children. Otherwise adults are
				// position + 1, children equal the position, and each age is position + 1. For
				// example, children at position 2 with ages at positions 4 and 7 gives ["5", "8"].
				// Any other children count leaves the ages array empty.
				if (guestsOptions.get().getSelectedItemPosition() < 2) {

					adultsCount = guestsOptions.get().getSelectedItemPosition() + 1;

				} else {

					adultsCount = adults.get().getSelectedItemPosition() + 1;
					childrenCount = children.get().getSelectedItemPosition();

					if (childrenCount == 1) {
						childrenAges = new String[] {
								String.valueOf(child1Age.get().getSelectedItemPosition() + 1)
						};
					} else if (childrenCount == 2) {
						childrenAges = new String[] {
								String.valueOf(child1Age.get().getSelectedItemPosition() + 1),
								String.valueOf(child2Age.get().getSelectedItemPosition() + 1)
						};
					}
				}

                Bundle data = new Bundle();

                data.putString("startDate", arrivalDate.get().getDateYMD());
                data.putString("endDate", departDate.get().getDateYMD());
                data.putString("coupon", coupon.get().getText().toString());
                data.putInt("adults", adultsCount);
                data.putInt("children", childrenCount);
                // Falls back to the hint, such as the "around me" text, when the field is empty.
                if (location.get().getText().length() > 0)
                    data.putString("locationName", location.get().getText().toString());
                else
                    data.putString("locationName", location.get().getHint().toString());
                data.putInt("nightsTotal", countNights());
                data.putStringArray("childrenAges", childrenAges);

                if (coordsArray.length == 2) {
                    data.putDouble("latitude", Double.parseDouble(coordsArray[0]));
                    data.putDouble("longitude", Double.parseDouble(coordsArray[1]));
                }

                // On tablets the criteria go out as an EventBus event. Otherwise a result fragment
                // is added over this one, which is hidden rather than removed, so going back shows
                // the search form with its state.
                if (AppUtils.isTablet()) {
                    EventBus.getDefault().post(new SearchResultEvent(data));
                } else {
                    Fragment searchResult = new BookingSearchResultFragment();
                    searchResult.setArguments(data);

                    MainActivity.currentFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                            .add(R.id.fragment_main, searchResult)
                            .hide(BookingSearchFragment.this)
                            .addToBackStack("bookingSearchResult")
                            .commit();
                }
            }
        });

        // The automatic location lookup, without prompts, runs only on a fresh creation and not
        // after restoring saved state.
        if (savedInstanceState == null) {
            initGps(false);
        }

        // Kept so a later onCreateView can return the same hierarchy.
        rootView = root;
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key is written only if its view was bound, and values are spinner positions.
        // restoreSearch reads the same keys.
        if (arrivalDate != null) {
            outState.putString("startDate", arrivalDate.get().getDateYMD());
        }

        if (departDate != null) {
            outState.putString("endDate", departDate.get().getDateYMD());
        }

        if (coupon != null) {
            outState.putString("coupon", coupon.get().getText().toString());
        }

        if (location != null) {
            // A null tag is saved as null, so a restored field without coordinates still fails
            // validation on search.
            outState.putString("coords", location.get().getTag() != null ? String.valueOf(location.get().getTag()) : null);
            outState.putString("location", location.get().getText().toString());
        }

        if (adults != null) {
            outState.putInt("adults", adults.get().getSelectedItemPosition());
        }

        if (children != null) {
            outState.putInt("children", children.get().getSelectedItemPosition());
        }

        if (child1Age != null) {
            outState.putInt("child1", child1Age.get().getSelectedItemPosition());
        }

        if (child2Age != null) {
            outState.putInt("child2", child2Age.get().getSelectedItemPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // From here on the text watcher re-enables search after each suppressed change.
        resumed = true;
        suppressSearch = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

		// Each tracked call that is neither canceled nor marked executed is canceled, and its
		// reference is dropped.
		if (geoReverseCall != null) {
			Call<ResponseBody> call = geoReverseCall.get();
			if (call != null && !call.isCanceled() && !call.isExecuted()) {
				call.cancel();
				geoReverseCall = null;
			}
		}

		if (autocompleteCall != null) {
			Call<ResponseBody> call = autocompleteCall.get();
			if (call != null && !call.isCanceled() && !call.isExecuted()) {
				call.cancel();
				autocompleteCall = null;
			}
		}

		if (placeDetailsCall != null) {
			Call<ResponseBody> call = placeDetailsCall.get();
			if (call != null && !call.isCanceled() && !call.isExecuted()) {
				call.cancel();
				placeDetailsCall = null;
			}
		}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location updates and unregisters from EventBus, matching the registration in
        // onCreateView.
        GpsHelper.stopUpdates();
        EventBus.getDefault().unregister(this);
    }

    // --- EVENT BUS METHODS ----------------------------------------------------------------------

    @Subscribe
    public void onEvent(ActivityResult event) {
        // Code 2 marks a return from the location settings screen opened by gpsDialog. The lookup
        // is retried without prompting while progress shows.
        if (event.getRequestCode() == 2) {
            showGeolocationProgress();
            initGps(false);
        }
    }

    @Subscribe
    public void onEvent(LocationPermissionEvent event) {
        // Code 1 matches the one passed to GpsHelper.requestLocation. A grant retries with
        // prompting, while a denial or an empty result array restores the button.
        if (event.getRequestCode() == 1) {
            if (event.getGrantResults().length > 0 && event.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED) {
                initGps(true);
            } else {
                showGeolocationButton();
            }
        }
    }
}
