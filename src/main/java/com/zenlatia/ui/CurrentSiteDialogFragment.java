/*
 * Shows the user's current stay in a full-screen dialog that back and outside taps cannot close,
 * and offers three actions: open the site, open a door lock, or close the stay. onCreateView reads
 * the site from User.siteCurrent and the stored lock data, fills the views and wires the
 * listeners. The door button is hidden when no lock data is stored or when it does not parse as
 * JSON after Base64 decoding and Java unescaping. Closing the stay posts the auth token through
 * MainApp.luApi and keeps the Disposable in closeStayRequest, which onPause reads to decide
 * whether to dismiss and which onDestroy disposes. onStart runs a pending action once and then
 * closes the stay.
 */
package com.zenlatia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.lock.LockActivity;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import unnamed.DoorLockManager;
import unnamed.DoorLockHelper;
import unnamed.PendingAction;
import unnamed.OnityLockManager;
import unnamed.Logger;

public class CurrentSiteDialogFragment extends DialogFragment {

    public static final String TAG = CurrentSiteDialogFragment.class.getSimpleName();
    /**
     * Null until closeStay first runs; after the request ends (reply or error) it stays set but
     * reports disposed.
     */
    private Disposable closeStayRequest;

    public CurrentSiteDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Posts {"auth": token} on a new thread and handles the reply on the main thread; both the
     * success and the error path end in dismissAllowingStateLoss, because the reply can arrive
     * after the host has saved its state, when a plain dismiss would throw.
     */
    public void closeStay() {
        JSONObject jsonObject = new JSONObject();
        try {
            MainApp.getUser();
            jsonObject.put("auth", User.getAuth());
            RequestBody body = RequestBody
                    .create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            final CurrentSiteDialogFragment view = this;
            closeStayRequest = MainApp.luApi.closeStay(body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userSites -> {
                        // If onCloseStayResponse throws (for example a reply that is not JSON),
                        // RxJava sends the exception to the error handler below, so the toast
                        // shows and the dialog is still dismissed there.
                        view.onCloseStayResponse(userSites);
                        view.dismissAllowingStateLoss();
                    }, error -> {
                        FirebaseCrashlytics.getInstance().recordException(error);
                        Toast.makeText(MainApp.getInstance(), MainApp.getInstance().getString(R.string.error_logout_failed), Toast.LENGTH_LONG).show();
                        view.dismissAllowingStateLoss();
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, so it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_site_current, container, false);

        // requestFeature must run before the window gets its content, which DialogFragment sets
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With both flags off, the dialog closes only through code: onPause, or the end of a
        // close-stay request.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        TextView stayAddress = view.findViewById(R.id.current_stay_address);
        ImageView stayImage = view.findViewById(R.id.current_stay_img);

        TextView userName = view.findViewById(R.id.tv_username);
        TextView stayName = view.findViewById(R.id.current_stay_name);
        ImageView avatar = view.findViewById(R.id.iv_user_avatar);


        LinearLayout sitelayout = view.findViewById(R.id.ll_current_site);
        TextView closeStay = view.findViewById(R.id.close_stay);
        ConstraintLayout btnOpenDoor = view.findViewById(R.id.btn_open_door);

        MainApp.getUser();
        // The site must already be set, since getName is called on it without a null check.
        UserSite site = User.siteCurrent;
        User user = MainApp.getUser();
        String hotelName = site.getName();

        if (user.getName() != null) {
            userName.setText(user.getName());
        }
        if (user.getAvatar() != null) {
            Glide.with(view.getContext()).load(user.getAvatar()).into(avatar);
        }

        // For one app_code value the name is flattened to one line, so "Grand\nHotel" becomes
        // "Grand Hotel"; this flattened name is both shown and saved below.
        if (getString(R.string.app_code).equals("bestwestern")) {
            hotelName = hotelName.replace("\n", " ");
        }


        Glide.with(view.getContext())
                .load(AppUtils.resizeImageUrl(site.getImage(), stayImage))
                .into(stayImage);

        stayName.setText(hotelName);
        stayAddress.setText(site.getAddress());

        // The image URL is resized against stayImage again here, so the saved URL is the same one
        // Glide loaded above.
        AppUtils.saveHotelInfo(view.getContext(), hotelName, site.getAddress(), AppUtils.resizeImageUrl(site.getImage(), stayImage));

        // openSite removes this listener on the first tap, so the site row starts only one visit.
        sitelayout.setOnClickListener(v -> CurrentSiteDialogFragment.openSite(site, v));

        String doorLockData = DoorLockHelper.getStoredLockData(view.getContext());


        if (doorLockData != null) {


            // Flag 0 is Base64.DEFAULT.
            byte[] decodedBytes = Base64.decode(doorLockData, 0);

            // The decoded bytes are read as UTF-8, and then Java escape sequences such as \" are
            // turned back into plain characters before the JSON parse.
            String doorLockDataString = StringEscapeUtils.unescapeJava(new String(decodedBytes, StandardCharsets.UTF_8));

            try {
                JSONObject doorLockObj = new JSONObject(doorLockDataString);

                // The listener holds both the parsed object and the raw encoded string, which
                // LockActivity receives unchanged.
                btnOpenDoor.setOnClickListener(v -> {
                    openLockScreen(doorLockObj, view, doorLockData, v);
                });


            } catch (JSONException e) {
                e.printStackTrace();
                btnOpenDoor.setVisibility(View.GONE);
            }


        } else {
            btnOpenDoor.setVisibility(View.GONE);
        }


        // The network is checked once, when the view is built; INVISIBLE keeps the button's layout
        // space, while GONE would remove it.
        if (AppUtils.isNetworkConnected()) {

            closeStay.setVisibility(View.VISIBLE);
            closeStay.setOnClickListener(this::onCloseStayClick);
        } else {
            closeStay.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * optString gives "" when "vendor" is absent, so neither branch prepares a lock manager, yet
     * LockActivity still starts. NEW_TASK together with CLEAR_TASK empties the current task before
     * the lock screen is launched.
     */
    private void openLockScreen(JSONObject doorLockObj, View view, String doorLockData, View v) {

        String vendor = doorLockObj.optString("vendor");

        if (vendor.equals ("onity")) {
            final OnityLockManager onityLockManager = OnityLockManager.getInstance();
            onityLockManager.initialize(view.getContext());
            onityLockManager.prepare(view.getContext());
            onityLockManager.checkPermissions();
        }
        else if (vendor.equals(DoorLockManager.TAG)) {

            final DoorLockManager doorLockManager = DoorLockManager.getInstance();
            doorLockManager.initialize(view.getContext());
            doorLockManager.checkSetup();
        }

        Intent intent = new Intent(this.getActivity(), LockActivity.class);
        intent.putExtra("jsonString", doorLockData);
        intent.putExtra("vendor", vendor);
        intent.putExtra("openDoorImmediately", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.getActivity().startActivity(intent);
    }

    /**
     * The dialog is hidden rather than dismissed, so it stays attached while the request runs;
     * onPause also leaves it open while the request is still pending.
     */
    private void onCloseStayClick(View view) {
        getDialog().hide();
        closeStay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a late reply from touching this destroyed fragment.
        if (closeStayRequest != null && !closeStayRequest.isDisposed()) {
            closeStayRequest.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the host pauses, unless a close stay request is still
        // pending; the reply dismisses it then.
        if (closeStayRequest == null || closeStayRequest.isDisposed()) {
            dismiss();
        }
    }

    /**
     * Any "logout" key, whatever its value, counts as success: user data is cleared and the sites
     * are reloaded with false. The "#1" suffix tells this toast apart from the network-error
     * toast. A JSONException thrown here goes to closeStay's error handler.
     */
    private void onCloseStayResponse(Object response) throws Exception {
        JSONObject json = new JSONObject(response.toString());
        if (json.has("logout")) {

            AppUtils.clearUserData(getContext());
            MainApp.getUser().userSites(getContext(), false);
        } else {
            Toast.makeText(MainApp.getInstance(), MainApp.getInstance().getString(R.string.error_logout_failed) + "#1", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The listener on the tapped view is cleared first, so repeated taps cannot start a second
     * visit; the key is trimmed, so " ab12 " becomes "ab12".
     */
    public static void openSite(UserSite site, View view) {
        view.setOnClickListener(null);

        MainApp.getUser().startVisit(site.getKey().trim(), "current");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pending action is applied with its two values, which are then reset to "" and marked
        // not pending so it runs only once; after that the dialog hides and the stay is closed,
        // just as the close-stay button does.
        if (PendingAction.getInstance().isPending()) {
            Logger.tag(TAG).log("close dialog SiteCurrent54");
            PendingAction.getInstance().apply(getContext(), PendingAction.getInstance().getFirstValue(), PendingAction.getInstance().getSecondValue());
            PendingAction.getInstance().setFirstValue("");
            PendingAction.getInstance().setSecondValue("");
            PendingAction.getInstance().setPending(false);
            getDialog().hide();
            closeStay();
        }
    }
}
