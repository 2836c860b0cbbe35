/*
 * Runs a screen that unlocks a room door with the phone. onCreate reads a Base64 JSON payload and
 * a vendor name from the launching intent, fills the room picture, texts and button theme, and
 * picks Salto, Onity or the DoorLockManager path. restartVendorSession connects that vendor's
 * manager callbacks to the shared views. Tapping the open card calls openDoor, and the success and
 * failure callbacks switch between card, spinner, info text and check icon and record a DoorEvent
 * through recordEvent. onStart raises dialogs for location permission, GPS and Bluetooth, and a
 * Bluetooth receiver restarts the session when the radio comes on.
 */
package com.zenlatia.lock;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.MainApp;
import com.zenlatia.EncryptedPrefs;
import com.zenlatia.AppUtils;
import com.zenlatia.model.User;
import com.zenlatia.model.UserSite;
import com.touchcamp.R;

import java.nio.charset.StandardCharsets;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SaltoManager;
import unnamed.AssaAbloyListener;
import com.bumptech.glide.Glide;
import unnamed.DoorLockManager;
import unnamed.DoorLockListener;
import unnamed.MessageListener;
import unnamed.DoorEvent;
import unnamed.DoorLockHelper;
import androidx.core.content.ContextCompat;
import unnamed.ConfirmDialog;
import unnamed.OnityLockManager;
import unnamed.Logger;
import unnamed.SaltoListener;

/**
 * Screen state lives in fields shared by all callbacks: the views, the vendor string, doorId, the
 * two click listeners and the three dialogs. Manager callbacks write straight to the views, so
 * what the screen shows is whatever the latest callback set.
 */
public class LockActivity extends AppCompatActivity {

    private static final String TAG = LockActivity.class.getSimpleName();

    /**
     * Each manager comes from getInstance; the methods below use a manager only when vendor
     * matches it.
     */
    private final OnityLockManager onityManager = OnityLockManager.getInstance();
    private final SaltoManager saltoManager = SaltoManager.getInstance();
    private final DoorLockManager assaAbloyManager = DoorLockManager.getInstance();

    /**
     * onCreate replaces this with the "vendor" extra when there is one, then with the payload's
     * "vendor" field when that is non-empty.
     */
    private String vendor = "salto";

    /**
     * Set from the payload's required "door" field and attached to every DoorEvent after that; it
     * stays null if parsing fails first.
     */
    private String doorId;
    private String roomNumber;

    /**
     * Assigned in onCreate right after restartVendorSession; the Onity and DoorLockManager
     * door-lost callbacks put it back on the card after retryListener replaced it.
     */
    private View.OnClickListener openDoorListener;
    /**
     * Swapped onto the open card when a manager reports onDoorFound, so the next tap starts a new
     * search instead of an open.
     */
    private final View.OnClickListener retryListener = this::onRetryClick;
    private CardView openDoorCard;
    private ImageView checkIcon;
    private ProgressBar progressBar;
    private TextView doorInfoText;
    private TextView openButtonText;
    private TextView noDoorFoundText;
    /**
     * Holds a player only while the open sound plays; releasePlayer clears it when playback
     * completes.
     */
    private MediaPlayer mediaPlayer;
    private ConfirmDialog locationDialog;
    private ConfirmDialog noPermissionDialog;
    private ConfirmDialog bluetoothDialog;
    /**
     * Read by ensureBluetoothEnabled and by the state receiver, which checks its current state on
     * each broadcast.
     */
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Completion callback for the open sound: frees the player and drops the field, so the next
     * open creates a new player.
     */
    private void releasePlayer(MediaPlayer mp) {
        mp.release();
        mediaPlayer = null;
    }

    /**
     * Runs while the card is in retry mode. Hides the message and shows the spinner, then Onity
     * scans again and the DoorLockManager path refreshes its endpoint; for other vendors only the
     * loading state changes.
     */
    private void onRetryClick(View view) {
        noDoorFoundText.setVisibility(View.GONE);
        showLoading();
        if (vendor.equals("onity")) {
            onityManager.startScanning();
        }
        if (vendor.equals(DoorLockManager.TAG)) {
            assaAbloyManager.updateEndpoint();
        }
    }

    /**
     * Closes the screen when there is no current site, there is no network, or the screen came
     * from the portal; otherwise it starts a visit to the site's trimmed key and stays open.
     * Example: from the portal with network and a site, the first test gives !(true) = false, but
     * the flag is true, so it goes back.
     */
    private void onBackClick(UserSite activityHotel, boolean isActivityLaunchedFromPortal, View view) {
        if (!(activityHotel != null && AppUtils.isNetworkConnected()) || isActivityLaunchedFromPortal) {
            onBackPressed();
            finish();
        } else {
            User user = MainApp.getUser();
            user.startVisit(activityHotel.getKey().trim(), "current");
        }
    }

    /**
     * Handler behind the open card; saltoKey is the payload's "value" or "nokey". After switching
     * to loading, Salto gets a listener and the key, and Onity gets a message listener and the
     * open command. The DoorLockManager path only changes the prompt, because its open result
     * comes through the door callback set in restartVendorSession.
     */
    private void openDoor(String saltoKey, View view) {
        // Hide open door btn and show loading with correct text
        showLoading();
        noDoorFoundText.setVisibility(View.GONE);

        // Send openDoor request
        if (vendor.equals("salto")) {
            // Without a key nothing is sent to the manager; only an error is logged.
            if (!saltoKey.equals("nokey")) {
                doorInfoText.setText(R.string.label_doorlock_stick_phone);
                // Set before openDoor below, so the callbacks for this attempt are in place when
                // the manager reports back.
                saltoManager.setListener(new SaltoListener() {
                    @Override
                    public void onReady() {
                        doorInfoText.setText(R.string.label_doorlock_open_door);
                    }

                    @Override
                    public void onOpenDoor() {
                        openDoorAndRecord();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        Logger.forTag(TAG).info(errorMessage);
                        showOpenButton();
                        openButtonText.setText(getString(R.string.label_offline_retry));
                        DoorEvent event = new DoorEvent.DoorEventBuilder().setType("doorfail").setDoorId(doorId).setMessage(errorMessage).build();
                        recordEvent(event);
                        noDoorFoundText.setVisibility(View.VISIBLE);
                        // Error code "3" shows the wrong-door text and "410" the no-door-found
                        // text; any other code hides the message again after it was made visible
                        // above.
                        if (errorMessage.equals("3")) {
                            noDoorFoundText.setText(R.string.label_doorlock_wrong_door);
                        } else if (errorMessage.equals("410")) {
                            noDoorFoundText.setText(R.string.label_doorlock_no_door_found);
                        } else {
                            noDoorFoundText.setVisibility(View.GONE);
                        }
                    }
                });
                saltoManager.openDoor(this, saltoKey);
            } else {
                Logger.forTag(TAG).error("Error no salto key in json object");
            }
        } else if (vendor.equals("onity")) {
            doorInfoText.setText(R.string.label_doorlock_open_door);
            // Any message from the Onity manager counts as a failure: the card comes back with the
            // retry label and a doorfail event carries the message. onFinished counts as a
            // successful open.
            onityManager.setMessageListener(new MessageListener() {
                @Override
                public void onMessage(String message) {
                    showOpenButton();
                    openButtonText.setText(getString(R.string.label_offline_retry));
                    DoorEvent event = new DoorEvent.DoorEventBuilder().setType("doorfail").setDoorId(doorId).setMessage(message).build();
                    recordEvent(event);
                }

                @Override
                public void onFinished() {
                    openDoorAndRecord();
                }
            });
            onityManager.sendOpenCommand();

        } else if (vendor.equals(DoorLockManager.TAG)) {
            // No command is sent here; the door callback installed in restartVendorSession reports
            // ready, open or error.
            doorInfoText.setText(R.string.label_doorlock_stick_phone);
        }
    }

    /**
     * Idle state used when a manager reports the door lost: message hidden, card shown with the
     * touch-to-open label. Callers that had swapped in retryListener put openDoorListener back
     * themselves.
     */
    private void showReadyState() {
        noDoorFoundText.setVisibility(View.GONE);
        showOpenButton();
        openButtonText.setText(getString(R.string.label_doorlock_touch_to_open));
    }

    /**
     * Closes each of the three dialogs only if it exists, has an inner dialog and is showing,
     * because any of them may never have been created or may already be gone. Called from onPause
     * and onDestroy.
     */
    private void dismissDialogs() {
        if (locationDialog != null && locationDialog.getDialog() != null && locationDialog.getDialog().isShowing())
            locationDialog.dismiss();
        if (noPermissionDialog != null && noPermissionDialog.getDialog() != null && noPermissionDialog.getDialog().isShowing())
            noPermissionDialog.dismiss();
        if (bluetoothDialog != null && bluetoothDialog.getDialog() != null && bluetoothDialog.getDialog().isShowing())
            bluetoothDialog.dismiss();
    }

    /**
     * Starts the door search for the chosen vendor and routes its callbacks into the shared views.
     * It runs from onCreate after the theme is applied, after location permission is granted, and
     * each time Bluetooth turns on, so it can run several times for one screen.
     */
    private void restartVendorSession() {
        if (vendor.equals("onity")) {
            onityManager.initialize(getApplicationContext());
            onityManager.connect();
            onityManager.startScanning();
            // For Onity, onDoorFound shows the not-found message and switches the card to
            // retryListener with the find-my-door label; onDoorLost restores the touch-to-open
            // state and openDoorListener.
            onityManager.setDoorListener(new DoorLockListener() {
                @Override
                public void onDoorFound(String message) {
                    noDoorFoundText.setVisibility(View.VISIBLE);
                    showOpenButton();
                    openButtonText.setText(R.string.label_doorlock_find_my_door);
                    openDoorCard.setOnClickListener(retryListener);
                }

                @Override
                public void onDoorLost() {
                    showReadyState();
                    openDoorCard.setOnClickListener(openDoorListener);
                }
            });

        } else if (vendor.equals(SaltoManager.VENDOR)) {
            // Salto reacts only to onDoorLost, which resets to the ready state; the card keeps
            // openDoorListener the whole time.
            saltoManager.setDoorListener(new DoorLockListener() {
                @Override
                public void onDoorFound(String message) {
                }

                @Override
                public void onDoorLost() {
                    showReadyState();
                }
            });
            saltoManager.startScanning();

        } else if (vendor.equals(DoorLockManager.TAG)) {
            // Shows the vendor logo view, then initializes the manager and opens the reader
            // connection before installing the callbacks. The reader connection stays open until
            // onDestroy stops it.
            findViewById(R.id.cl_assaabloy_logo).setVisibility(View.VISIBLE);
            assaAbloyManager.initialize(getApplicationContext());
            assaAbloyManager.startReaderConnection(getApplicationContext());
            assaAbloyManager.setListCallback(new DoorLockListener() {
                @Override
                public void onDoorFound(String message) {
                    noDoorFoundText.setVisibility(View.VISIBLE);
                    showOpenButton();
                    openButtonText.setText(R.string.label_doorlock_find_my_door);
                    openDoorCard.setOnClickListener(retryListener);
                }

                @Override
                public void onDoorLost() {
                    showReadyState();
                    openDoorCard.setOnClickListener(openDoorListener);
                }
            });
            // This callback carries the open result for this vendor, since openDoor sends no
            // command on this path; success uses the same openDoorAndRecord as the other vendors.
            assaAbloyManager.setDoorCallback(new AssaAbloyListener() {
                @Override
                public void onReady() {
                    doorInfoText.setText(R.string.label_doorlock_open_door);
                }

                @Override
                public void onOpenDoor() {
                    openDoorAndRecord();
                }

                @Override
                public void onError(String errorMessage) {
                    showOpenButton();
                    openButtonText.setText(getString(R.string.label_offline_retry));
                    DoorEvent event = new DoorEvent.DoorEventBuilder().setType("doorfail").setDoorId(doorId).setMessage(errorMessage).build();
                    recordEvent(event);
                }
            });
        }
    }

    /**
     * Success path shared by all three vendors: records a dooropen event, gives the vibration,
     * sound and check icon, then posts showOpenButton on the main looper to bring the card back.
     */
    private void openDoorAndRecord() {
        DoorEvent event = new DoorEvent.DoorEventBuilder().setType("dooropen").setDoorId(doorId).build();
        recordEvent(event);
        showDoorOpened();
        // show the open button again after 5 seconds
        new Handler(Looper.getMainLooper()).postDelayed(this::showOpenButton, 5000);
    }

    /**
     * Hides spinner, info text and check icon and shows the card. The card's label and listener
     * stay as they were, so callers set those afterwards.
     */
    private void showOpenButton() {
        checkIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        doorInfoText.setVisibility(View.GONE);
        openDoorCard.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while Bluetooth is on. Otherwise the dialog's confirm turns the adapter on
     * directly and its cancel closes the screen; the receiver calls this again whenever the state
     * reaches off.
     */
    private void ensureBluetoothEnabled() {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothDialog = ConfirmDialog.create(
                    getString((R.string.alert_doorlock_bluetooth_disabled_title)),
                    getString((R.string.alert_doorlock_bluetooth_deactivate_message)),
                    getString(android.R.string.no),
                    "Activez",
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            bluetoothAdapter.enable();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
            bluetoothDialog.show(getSupportFragmentManager(), "RoundedDialog");
        }
    }

    /**
     * When GPS is off, the dialog opens the system location settings or closes the screen if
     * refused. When GPS is on, a dialog left from an earlier check is dismissed, and because
     * onStart runs this on each return, coming back from settings clears it.
     */
    private void checkLocationSettings() {
        final LocationManager manager = (LocationManager) LockActivity.this.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationDialog = ConfirmDialog.create(
                    getString((R.string.alert_doorlock_location_disabled_title)),
                    getString(R.string.alert_doorlock_location_disabled_message),
                    getString(android.R.string.no),
                    "Activez",
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
            locationDialog.show(getSupportFragmentManager(), "");
        } else if (locationDialog != null && locationDialog.getDialog() != null && locationDialog.getDialog().isShowing()) {
            locationDialog.dismiss();
        }
    }

    /**
     * Only fine location counts here, unlike hasLocationPermission, which also accepts coarse
     * below Android 10. The dialog has no negative label and its cancel does nothing; confirm
     * requests the permission with code 99, which onRequestPermissionsResult matches.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(LockActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != 0) { // PackageManager.PERMISSION_GRANTED = 0
            noPermissionDialog = ConfirmDialog.create(
                    getString(R.string.alert_doorlock_no_location_permission_title),
                    getString(R.string.alert_doorlock_no_location_permission_message),
                    null,
                    "Ok",
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            ActivityCompat.requestPermissions(
                                    LockActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    99
                            );
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            noPermissionDialog.show(getSupportFragmentManager(), "RoundedDialog");
        }
    }

    /**
     * Vibrates for 500 ms, with VibrationEffect from Android 8 and the older duration call below
     * that. It then plays the open sound and replaces the card and spinner with the check icon and
     * the door-is-open text.
     */
    private void showDoorOpened() {
        // vibrate phone when open door
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }

        // play the open door sound
        mediaPlayer = MediaPlayer.create(this, R.raw.google_pay_sound);
        mediaPlayer.setOnCompletionListener(this::releasePlayer);
        mediaPlayer.start(); // no need to call prepare()
        openDoorCard.setVisibility(View.GONE);
        doorInfoText.setVisibility(View.VISIBLE);
        doorInfoText.setText(R.string.label_doorlock_door_is_open);
        progressBar.setVisibility(View.GONE);
        checkIcon.setVisibility(View.VISIBLE);
    }

    /**
     * True when coarse or fine location is granted, except that from Android 10 fine location
     * alone decides. Example: on Android 9 with only coarse, both terms are true; on Android 11
     * with only coarse, the second term is false, so the result is false.
     */
    private boolean hasLocationPermission() {
        Context context = getApplicationContext();

        // Check whether location permissions are granted
        final boolean permissionGrantedBasic = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == 0 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0;

        // From Android 10 on, fine location is required
        final boolean permissionGrantedSdk29AndAbove = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0;

        return permissionGrantedBasic && permissionGrantedSdk29AndAbove;
    }

    /**
     * Hides the card and shows spinner and info text; the info text keeps its last message until
     * the caller sets a new one.
     */
    private void showLoading() {
        openDoorCard.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        doorInfoText.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the events queued under doorlockEvents and falls back to an empty array if that text
     * does not parse. Online, the new event is appended and the whole array is uploaded; offline,
     * the array with the event is written back. Example: two queued events and no network leave
     * three stored.
     */
    private void recordEvent(DoorEvent event) {
        JSONArray eventsArray = new JSONArray();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            eventsArray = new JSONArray(prefs.getString("doorlockEvents", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AppUtils.isNetworkConnected()) {
            eventsArray.put(event.toJson());
            DoorLockHelper.uploadDoorEvents(getApplicationContext(), eventsArray);
        } else {
            eventsArray.put(event.toJson());
            // Save events locally
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.edit().putString("doorlockEvents", eventsArray.toString()).apply();
        }
    }

    /**
     * Keeps the payload in its Base64 form, not the decoded JSON, in the store named LockModule.
     */
    private void storeEncodedJson(String encodedJsonString) {
        MainApp.getUser();
        String accessToken = User.getSecret();
        if (accessToken == null) return; // Encrypted prefs requires a password

        // Store the encoded json, encrypted with the user secret
        new EncryptedPrefs(
                getApplicationContext(),
                "LockModule",
                accessToken,
                true
        ).putString("encodedJsonString", encodedJsonString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        AppUtils.setOrientationForDevice(this);

        MainApp.getUser();
        // Current site, used by the back button
        UserSite activityHotel = User.siteCurrent;

        // Get views that will be modified in the ui
        final ImageView roomPicture = findViewById(R.id.lock_image);
        final TextView roomSummary = findViewById(R.id.lock_text);
        final TextView roomNumberText = findViewById(R.id.lock_room_number);
        final ImageButton backButton = findViewById(R.id.buttonBack);
        openDoorCard = findViewById(R.id.btn_open_door);
        progressBar = findViewById(R.id.progress_bar_open_door);
        doorInfoText = findViewById(R.id.tv_door_info);
        openButtonText = findViewById(R.id.tv_open_door_btn_text);
        noDoorFoundText = findViewById(R.id.no_door_found_message);
        checkIcon = findViewById(R.id.iv_check_open_door);

        Intent intent = getIntent();
        // A non-null extra replaces the "salto" default; a non-empty vendor field in the payload,
        // read below, replaces both.
        if (intent.getStringExtra("vendor") != null) {
            vendor = intent.getStringExtra("vendor");
        }
        String encodedJsonString = intent.getStringExtra("jsonString");
        boolean openDoorImmediately = intent.getBooleanExtra("openDoorImmediately", false);
        boolean isActivityLaunchedFromPortal = intent.getBooleanExtra("isActivityLaunchedFromPortal", false);

        if (isActivityLaunchedFromPortal) {
            backButton.setImageResource(R.drawable.ic_chevron_left);
        }
        backButton.setOnClickListener(view -> onBackClick(activityHotel, isActivityLaunchedFromPortal, view));

        // performClick goes through onBackClick, which starts a visit instead of closing when a
        // site and network are present and the screen did not come from the portal.
        if (encodedJsonString == null) {
            // Close activity if no json is provided
            backButton.performClick();
            return;
        }

        String jsonString = null;
        // Flag 0 is Base64.DEFAULT.
        byte[] decodedBytes = Base64.decode(encodedJsonString, 0);

        // Convert bytes to string
        jsonString = new String(decodedBytes, StandardCharsets.UTF_8);
        // Turns Java escape sequences in the decoded text, such as \" or \n, back into characters
        // before JSON parsing.
        jsonString = StringEscapeUtils.unescapeJava(jsonString);

        // Store encodedJson
        storeEncodedJson(encodedJsonString);

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The door key is left out of the log
            JSONObject loggedObject = new JSONObject(jsonString);
            // The payload is parsed twice so that removing "value" from the logged copy keeps the
            // key in jsonObject for the open listener.
            loggedObject.remove("value");
            Logger.forTag(TAG).info("JSONOBJECT : %s", loggedObject);
            // optString gives "nokey" when the field is absent, and openDoor treats that as no
            // key.
            String key = jsonObject.optString("value", "nokey");
            String vendorJSON = jsonObject.optString("vendor");
            // optString returns an empty string when vendor is missing, so only a non-empty value
            // replaces the current vendor.
            if (! vendorJSON.isEmpty()) {
                vendor = vendorJSON;
            }
            doorId = jsonObject.getString("door");
            roomNumber = jsonObject.getString("room");
            String roomSummaryString = jsonObject.getString("message");
            String roomPictureUrl = jsonObject.getString("image");

            Glide.with(this).load(roomPictureUrl).into(roomPicture);
            roomSummary.setText(roomSummaryString);
            roomNumberText.setText(roomNumber);

            // Recorded before the theme is read, so the event is recorded even if a theme field is
            // missing.
            DoorEvent event = new DoorEvent.DoorEventBuilder().setType("door").setDoorId(doorId).setMessage("LockActivity opened").build();
            recordEvent(event);

            // Button colors
            JSONObject jsonTheme = jsonObject.getJSONObject("theme");
            String lockButtonColor = jsonTheme.getString("buttonBackgroundColor");
            String lockRadiusNumber = jsonTheme.getString("buttonBorderRadius");
            // Keeps only digits, so "12px" becomes "12", which is then read as dp.
            lockRadiusNumber = lockRadiusNumber.replaceAll("[^0-9]", "");
            String lockTextColor = jsonTheme.getString("buttonTextColor");
            // Example: 12 dp on a display with density 3.0 gives a card radius of 36 px.
            float lockCardRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(lockRadiusNumber), getResources().getDisplayMetrics());

            openButtonText.setTextColor(Color.parseColor(lockTextColor));
            openDoorCard.setCardBackgroundColor(Color.parseColor(lockButtonColor));
            openDoorCard.setRadius(lockCardRadius);
            // SRC_IN tints the spinner with the button color while keeping its shape.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(lockButtonColor), PorterDuff.Mode.SRC_IN);

            // start loading after retrieving the theme
            restartVendorSession();
            // the auto open only affects Salto
            openDoorListener = (view) -> openDoor(key, view);
            // The listener captures key from this parse, so every later tap sends the same key.
            openDoorCard.setOnClickListener(openDoorListener);
            if (openDoorImmediately && vendor.equals(SaltoManager.VENDOR)) {
                // performClick fires openDoorListener as if tapped and starts the Salto open flow
                // with no user action.
                openDoorCard.performClick();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vendor.equals("onity")) {
            onityManager.shutdown();
        }
        if (vendor.equals(DoorLockManager.TAG)) {
            assaAbloyManager.stopReaderConnection();
        }
        dismissDialogs();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vendor.equals(DoorLockManager.TAG)) {
            assaAbloyManager.stopScanning2();
        }
        dismissDialogs();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            /// already unregistered
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Make sure it's our location permission request
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks again with the platform, since grantResults is read only at its first
                // entry.
                if (ContextCompat.checkSelfPermission(LockActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                    restartVendorSession();
                    if (vendor.equals(DoorLockManager.TAG)) {
                        assaAbloyManager.startScanning();
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } catch (Exception e) {
            /// already registered
        }
        if (vendor.equals(DoorLockManager.TAG) && hasLocationPermission()) {
            assaAbloyManager.startScanning();
        }
        checkLocationPermission();
        checkLocationSettings();
        ensureBluetoothEnabled();
    }

    /**
     * Acts on adapter state broadcasts: off asks again to turn Bluetooth on, turning on closes the
     * Bluetooth dialog, and on restarts the vendor session so the search runs with the radio
     * available. The state is read from the adapter itself, so it is the state at the time the
     * broadcast is handled.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    /// ask again to enable bluetooth
                    ensureBluetoothEnabled();
                }
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                    /// dismiss active dialog
                    if (bluetoothDialog != null && bluetoothDialog.getDialog() != null && bluetoothDialog.getDialog().isShowing())
                        bluetoothDialog.dismiss();
                }
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    restartVendorSession();
                }
            }
        }
    };
}
