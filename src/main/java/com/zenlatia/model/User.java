/*
 * Manages the app's one user session. Per-device identity (id, secret, app id, key bytes, IV and
 * push token) sits in static fields shared by every User, while profile fields sit on the instance
 * that MainApp returns. At startup, register either reloads an id saved in an internal file or
 * asks the backend for a new one; registerDevice then receives key material and may call
 * userSites. userSites fills the site lists, feature flags, promotions and profile from the
 * backend reply and posts EventBus events for the UI. getAuth builds the auth object that every
 * request body carries, so id and secret must be set before any of these calls. clearUser wipes
 * local state, installs a fresh User and registers again.
 */
package com.zenlatia.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.zenlatia.AppUtils;
import com.zenlatia.MainApp;
import com.zenlatia.SessionManager;
import com.zenlatia.layout.AccessFeatureItem;
import com.zenlatia.ui.MainActivity;
import com.touchcamp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthMethod;
import unnamed.ConnectionException;
import unnamed.CarouselEvent;
import unnamed.DataException;
import unnamed.DoorLockHelper;
import unnamed.LogoutEvent;
import unnamed.NetworkErrorEvent;
import unnamed.SiteParser;
import unnamed.SitesLoadedEvent;
import unnamed.UserUpdatedEvent;

/**
 * Static fields are not written when an instance is serialized, so identity, key material and the
 * site lists stay behind and only instance profile fields and flags are stored.
 */
public class User implements Serializable {

    /**
     * A fixed id, so the serialized form is matched by this value rather than one computed from
     * the class shape.
     */
    private static final long serialVersionUID = 0L;
    /**
     * The constructor sets this on every new User, choosing between two values by whether AppUtils
     * reports a tablet; getAuth sends it as "appid".
     */
    private static String appId;
    /**
     * Issued by the backend in the register reply, or read back from the internal file "secret"
     * when an id is already stored.
     */
    private static String secret;
    /**
     * Built once by getAuth and then cached. Only a new registration in register resets it, so other
     * later changes to id, secret or appId are not reflected.
     */
    private static JSONObject auth;
    /**
     * Null means no fetch has been tried, and registerFCM checks for exactly that; after a failed
     * fetch it holds "", so registerFCM does not fetch again.
     */
    private static String fcmId;
    /**
     * Null until register sets it; while it is null, getAuth builds nothing and returns null.
     */
    private static String id;
    /**
     * Replaced with a fresh copy of bgSitesList at the end of each userSites reply, so a list
     * already handed to a reader is never refilled in place.
     */
    public static List<UserSite> sitesList = new ArrayList<>();
    public static List<UserSite> sitesVisited = new ArrayList<>();
    /**
     * Working lists that userSites clears and refills on each reply, then copies into sitesList
     * and sitesVisited.
     */
    public static List<UserSite> bgSitesList = new ArrayList<>();
    public static List<UserSite> bgSitesVisited = new ArrayList<>();
    public static HashMap<String, AuthMethod> idMethods = new HashMap<>();
    /**
     * Parsed from the reply's "current" entry; null when that entry is missing or is not a map.
     */
    public static UserSite siteCurrent;
    /**
     * Same rules as siteCurrent, taken from the "onsite" entry.
     */
    public static UserSite siteOnSite;
    /**
     * AES key that wraps rawKey. It is rebuilt when register creates new bytes and when
     * registerDevice receives a non-empty key.
     */
    public static SecretKeySpec skeySpec;
    /**
     * Raw "search_tree" value from the last userSites reply; a value that cannot be cast to a map
     * leaves the previous tree in place.
     */
    public static Map<String, Object> searchTree;
    /**
     * Parsed from the "id" string in the registerDevice reply, e.g. "42" becomes 42; 0 until then.
     */
    private static int deviceId;
    /**
     * register first fills rawKey and iv locally with random bytes and sends them hex-encoded;
     * registerDevice then replaces them with the values the backend returns.
     */
    private static byte[] rawKey;
    private static byte[] iv;
    /**
     * The membership fields are static, so the instance setters write values shared by all User
     * objects. clearUser resets token and URL to "" but leaves membershipId as it is.
     */
    private static String membershipToken = "";
    private static String membershipUrl = "";
    private static String membershipId = "";

    public static String getAppId() {
        return appId;
    }

    public static JSONObject getAuth() {
        if (auth == null) {
            try {
                // Nothing is built while id is null, so the caller gets null and the next call
                // tries again once register has set the id.
                if (getId() != null) {
                    auth = new JSONObject();
                    auth.put("id", getId());
                    auth.put("secret", getSecret());
                    auth.put("appid", getAppId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return auth;
    }

    public static String getFcmId() {
        return fcmId;
    }

    public static String getId() {
        return id;
    }

    public static String getSecret() {
        return secret;
    }

    /**
     * Storing the token at once sends it to the backend through updateDevice on the User held by
     * MainApp, so MainApp must already hold a User when this runs.
     */
    public static void setFcmId(String id) {
        fcmId = id;
        MainApp.getUser().updateDevice();
    }

    /**
     * Static; userSites sets it from the current site's "pass" only when that value is non-empty.
     */
    public static void setUserPass(String up) {
        mUserPass = up;
    }

    // User attributes
    private String name;
    private String avatar;
    private String email;
    private String firstname;
    private String lastname;
    private String loginname;
    private String phone;
    private String lang;
    private String roomnumber;
    private String access_token;
    /**
     * Keeps register from sending a second request while one is in flight; cleared on both the
     * success path and the error path.
     */
    private boolean isRegistering = false;
    /**
     * Set once a new identity arrives or a stored one is loaded; nothing in this class sets it
     * back to false on the same instance.
     */
    private boolean registered = false;
    /**
     * Set only by registerDevice, on the branch that does not post the carousel event.
     */
    public boolean registeredDevice = false;

    private Long access_expires;
    private String version = "";
    /**
     * Starts true and can only become false through setFirstUse; registerDevice reads it to choose
     * between the carousel and the normal path.
     */
    private boolean firstUse = true;
    public boolean hasLoggedOut = false;
    private boolean fbVisibility = false;
    private DeviceLock deviceLock;

    /**
     * Keyed by feature name such as "loginKey" or "searchGeo"; userSites only updates entries
     * already present and never adds one.
     */
    public HashMap<String, AccessFeatureItem> accessFeatures = new HashMap<>();
    /**
     * Cleared and rebuilt on each userSites reply.
     */
    public List<HomePromotion> homePromotions = new ArrayList<>();

    /**
     * Static, so the pass survives when clearUser installs a new User.
     */
    private static String mUserPass;

    private UserVisit visit;

    /**
     * Converts Gson's LinkedTreeMap values from replies back into JsonObject trees.
     */
    private final Gson gson = new Gson();
    private BOConstants boConstants;
    private String lostPasswordUrl = "";
    /**
     * Copy of the login "passwordSites" map; it changes only when the reply carries a non-null
     * value.
     */
    private JsonObject passwordSites;

    public User() {

        // Each new User overwrites the shared static appId, so the last constructed User decides
        // it for all of them.
        if (AppUtils.isTablet()) {
            appId = "YOUR_TABLET_APP_ID";
        } else {
            appId = "YOUR_PHONE_APP_ID";
        }
    }


    /**
     * These accessors are instance methods but read and write static fields, so every User sees
     * the same membership values.
     */
    public String getMembershipToken() {
        return membershipToken;
    }

    public void setMembershipToken(String membershipToken) {
        User.membershipToken = membershipToken;
    }

    public String getMembershipUrl() {
        return membershipUrl;
    }

    public void setMembershipUrl(String membershipUrl) {
        User.membershipUrl = membershipUrl;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(String membershipId) {
        User.membershipId = membershipId;
    }

    /**
     * Asks the user to confirm logout. On confirm it asks the backend to clear the user, and when
     * that completes it resets local state and posts LogoutEvent. A null activity or a cancel does
     * nothing.
     */
    public void clearUser(final Activity activity) {
        if (activity != null) {
            new AlertDialog.Builder(activity, R.style.Theme_AlertDialog)
                    .setTitle(R.string.logout_title)
                    .setMessage(R.string.logout_text)
                    .setPositiveButton(R.string.logout_confirm, (dialog, which) -> {
                        JSONObject body = new JSONObject();
                        try {
                            // The auth is taken before the local reset, so the backend is told
                            // which device id to clear.
                            body.put("auth", MainApp.getUser().getAuth());

                            RequestBody requestBody =
                                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());

                            // Subscription and completion both run on new background threads, so
                            // the local reset and LogoutEvent happen off the UI thread.
                            MainApp.luApi.clearUser(requestBody)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(Schedulers.newThread())
                                    .subscribe(() -> {
                                        // Screen sizes are read from the activity here because the
                                        // reset registers the device again and sends them.
                                        clearUser(activity, AppUtils.getMaxScreenSize(activity), AppUtils.getMinScreenSize(activity));
                                        EventBus.getDefault().post(new LogoutEvent());
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(R.string.logout_cancel, null).create().show();
        }
    }

    /**
     * Starts a new visit through UserVisit's static createAccount, with an empty fourth argument,
     * and marks first use as done.
     */
    public void createAccount(String mail, String pass, String login) {
        visit = new UserVisit();
        UserVisit.createAccount(mail, pass, login, "");
        setFirstUse();
    }

    /**
     * Cancels UserVisit's expiration timer, finishes the activity, and then drops the reference to
     * the visit.
     */
    public void endVisit(Activity activity) {
        getVisit();
        UserVisit.cancelExpirationTimer();
        activity.finish();
        this.visit = null;
    }

    public Long getAccessExpires() {
        return access_expires;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getAvatar() {
        return avatar;
    }

    public BOConstants getBoConstants() {
        return boConstants;
    }


    public int getDeviceId() {
        return deviceId;
    }

    public DeviceLock getDeviceLock() {
        return deviceLock;
    }

    public String getEmail() {
        return email;
    }

    public boolean getFbVisibility() {
        return fbVisibility;
    }

    public String getFirstName() {
        return firstname;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getLang() {
        return lang;
    }

    public String getLastName() {
        return lastname;
    }

    public String getLoginName() {
        return loginname;
    }

    public String getLostPasswordUrl() {
        return lostPasswordUrl;
    }

    public String getName() {
        return name;
    }

    public JsonObject getPasswordSites() {
        return passwordSites;
    }

    public String getPhone() {
        return phone;
    }

    public byte[] getRawKey() {
        return rawKey;
    }

    public String getRoomNumber() {
        return roomnumber;
    }

    public SecretKeySpec getSecretKey() {
        return skeySpec;
    }

    public String getUserPass() {
        return mUserPass;
    }

    public String getVersion() {
        return version;
    }

    public UserVisit getVisit() {
        return visit;
    }

    public Boolean isFirstUse() {
        return firstUse;
    }

    public Boolean isRegistered() {
        return registered;
    }

    /**
     * Gets the device identity or restores it. An id file that is null, empty or "0" means there
     * is no identity yet: fresh key bytes and IV are made, sent with device details, and the
     * reply's id and secret are stored. Otherwise the stored id and secret are loaded and
     * registerDevice runs right away.
     */
    public void register(final Context context, final int maxScreenSize, final int minScreenSize) {
        final String uid = AppUtils.readInternalFile("id");
        if (uid == null || uid.equals("") || uid.equals("0")) {
            try {
                // Throws ConnectionException when offline; the catch below posts NetworkErrorEvent
                // and nothing is sent.
                AppUtils.requireNetwork();

                String deviceModel = Build.MODEL;
                // Only the length of the PBKDF2 hash of the model name is used, to size the key;
                // the bytes themselves come from SecureRandom.
                byte[] secretKey = new byte[AppUtils.pbkdf2Hash(deviceModel).length];
                new SecureRandom().nextBytes(secretKey);
                setRawKey(secretKey);
                // The key is wrapped as AES right away, so skeySpec matches rawKey before the
                // backend replies.
                setSecretKey(new SecretKeySpec(getRawKey(), "AES"));
                setIv(AppUtils.generateRandomBytes());

                JSONObject params = new JSONObject();
                // screenWidth gets the larger and screenHeight the smaller size passed in, as
                // clearUser supplies them from max and min screen size; iv and rawKey are sent as
                // hex.
                params.put("appid", MainApp.getInstance().getString(R.string.app_id))
                        .put("systemName", MainApp.getInstance().getString(R.string.systemName))
                        .put("systemVersion", Build.VERSION.SDK_INT)
                        .put("screenWidth", maxScreenSize)
                        .put("screenHeight", minScreenSize)
                        .put("app", MainApp.getInstance().getString(R.string.app_code))
                        .put("model", deviceModel)
                        .put("locale", Locale.getDefault().getLanguage())
                        .put("iv", AppUtils.bytesToHex(getIv()))
                        .put("rawKey", AppUtils.bytesToHex(getRawKey()))
                        .put("build", MainApp.getInstance().getString(R.string.build_version));


                RequestBody body =
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

                // A second call while a request is in flight still makes new key bytes and an IV
                // above, but sends nothing.
                if (!isRegistering) {
                    isRegistering = true;
                    MainApp.luApi.register(body)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .doOnError(new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable t) throws Exception {
                                    t.printStackTrace();
                                    isRegistering = false;
                                }
                            })
                            .subscribe(new Consumer<Device>() {
                                @Override
                                public void accept(Device d) throws Exception {
                                    // auth is cleared after id and secret change, so the next
                                    // getAuth rebuilds it. registerDevice and registerFCM, through
                                    // updateDevice, both need the new values, so this order
                                    // matters.
                                    MainApp.getUser().setId(d.getId());
                                    MainApp.getUser().setSecret(d.getSecret());
                                    auth = null;
                                    registered = true;
                                    registerDevice(context);
                                    registerFCM();
                                    // Saved to the files that the stored-identity branch reads on
                                    // the next start.
                                    AppUtils.writeFileAsync("id", d.getId());
                                    AppUtils.writeFileAsync("secret", d.getSecret());
                                    isRegistering = false;
                                }
                            });
                }
            } catch (ConnectionException e) {
                // Offline is reported to the UI as an event rather than thrown to the caller.
                EventBus.getDefault().post(new NetworkErrorEvent());
            } catch (JSONException e) {
                // JSON building failed; registration is skipped
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A stored identity means this is not a first use, so firstUse is cleared before the
            // registerDevice reply reads it.
            MainApp.getUser().setFirstUse();
            MainApp.getUser().setId(uid);
            MainApp.getUser().setSecret(AppUtils.readInternalFile("secret"));
            MainApp.getUser().registerDevice(context);
            registered = true;
        }
    }

    /**
     * Sends auth and applies the reply: hex rawKey and iv, a numeric id as a string, an
     * "anonymous" flag and a "username". It then posts CarouselEvent or marks the device
     * registered, and may load sites. synchronized covers only building and subscribing; the reply
     * is handled later on a new thread.
     */
    public synchronized void registerDevice(final Context context) {
        JSONObject j = new JSONObject();
        try {
            j.put("auth", MainApp.getUser().getAuth());
            final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), j.toString());
            MainApp.luApi.registerDevice(body).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable t) throws Exception {
                    t.printStackTrace();
                }
            }).subscribe(new Consumer<Map<String, Object>>() {
                @Override
                public void accept(Map<String, Object> values) throws Exception {

                    // Key material from the backend replaces the locally made bytes.
                    setRawKey(AppUtils.hexToBytes(((String) values.get("rawKey")).toCharArray()));
                    setIv(AppUtils.hexToBytes(((String) values.get("iv")).toCharArray()));
                    setDeviceId(Integer.parseInt((String) values.get("id")));
                    // An empty rawKey leaves the previous skeySpec in place.
                    if (getRawKey().length > 0) {
                        setSecretKey(new SecretKeySpec(getRawKey(), "AES"));
                    }

                    // For a user who is not anonymous, the name comes from "username" and the UI
                    // is told through UserUpdatedEvent.
                    if (!(Boolean) values.get("anonymous")) {
                        MainApp.getUser().setName((String) values.get("username"));
                        EventBus.getDefault().post(new UserUpdatedEvent());
                    }

                    // The carousel shows only on first use, with an activity open and
                    // display_carrousel set to "true"; sites then load unless app_code is
                    // "newrest".
                    if (isFirstUse() && MainActivity.currentActivity != null && MainApp.getInstance().getString(R.string.display_carrousel).equals("true")) {
                        EventBus.getDefault().post(new CarouselEvent());
                        if (!MainApp.getInstance().getString(R.string.app_code).equals("newrest")) {
                            userSites(context, false);
                        }
                    } else {
                        try {
                            // Otherwise the device is marked registered and sites load only on
                            // first use or when auto_login is "false". A returning user with
                            // auto_login "true" gets neither.
                            if (isFirstUse()
                                    || MainApp.getInstance().getString(R.string.auto_login).equals("false")) {
                                registeredDevice = true;
                                registeredDevice = true;
                                if(!MainApp.getInstance().getString(R.string.app_code).equals("newrest"))
                                {
                                    userSites(context, false);
                                }
                            }
                        } catch (DataException dp) {
                            // userSites throws DataException when getAuth still returns null.
                            dp.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a push token once. The register reply, which runs on a background thread, calls
     * this, and getToken blocks until the token arrives.
     */
    public synchronized void registerFCM() {
        if (User.getFcmId() == null) {
            try {
                FirebaseInstanceId i = FirebaseInstanceId.getInstance();
                String token = i.getToken("YOUR_FCM_SENDER_ID", "FCM");
                // setFcmId itself calls updateDevice, and updateDevice is called again after the
                // token is stored.
                User.setFcmId(token);
                i.getId();
                updateDevice();
            } catch (IOException e) {
                e.printStackTrace();
                // "" rather than null, so later calls do not fetch again; setFcmId still sends an
                // update with the empty token.
                User.setFcmId("");
            }
        }
    }

    /**
     * Both values are replaced together; updateDevice sends the token as "facebook" when it is not
     * null.
     */
    public void setAccessToken(String accessToken, Long expires) {
        access_token = accessToken;
        access_expires = expires;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDeviceId(int deviceId) {
        User.deviceId = deviceId;
    }

    public void setDeviceLock(DeviceLock deviceLock) {
        this.deviceLock = deviceLock;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbVisibility(boolean enabled) {
        fbVisibility = enabled;
    }

    public void setFirstName(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Only clears the flag; within an instance nothing sets it back to true.
     */
    public void setFirstUse() {
        firstUse = false;
    }

    public void setId(String id) {
        User.id = id;
    }

    public void setIv(byte[] iv) {
        User.iv = iv;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLastName(String lastname) {
        this.lastname = lastname;
    }

    public void setLoginName(String loginname) {
        this.loginname = loginname;
    }

    public void setLostPasswordUrl(String lostPasswordUrl) {
        this.lostPasswordUrl = lostPasswordUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRawKey(byte[] rawKey) {
        User.rawKey = rawKey;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomnumber = roomNumber;
    }

    public void setSecret(String secret) {
        User.secret = secret;
    }

    public void setSecretKey(SecretKeySpec secretKey) {
        skeySpec = secretKey;
    }

    public void setVersion(String v) {
        version = v;
    }

    public void setVisit(UserVisit visit) {
        this.visit = visit;
    }

    /**
     * Each startVisit overload replaces visit with a new UserVisit, starts the login through
     * UserVisit's static siteLogin and clears firstUse; the overloads differ only in the arguments
     * passed on.
     */
    public void startVisit(String uuid, String site) {
        visit = new UserVisit();
        UserVisit.siteLogin(uuid, site, null);
        setFirstUse();
    }

    @Override
    public String toString() {
        return "User{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", loginname='" + loginname + '\'' +
                ", phone='" + phone + '\'' +
                ", lang='" + lang + '\'' +
                ", roomnumber='" + roomnumber + '\'' +
                ", access_token='" + access_token + '\'' +
                ", isRegistering=" + isRegistering +
                ", registered=" + registered +
                ", registeredDevice=" + registeredDevice +
                ", access_expires=" + access_expires +
                ", version='" + version + '\'' +
                ", firstUse=" + firstUse +
                ", hasLoggedOut=" + hasLoggedOut +
                ", deviceLock=" + deviceLock +
                '}';
    }


    /**
     * Sends auth plus the Facebook access token and the push token, each only when not null; the
     * reply string is ignored.
     */
    public void updateDevice() {
        // Returns early when MainApp holds no User yet.
        if (MainApp.getUser() == null) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            // Before registration getAuth returns null, and org.json's put with a null value
            // removes the key, so the body carries no auth.
            body.put("auth", User.getAuth());
            if (getAccessToken() != null) {
                body.put("facebook", getAccessToken());
            }
            if (User.getFcmId() != null) {
                body.put("c2dmid", User.getFcmId());
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());

            MainApp.luApi.deviceUpdate(requestBody)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String response) {
                            // the update response is not used
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The two-argument form passes direct as false.
     */
    public void userSites(final Context context, final Boolean force) throws DataException {
        userSites(context, force, false);
    }

    /**
     * Loads the user's sites and login options. With no auth it throws DataException; when offline
     * it posts NetworkErrorEvent. Otherwise it sends auth and handles the reply on the main
     * thread. Each section of the reply sits in its own try, so a badly typed entry affects only
     * that section.
     */
    public void userSites(final Context context, final Boolean force, final Boolean direct) throws DataException {
        JSONObject body = new JSONObject();
        try {
            if (User.getAuth() == null) {
                throw new DataException();
            }

            AppUtils.requireNetwork();
            body.put("auth", User.getAuth());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());

            MainApp.luApi.userSites(requestBody)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) throws Exception {
                            t.printStackTrace();
                        }
                    })
                    .subscribe(new Consumer<Map<String, Object>>() {
                        @Override
                        public void accept(Map<String, Object> c) throws Exception {
                            // Every section below reads from login or c; the feature flags unbox
                            // booleans straight from login.
                            Map<String, Object> login = (LinkedTreeMap<String, Object>) c.get("login");

                            // A feature whose visibility is "always" keeps its active state; any
                            // other follows the reply's "key" or "password" flag.
                            if (accessFeatures.get("loginKey") != null && !accessFeatures.get("loginKey").getVisible().equals("always")) {
                                accessFeatures.get("loginKey").setActive((boolean) login.get("key"));
                            }
                            if (accessFeatures.get("loginPassword") != null && !accessFeatures.get("loginPassword").getVisible().equals("always")) {
                                accessFeatures.get("loginPassword").setActive((boolean) login.get("password"));
                            }
                            // The URL is replaced only when the reply carries a non-null value.
                            if (login.containsKey("lost_password_url") && login.get("lost_password_url") != null) {
                                MainApp.getUser().setLostPasswordUrl((String) login.get("lost_password_url"));
                            }

                            // The map is turned into a JsonObject tree so it can be read later
                            // without LinkedTreeMap casts.
                            if (login.containsKey("passwordSites") && login.get("passwordSites") != null) {
                                Map<String, Object> passwordSitesMap = (LinkedTreeMap<String, Object>) login.get("passwordSites");
                                JsonObject json = gson.toJsonTree(passwordSitesMap).getAsJsonObject();
                                passwordSites = json;
                            }

                            if (accessFeatures.get("loginPasswordParlement") != null) {
                                MainApp.getUser().setLostPasswordUrl((String) login.get("lost_password_url"));
                            }

                            if (accessFeatures.get("searchGeo") != null) {
                                accessFeatures.get("searchGeo").setActive((boolean) login.get("search_geo"));
                            }
                            if (accessFeatures.get("searchText") != null) {
                                accessFeatures.get("searchText").setActive((boolean) login.get("search_text"));
                            }

                            // A value that is not a map throws ClassCastException on the cast,
                            // which turns the searchTree feature off and keeps the old searchTree.
                            try {
                                searchTree = (Map<String, Object>) login.get("search_tree");
                                if (accessFeatures.get("searchTree") != null) {
                                    accessFeatures.get("searchTree").setActive(true);
                                }
                            } catch (java.lang.ClassCastException e) {
                                if (accessFeatures.get("searchTree") != null) {
                                    accessFeatures.get("searchTree").setActive(false);
                                }
                            }
                            SiteParser p = new SiteParser();
                            try {
                                // A "current" entry that is not a map sets siteCurrent to null,
                                // and parsing goes on.
                                Map<String, Object> sc = (LinkedTreeMap<String, Object>) c.get("current");
                                if (sc != null) {
                                    String mp = (String) sc.get("pass");
                                    siteCurrent = p.parseUserSiteMap(sc, MainApp.config);
                                    // An empty pass leaves the earlier value of mUserPass in
                                    // place.
                                    if (mp != null && mp.length() > 0) {
                                        User.setUserPass(mp);
                                    }
                                    DoorLockHelper.isLockDataValid(context, (String) sc.get("doorlock_door"));
                                    // With force true the app logs straight in to the current
                                    // site, using its key.
                                    if (force) {
                                        MainApp.getUser().startVisit(siteCurrent.getKey(), "current");
                                    }
                                } else {
                                    siteCurrent = null;
                                }
                            } catch (java.lang.ClassCastException e) {
                                siteCurrent = null;
                            }

                            try {
                                Map<String, Object> sc = (LinkedTreeMap<String, Object>) c.get("onsite");
                                if (sc != null) {
                                    siteOnSite = p.parseUserSiteMap(sc, MainApp.config);
                                } else {
                                    siteOnSite = null;
                                }
                            } catch (java.lang.ClassCastException e) {
                                siteOnSite = null;
                            }

                            // Cleared before parsing, so a reply without promotions leaves the
                            // list empty.
                            homePromotions.clear();

                            try {
                                ArrayList<Object> promotions = (ArrayList<Object>) c.get("promotions");
                                if (promotions != null) {
                                    for (int i = 0; i < promotions.size(); i++) {
                                        Map<String, String> map = (LinkedTreeMap<String, String>) promotions.get(i);
                                        // ids arrive as strings and go through Integer.valueOf,
                                        // e.g. "12" becomes 12.
                                        HomePromotion promotion = new HomePromotion(Integer.valueOf(map.get("id")), map.get("image"), map.get("link"));
                                        homePromotions.add(promotion);
                                    }
                                }
                            } catch (java.lang.ClassCastException e) {
                                e.printStackTrace();
                            }

                            // The background lists are refilled first and only copied into
                            // sitesList and sitesVisited after both are parsed.
                            bgSitesVisited.clear();
                            bgSitesList.clear();

                            try {
                                // A value that is not a list, including a missing one, turns
                                // poststay off. A list with at least one entry turns it on, and a
                                // true "visited+key" adds an extras bundle. An empty list leaves
                                // poststay unchanged.
                                if (login.get("visited") instanceof ArrayList) {
                                    List<Object> visited = (List<Object>) login.get("visited");
                                    for (int i = 0; i < visited.size(); i++) {
                                        Map<String, Object> v = (LinkedTreeMap<String, Object>) visited.get(i);
                                        UserSite s = p.parseUserSiteMap(v, MainApp.config);
                                        bgSitesVisited.add(s);
                                        if (accessFeatures.get("poststay") != null) {
                                            accessFeatures.get("poststay").setActive(true);
                                            if ((boolean) login.get("visited+key")) {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("visited+key", true);
                                                accessFeatures.get("poststay").setExtras(bundle);
                                            }
                                        }
                                    }
                                } else {
                                    if (accessFeatures.get("poststay") != null) {
                                        accessFeatures.get("poststay").setActive(false);
                                    }
                                }
                            } catch (java.lang.ClassCastException e) {
                                e.printStackTrace();
                            }

                            try {
                                // A value that is not a list turns siteList off; nothing here
                                // turns it back on.
                                if (login.get("list") instanceof ArrayList) {
                                    List<Object> list = (List<Object>) login.get("list");
                                    for (int i = 0; i < list.size(); i++) {
                                        Map<String, Object> map = (LinkedTreeMap<String, Object>) list.get(i);
                                        UserSite s = p.parseUserSiteMap(map, MainApp.config);
                                        bgSitesList.add(s);
                                    }
                                } else {
                                    if (accessFeatures.get("siteList") != null) {
                                        accessFeatures.get("siteList").setActive(false);
                                    }
                                }
                            } catch (java.lang.ClassCastException e) {
                            }
                            sitesList = new ArrayList<>(bgSitesList);
                            sitesVisited = new ArrayList<>(bgSitesVisited);

                            // The cancel-booking URL is stored in a static field on MainActivity.
                            if (c.containsKey("bw")) {
                                Map<String, String> bw = (LinkedTreeMap<String, String>) c.get("bw");
                                if (bw != null && bw.containsKey("cancelBooking")) {
                                    MainActivity.bookingUrl = bw.get("cancelBooking");
                                }
                            }

                            // Exactly one site with auto_login "true" logs straight in to it; any
                            // other count, e.g. 0 or 2, posts SitesLoadedEvent carrying direct.
                            if (bgSitesList.size() == 1 && MainApp.getInstance().getString(R.string.auto_login).equals("true")) {
                                MainApp.getUser().startVisit(User.bgSitesList.get(0).getKey(), "current");
                            } else {
                                SitesLoadedEvent event = new SitesLoadedEvent();
                                event.setDirect(direct);
                                EventBus.getDefault().post(event);
                            }
                            try {
                                Map<String, Object> user = (LinkedTreeMap<String, Object>) c.get("user");
                                // Avatar and name are taken only for a user who is not anonymous,
                                // and are also saved to files; UserUpdatedEvent is posted either
                                // way, even when "user" is missing.
                                if (user != null && !(Boolean) user.get("anonymous")) {
                                    MainApp.getUser().setAvatar((String) user.get("avatar"));
                                    AppUtils.writeFileAsync("avatar", MainApp.getUser().getAvatar());
                                    // Prefetches the avatar into Picasso's cache so later loads
                                    // need not wait for the network.
                                    Picasso.with(MainApp.getInstance()).load(MainApp.getUser().getAvatar()).fetch();
                                    MainApp.getUser().setName((String) user.get("name"));
                                    AppUtils.writeFileAsync("name", MainApp.getUser().getName());
                                }
                                EventBus.getDefault().post(new UserUpdatedEvent());
                            } catch (java.lang.ClassCastException e) {
                                e.printStackTrace();
                            }
                            try {
                                Map<String, Object> deviceLock = (LinkedTreeMap<String, Object>) c.get("device_lock");
                                // Any "device_lock" entry stores a new DeviceLock and then starts
                                // a visit to the current site with an empty uuid, locked or not.
                                if (deviceLock != null) {
                                    DeviceLock lock = new DeviceLock();
                                    lock.setLocked((boolean) deviceLock.get("locked"));
                                    lock.setMode((String) deviceLock.get("mode"));
                                    MainApp.getUser().setDeviceLock(lock);
                                    if (!lock.getLocked()) {
                                        lock.getMode().equals("delete");
                                    }
                                    MainApp.getUser().startVisit("", "current");
                                }
                            } catch (java.lang.ClassCastException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The constants map is turned back into JSON and mapped onto
                                // BOConstants; any failure leaves the previous constants in place.
                                Map<String, Object> bostuff = (LinkedTreeMap<String, Object>) c.get("constants");
                                if (bostuff != null) {
                                    JsonObject json = gson.toJsonTree(bostuff).getAsJsonObject();
                                    boConstants = gson.fromJson(json, BOConstants.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (ConnectionException e) {
            EventBus.getDefault().post(new NetworkErrorEvent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startVisit(String uuid, String site, String bookingId, String pass) {
        visit = new UserVisit();
        // This overload passes pass second and site last, in a different order from the other
        // overloads.
        UserVisit.siteLogin(uuid, pass, null, bookingId, site);
        setFirstUse();
    }

    public void startVisit(String uuid, String site, JSONObject tlm) {
        visit = new UserVisit();
        UserVisit.siteLogin(uuid, site, tlm);
        setFirstUse();
    }

    /**
     * Removes saved credentials for the "bestwestern" app code, then deletes the "id" and "key"
     * files, PDFs and cookies, installs a fresh User and registers it.
     */
    public void clearUser(Context context, final int maxScreenSize, final int minScreenSize) {
        if (MainApp.getInstance().getString(R.string.app_code).equals("bestwestern")) {
            SessionManager.getInstance().clearCredentials(context);
        }
        AppUtils.deleteFileAsync("id");
        AppUtils.deleteFileAsync("key");
        AppUtils.deletePdfFiles();

        AppUtils.clearCookies();
        // Static fields such as id, secret and the cached auth carry over to the new User; its
        // constructor resets only appId.
        MainApp.setUser(new User());
        // membershipId is not reset along with the token and URL.
        membershipToken = "";
        membershipUrl = "";
        // register runs on the new User, so its isRegistering and registered flags start out
        // false.
        MainApp.getUser().register(context, maxScreenSize, minScreenSize);
    }

    /**
     * Passes bookingId on as the fourth argument to siteLogin.
     */
    public void startVisit(String uuid, String site, String bookingId) {
        visit = new UserVisit();
        UserVisit.siteLogin(uuid, site, null, bookingId);
        setFirstUse();
    }

    public void startVisit(final JSONObject tlm) {
        visit = new UserVisit();
        // Logs in to the "current" site with an empty uuid, passing tlm as the sixth argument.
        UserVisit.siteLogin("", "current", null, null, null, tlm);
        setFirstUse();
    }

}
