/*
 * Logs a user in to a site by name plus either a location key or a password. It reports either the
 * server's JSON or a JSON object with an "error" message to a SiteLoginListener. loginToSite posts
 * through a lazily created Volley queue, while loginToSiteWithPassword goes through the Retrofit
 * luApi. Both store a successful answer with UserVisit.siteLoginSuccess as the current login. Both
 * map HTTP 403, 405 and 409 to the invalid-key message, 411 to the connection message, and
 * anything else to a generic text. One shared instance is reached through getInstance.
 */
package com.zenlatia;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlatia.model.User;
import com.zenlatia.model.UserVisit;
import com.touchcamp.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import unnamed.Logger;

public class SiteLoginManager {

    public interface SiteLoginListener{
        void onSuccess(JSONObject value);
        void onError(JSONObject error);
    }

    public String tag = SiteLoginManager.class.getSimpleName();
    /**
     * Created from the context of the first loginToSite call and reused for all later calls.
     */
    public RequestQueue requestQueue;
    /**
     * Created on the first getInstance call and shared by all callers after that.
     */
    public static SiteLoginManager instance;
    public String siteId;
    public String siteKey;

    public static SiteLoginManager getInstance(){
        if (instance == null)
            instance = new SiteLoginManager();
        return instance;
    }
    /**
     * Creates the account.
     *
     * @param email
     * @param prenom
     * @param nom
     * @param password
     */
    public void createAccount(String email, String prenom, String nom, String password) {
        // A fresh visit and the first-use flag are set before the account call, so earlier visit
        // data is replaced.
        MainApp.getUser().setVisit(new UserVisit());
        MainApp.getUser().setFirstUse();
        // Arguments go in the order email, prenom, password, nom, which differs from this method's
        // own parameter order.
        UserVisit.createAccount(email, prenom, password, nom);
    }

    public String getSiteKey() {
        return siteKey;
    }

    public String getSiteId() {
        return siteId;
    }

    /**
     * Connect to site
     * @param context App context
     * @param name
     * @param key
     * @param callback success or error message
     */
    public void loginToSite(Context context,String name,String key,SiteLoginListener callback) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        MainApp.getUser().setVisit(new UserVisit());
        // As in createAccount, each site login attempt starts a new visit before the request goes
        // out.
        MainApp.getUser().setFirstUse();
        String url = Api.apiBaseUrl + "/v3/sites/login";
        try {
            JSONObject json = new JSONObject();
            MainApp.getUser();
            json.put("auth", User.getAuth());
            json.put("name", name);
            json.put("location", key);

            // Volley method 1 is POST, and the body carries auth, the site name and the key under
            // "location". On success the listener is called first, and then the response is stored
            // as the current login under the given key.
            JsonObjectRequest request = new JsonObjectRequest(1, url, json,
                    response -> {
                        //onSuccess
                        callback.onSuccess(response);
                        //Keep info in the database for offline data
                        MainApp.getUser().getVisit().siteLoginSuccess(key, "current", response);

                    }, error -> {
                        String errorMessage;
                        // A missing networkResponse, as with a timeout or no connectivity, becomes
                        // 0 and falls to the generic text. For example, a 409 gives
                        // error_invalid_key and a timeout gives Internal Error #2.
                        switch (error.networkResponse != null ? error.networkResponse.statusCode : 0) {
                            case 403:
                            case 405:
                            case 409:
                                errorMessage = MainApp.getInstance().getString(R.string.error_invalid_key);
                                break;
                            case 411:
                                errorMessage = MainApp.getInstance().getString(R.string.error_connection);
                                break;
                            default:
                                errorMessage = "Internal Error #2. Please contact support";
                                break;
                        }
                        try {
                            JSONObject errorResult = new JSONObject();
                            errorResult.put("error", errorMessage);
                            callback.onError(errorResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
            requestQueue.add(request);
        }catch (JSONException e) {
            // A JSONException while building the body is only logged: no request is queued and the
            // listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Connect to site using key password
     * @param name
     * @param password
     * @param locationNumber
     * @param callback success or error message
     */
    public void loginToSiteWithPassword(String name,String password,int locationNumber,SiteLoginListener callback) {
        JSONObject obj = new JSONObject();
        try {
            MainApp.getUser();
            // If building the body fails, the partly filled object is still sent, because the
            // request below runs either way.
            obj.put("auth", User.getAuth())
                    .put("name", name)
                    .put("password", password)
                    .put("location", locationNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                obj.toString());
        MainApp.luApi.siteLogin(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    // The parsed body goes to the listener even when its success flag is false;
                    // only persisting it depends on that flag.
                    JSONObject json = AppUtils.parseSessionResponse(response);

                    //Bien enregistrer la réponse du call
                    if (response.isSuccessful()) {
                        // optBoolean defaults to true, so a body without a success field counts as
                        // success. It is then written to the siteLogin file and stored as the
                        // current login with an empty key.
                        if (json.optBoolean("success", true)) {
                            AppUtils.writeFileAsync("siteLogin", json.toString());
                            UserVisit.siteLoginSuccess("","current",json);
                        }
                    }
                    callback.onSuccess(json);
                }else{
                    //Erreur du call
                    String errorMessage = "";
                    // The same status mapping as loginToSite: for example, 405 gives the
                    // invalid-key message and 500 the generic one.
                    switch (response.code()) {
                        case 403:
                        case 405:
                        case 409:
                            errorMessage = MainApp.getInstance().getString(R.string.error_invalid_key);
                            break;
                        case 411:
                            errorMessage = MainApp.getInstance().getString(R.string.error_connection);
                            break;
                        default:
                            errorMessage = "Internal Error #2. Please contact support";
                            break;
                    }
                    JSONObject errorResult = new JSONObject();
                    try {
                        errorResult.put("error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onError(errorResult);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures are logged and reported to the callback as a connection error.
                Logger.tag(tag).exception(t);
                //Erreur de connection
                JSONObject errorResult = new JSONObject();
                try {
                    // Unlike the Volley path, where no response leads to the generic text, a
                    // Retrofit transport failure reports error_connection.
                    errorResult.put("error", MainApp.getInstance().getString(R.string.error_connection));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(errorResult);
            }
        });

    }

    /**
     * Vide les prefs sauvegardé du login
     * @param context
     */
    public void clearLoginPrefs(Context context) {
        //Récupérer une clé pour encrypter les prefs
        MainApp.getUser();
        String secret = User.getSecret();
        // The secret from User keys the encrypted preferences. The same loginPref name holds the
        // encrypted email and password and the plain hasLoginKey flag.
        EncryptedPrefs prefs = new EncryptedPrefs(context, "loginPref", secret, true);
        SharedPreferences.Editor prefsEdit = context.getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit();
        prefs.remove("email");
        prefs.remove("password");
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        prefsEdit.remove("hasLoginKey").commit();
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }
}
