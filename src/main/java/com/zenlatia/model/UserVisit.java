/*
 * Keeps the state of the current site visit in static fields, so every UserVisit instance reads
 * and writes the same session, site, map and configuration data. createAccount, siteLogin and
 * mapData put the user's auth into a JSON body; register and register2FA send the caller's JSON as
 * it is. Each sends its body through MainApp.luApi and reports the outcome by posting EventBus
 * events. Successful logins end in siteLoginSuccess, which fills the static fields, sets up the
 * door lock module and starts the portal activity. When offline, siteLogin and mapData replay
 * responses cached in internal files. siteLogout and the expiration timer end the session and
 * return to MainActivity.
 */
package com.zenlatia.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenlatia.Api;
import com.zenlatia.AppUtils;
import com.zenlatia.EncryptedPrefs;
import com.zenlatia.MainApp;
import com.zenlatia.SiteLoginManager;
import com.zenlatia.commons.OutcomeStatus;
import com.zenlatia.ui.MainActivity;
import com.zenlatia.ui.PortalWebViewActivity;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActionEvent;
import unnamed.ApiPayload;
import unnamed.AnalyticsLogger;
import unnamed.AppVersionStore;
import unnamed.ColoredSymbol;
import unnamed.ConnectionException;
import unnamed.DoorLockManager;
import unnamed.ErrorEvent;
import unnamed.Logger;
import unnamed.MapCategoriesLoadedEvent;
import unnamed.MapPoi;
import unnamed.NetworkErrorEvent;
import unnamed.OnityLockManager;
import unnamed.TwoFactorErrorEvent;

/**
 * Every field is static, so a new UserVisit is just another handle on the same shared visit, and
 * Java serialization writes none of this state.
 */
public class UserVisit implements Serializable {

    private static final String TAG = UserVisit.class.getSimpleName();

    private static final long serialVersionUID = 1L;
    /**
     * Set from the login response's "fullTheme" object, and null when the response has none, since
     * optJSONObject returns null for a missing key.
     */
    public static JSONObject allTheme;
    public static HashMap<String, String> availableLanguages = new HashMap<>();
    /**
     * siteLoginSuccess stores "hasBeacons", "theme" and "startContract" here, with booleans kept
     * as the strings "true" or "false".
     */
    public static HashMap<String, String> hotelDatas = new HashMap<>();
    /**
     * Maps each key of the response's "oauth" object to its URL, and is emptied and rebuilt on
     * every siteLoginSuccess.
     */
    public static HashMap<String, String> oauthLinks = new HashMap<>();
    /**
     * Holds the pending session-expiration callback, and is null whenever no timer is scheduled.
     */
    public static Handler timerHandler;
    /**
     * One ColoredSymbol per key of the map data response; mapDataSuccess refills it and siteLogout
     * empties it.
     */
    public static List<ColoredSymbol> mapCategories = new ArrayList<>();
    /**
     * Loaded from the pin_colors resource array the first time mapData runs, and then reused in a
     * cycle across categories.
     */
    public static String[] pinColors;
    private static String url;
    private static String mLocation;
    private static int id;
    private static UserSite site;
    /**
     * An empty string means no session; siteLogout sets it back to "", and offline logins restore
     * it from the "sessionId" file.
     */
    private static String sessionId = "";
    /**
     * Holds the last path segment of the response's "api" value, as worked out in
     * siteLoginSuccess.
     */
    private static String apiSession = "";
    public static String blurredBackgroundUrl = "";
    public static String backgroundUrl = "";
    public static HashMap<String, String> siteConfig = new HashMap<>();

    public static boolean canWriteMessage = false;

    public static String rewardsLink;
    
    public static Integer mapZoom;

    /**
     * The four map bounds stay null until a login response contains a "map" object with NE and SW
     * boundaries.
     */
    public static Double latNE;
    public static Double longNE;
    public static Double latSW;
    public static Double longSW;

    /**
     * False when the login response omits "maskLocation", because optBoolean defaults to false.
     */
    public static boolean maskLocation;

    public static List<Object> siteDevices = new ArrayList<>();
    public static boolean logoutAllowed;
    public static boolean logoutInMenu;
    public static HashMap<Integer, Object> clientGalleries = new HashMap<>();

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, including a
     * clearDevice already reposted by the timer. Nulling the field makes repeated calls harmless.
     */
    public static void cancelExpirationTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Closes the portal, deletes the stored device keys and pdf files when the device lock asks for it,
     * then clears the user on the server
     */
    private void clearDevice (){
        // The portal is logged out and closed before any files are deleted. This step does nothing
        // when no live portal activity exists.
        closePortal();
        // Key and pdf files are deleted only when a device lock exists and its mode is "delete".
        // Any other mode, or no lock at all, keeps them.
        if (MainApp.getUser().getDeviceLock() != null) {
            if (MainApp.getUser().getDeviceLock().getMode().equals("delete")) {
                AppUtils.deleteFileAsync("id");
                AppUtils.deleteFileAsync("key");
                AppUtils.deletePdfFiles();
            }
        }
        // The clearUser body carries only the auth, and the call's result is not observed here.
        JSONObject data = new JSONObject();
        try {
            data.put("auth", MainApp.getUser().getAuth());
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), data.toString());
            MainApp.luApi.clearUser(body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        } catch (JSONException e) {
        }
    }

    private void closePortal () {
        // Logout runs only for a portal activity that is neither finishing nor destroyed, so a
        // stale reference causes no second logout.
        if (PortalWebViewActivity.activeActivity != null) {
            if (!PortalWebViewActivity.activeActivity.isFinishing() && !PortalWebViewActivity.activeActivity.isDestroyed()) {
                siteLogout(PortalWebViewActivity.activeActivity);
            }
        }
    }

    /**
     * Each optional field is sent only when it is non-empty. For example, createAccount("a@b",
     * null, null, "12") sends auth, login "a@b", site 12 and verification_send true.
     */
    public static void createAccount(final String login, final String password, String verification, String site) {
        try {
            AppUtils.requireNetwork();

            JSONObject data = new JSONObject();
            data.put("auth", MainApp.getUser().getAuth());
            if (login != null && !login.isEmpty())
                data.put("login", login);
            if (password != null && !password.isEmpty())
                data.put("password", password);
            if (verification != null && !verification.isEmpty())
                data.put("verification", verification);
            if (site != null && !site.isEmpty())
                data.put("site", Integer.parseInt(site));
            // This tests for null, not emptiness, so empty strings for both password and
            // verification send neither field nor the verification request.
            if (password == null && verification == null)
                data.put("verification_send", true);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
            MainApp.luApi.createAccount(body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A success needs both a 2xx status and a body. Listeners then get an
                            // ApiPayload with SUCCESS, the login and the parsed JSON.
                            if (response.isSuccessful() && response.body() != null) {
                                JSONObject json = AppUtils.parseSessionResponse(response);
                                ApiPayload apiPayload = new ApiPayload(OutcomeStatus.SUCCESS, login, json);
                                EventBus.getDefault().post(apiPayload);
                            }
                            else {
                                String errorMsg;
                                // Status codes 403, 405 and 409 map to the invalid-key message and
                                // 411 to the connection message. Anything else gets a fixed
                                // internal-error text. register and siteLogin use the same
                                // mapping.
                                switch (response.code()) {
                                    case 403:
                                    case 405:
                                    case 409:
                                        errorMsg = MainApp.getInstance().getString(R.string.error_invalid_key);
                                        break;
                                    case 411:
                                        errorMsg = MainApp.getInstance().getString(R.string.error_connection);
                                        break;
                                    default:
                                        errorMsg = "Internal Error #2. Please contact support";
                                        break;
                                }
                                ErrorEvent event = new ErrorEvent(errorMsg);
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            // A transport failure is logged and reported as a plain connection
                            // error, whatever the cause.
                            Logger.tag("UserVisit").exception(e);
                            EventBus.getDefault().post(new ErrorEvent(MainApp.getInstance().getString(R.string.error_connection)));
                        }
                    });
        }
        catch (ConnectionException ce) {
            // When offline, a cached session id is restored and a network error event is always
            // posted.
            String json = AppUtils.readInternalFile("sessionId");
            if (json.equals("") || json.length() == 0) {
                EventBus.getDefault().post(new NetworkErrorEvent());
            }
            else {
                MainApp.getUser().getVisit().setSessionId(json);
                EventBus.getDefault().post(new NetworkErrorEvent());
            }
        }
        catch (JSONException ce) {
            ce.printStackTrace();
        }
    }

    /**
     * Sends the caller's JSON unchanged, so the caller must supply any auth the server needs.
     */
    public static void register(final JSONObject data) {
        try {
            AppUtils.requireNetwork();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
            MainApp.luApi.stayCreate(body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The response is parsed before its status is checked, so error
                            // responses are parsed too.
                            JSONObject json = AppUtils.parseSessionResponse(response);
                            // A missing "success" key counts as success because optBoolean
                            // defaults to true. Only an explicit false, or a non-2xx status, leads
                            // to the error path.
                            if (response.isSuccessful() && json.optBoolean("success", true)) {
                                Bundle b = new Bundle();
                                // The checksum, or "" when absent, goes out in an ActionEvent
                                // named registerConfirmCode.
                                b.putString("checksum", json.optString("checksum", ""));
                                EventBus.getDefault().post(new ActionEvent("registerConfirmCode", b));
                            } else {
                                String errorMsg;
                                switch (response.code()) {
                                    case 403:
                                    case 405:
                                    case 409:
                                        errorMsg = MainApp.getInstance().getString(R.string.error_invalid_key);
                                        break;
                                    case 411:
                                        errorMsg = MainApp.getInstance().getString(R.string.error_connection);
                                        break;
                                    default:
                                        errorMsg = "Internal Error #2. Please contact support";
                                        break;
                                }
                                ErrorEvent event = new ErrorEvent(errorMsg);
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            Logger.tag(TAG).exception(e);
                            EventBus.getDefault().post(new ErrorEvent(MainApp.getInstance().getString(R.string.error_connection)));
                        }
                    });
        }
        catch (ConnectionException ce) {
            EventBus.getDefault().post(new NetworkErrorEvent());
        }
    }

    /**
     * The visit is replaced before sending, but the new instance shares all static state, so the
     * values from earlier logins stay visible.
     */
    public static void register2FA(final JSONObject data) {
        try {
            AppUtils.requireNetwork();
            MainApp.getUser().setVisit(new UserVisit());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
            MainApp.luApi.stayCreateConfirm (body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            JSONObject json = AppUtils.parseSessionResponse(response);
                            if (response.isSuccessful() && json.optBoolean("success", true)) {
                                // The response is cached under "siteLogin" so that an offline
                                // siteLogin can replay it later.
                                AppUtils.writeFileAsync("siteLogin", json.toString());
                                // siteLoginSuccess receives login "" and type "current", so the
                                // stored location becomes empty.
                                siteLoginSuccess("", "current", json);
                            }
                            else {
                                // Every rejected confirmation, whatever its status code, is
                                // reported as a 2FA code error.
                                String errorMsg = MainApp.getInstance().getApplicationContext().getString(R.string.label_error_code_2fa);
                                TwoFactorErrorEvent event = new TwoFactorErrorEvent(errorMsg);
                                EventBus.getDefault().post(event);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            Logger.tag(TAG).exception(e);
                            // Transport failures are also posted as TwoFactorErrorEvent, so the
                            // 2FA screen hears about them through the same event type.
                            EventBus.getDefault().post(new TwoFactorErrorEvent(MainApp.getInstance().getString(R.string.error_connection)));
                        }
                    });
        }
        catch (ConnectionException ce) {
            EventBus.getDefault().post(new NetworkErrorEvent());
        }
    }


    public static void siteLogin(String login, String type, JSONObject identity) {
        // Passes name as "", not null, so the request always includes an empty "name" field. The
        // overload that takes a name passes the caller's value instead.
        siteLogin(login, type, identity, "", null, null);
    }

    /**
     * This flag blocks a second siteLogin while one is running. It is cleared when the request
     * ends (response or failure) or cannot be sent.
     */
    public static boolean isLogging = false;

    /**
     * With an activity, the logout uses its application context and then finishes it. Without one,
     * the logout falls back to the application context.
     */
    public void siteLogout(Activity activity) {
        if (activity != null) {
            siteLogout(activity.getApplicationContext());
            // finish comes after siteLogout has already started MainActivity in a new task.
            activity.finish();
        }
        else {
            Context context = MainApp.getInstance().getApplicationContext();
            if (context != null) {
                siteLogout(context);
            }
        }
    }

    public String getApiSession() {
        return apiSession;
    }

    public void setApiSession(String apiSession) {
        UserVisit.apiSession = apiSession;
    }

    public int getId() {
        return id;
    }

    /**
     * Crashlytics logs the id only when it is non-zero, but zero is still stored.
     */
    public void setId(int id) {
        if (id != 0) {
            FirebaseCrashlytics.getInstance().log("visit id : "+id);
        }
        UserVisit.id = id;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    /**
     * Returns the shared list itself, so clearing the result, as siteLogout does, empties
     * mapCategories.
     */
    public List<ColoredSymbol> getMapCategories() {
        return mapCategories;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        UserVisit.sessionId = sessionId;
    }

    public UserSite getSite() {
        return site;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        UserVisit.url = url;
    }

    /**
     * The duration is in seconds. For example, expires 3600 schedules the callback after 3,600,000
     * ms. Any earlier timer is cancelled first, so only one is ever pending.
     */
    public void setSessionExpiration(long duration) {
        cancelExpirationTimer();
        timerHandler = new Handler();
        // The delayed runnable posts clearDevice again on the same handler rather than calling it
        // directly. cancelExpirationTimer between the two steps still removes it.
        timerHandler.postDelayed(() -> {
            timerHandler.post(this::clearDevice);
        }, duration * 1000L);
    }

    public static void siteLogin(String login, String type, JSONObject identity, String name, String password) {
        siteLogin(login, type, identity, name, password, null);
    }

    public static void siteLogin(String login, String type, JSONObject identity, String name) {
        siteLogin(login, type, identity, name, null, null);
    }

    public static void siteLogin(final String login, final String type, JSONObject magicLink, String name, String password, JSONObject style) {
        // Ignore the call while a login is already in progress
        if (isLogging) {
            return;
        }
        // The flag is set before any work, so every exit path below must clear it, or later logins
        // would be ignored.
        isLogging = true;
        try {
            AppUtils.requireNetwork();

            final JSONObject data = new JSONObject();
            data.put("auth", MainApp.getUser().getAuth());

            // The login goes out as "location", and the Crashlytics keys are set only for a
            // non-empty login.
            if (login != null && !login.equals("")) {
                FirebaseCrashlytics.getInstance().setCustomKey("Login key", login);
                FirebaseCrashlytics.getInstance().setCustomKey("Login type", type);
                data.put("location", login);
            }
            if (name != null) {
                data.put("name", name);
            }
            if (password != null) {
                data.put("password", password);
            }
            // The identity object and style are sent as "identity" and "booking"; both are left
            // out when null.
            if (magicLink != null) {
                data.put("identity", magicLink);
            }
            if(style !=null){
                data.put("booking", style);
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
            MainApp.luApi.siteLogin (body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Any 2xx response is cached under "siteLogin" for offline replay
                            // before the portal is set up.
                            if (response.isSuccessful()) {
                                JSONObject json = AppUtils.parseSessionResponse(response);
                                AppUtils.writeFileAsync("siteLogin", json.toString());
                                // A response without "version" records 9999.
                                int version = json.optInt("version", 9999);
                                AppVersionStore.getInstance().setVersion(version);
                                siteLoginSuccess(login, type, json);

                            } else{
                                String errorMsg;
                                switch (response.code()) {
                                    case 403:
                                    case 405:
                                    case 409:
                                        errorMsg = MainApp.getInstance().getString(R.string.error_invalid_key);
                                        break;
                                    case 411:
                                        errorMsg = MainApp.getInstance().getString(R.string.error_connection);
                                        break;
                                    default:
                                        errorMsg = "Internal Error #2. Please contact support";
                                        break;
                                }
                                ErrorEvent event = new ErrorEvent(errorMsg);
                                EventBus.getDefault().post(event);
                            }
                            // The flag is cleared after the success and error branches both
                            // finish.
                            isLogging = false;
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            Logger.error(e);
                            isLogging = false;
                            // A transport failure here posts a different fixed message from the
                            // status-code errors above.
                            ErrorEvent event = new ErrorEvent("Internal Error #3. Please contact support");
                            EventBus.getDefault().post(event);
                        }
                    });
        }
        catch (ConnectionException ce) {
            // Offline replay needs both a cached session id and a cached login response. Content
            // of "" or "false" counts as no cache and posts NetworkErrorEvent, though the session
            // id stays restored.
            isLogging = false;
            String json = AppUtils.readInternalFile("sessionId");
            if (json.equals("") || json.length() == 0) {
                EventBus.getDefault().post(new NetworkErrorEvent());
            }
            else {
                MainApp.getUser().getVisit().setSessionId(json);
                String site = AppUtils.readInternalFile("siteLogin");
                if (site.equals("") || site.equals("false")) {
                    EventBus.getDefault().post(new NetworkErrorEvent());
                }
                else {
                    try {
                        JSONObject siteJ = new JSONObject(site);
                        // The cached response opens the portal exactly as a live one would, under
                        // the current login and type.
                        siteLoginSuccess(login, type, siteJ);
                    }
                    catch(JSONException e) {
                        // A cached response that is not valid JSON only prints the stack trace.
                        e.printStackTrace();
                    }

                }
            }
        }
        catch (JSONException ce) {
            isLogging = false;
            ce.printStackTrace();
        }

    }

    public static void siteLoginSuccess(String login, String type, JSONObject json) {
        // Creates a visit when none exists, so the setters below always have an instance to call.
        if (MainApp.getUser().getVisit() == null) {
            MainApp.getUser().setVisit(new UserVisit());
        }
        try {
            // Accepts "id" as a number or a numeric string. A missing id gives "", which throws
            // NumberFormatException; the catch below handles it and skips the portal start.
            int id = Integer.valueOf(json.optString("id"));
            String name = json.optString("name");

            UserSite.Builder siteBuilder = new UserSite.Builder(id, name)
                    .address(json.optString("address"))
                    .currency(json.optString("currency"))
                    .timezone(json.has("timezone") ? json.optJSONObject("timezone").optString("name") : "")
                    .image(json.optString("image"));

            // "coord" must be "lat,long". For example, "48.85,2.35" gives latitude 48.85 and
            // longitude 2.35, and fewer than two parts leaves both unset.
            String[] coords = json.optString("coord").split(",");
            if (coords.length >= 2) {
                siteBuilder.latitude(Double.valueOf(coords[0]));
                siteBuilder.longitude(Double.valueOf(coords[1]));
            }

            site = siteBuilder.build();
            // Stores "true" only when "beacons" exists and is true. A non-boolean value throws,
            // and the outer catch handles it.
            hotelDatas.put("hasBeacons", json.has("beacons") ? json.getBoolean("beacons") ? "true" : "false" : "false");
            maskLocation = json.optBoolean("maskLocation");
            url = json.optString("url");
            // The last segment after splitting on "/" becomes the api session. For example,
            // "v1/sites/abc" gives "abc", and an empty "api" gives "".
            String[] apis = json.optString("api").split("/");
            hotelDatas.put("theme", json.optString("theme"));
            allTheme = json.optJSONObject("fullTheme");
            String api = apis[apis.length - 1];
            hotelDatas.put("startContract", json.has("start") ? String.valueOf(json.getBoolean("start")) : "false");
            mLocation = login;
            
            FirebaseCrashlytics.getInstance().setCustomKey("site name", site.getName());
            // NE and SW must each be "lat,long" strings. For example, NE "1.5,2.5" sets latNE 1.5
            // and longNE 2.5. A missing boundaries object throws and ends the whole setup in the
            // catch below.
            if (json.has("map")) {
                JSONObject JSONMapdata = json.getJSONObject("map");
                JSONObject JSONboundaries = JSONMapdata.getJSONObject("boundaries");
                JSONMapdata.getJSONObject("boundaries");
                String[] JSONSW = JSONboundaries.get("SW").toString().split(",");
                String[] JSONNE = JSONboundaries.get("NE").toString().split(",");
                latNE = Double.parseDouble(JSONNE[0]);
                longNE = Double.parseDouble(JSONNE[1]);
                latSW = Double.parseDouble(JSONSW[0]);
                longSW = Double.parseDouble(JSONSW[1]);
            }
            if(json.has("locks")) {
                String vendor;
                JSONObject locks = json.getJSONObject("locks");
                vendor = locks.optString("vendor", "");
                DoorLockManager doorLockManager;
                OnityLockManager onityLockManager;
                // For the "onity" vendor, the stored key is loaded unless the response sets
                // isInitialized to false, in which case the key is reset. A vendor matching
                // DoorLockManager.TAG runs that manager's setup check. Any other vendor does
                // nothing.
                if (vendor.equals("onity")) {
                    onityLockManager = OnityLockManager.getInstance();
                    onityLockManager.initialize(MainApp.getInstance().getApplicationContext());
                    boolean isInitialized = locks.optBoolean("isInitialized", true);
                    if (isInitialized){
                        onityLockManager.loadKey();
                    }
                    else {
                        onityLockManager.resetKey(MainApp.getInstance().getApplicationContext());
                    }
                } else if (vendor.equals(DoorLockManager.TAG)) {
                    doorLockManager = DoorLockManager.getInstance();
                    doorLockManager.initialize(MainApp.getInstance().getApplicationContext());
                    doorLockManager.checkSetup();
                }
            } else {
                // No lock module for this site: clear the stored door data
                EncryptedPrefs store = new EncryptedPrefs(MainApp.getInstance().getApplicationContext(),
                        "LockModule", MainApp.getUser().getSecret(), true);
                // The key removed is the literal name "encodedJsonString", in the "LockModule"
                // store opened with the user's secret.
                String encodedJsonString = "encodedJsonString";
                store.remove(encodedJsonString);
            }

            // Clearing first ensures links from an earlier site don't survive. A malformed entry
            // ends the loop and keeps only the links read before it.
            oauthLinks.clear();
            if( json.has("oauth")) {
                try{
                    JSONObject oauth = json.optJSONObject("oauth");
                    Iterator<String> keys = oauth.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String url_link = oauth.getString(key);
                        oauthLinks.put(key,url_link);
                    }
                }catch (Exception ignored) {
                }
            }
            
            // A login containing "*" is never written to the "key" file.
            if (type != "poststay" && !login.contains("*"))
                AppUtils.writeFileAsync("key", login);
            // The flag is cleared here, and siteLogout sets it again at the end of a logout.
            MainApp.getUser().hasLoggedOut = false;
            MainApp.getUser().getVisit().setUrl(url);
            MainApp.getUser().getVisit().setLocation(login);
            // A response without "expires" schedules no expiration and cancels any earlier timer.
            if (json.has("expires"))
                MainApp.getUser().getVisit().setSessionExpiration(json.optLong("expires"));
            else
                cancelExpirationTimer();
            MainApp.getUser().getVisit().setApiSession(api);

            // Create the portal with all the params just set above
            Application context = MainApp.getInstance();

            Intent activityIntent = new Intent(context, PortalWebViewActivity.class);
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // makes the portal the only activity in its task.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            MainApp.getInstance().startActivity(activityIntent);
        }
        catch (Exception e) {
            Logger.tag(TAG).info("Location : %s", login);
            Logger.tag(TAG).info("Type : %s", type);
            Logger.tag(TAG).info("Response : %s", json.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(MainApp.getInstance().getApplicationContext(), R.string.error_connection, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * A null context does nothing, so no state is reset.
     */
    public void siteLogout(Context context) {
        if (context != null) {


            // Login preferences and the key store are cleared only for certain app codes, read
            // from the R.string.app_code resource.
            if(MainApp.getInstance().getString(R.string.app_code).equals("clientalpha")  == true ||
                    MainApp.getInstance().getString(R.string.app_code).equals("clientbeta")  == true){

                        SiteLoginManager mng = SiteLoginManager.getInstance();
                        mng.clearLoginPrefs(context);
            }
            if( context.getString(R.string.app_code).equals("clientgamma")){
                AppUtils.clearKeyStore();
            }
            File pushNotifications = new File(Environment.getDataDirectory() +"/data/" + Api.packageName+ "/files");
            pushNotifications.delete();

            // The logout returns the user to MainActivity.
            final Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The shared category list is emptied through the visit's getter, which returns the
            // same static list.
            if (MainApp.getUser().getVisit().getMapCategories().size()>0) {
                MainApp.getUser().getVisit().getMapCategories().clear();
            }
            MainApp.getUser().getVisit().setSessionId("");
            AnalyticsLogger.logEvent("closeportal", new Bundle());
            // setFlags replaces the CLEAR_TOP added above, so the final flags are exactly these
            // three.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);

            // The timer is cancelled and hasLoggedOut set only after MainActivity has been
            // started.
            MainApp.getUser().getVisit().cancelExpirationTimer();
            MainApp.getUser().hasLoggedOut = true;
        }
    }

    @Override
    public String toString() {
        // Prints the shared static values, so every instance gives the same text.
        return "UserVisit{" +
                "serialVersionUID=" + serialVersionUID +
                ", url='" + url + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", id=" + id +
                ", hotelDatas=" + hotelDatas +
                ", maskLocation=" + maskLocation +
                ", sessionId='" + sessionId + '\'' +
                ", apiSession='" + apiSession + '\'' +
                '}';
    }

    public void mapData() {
        // The colors load only once and must exist before mapDataSuccess takes a modulus over
        // their count.
        if (pinColors == null)
            pinColors = MainApp.getInstance().getResources().getStringArray(R.array.pin_colors);

        try {
            AppUtils.requireNetwork();

            JSONObject data = new JSONObject();
            data.put("auth", MainApp.getUser().getAuth());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
            MainApp.luApi.mapData(body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Whatever its status, each response is cached under "mapData" and
                            // then parsed.
                            JSONObject json = AppUtils.parseSessionResponse(response);
                            AppUtils.writeFileAsync("mapData", json.toString());
                            mapDataSuccess(json);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable e) {
                            Logger.tag(TAG).exception(e);
                            // Replay the last cached map response, or just notify listeners
                            try {
                                // An empty or invalid cache throws JSONException here, and
                                // listeners then still get MapCategoriesLoadedEvent with the list
                                // unchanged.
                                mapDataSuccess(new JSONObject(AppUtils.readInternalFile("mapData")));
                            }
                            catch (JSONException je) {
                                EventBus.getDefault().post(new MapCategoriesLoadedEvent());
                            }
                        }
                    });
        }
        catch (ConnectionException ce) {
            String json = AppUtils.readInternalFile("mapData");
            // Offline, content of "" or "false" counts as no cached map and posts
            // NetworkErrorEvent; otherwise the cached JSON is parsed as if it had just arrived.
            if (json.equals("") || json.equals("false")) {
                EventBus.getDefault().post(new NetworkErrorEvent());
            }
            else {
                try {
                    JSONObject mapJ = new JSONObject(json);
                    mapDataSuccess(mapJ);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        catch (JSONException ce) {
            ce.printStackTrace();
        }

    }

    /**
     * Each top-level key becomes a category whose value must be an array of points. A null
     * response leaves the list empty.
     */
    public void mapDataSuccess(JSONObject response) {
        try {
            mapCategories.clear();
            int colorMax = pinColors.length;
            int counter = 0;
            if (response != null) {
                Iterator<String> iterKeys = response.keys();
                while (iterKeys.hasNext()) {
                    String key = iterKeys.next();
                    JSONArray jsonObj = response.getJSONArray(key);
                    MapPoi[] pinObjectsArray = new MapPoi[jsonObj.length()];
                    for (int i = 0; i < jsonObj.length(); i++) {
                        // Points whose location lacks a comma stay null in the array, so the array
                        // keeps its full length with gaps.
                        if (jsonObj.getJSONObject(i).optString("location").contains(","))
                            pinObjectsArray[i] = new MapPoi(jsonObj.getJSONObject(i).optString("title"),
                                    jsonObj.getJSONObject(i).optString("location"),
                                    jsonObj.getJSONObject(i).optString("address"),
                                    jsonObj.getJSONObject(i).optString("link"),
                                    jsonObj.getJSONObject(i).optString("image"));
                    }
                    // Colors repeat in a cycle. With 5 colors and 7 categories, the sixth category
                    // gets color 0 and the seventh color 1.
                    mapCategories.add(new ColoredSymbol(key, pinColors[counter % colorMax], pinObjectsArray));
                    counter ++;
                }
            }
        }
        catch (JSONException e){
            // A key whose value is not an array stops parsing, and only the categories added
            // before it remain.
            e.printStackTrace();
        }
        finally {
            // The event is posted in every case, whether parsing succeeded, failed or got a null
            // response.
            EventBus.getDefault().post(new MapCategoriesLoadedEvent());
        }
    }
}
