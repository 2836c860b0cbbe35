/*
 * Drives the mobile-keys SDK for unlocking doors and forwards its results to optional listeners.
 * The shared instance from getInstance must be initialized with a context first. If the SDK is
 * already initialized, initialize only refreshes the endpoint; otherwise it configures
 * tap-triggered scanning and NFC, then enables HCE. Endpoint setup needs an invitation code
 * fetched from the backend through luApi, which is then handed to endpointSetup. checkSetup,
 * refreshEndpoint and updateEndpoint all fall back to sendInvitationCode when the endpoint is not
 * set up. Reader events go to doorCallback and key-list results go to listCallback.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.model.User;
import com.touchcamp.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 单例
 */
public class DoorLockManager implements MobileKeysCallback, ReaderConnectionListener {

    /**
     * Tag passed to ErrorLogger for every log line this class writes.
     */
    public static String TAG = "assaabloy";

    /**
     * Assigned only by startReaderConnection and used by stopReaderConnection to unregister, so it
     * is null until the first start.
     */
    public ReaderConnectionCallback readerCallback;
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    public static DoorLockManager INSTANCE = null;
    /**
     * Optional receiver of key-list outcomes from refreshDoorList; each call site checks it for
     * null.
     */
    public DoorLockListener listCallback;
    /**
     * Optional receiver of reader connection outcomes; when it is null, those events are only
     * logged.
     */
    public AssaAbloyListener doorCallback;
    /**
     * Assigned by initialize; getMobileKeys dereferences it, so initialize must run before
     * anything that reaches getMobileKeys.
     */
    public MobileKeysApi mobileKeysApi;

    public static DoorLockManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DoorLockManager();
        }
        return INSTANCE;
    }

    /**
     * Posts the user's auth token as JSON and, on success, starts endpoint setup with the returned
     * code. Passing this object as the setup callback means a successful setup runs
     * handleMobileKeysTransactionCompleted, then onStartupComplete, then checkSetup again, while a
     * failed setup is only logged.
     */
    public void sendInvitationCode() {
          ErrorLogger.tag(TAG).info("Invitation code not setted");

          try {
              JSONObject jo = new JSONObject();
              MainApp.getUser();
              jo.put("auth", User.getAuth());

              RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toString());

              Call<ResponseBody> sessionCall = MainApp.luApi.getLocksProvider(body);

              sessionCall.enqueue(new Callback<ResponseBody>() {
                  @Override
                  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                      // HTTP 409 is tested before isSuccessful, but it ends in the same long toast
                      // of response.message() as any other non-success status.
                      if (response.code() == 409) {
                          Toast.makeText(MainApp.getInstance().getApplicationContext(),
                                  response.message(), Toast.LENGTH_LONG).show();
                      } else if (response.isSuccessful()) {
                          try {
                              JSONObject jsonObjectResp = AppUtils.parseSessionResponse(response);
                              // A missing invitationCode key throws here; the exception is caught
                              // below and only printed, so no endpoint setup starts.
                              String cs = jsonObjectResp.getString("invitationCode");
                              ErrorLogger.tag(TAG).debug("Invitation code received");

                              MobileKeys mobileKeys = getMobileKeys();
                              EndpointSetupConfiguration waitStart = new EndpointSetupConfiguration.Builder().build();
                              mobileKeys.endpointSetup(DoorLockManager.this, cs, waitStart);
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      } else {
                          Toast.makeText(MainApp.getInstance().getApplicationContext(),
                                  response.message(), Toast.LENGTH_LONG).show();
                      }
                  }

                  @Override
                  public void onFailure(Call<ResponseBody> call, Throwable t) {
                      // Transport or conversion failures show the throwable's localized message
                      // instead of a server message.
                      Toast.makeText(MainApp.getInstance().getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                  }
              });

          } catch (JSONException e) {
              // A failure while building the JSON body lands here, and then no request is sent.
              e.printStackTrace();
          }
    }

    public MobileKeys getMobileKeys() {
        return mobileKeysApi.getMobileKeys();
    }

    public void initialize(Context context) {
        mobileKeysApi = MobileKeysApi.getInstance();

        // An SDK that is already initialized skips all configuration and only refreshes the
        // endpoint; in this method, HCE is enabled only on the fresh-initialization path.
        if (mobileKeysApi.isInitialized()) {
            refreshEndpoint();
        } else {
            OpeningTrigger[] trigger = {new TapOpeningTrigger(context)};

            // Opening is triggered by a tap, and Bluetooth runs in dual mode where the device
            // supports it, with normal RSSI sensitivity.
            ScanConfiguration configuration = new ScanConfiguration.Builder(trigger, 1).setBluetoothModeIfSupported(BluetoothMode.DUAL).setRssiSensitivity(RssiSensitivity.NORMAL).build();

            // NFC attempts are disabled while the screen is off; the app name string becomes the
            // application description.
            ApiConfiguration apiConfig =
                    new ApiConfiguration.Builder()
                            .setApplicationId("AAH.ZENLATIA")
                            .setApplicationDescription(context.getString(R.string.app_name))
                            .setNfcParameters(new NfcConfiguration.Builder()
                                    .unsafe_setAttemptNfcWithScreenOff(false)
                                    .build())
                            .build();

            try {
                mobileKeysApi.initialize(context, apiConfig, configuration);

                // The SDK initialize call can return without throwing yet leave the SDK
                // uninitialized. That case is turned into an exception so it takes the same
                // logging, Crashlytics and early-return path.
                if (!mobileKeysApi.isInitialized()) {
                    throw new IllegalStateException();
                }
            } catch (Exception e) {
                ErrorLogger.tag(TAG).exception(e);
                FirebaseCrashlytics.getInstance().recordException(e);
                // Returning here skips reading the NFC parameters and enabling HCE.
                return;
            }

            NfcParameters nfcParams = mobileKeysApi.getReaderConnectionController().getNfcParameters();

            ErrorLogger.tag(TAG).debug("NfcParams Config numberOfNfcTransactionsNeeded: " + nfcParams.numberOfNfcTransactionsNeeded() + ", transactionBackOff: " + nfcParams.transactionBackOff());

            mobileKeysApi.getReaderConnectionController().enableHce();
        }
    }

    /**
     * Any MobileKeysException is logged and reported as not complete, so checkSetup then requests
     * a new invitation code.
     */
    public boolean isSetupComplete() {
        boolean success = false;

        try {
            success = getMobileKeys().isEndpointSetupComplete();
        } catch (MobileKeysException e) {
            ErrorLogger.tag(TAG).error(e, "isEndpointSetUpComplete() error");
        }

        return success;
    }

    /**
     * If listing the keys throws, the list stays empty and takes the empty branch. In every case
     * listCallback, when set, is notified exactly once.
     */
    public void refreshDoorList() {
        List<MobileKey> mobileKeyList = new ArrayList<>();

        try {
            MobileKeys mobileKeys = getMobileKeys();
            mobileKeyList = mobileKeys.listMobileKeys();
        } catch (MobileKeysException e) {
            ErrorLogger.tag(TAG).error(e, "Failed to list keys");
        }

        if (mobileKeyList.isEmpty()) {
            ErrorLogger.tag(TAG).info("No door found");
            if (listCallback != null) {
                listCallback.onDoorFound("No door found");
            }
        } else {
            ErrorLogger.tag(TAG).info("door found, number %s", mobileKeyList.size());
            if (listCallback != null) {
                listCallback.onDoorLost();
            }
        }
    }

    /**
     * Registers this object as reader listener first. applicationStartup then reports back through
     * this object's MobileKeysCallback methods, and success leads to checkSetup.
     */
    public void startReaderConnection(Context context) {
        readerCallback = new ReaderConnectionCallback(context);
        readerCallback.registerReceiver(this);

        MobileKeys mobileKeys = getMobileKeys();
        mobileKeys.applicationStartup(this);
    }

    /**
     * Needs an earlier startReaderConnection call, because readerCallback is assigned only there.
     */
    public void stopReaderConnection() {
        readerCallback.unregisterReceiver();
        stopScanning2();
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        ErrorLogger.tag(TAG).debug("Application startup success");
        onStartupComplete();
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        // A startup failure is only logged; no listener is told and nothing is retried.
        ErrorLogger.tag(TAG).error(e, "Application startup failed: %s", e.getErrorCode());
    }

    public void onInvitationCodeSet() {
        ErrorLogger.tag(TAG).debug("Invitation code setted !");
    }

    public void onStartupComplete() {
        ErrorLogger.tag(TAG).debug("Application onStartUpComplete()");
        checkSetup();
    }

    /**
     * The key list is refreshed whether the update succeeds or fails. An ENDPOINT_NOT_SETUP
     * failure also triggers a new invitation-code request.
     */
    public void updateEndpoint() {
        MobileKeys mobileKeys = getMobileKeys();
        mobileKeys.endpointUpdate(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                refreshDoorList();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                refreshDoorList();

                if (e.getErrorCode() == MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP) {
                    sendInvitationCode();
                }
            }
        });
    }

    public void setDoorCallback(AssaAbloyListener doorCallback) {
        this.doorCallback = doorCallback;
    }

    public void setListCallback(DoorLockListener listCallback) {
        this.listCallback = listCallback;
    }

    /**
     * When setup is complete this only logs. Otherwise it requests an invitation code, and a
     * successful endpoint setup comes back here through onStartupComplete, where it then takes the
     * complete branch.
     */
    public void checkSetup() {
        if (isSetupComplete()) {
            onInvitationCodeSet();
        } else {
            sendInvitationCode();
        }
    }

    /**
     * Reads the controller from MobileKeysApi.getInstance() directly, not from the mobileKeysApi
     * field. It enables HCE, starts foreground scanning with the unlock notification, and then
     * updates the endpoint, which refreshes the key list.
     */
    public void startScanning() {
        ErrorLogger.tag(TAG).debug("Starting BLE service and enabling HCE");
        MobileKeysApi mobileKeysApi = MobileKeysApi.getInstance();
        ReaderConnectionController controller = mobileKeysApi.getReaderConnectionController();

        controller.enableHce();
        controller.startForegroundScanning(NotificationHelper.buildUnlockNotification(MainApp.getInstance().getApplicationContext()));
        updateEndpoint();
    }

    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        // Only OpeningStatus.SUCCESS counts as opened; every other status reports "Door not
        // opened". The status is logged even when no doorCallback is set.
        if (openingResult.getOpeningStatus() == OpeningStatus.SUCCESS) {
            if (doorCallback != null) {
                ErrorLogger.tag(TAG).debug(reader.toString());
                doorCallback.onOpenDoor();
            }
        } else {
            if (doorCallback != null) {
                doorCallback.onError("Door not opened");
            }
        }

        ErrorLogger.tag(TAG).debug("onReaderConnectionClosed: %s", openingResult.getOpeningStatus());
    }

    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        // Connection failures are only logged, and doorCallback is not notified.
        ErrorLogger.tag(TAG).debug("onReaderConnectionFailed");
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        ErrorLogger.tag(TAG).debug("onReaderConnectionOpened");
        ErrorLogger.tag(TAG).debug(reader.toString());
        if (doorCallback != null) {
            doorCallback.onReady();
        }
    }

    public void stopScanning2() {
        ErrorLogger.tag(TAG).debug("Stop scanning, remove notification");
        // Only stopScanning is called on the controller; HCE is not disabled here.
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        controller.stopScanning();
    }


    /**
     * Unlike updateEndpoint, success runs checkSetup instead of refreshing the door list, and
     * failures other than ENDPOINT_NOT_SETUP are dropped without logging.
     */
    public void refreshEndpoint() {
        MobileKeys mobileKeys = getMobileKeys();

        mobileKeys.endpointUpdate(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                checkSetup();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                if (e.getErrorCode() == MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP) {
                    sendInvitationCode();
                }
            }
        });
    }
}
