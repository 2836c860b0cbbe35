/*
 * Runs the app's main screen: one activity whose container R.id.fragment_main swaps fragments in
 * response to EventBus events, intents and taps on the toolbar or menu. onCreate builds the
 * toolbar, collects AccessFeatureItem views into the user's accessFeatures map, then registers the
 * user or loads sites. The SitesLoadedEvent handler then starts a visit, pushes a pre-access
 * screen, or auto-opens a single feature or the post-stay screen. ActionEvent maps a feature key
 * to a fragment pushed under that key, and updateToolbarState reads the top back-stack name to set
 * title, logo and up arrow. Static fields share the fragment manager, current activity, toolbar
 * and dialogs with other classes, so onCreate must run before they are used.
 */
package com.zenlatia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.Api;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.RegisterCodeFragment;
import com.zenlatia.layout.AccessFeatureItem;
import com.zenlatia.layout.CustomToolbarItem;
import com.zenlatia.model.BackStackFunction;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.zenlatia.notification.FcmListenerService;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.ActionBar;
import unnamed.ActionEvent;
import unnamed.ActivityResult;
import unnamed.BookingFragment;
import unnamed.BookingSearchFragment;
import unnamed.BookingSearchNewFragment;
import unnamed.CarouselEvent;
import unnamed.CircleTransform;
import unnamed.CloseFragmentEvent;
import unnamed.CreateAccountFragment;
import unnamed.DataException;
import unnamed.DatePartnerFragment;
import unnamed.DefaultPreAccessFragment;
import unnamed.DoorLockHelper;
import unnamed.EventLoginFragment;
import unnamed.FidelityAccountFragment;
import unnamed.HideBannerEvent;
import unnamed.HomairPreAccessFragment;
import com.squareup.picasso.Picasso;
import unnamed.InflatingFragment;
import unnamed.InjectionHelper;
import unnamed.LocationPermissionEvent;
import unnamed.LoginNameFragment;
import unnamed.LoginPasswordFragment;
import unnamed.MembershipAccountFragment;
import unnamed.MembershipLoginFragment;
import unnamed.MySecondHomePreAccessFragment;
import unnamed.NetworkErrorEvent;
import unnamed.OfflineFragment;
import unnamed.PostStayFragment;
import unnamed.PreAccessFragment;
import unnamed.PreAccessToolbarFragment;
import unnamed.PreCheckinFragment;
import unnamed.PromotionsFragment;
import unnamed.ReloadSitesEvent;
import unnamed.ShowCurrentSiteEvent;
import unnamed.ShowEventsLoginEvent;
import unnamed.ShowSitesAroundEvent;
import unnamed.SearchTreeFragment;
import unnamed.SitesAroundDialogFragment;
import unnamed.SitesListAloaFragment;
import unnamed.SitesListFragment;
import unnamed.SitesListRivieraFragment;
import unnamed.SitesLoadedEvent;
import unnamed.ToolbarHelper;
import unnamed.UserUpdatedEvent;
import unnamed.VerifyAccountFragment;
import unnamed.VisitHolder;

public class MainActivity extends AppCompatActivity {
	
	// region Properties
	public static BackStackFunction backStackFunction;
	/**
	 * Filled by InjectionHelper.inject at the start of onCreate; the close-stay request below goes
	 * through MainApp.luApi instead.
	 */
	@Inject public Api.LuApi luApi;
    /**
     * Set to the support fragment manager in onCreate, so it belongs to the most recently created
     * instance; currentFragmentManager returns it.
     */
    public static FragmentManager fragmentManager;
    /**
     * Written only by the ShowEventsLoginEvent handler.
     */
    public static Fragment currentFragment;
    /**
     * Set in onCreate and onCreateOptionsMenu and cleared in onDestroy; dialogs, intents and
     * string lookups across this class depend on it pointing at a live instance.
     */
    public static Activity currentActivity;
	/**
	 * Kept so the current-site and sites-around handlers can dismiss a visible dialog before
	 * showing a new one.
	 */
	public static DialogFragment dialogFragment, sitesAroundDialog;
	public static Toolbar toolbar;
	/**
	 * Maps back-stack names to toolbar titles; rebuilt in onCreate from two parallel string
	 * arrays.
	 */
	public static HashMap<String, String> fragmentTitles = new HashMap<>();
	/**
	 * Saved by onCreateOptionsMenu so the UserUpdatedEvent handler can fill the name and avatar
	 * items later; null until the menu is first built.
	 */
	public static Menu optionsMenu = null;
	/**
	 * Read by the booking-cancel menu item, which opens BookingFragment only when this is
	 * non-empty.
	 */
	public static String bookingUrl = "";
	/**
	 * When true, updateToolbarState treats the screen as a sub-screen even with an empty back
	 * stack; every ActionEvent resets it to false.
	 */
	public boolean forceBackNav = false;
	/**
	 * Guards the automatic post-stay action so it fires at most once until onCreate resets it.
	 */
	public static boolean postStayShown = false;
    /**
     * The banner's tag is "current" or "onsite", set by showCurrentStay and the SitesLoadedEvent
     * handler, and decides whether its close button ends a stay on the server.
     */
    public View currentStayBanner, accessFeaturesView;
    public TextView backToLabel;
    public ImageButton closeButton;
	// endregion
	
	// region "Interfaces"

	public interface ExitCondition {
		/**
		 * Returning true makes the back handler run its pop-or-finish steps and skip the default
		 * path.
		 */
		boolean canExit();
	}
	// endregion
	
	// region Methods
	public static FragmentManager currentFragmentManager() {
		// Null until some instance has run onCreate.
		return fragmentManager;
	}
	
	/**
	 * Registered as a back-stack listener in onCreate, so the toolbar is recomputed after every
	 * push or pop.
	 */
	private void refreshToolbar() {
		updateToolbarState(getSupportFragmentManager(), getSupportActionBar(), toolbar);
	}
	
	private void onToolbarItemClick(View view) {
		// The item's action string picks the behaviour; any action not listed here does nothing.
		String action = ((CustomToolbarItem)view).getAction();
		switch (action) {
			case "popupMenu":
				// Anchors the settings popup to the tapped item; its choices go to
				// onSettingsItemSelected.
				PopupMenu popup = new PopupMenu(view.getContext(), view);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu_popup, popup.getMenu());
				popup.setOnMenuItemClickListener(this::onSettingsItemSelected);
				popup.show();
				break;
			case "showCarrousel":
				// The CarouselEvent handler acts on this only when display_carrousel is "true".
				EventBus.getDefault().post(new CarouselEvent());
				break;
			case "logout":
				// Clears the stored user, passing the current activity as context.
				MainApp.getUser().clearUser(currentActivity);
				break;
		}
	}
	
	/**
	 * The four dismiss helpers are the close-button callbacks of the settings dialogs; each only
	 * dismisses its dialog.
	 */
	public static void dismissAdvisor(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	public static void dismissSupport(DialogInterface dialog, int id) {
		dialog.dismiss();

	}

	public static void dismissLegals(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	public static void dismissVersion(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
	
	/**
	 * Handles the settings popup; always returns true, so the click counts as consumed even for
	 * ids not listed.
	 */
	private boolean onSettingsItemSelected(MenuItem item) {
		AlertDialog context;
        switch (item.getItemId()) {
	       	case R.id.it_share:
	            // Shares the store listing link built from this package name as plain text through
	            // ACTION_SEND.
	            Intent sharingIntent = new Intent();
	            sharingIntent.setAction(Intent.ACTION_SEND);
	            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
	            sharingIntent.setType("text/plain");
	            startActivity(sharingIntent);
	            break;
	            
	       	case R.id.it_advisor:
				// The message is HTML from a string resource; show() has to come before
				// findViewById because the dialog's message view is only created when it is shown.
				AlertDialog builderContext1 = new AlertDialog.Builder(currentActivity, R.style.Theme_AlertDialog)
						.setTitle(getString(R.string.label_settings_advisor))
						.setMessage(Html.fromHtml(getString(R.string.label_menu_bw_advisor)))
						.setPositiveButton(R.string.button_close, (dialog, id) -> {
							MainActivity.dismissAdvisor(dialog, id);
					}).create();
	            builderContext1.show();
	            TextView advisorText = builderContext1.findViewById(android.R.id.message);
	            // LinkMovementMethod makes the URL spans in the HTML message open when tapped.
	            advisorText.setMovementMethod(LinkMovementMethod.getInstance());
	            advisorText.setLinksClickable(true);
	       		break;
	            
	       	case R.id.it_legals:
	            context = new AlertDialog.Builder(currentActivity, R.style.Theme_AlertDialog)
	            	.setTitle(getString(R.string.label_settings_legals))
	            	.setMessage(Html.fromHtml(getString(R.string.label_menu_bw_legal_notive)))
	            	.setPositiveButton(R.string.button_close, (dialog, id) -> {
						MainActivity.dismissLegals(dialog, id);
					}).create();
	            context.show();
	            TextView legalsText = context.findViewById(android.R.id.message);
	            legalsText.setMovementMethod(LinkMovementMethod.getInstance());
	            legalsText.setLinksClickable(true);
	          
	       		break;
	            
	        case R.id.it_booking_cancel:
	        	// Does nothing when no booking URL is set; the fragment reads the URL from its
	        	// "bookingUrl" argument.
	        	if (bookingUrl != null && bookingUrl.length() > 0) {
	                Bundle bundle = new Bundle();
	                bundle.putString("bookingUrl", bookingUrl);
	                Fragment fragment = new BookingFragment();
	                fragment.setArguments(bundle);
	                // Pushed under the name externalBooking, which updateToolbarState checks for
	                // so this screen keeps its back navigation.
	                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
	                    .replace(R.id.fragment_main, fragment)
	                    .addToBackStack("externalBooking").commit();
	        	}
	            
	       		break;
	            
	       	case R.id.it_support:
	            context = new AlertDialog.Builder(currentActivity, R.style.Theme_AlertDialog)
	            	.setTitle(getString(R.string.label_settings_support))
	            	.setMessage(Html.fromHtml(getString(R.string.label_menu_support)))
					.setPositiveButton(R.string.button_close, (dialog, id) -> {
						MainActivity.dismissSupport(dialog, id);

				}).create();
	            context.show();
	            TextView msg = context.findViewById(android.R.id.message);
	            // Uses the nested SpanClickMovementMethod, so any ClickableSpan in the support
	            // text fires on release and is highlighted while pressed.
	            msg.setMovementMethod(SpanClickMovementMethod.getInstance());

	            msg.setClickable(true);
	            msg.setLongClickable(true);
	            msg.setLinksClickable(true);
	       		break;
	            
	       	case R.id.it_version:
		        // Stays empty if the package lookup fails, so the dialog still opens with the SDK
		        // level.
		        String appVersion = "";
		        try {
		            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		        } catch (PackageManager.NameNotFoundException e) {
		            // Do nothing
		        }
		        context = new AlertDialog.Builder(currentActivity, R.style.Theme_AlertDialog)
	            	.setTitle(getString(R.string.label_settings_version))
	            	.setMessage("e-Concierge : " + Build.VERSION.SDK_INT +"-"+appVersion+"\n© Example Corp & Sample Partner\n"+MainApp.getUser().getDeviceId())
					.setPositiveButton(R.string.button_close, (dialog, id) -> {
						MainActivity.dismissVersion(dialog, id);
	            }).create();
		        context.show();
	       		break;
	       	case R.id.clear_user:
				MainApp.getUser().clearUser(currentActivity);
	       		break;
	       	case R.id.it_help:
	            // Starts the welcome slider and finishes this activity, so back does not return
	            // here.
	            Intent slideIntent = new Intent(currentActivity, WelcomeSliderActivity.class);
	            currentActivity.startActivity(slideIntent);
	            currentActivity.finish();
	       		break;
        }
		
        return true;
	}
	
	/**
	 * Called one second after onStart when lock data is stored; acts only while the main spinner
	 * is still visible, posting a refresh-only SitesLoadedEvent when online or a
	 * NetworkErrorEvent, which shows the offline screen.
	 */
	private void postRefreshEvent() {
		if (findViewById(R.id.main_spinner).getVisibility() == View.VISIBLE) {
			if (AppUtils.isNetworkConnected()) {
				SitesLoadedEvent event = new SitesLoadedEvent();
				event.setRefreshOnly(true);
				EventBus.getDefault().post(event);
			}
			else {
				EventBus.getDefault().post(new NetworkErrorEvent());
			}
		}
	}

	public static  void  openCurrentSite( UserSite site , View view){
        // Trims the key so stray whitespace in the stored site key does not reach startVisit.
        MainApp.getUser().startVisit(site.getKey().trim(), "current");

    }

	/**
	 * A reply without a "logout" key counts as failure: the banner returns and an error toast with
	 * suffix #1 appears; otherwise sites are fetched again through userSites. A JSON parse error
	 * thrown here reaches the subscriber's error callback.
	 */
	private void handleLogoutResponse(Object response)  throws  Exception {
		JSONObject json = new JSONObject(response.toString());

		// If no logout result echoed back then something went wrong
		if (!json.has("logout")) {
			currentStayBanner.setVisibility(View.VISIBLE);
			Toast.makeText(this, getString(R.string.error_logout_failed) + "#1", Toast.LENGTH_LONG).show();
		}
		// Logged out successfully
		else {
			MainApp.getUser().userSites(this, false);
		}
	}

	private void onCloseStayClicked(View view)  {
		// Hides the banner first; only a "current" banner leads to the server call, an "onsite"
		// one just stays hidden.
		currentStayBanner.setVisibility(View.GONE);

		if (currentStayBanner.getTag().equals("current")) {
			JSONObject json = new JSONObject();
			try {
				// The request body is a JSON object holding only the auth token.
				json.put("auth", User.getAuth());
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
				// Sends the request on a new thread and handles the reply on the main thread,
				// since both callbacks change views.
				MainApp.luApi.closeStay(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
					handleLogoutResponse(response);
				}, throwable -> {
					// On failure the banner comes back so the stay can be closed again, and the
					// error is recorded in Crashlytics.
					currentStayBanner.setVisibility(View.VISIBLE);
					FirebaseCrashlytics.getInstance().recordException(throwable);
				});
			} catch (JSONException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	/**
	 * Walks the view tree depth first and stores each AccessFeatureItem in accessFeatures under
	 * its action; a later item with the same action replaces the earlier one, and children of an
	 * AccessFeatureItem are not searched.
	 */
	public void registerAccessFeatures(ViewGroup view) {
		int i, count = view.getChildCount();
		View child;

		for (i = 0; i < count; i++) {
			child = view.getChildAt(i);
			if (child instanceof AccessFeatureItem) {
				AccessFeatureItem item = (AccessFeatureItem) child;
				MainApp.getUser().accessFeatures.put(item.getAction(), item);
			} else if (child instanceof ViewGroup) {
				registerAccessFeatures((ViewGroup) child);
			}
		}
	}
	
	

    /**
     * Opens a screen named by an intent target: "external" hands the url to ExternalActivity,
     * "book", "econcierge" and "fidelity" push a fragment, "home" pops back to the first entry,
     * and any other target only stores the ids.
     */
    public void openTarget(String target, String url, String csid, String udid) {
    	if(target.equals("external")) {
            /* Save current visit */
            VisitHolder.getInstance().setIds(this, csid, udid);
            // Once the ids are saved, clears the in-memory copies and marks the visit inactive
            // before leaving for the external page.
            VisitHolder.getInstance().setCsid("");
            VisitHolder.getInstance().setUdid("");
            VisitHolder.getInstance().setActive(false);
            Intent intent = new Intent(currentActivity, ExternalActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        else {
            // Default label when no branch sets one; "fidelity" keeps it, so its fragments are
            // pushed as membershipLogin, which the toolbar titles like other membership screens.
            String backstackLabel = "membershipLogin";
            // This local hides the static field of the same name and is read again after the home
            // branch has popped entries.
            FragmentManager fragmentManager = currentFragmentManager();
            Fragment fragment = null;
            VisitHolder.getInstance().setIds(this, csid, udid);

            if(target.equals("book")){
                fragment = AppUtils.isTablet() ? new BookingSearchNewFragment() : new BookingSearchFragment();
                backstackLabel = "bookingSearch";
            }
            else if(target.equals("econcierge")){
                fragment = new SearchFragment();
                backstackLabel = "searchText";
            }
            else if(target.equals("fidelity")){
                // A non-empty membership URL selects the account screen, otherwise the login
                // screen; the ActionEvent handler makes the same choice.
                if (MainApp.getUser().getMembershipUrl().length() > 0) {
                    fragment = new MembershipAccountFragment();
                }
                else {
                    fragment = new MembershipLoginFragment();
                }
            }
            else if(target.equals("home")){
                AppUtils.hideKeyboard(this);

                // Clean backstack
                if (fragmentManager != null) {
                    // Pops all but the bottom entry synchronously: with 4 entries popCount is 3
                    // and only the first pushed screen remains; with 0 or 1 entries nothing is
                    // popped.
                    if(fragmentManager.getBackStackEntryCount() > 1 ) {
                        int popCount = fragmentManager.getBackStackEntryCount() - 1;
                        for (int i = 0; i < popCount; i++) {
                            fragmentManager.popBackStackImmediate();
                        }
                    }
                }
            }

            fragmentManager = currentFragmentManager();
            if(fragment != null) {
                // Without a current site with a key the ids are cleared and the visit marked
                // inactive; with one the ids are kept and the visit is active.
                if ((User.siteCurrent == null || User.siteCurrent.getKey() == null)) {
                    VisitHolder.getInstance().setIds(this, csid, udid);
                    VisitHolder.getInstance().setCsid("");
                    VisitHolder.getInstance().setUdid("");
                    VisitHolder.getInstance().setActive(false);
                }
                else {
                    VisitHolder.getInstance().setCsid(csid);
                    VisitHolder.getInstance().setUdid(udid);
                    VisitHolder.getInstance().setActive(true);
                }

                // Every push here uses the same four slide animations and the chosen label as
                // back-stack name, which drives the toolbar title.
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                        .replace(R.id.fragment_main, fragment)
                        .addToBackStack(backstackLabel).commit();
            }

        }
    }

    public void handleDeepLink(Intent intent)  {

        Uri data = intent.getData();
        // The path must start with /key/ for matches() to succeed; group 2 takes the rest, e.g.
        // "/key/ABC/1" gives "ABC/1". Any other path is ignored.
        String path = data.getPath();
        String pattern = "(/key/)(.*)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(path);
        if (m.matches()) {
            String key = m.group(2);
            MainApp.getUser().startVisit(key, "current");
        }

    }
	
	public void updateToolbarState(FragmentManager fragmentManager, ActionBar actionbar, Toolbar actionbarToolbar) {
		// Show toolbar in all cases except when on main screen
		boolean showToolbar = (forceBackNav || (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("preaccess_screen")));
		// Counts active features that have an action; the count feeds the main-look test below.
		int count = 0;
		for (Map.Entry<String, AccessFeatureItem> entry : MainApp.getUser().accessFeatures.entrySet()) {
		    if (entry.getValue().isActive() && entry.getValue().getAction() != null) {
                count++;
            }
		}
		
		// Determine backstack label
		String backstackLabel;
		// The top entry's name drives everything below; an empty stack gives "".
		if (fragmentManager.getBackStackEntryCount() >= 1) {
			backstackLabel = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
		}
		else {
			backstackLabel = "";
		}
	
		// Main look (title or logo, no up arrow) when the toolbar should not show, or when there
		// is at most one active feature and the top is not searchText (one app code also accepts
		// searchText) and the name lacks externalBooking. E.g. a loginKey top with one active
		// feature gets the main look, but an externalBooking top with one feature does not.
		if( !showToolbar || ( count <= 1 && ( !backstackLabel.equals("searchText") || currentActivity.getString(R.string.app_code).equals("newrest"))) && !backstackLabel.contains("externalBooking") ) {
		    actionbar.setTitle(MainApp.getInstance().getString(R.string.main_activity_title));
            // has_action_bar_logo is a string resource compared with "true"; when set, the logo
            // custom view replaces the text title.
            if (MainApp.getInstance().getResources().getString(R.string.has_action_bar_logo).equals("true")) {
            	actionbar.setDisplayShowTitleEnabled(false);
            	actionbar.setDisplayShowCustomEnabled(true);
                ToolbarHelper.applyLogo(actionbarToolbar, currentActivity);
            }
            
            actionbar.setDisplayHomeAsUpEnabled(false);
            // For one app code on tablets the feature bar is hidden on the main look and shown
            // again for the listed screens below.
            if ( MainApp.getInstance().getString(R.string.app_code).equals("seh") && AppUtils.isTablet()) {
                accessFeaturesView.setVisibility(View.GONE);
            }
		}
		else if (Arrays.asList("searchGeo", "searchTree", "searchText", "loginKey", "loginKeyNew", "loginPassword", "sitesList", "poststay", "fidelityAccount", "userLogin", "bookingSearch", "bookingSearchResult", "externalBooking", "externalWebsite", "enterPortal", "preOnlineCheckin", "onlineCheckin", "sitesListBooking", "loginPasswordParlement", "loginKeyArrival", "loginPasswordOvh", "registerWithPartner", "registerConfirmCode").contains(backstackLabel) ||
				  backstackLabel.contains("membership")) { // Determine toolbar title
            // Reached only for the listed back-stack names or names containing "membership"; any
            // other name leaves the bar as it was apart from the menu refresh.
            if (
                    !backstackLabel.equals("enterPortal")
                    && MainApp.getInstance().getString(R.string.app_code).equals("seh")
                    && AppUtils.isTablet()
            ) {
                accessFeaturesView.setVisibility(View.VISIBLE);
            }

			// The title comes from fragmentTitles for the top name; the connexion title is swapped
			// for the membership title once a membership URL exists.
			if (fragmentManager.getBackStackEntryCount() > 0) {
				StringBuilder labelBuilder = new StringBuilder();
				labelBuilder.append(fragmentTitles.get(backstackLabel));
				if (labelBuilder.length() > 0) {
				    if (
                            labelBuilder.toString().equals(getString(R.string.membership_label_auth_connexion))
                            && MainApp.getUser().getMembershipUrl().length() > 0
                    ) {
                        actionbar.setTitle(getString(R.string.label_show_membership_bw));
                    }
				    else {
				        actionbar.setTitle(labelBuilder.toString());
                    }
				}
        		actionbar.setDisplayShowTitleEnabled(true);
        		if (MainApp.getInstance().getResources().getString(R.string.has_action_bar_logo).equals("true")) {
        			actionbar.setDisplayShowCustomEnabled(false);
        		}
        		actionbar.setDisplayHomeAsUpEnabled(true);
			}
			else if (MainApp.getInstance().getString(R.string.booking_engine).equals("true")) {
		    	if (MainApp.getInstance().getResources().getString(R.string.has_action_bar_logo).equals("true")) {
		    		actionbar.setDisplayShowCustomEnabled(true);
		    		actionbar.setDisplayShowTitleEnabled(false);
		    		ToolbarHelper.applyLogo(actionbarToolbar, currentActivity);
		    	}
		    	else {
		    		actionbar.setTitle("");
		    	}
		    	
		    	actionbar.setDisplayHomeAsUpEnabled(false);
		    }
		    
		    // Display mode 2 is applied to every listed screen except externalWebsite.
		    if (!backstackLabel.equals("externalWebsite")) {
	        	ToolbarHelper.setDisplayMode(actionbarToolbar, 2);
	        }
		}
        // Refresh menu
	    if (MainActivity.currentActivity != null && !MainActivity.currentActivity.isDestroyed()) {
	        MainActivity.currentActivity.invalidateOptionsMenu();
        }
	}

	public final void showCurrentStay()  {
		// The "current" tag makes the close button end the stay on the server through
		// onCloseStayClicked.
		currentStayBanner.setTag("current");
		UserSite currentSite = null;
		currentSite = User.siteCurrent;
		// For one app code the label adds the current site's name in upper case, so
		// User.siteCurrent must be set before this is called.
		if (getString(R.string.app_code).equals("yooma")) {
			backToLabel.setText(String.format("%s %s", getString(R.string.label_back_to), currentSite.getName().toUpperCase()));
		}
		else {
			backToLabel.setText(getString(R.string.label_back_to));
		}
        currentStayBanner.setVisibility(View.VISIBLE);
        // The site reference is captured now, so a later reassignment of User.siteCurrent does not
        // change where a banner tap leads.
        final UserSite finalSite = currentSite;
        currentStayBanner.setOnClickListener(view -> {
            openCurrentSite(finalSite, view);
        });
		closeButton.setOnClickListener(this::onCloseStayClicked);
	}
	// endregion
	
	// region Overrides
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Hide keyboard when clicking outside of focussed EditText
		if ((getString(R.string.app_code).equals("domainedesormes") || getString(R.string.app_code).equals("tipiz")) && event.getAction() == MotionEvent.ACTION_DOWN) {
			// For two app codes, a touch down outside the focused TextInputEditText's visible rect
			// clears its focus and hides the keyboard.
			View view = getCurrentFocus();
			if (view instanceof TextInputEditText) {
				Rect outRect = new Rect();
				view.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					view.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}

		// The event is always passed on, so the tap still reaches the view under it.
		return super.dispatchTouchEvent(event);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is re-posted as an ActivityResult event, so fragments subscribed
        // to EventBus receive results for intents this activity started.
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResult event = new ActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(event);
    }

	@SuppressLint("CheckResult")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate, so luApi is already set when fragments restored
		// during super.onCreate are created.
		InjectionHelper.inject(this);
		super.onCreate(savedInstanceState);
        // Must be set before anything below calls currentFragmentManager, including the handlers
        // that the user and site calls end up triggering.
        fragmentManager = getSupportFragmentManager();
        AppUtils.reportDeviceInfo();
        AppUtils.setOrientationForDevice( this );
        // Registered before the user and site calls below, whose events this activity handles.
        EventBus.getDefault().register(this);
        AppUtils.trackScreenView(this, "Home");

        try {
            // Uploads the door-lock events saved under "doorlockEvents" when online; a missing
            // preference makes the JSONArray constructor throw, and that exception and malformed
            // JSON are both swallowed, so nothing is uploaded.
            if(AppUtils.isNetworkConnected() ){
                JSONArray logs = new JSONArray(PreferenceManager.getDefaultSharedPreferences( this).getString("doorlockEvents", null));
                DoorLockHelper.uploadDoorEvents(getApplicationContext(), logs);
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {}
		
        String action = getIntent().getAction();
        getIntent().getData();
        if (Intent.ACTION_VIEW.equals(action)) {}

        setContentView(R.layout.main);
        // Drops the window background, leaving all drawing to the layout.
        getWindow().setBackgroundDrawable(null);
        // Resets the post-stay guard so a new instance may auto-open post-stay once more.
        postStayShown = false;
        /* *** Toolbar configuration *** */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		MainActivity.toolbar = toolbar;
        if (toolbar != null) {
            setSupportActionBar( toolbar );
            // Any non-empty font_name switches the toolbar to the sans-serif typeface.
            if (getApplicationContext().getString(R.string.font_name).length() > 0) {
                AppUtils.applyToolbarTypeface(MainActivity.toolbar, Typeface.SANS_SERIF);
            }
            // With a logo, the ab_image_title custom view replaces the text title.
            if (getResources().getString(R.string.has_action_bar_logo).equals("true")) {
                if (getSupportActionBar()  != null) {
                    getSupportActionBar().setCustomView(R.layout.ab_image_title);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setDisplayShowCustomEnabled(true);
                    ToolbarHelper.applyLogo(toolbar, this);
                }
            }
        }

		this.currentStayBanner = findViewById(R.id.current_stay_banner);
        this.backToLabel = (TextView)findViewById(R.id.text_back_to);
        this.closeButton = (ImageButton)findViewById(R.id.close_btn);
		// always_show_actionbar "false" hides the toolbar view entirely.
		if (getString(R.string.always_show_actionbar).equals("false")) {
			MainActivity.toolbar.setVisibility(View.GONE);
		}
		
		// Register AccessFeatureItem views
		LinearLayout accessFeatures = (LinearLayout)findViewById(R.id.accessFeatures);
		// Features are collected before sites load, so the SitesLoadedEvent handler finds them in
		// accessFeatures.
		if (accessFeatures != null) {
			registerAccessFeatures(accessFeatures);
		}
		this.accessFeaturesView = accessFeatures;
        
        // Set current activity
        currentActivity = this;
		
		/* *** Fragment titles definition *** */
        fragmentTitles = AppUtils.buildStringMap(this, R.array.fragments_title_key, R.array.fragments_title_values);
		// From here on, every back-stack change recomputes the toolbar.
		fragmentManager.addOnBackStackChangedListener(this::refreshToolbar);
		
	    // An unregistered user is registered first. A registered one loads sites only on a fresh
	    // start with an empty back stack, and only when the device is registered or auto_login is
	    // "false"; a DataException from userSites falls back to registering.
	    if (!MainApp.getUser().isRegistered()) {
	    	MainApp.getUser().register(this, AppUtils.getMaxScreenSize(this), AppUtils.getMinScreenSize(this));
		}
	    else {
 		   if(savedInstanceState == null && fragmentManager.getBackStackEntryCount() == 0 && (MainApp.getUser().registeredDevice || MainApp.getInstance().getString(R.string.auto_login).equals("false"))) {
	 				try {
	 					MainApp.getUser().userSites(this, false);
						// The analytics user id is set only after userSites returns without a
						// DataException.
						FirebaseAnalytics.getInstance(this).setUserId(User.getId());
					} catch (DataException  e) {
						MainApp.getUser().register(this, AppUtils.getMaxScreenSize(this), AppUtils.getMinScreenSize(this));
					}
 		   }
 	   }
	    
	    // request firebase id  
	    FcmListenerService.requestFcmId(this);
        

    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates ab_menu and wires each CustomToolbarItem action view; items whose action is
		// "none" stay unclickable.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ab_menu, menu);
		optionsMenu = menu;
		currentActivity = this;
		CustomToolbarItem actionView = null;
		for (int i = 0, length = menu.size(); i < length; i++) {
			if (menu.getItem(i) != null && menu.getItem(i).getActionView() instanceof CustomToolbarItem) {
				actionView = (CustomToolbarItem) menu.getItem(i).getActionView();
				if (!actionView.getAction().equals("none")) {
					actionView.setClickable(true);
					actionView.setOnClickListener(this::onToolbarItemClick);
				}
				FragmentManager fragmentManager = MainActivity.fragmentManager;
				// An empty stack counts as pre-access; two app codes ignore this and show every
				// custom item.
				boolean isPreAccess = (fragmentManager.getBackStackEntryCount() == 0 || fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("preaccess_screen"));
				if(getString(R.string.app_code).equals("aloavacances")||getString(R.string.app_code).equals("riviera")){
					menu.getItem(i).setVisible(true);
				}
				else {
					menu.getItem(i).setVisible(actionView.isVisible(isPreAccess));
				}
			}
		}

		// Posts UserUpdatedEvent so the name and avatar items, which exist only now, are filled
		// in.
		EventBus.getDefault().post(new UserUpdatedEvent());
		
		return true;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus keeps no reference to this destroyed instance.
        EventBus.getDefault().unregister(this);
        currentActivity = null;
    }

	@Subscribe
    public void onEvent(NetworkErrorEvent event)  {
		// On a network failure, dismisses any visible dialog, hides the spinner, empties the back
		// stack and leaves OfflineFragment as the only entry; commitAllowingStateLoss lets this
		// run even after state has been saved.
		if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }
		findViewById(R.id.main_spinner).setVisibility(View.GONE);
        AppUtils.clearFragmentBackStack(currentFragmentManager());
		// Add offline fragment
		currentFragmentManager().beginTransaction()
				.replace(R.id.fragment_main, new OfflineFragment())
				.addToBackStack("offline").commitAllowingStateLoss();
	}
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event != null) {
			// The back key becomes a CloseFragmentEvent and is consumed, so the CloseFragmentEvent
			// handler alone decides whether to pop or finish.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				EventBus.getDefault().post(new CloseFragmentEvent());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with a "target" extra marks the visit active with its csid and udid, then
        // openTarget opens the screen; a data URI is also handled as a deep link.
        if ((intent.getExtras() != null && intent.getExtras().containsKey("target"))) {
            VisitHolder.getInstance().setActive(true);
            VisitHolder.getInstance().setCsid(intent.getStringExtra("csid"));
            VisitHolder.getInstance().setUdid(intent.getStringExtra("udid"));
            openTarget(intent.getStringExtra("target"),intent.getStringExtra("link_external"),intent.getStringExtra("csid"),intent.getStringExtra("udid"));

        }

        if(intent.getData()!=null){
            handleDeepLink(intent);
        }
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the up arrow is handled, routed like the back key; every item is reported consumed.
		if (id == android.R.id.home) {
			EventBus.getDefault().post(new CloseFragmentEvent());
		}
		return true;
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission result is forwarded as a LocationPermissionEvent for whichever screen
		// asked.
		LocationPermissionEvent event = new LocationPermissionEvent(requestCode, permissions, grantResults);
        EventBus.getDefault().post(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // A deep link in the launching intent is handled once; clearing its data stops a later
        // resume from starting the visit again.
        if (getIntent().getData() != null) {
            handleDeepLink(getIntent());
            getIntent().setData(null);
        }

		// Each resume posts a refresh-only SitesLoadedEvent, which updates the banners and
		// current-site handling but leaves the main fragment in place.
		SitesLoadedEvent event = new SitesLoadedEvent();
		event.setRefreshOnly(true);
        EventBus.getDefault().post(event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// For one app code on tablets the keyboard no longer resizes or pans the window.
		if (MainApp.getInstance().getString(R.string.app_code).equals("seh") && AppUtils.isTablet()) {
            currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // With stored door-lock data a refresh is attempted one second later on the main looper;
        // see postRefreshEvent.
        if (DoorLockHelper.getStoredLockData(this) != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> postRefreshEvent(), 1000);
        }
	}
	// endregion

	// region Event handlers
	@Subscribe
	public void onEvent(ReloadSitesEvent event) {
		// Empties the back stack and reloads sites; a DataException falls back to registering with
		// the screen sizes.
		AppUtils.clearFragmentBackStack(currentFragmentManager());
		try {
			MainApp.getUser().userSites(this, false);
		} catch (DataException e) {
			MainApp.getUser().register(this, AppUtils.getMaxScreenSize(currentActivity), AppUtils.getMinScreenSize(currentActivity));
		}
	}
	
	@Subscribe
    public void onEvent(CloseFragmentEvent event) {
		// A NavigationHolder listener whose canExit returns true runs the pop-or-finish steps
		// itself and cancels the default path. backStackFunction, when set, is always called and
		// can also cancel it by returning false.
		Boolean shouldPop = true;
		AppUtils.hideKeyboard(currentActivity);
		if (NavigationHolder.getInstance().listener != null) {
			if(NavigationHolder.getInstance().listener.canExit()){
                if(getString(R.string.preaccess_screen).equals("false") && currentFragmentManager().getBackStackEntryCount() == 1){
                    finish();
                }
                else if (currentFragmentManager().getBackStackEntryCount() > 0) {
                    if(currentFragmentManager().getBackStackEntryAt(currentFragmentManager().getBackStackEntryCount() - 1).getName().equals("loginPasswordOVH"))
                    {
                        finish();
                    }
                    if (!currentFragmentManager().getBackStackEntryAt(currentFragmentManager().getBackStackEntryCount() - 1).getName().equals("preaccess_screen")) {
                        currentFragmentManager().popBackStack();
                    }
                    else
                        finish();
                }
                shouldPop = false;
			}
		}

		if (backStackFunction != null) {
            shouldPop = backStackFunction.call() && shouldPop;
        }

        if(shouldPop){
            // With preaccess_screen "false" the single remaining entry finishes the activity;
            // otherwise a preaccess_screen top finishes, and any other top is popped
            // asynchronously. E.g. [preaccess_screen, sitesList] pops sitesList, and a second back
            // finishes. An empty stack does nothing.
            if(getString(R.string.preaccess_screen).equals("false") && currentFragmentManager().getBackStackEntryCount() == 1){
                finish();
            }
            else if (currentFragmentManager().getBackStackEntryCount() > 0) {
                if(currentFragmentManager().getBackStackEntryAt(currentFragmentManager().getBackStackEntryCount() - 1).getName().equals("loginPasswordOVH"))
                {
                    finish();
                }
                if (!currentFragmentManager().getBackStackEntryAt(currentFragmentManager().getBackStackEntryCount() - 1).getName().equals("preaccess_screen")) {
                    currentFragmentManager().popBackStack();
                }
                else
                    finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CarouselEvent event) {

        // The welcome slider replaces this activity only when display_carrousel is "true";
        // otherwise the event is ignored.
        if (getString(R.string.display_carrousel).equals("true")) {
            Intent slideIntent = new Intent(MainActivity.this, WelcomeSliderActivity.class);
            currentActivity.startActivity(slideIntent);
            currentActivity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserUpdatedEvent event) {
        // Runs only once the options menu exists; until then the event is dropped and
        // onCreateOptionsMenu posts another.
        if (MainApp.getUser() != null && optionsMenu != null) {
            // Username
            if (getString(R.string.show_user_name).equals("true")) {
                if (optionsMenu.findItem(R.id.user_name).getActionView() != null) {
                    TextView name = optionsMenu.findItem(R.id.user_name).getActionView().findViewById(R.id.tvUserName);
                    name.setText(MainApp.getUser().getName());
                }
            }

            // Avatar
            if(MainApp.getUser().getAvatar() != null) {
                ImageView avatar = optionsMenu.findItem(R.id.user_avatar).getActionView().findViewById(R.id.ivUserAvatar);
                // Picasso loads the avatar asynchronously and crops it to a circle before showing
                // it.
                Picasso.with(this).load(MainApp.getUser().getAvatar()).transform(new CircleTransform()).into(avatar);
            }
            // The avatar item is hidden whenever the user has no name, even if an avatar URL is
            // set.
            if(MainApp.getUser().getName() == null) {
                 optionsMenu.findItem(R.id.user_avatar).setVisible(false);
            }
            else {
                optionsMenu.findItem(R.id.user_avatar).setVisible(true);
            }

        }
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(HideBannerEvent event) {
		currentStayBanner.setVisibility(View.GONE);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SitesLoadedEvent event) {
        // Central routing after sites load or refresh. A current site with a key starts its visit
        // and returns at once, skipping everything below, unless the user logged out or lock data
        // is stored; then ShowCurrentSiteEvent decides how to present it.
        String siteStatus = "";
        UserSite currentSite = null;
        // Are we on current site?
        if (User.siteCurrent != null && User.siteCurrent.getKey() != null) {
            currentSite = User.siteCurrent;
            siteStatus = currentSite.getKey();
            // Skipped while the fragment manager's state is saved, since committing transactions
            // then throws.
            if (!MainActivity.currentFragmentManager().isStateSaved()) {
                String lockData = DoorLockHelper.getStoredLockData(this);
                if (!MainApp.getUser().hasLoggedOut && lockData == null) {
                     if (!siteStatus.equals("")) {
                        MainApp.getUser().startVisit(siteStatus, "current");
                        return;
                    }
                } else {
                    EventBus.getDefault().post(new ShowCurrentSiteEvent());
                }

            }

        }

        // Are we on a site ?
        if (User.siteOnSite != null && User.siteOnSite.getKey() != null) {
            // Being on a site shows the sites-around dialog and turns the banner into an "onsite"
            // go-to link, whose close button only hides it.
            EventBus.getDefault().post(new ShowSitesAroundEvent());
            currentStayBanner.setTag("onsite");
            backToLabel.setText(getString(R.string.label_go_to));
            currentStayBanner.setVisibility(View.VISIBLE);
        }

        // Refresh-only events stop here and leave the main fragment untouched.
        if (event.isRefreshOnly())
            return;

        // With a pre-access screen, the app code picks which pre-access fragment is pushed as
        // preaccess_screen; any code not listed gets DefaultPreAccessFragment.
        if (getString(R.string.preaccess_screen).equals("true")) {
            findViewById(R.id.main_spinner).setVisibility(View.GONE);

			InflatingFragment preAccessFragment;
			switch (getString(R.string.app_code)) {
				case "balcons":
					preAccessFragment = new PreAccessFragment();
					break;
				case "glb":
				case "campingparadis":
					preAccessFragment =  new PreAccessToolbarFragment();
					break;
				case "domainedesormes":
					preAccessFragment =  new PreAccessFragment();
					break;
				case "mysecondhome":
					preAccessFragment =  new MySecondHomePreAccessFragment();
					break;
				case "homair":
					preAccessFragment =  new HomairPreAccessFragment();
					break;
				default:
					preAccessFragment =  new DefaultPreAccessFragment();
					break;
			}
            currentFragmentManager().beginTransaction().replace(R.id.fragment_main, preAccessFragment)
                    .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                    .addToBackStack("preaccess_screen").commit();
        } else {

            // Determine whether PostStay should be displayed
            boolean postStayBanner = MainApp.getUser().accessFeatures.containsKey("poststay") && MainApp.getUser().accessFeatures.get("poststay").isActive() && MainApp.getUser().accessFeatures.get("poststay").getExtras().getBoolean("visited+key", false) == true;
            // postStayBanner needs an active "poststay" feature whose extras hold visited+key
            // true. The loop counts active entries with a non-null key, and action ends as the
            // last counted key in map order; that key is auto-opened when exactly one is active.
            int buttonCount = 0;
            String action = "";  // Last of seen actions
            for (Map.Entry<String, AccessFeatureItem> entry : MainApp.getUser().accessFeatures.entrySet()) {
                entry.getValue().invalidate();
                if (entry.getValue().isActive() && entry.getKey() != null && (  action == null || !action.equals(entry.getKey())) ) {
                    buttonCount++;
                    action = entry.getKey();
                }
            }

			if (buttonCount > 1) {
            	accessFeaturesView.setVisibility(View.VISIBLE);
			}

			// On tablets, zero or several features without a post-stay case push
			// DefaultPreAccessFragment as the home screen.
			if (buttonCount != 1 && !postStayBanner && AppUtils.isTablet()) {
                currentFragmentManager().beginTransaction().replace(R.id.fragment_main, new DefaultPreAccessFragment())
                        .setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
                        .addToBackStack("preaccess_screen").commit();
            }

            // With exactly one feature the bar is hidden and its action is posted as if tapped,
            // e.g. only "sitesList" active opens SitesListFragment directly.
            if (buttonCount == 1) {
                accessFeaturesView.setVisibility(View.GONE);
                // Only one option give, call action automatically
                EventBus.getDefault().post(new ActionEvent(action, MainApp.getUser().accessFeatures.get(action).getExtras()));
            }
            else if (postStayBanner) {
                accessFeaturesView.setVisibility(View.GONE);

				// Later non-refresh loads skip this, so leaving the post-stay screen does not
				// bring it back.
				if (!postStayShown) {
					postStayShown = true;
					// Call postStay action automatically
					EventBus.getDefault().post(new ActionEvent("poststay"));
				}
            }
        }

        // A pending target from the launch intent is opened once; target and link_external are
        // removed so a later load does not reopen it, while csid and udid stay in the intent.
        if((getIntent().getExtras() != null && getIntent().getExtras().containsKey("target"))){
            VisitHolder.getInstance().setActive(true);
            VisitHolder.getInstance().setCsid(getIntent().getStringExtra("csid"));
            VisitHolder.getInstance().setUdid(getIntent().getStringExtra("udid"));
            openTarget(getIntent().getStringExtra("target"),getIntent().getStringExtra("link_external"),getIntent().getStringExtra("csid"),getIntent().getStringExtra("udid"));
            getIntent().removeExtra("target");
            getIntent().removeExtra("link_external");
        }
    }

    @Subscribe
	public void onEvent(ActionEvent action) {
		String key = action.getAction();
		// Features whose key equals the action, and any entry with a null key, are marked
		// selected; all others are deselected.
		for (Map.Entry<String, AccessFeatureItem> entry : MainApp.getUser().accessFeatures.entrySet()) {
			if (entry.getKey() == null || key.equals(entry.getKey())) {
				entry.getValue().setSelected(true);
			}
			else {
				entry.getValue().setSelected(false);
			}
		}
		// Resets forceBackNav and hides the spinner before switching screens.
		forceBackNav = false;
		findViewById(R.id.main_spinner).setVisibility(View.GONE);
        Fragment fragment = null;


		// An unknown key leaves fragment null, so nothing is pushed; travelPortal never pushes and
		// may start a visit instead.
		switch (key) {
			case "searchText":
				fragment = new SearchFragment();
				break;
			case "membershipLogin":  // Login membership
                AppUtils.trackScreenView(this, "Login Membership");
                if (MainApp.getUser().getMembershipUrl().length() > 0) {
                    fragment = new MembershipAccountFragment();
                }
                else {
                    fragment = new MembershipLoginFragment();
                }
				break;
			case "fidelityAccount":  // Fidelity
				fragment = new FidelityAccountFragment();
				break;
			case "poststay":  // Poststay
				fragment = new PostStayFragment();
				break;
			case "onlineCheckin":  // Online Checkin
				fragment = new CheckinFragment();
				break;
			case "sitesList":  // Sites list
				fragment = new SitesListFragment();
				// The fragment is told which feature opened it; sitesListBooking also passes
				// booking true.
				Bundle args1 = new Bundle();
				args1.putString("accessFeature", action.getAction());
				fragment.setArguments(args1);
				break;
			case "sitesListBooking":  // Booking
				fragment = new SitesListFragment();
				Bundle args2 = new Bundle();
				args2.putBoolean("booking", true);
				args2.putString("accessFeature", action.getAction());
				fragment.setArguments(args2);
				break;
			case "externalBooking":  // Booking external
				fragment = new BookingFragment();
				break;
			case "bookingSearch":  // Booking
                AppUtils.trackScreenView(this, "Booking Search");
				fragment = AppUtils.isTablet() ? new BookingSearchNewFragment() : new BookingSearchFragment();
				break;

			case "sitesListAloa":  // Aloa sites  list
				fragment = new SitesListAloaFragment();
				break;
			case "sitesListRiviera":  // riviera sites list
				fragment = new SitesListRivieraFragment();
				break;
			case "loginPasswordCreation":  // Login password creation
				fragment = new CreateAccountFragment();
				break;
			case "loginPassword":  // Login Password
				fragment = new LoginPasswordFragment();
				break;
			case "loginPasswordOVH":  // Login Password OVH
				fragment = new LoginPasswordFragment();
				break;
			case "loginKey":  // Login Key
				fragment = new LoginNameFragment();
				break;
			case "loginKeyNew":  // Login Key new
				fragment = new LoginNameFragment();
				break;
			case "loginKeyArrival":  // Login Key arrival
				fragment = new LoginNameFragment();
				break;
			case "userLogin":  // User Account Profile
				fragment = new LoginFragment();
				break;
			case "createAccount":  // Create Account
				fragment = new CreateAccountFragment();
				break;
			case "searchGeo":  // Search geo
				fragment = new NearbySitesFragment();
				break;
			case "searchTree":  // Search tree
				fragment = new SearchTreeFragment();
				// The cached search tree map is passed as a JSON string argument when present.
				if (User.searchTree != null) {
					Bundle args3 = new Bundle();
					args3.putString("tree", new JSONObject(User.searchTree).toString());
					fragment.setArguments(args3);
				}
				break;
			case "searchTextGeoFull":  // Search text full
				fragment = new GeoSearchFragment();
				break;
			case "travelPortal":  // Travel portal
                // For one app code, starts a visit at the first site whose travel policy is "1",
                // using the credentials held by LoginPasswordFragment; the travel flag stops later
                // matches.
                if (getString(R.string.app_code).equals("ovh")) {
                    boolean travel=false;
                    for ( UserSite site: User.sitesList){
                        if (site.getApi_travelpolicy()!=null && site.getApi_travelpolicy().equals("1") && !travel) {
                            MainApp.getUser().startVisit(String.valueOf(site.getId()), LoginPasswordFragment.loginPassword, LoginPasswordFragment.loginEmail, "current");
                           travel=true;
                        }
                    }
                }
				break;
			case "homePage":  // Home page
                currentFragmentManager().findFragmentByTag("loginPasswordOVH");
				fragment = new PromotionsFragment();
				break;
			case "eventsLogin":  // Events Login
				fragment = new EventLoginFragment();
				// These fragments take the arguments carried by the event.
				fragment.setArguments(action.getArguments());
				break;
            case "preOnlineCheckin":  // Pre online checkin
                fragment = new PreCheckinFragment();
                break;
			case "verifyAccount":  // registration
				fragment = new VerifyAccountFragment();
				break;
			case "registerWithPartner":  // registration
				fragment = new DatePartnerFragment();
				break;
			case "registerConfirmCode":  // registration
				fragment = new RegisterCodeFragment();
				fragment.setArguments(action.getArguments());
				break;
		}
		FragmentManager fragmentManager = currentFragmentManager();
		// Pushed with the key as both tag and back-stack name unless the top entry already has
		// that name, so repeated taps on the same feature do not stack duplicates.
		if (fragment != null && (fragmentManager.getBackStackEntryCount() == 0 || !fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals(key))) {
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.anim.left_to_right, R.anim.go_left, R.anim.go_right, R.anim.right_to_left)
					.replace(R.id.fragment_main, fragment, key)
					.addToBackStack(key).commit();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ShowCurrentSiteEvent event) {
		// Any visible dialog is dismissed before the current site is presented again.
		if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.dismiss();
        }
		
		if (!MainActivity.currentFragmentManager().isStateSaved()) {
            String lockData = DoorLockHelper.getStoredLockData(this);
            // With no logout and no lock data the visit starts directly, and an empty key starts
            // nothing. Otherwise two app codes get the banner (one only without lock data) and
            // every other code a CurrentSiteDialogFragment added under sitesCurrent.
            if (!MainApp.getUser().hasLoggedOut && lockData == null) {
                String siteStatus = User.siteCurrent.getKey();
                if (!siteStatus.equals("")) {
                    MainApp.getUser().startVisit(siteStatus , "current");
                }
            } else if (getString(R.string.app_code).equals("balcons") || (getString(R.string.app_code).equals("yooma") && lockData == null) ) {
                showCurrentStay();
            } else {
                /* Show dialog */
                dialogFragment = new CurrentSiteDialogFragment();
                MainActivity.currentFragmentManager().beginTransaction().add(dialogFragment, "sitesCurrent").commit();
            }
        }
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ShowSitesAroundEvent event) {
		// Replaces any visible sites-around dialog with a new one, but only while the state can
		// still change.
		if (sitesAroundDialog != null && sitesAroundDialog.isVisible()) {
            sitesAroundDialog.dismiss();
        }
		
		if (!MainActivity.currentFragmentManager().isStateSaved()) {
            /* Show dialog */
			sitesAroundDialog = new SitesAroundDialogFragment();
			sitesAroundDialog.show(MainActivity.currentFragmentManager().beginTransaction(), "sitesAround");
        }
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ShowEventsLoginEvent event) {
		if (currentFragment != null) {
			currentFragment.isVisible();
		}
		
		// Stores a new EventLoginFragment in currentFragment while the state is not saved.
		if (!MainActivity.currentFragmentManager().isStateSaved()) {
			currentFragment = new EventLoginFragment();
		}
	}
	// endregion

	// region SpanClickMovementMethod class
	public static class SpanClickMovementMethod extends BaseMovementMethod {
	    public static SpanClickMovementMethod instance;

	    /**
	     * Lazy shared instance created on first use; it keeps no per-view state, so one instance
	     * serves every TextView.
	     */
	    public static SpanClickMovementMethod getInstance() {
	        if (instance == null)
	            instance = new SpanClickMovementMethod();
	        return instance;
	    }

	    @Override
	    public void initialize(TextView widget, Spannable text) {
	        // Starts with no selection so no span appears highlighted.
	        Selection.removeSelection(text);
	    }

	    @Override
	    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	        int action = event.getActionMasked();
	        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
	            // Converts the touch into text-layout coordinates by removing padding and adding
	            // scroll, e.g. x 120 with left padding 20 and scroll 0 gives 100.
	            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
	            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

	            Layout layout = widget.getLayout();
	            int line = layout.getLineForVertical(y);
	            int off = layout.getOffsetForHorizontal(line, x);

	            // A zero-width range returns the spans covering that character offset; only the
	            // first is used.
	            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
	            if (spans.length > 0) {
	                if (action == MotionEvent.ACTION_UP) {
	                    spans[0].onClick(widget);
	                } else {
	                    Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
	                }

	                return true;
	            } else Selection.removeSelection(buffer);
	        }

	        return false;
	    }

	    @Override
	    public boolean canSelectArbitrarily() {
	        // False keeps arbitrary selection off, so only span highlighting sets a selection.
	        return false;
	    }
	}
	// endregion
}
